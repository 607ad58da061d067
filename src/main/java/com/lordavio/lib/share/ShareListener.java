/*
 * Callbacks for a share outcome: success, an error with a message, or a cancel.
 */
package com.lordavio.lib.share;

public interface ShareListener {
    void shareSuccess();

    void shareError(String msg);

    void shareCancel();
}
