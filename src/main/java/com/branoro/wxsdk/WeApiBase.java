/*
 * Base for SDK clients: each instance builds its own IWXAPI for the given app id and stays in the
 * entry activity's static handler list until release is called.
 */
package com.branoro.wxsdk;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public abstract class WeApiBase implements IWeEventHandler {
	protected String appId;
	protected String appSecret;
	protected IWXAPI api;

	public WeApiBase(Context context, String appId) {
		this(context, appId, null);
	}

	public WeApiBase(Context context, String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
		// The false argument turns off the SDK's signature check.
		api = WXAPIFactory.createWXAPI(context, appId, false);
		WeChatEntryActivity.registerEventHandler(this);
	}

	/**
	 * Drops the entry activity's static reference to this object and detaches the API.
	 */
	public void release() {
		WeChatEntryActivity.removeEventHandler(this);
		api.detach();
	}

	@Override
	public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
		api.handleIntent(intent, handler);
	}
	/**
	 * No-op defaults; subclasses override the callbacks they need.
	 */
	@Override
	public void onReq(BaseReq req) {

	}
	@Override
	public void onResp(BaseResp resp) {

	}
}
