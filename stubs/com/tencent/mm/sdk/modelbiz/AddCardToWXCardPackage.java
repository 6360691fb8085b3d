// Stand-in for the WeChat SDK's AddCardToWXCardPackage (com.tencent.mm.sdk.modelbiz): adding cards to the WeChat card package.
package com.tencent.mm.sdk.modelbiz;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.List;

public final class AddCardToWXCardPackage {
	public static class WXCardItem {
	}

	public static class Req extends BaseReq {
		public List<WXCardItem> cardArrary;

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_ADD_CARD_TO_WX_CARD_PACKAGE;
		}
	}

	public static class Resp extends BaseResp {
		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_ADD_CARD_TO_WX_CARD_PACKAGE;
		}
	}
}
