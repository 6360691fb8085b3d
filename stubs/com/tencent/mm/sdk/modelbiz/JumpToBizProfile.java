// Stand-in for the WeChat SDK's JumpToBizProfile (com.tencent.mm.sdk.modelbiz): opening an official account's profile in WeChat.
package com.tencent.mm.sdk.modelbiz;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class JumpToBizProfile {
	public static class Req extends BaseReq {
		public int profileType;
		public String toUserName;
		public String extMsg;

		@Override
		public int getType() {
			return 7;
		}
	}
}
