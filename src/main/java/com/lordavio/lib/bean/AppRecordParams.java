/*
 * Action parameters plus an integer operation type, exposed through a plain getter and setter.
 */
package com.lordavio.lib.bean;

import com.beeplay.lib.bean.AppActionParams;

public class AppRecordParams extends AppActionParams {
    int type;//type: 操作类型

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
