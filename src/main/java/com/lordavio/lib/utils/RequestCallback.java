/*
 * Result callback for requests: a failure with a message and a code, or a success with a map.
 */
package com.lordavio.lib.utils;

import java.util.HashMap;

public interface RequestCallback {
    void onFailure(String msg, int code);

    void onSuccess(HashMap map);
}
