// Stand-in for the WeChat SDK's JumpToBizWebview (com.tencent.mm.sdk.modelbiz): opening an official account's web page in WeChat.
package com.tencent.mm.sdk.modelbiz;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class JumpToBizWebview {
	public static class Req extends BaseReq {
		public String toUserName;
		public String extMsg;

		@Override
		public int getType() {
			return 8;
		}
	}
}
