/*
 * Extends the SDK event handler with handleIntent, so the entry activity can ask a registered
 * handler to parse an incoming intent.
 */
package com.branoro.wxsdk;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public interface IWeEventHandler extends IWXAPIEventHandler {
	void handleIntent(Intent intent, IWXAPIEventHandler handler);
	@Override
	void onReq(BaseReq req);
	@Override
	void onResp(BaseResp resp);
}
