/*
 * Inherits all behaviour from WXEntryActivityBase, adding nothing.
 */
package com.lordavio.qujingcai;

import com.lordavio.sdk.wechat.WXEntryActivityBase;

public class WXEntryActivity extends WXEntryActivityBase {
	
}
