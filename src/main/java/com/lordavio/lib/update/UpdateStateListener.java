/*
 * Callbacks for a download: progress as sizes, the finished file path, or a failure message.
 */
package com.lordavio.lib.update;

public interface UpdateStateListener {
    void onProgress(int downloadSize, int totalSize);

    void onComplete(String filePath);

    void onFailure(String msg);
}
