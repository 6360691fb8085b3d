// Stand-in for the WeChat SDK's ConstantsAPI (com.tencent.mm.sdk.constants): the command types the
// app compares BaseResp.getType() with, under the names the app's code uses.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
	int COMMAND_SENDMESSAGE_TO_WX = 2;
	int COMMAND_PAY_BY_WX = 5;
	int COMMAND_ADD_CARD_TO_WX_CARD_PACKAGE = 9;
}
