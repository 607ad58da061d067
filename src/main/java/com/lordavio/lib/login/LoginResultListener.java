/*
 * Callback for login or bind outcomes: a success map, a failure code with a message, or a cancel.
 */
package com.lordavio.lib.login;

import java.util.HashMap;

public interface LoginResultListener {
    void loginSuccess(HashMap res);

    void loginFailed(int result, String msg);

    void loginCancel();
}
