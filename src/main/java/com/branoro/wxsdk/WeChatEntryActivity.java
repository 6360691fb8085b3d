/*
 * Entry activity that SDK intents arrive at, shared by every WeApiBase through a static handler
 * list. On create or on a new intent, the first registered handler parses the intent with this
 * activity as the callback. onReq and onResp then pass each event to all handlers in registration
 * order, and the activity finishes.
 */
package com.branoro.wxsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class WeChatEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = WeChatEntryActivity.class.getSimpleName();
	/**
	 * Static, so it outlives any single activity; entries stay until removeEventHandler, which
	 * WeApiBase.release calls.
	 */
	private static final List<IWeEventHandler> eventHandlers = new ArrayList<>();

	public static void registerEventHandler(IWeEventHandler handler) {
		eventHandlers.add(handler);
	}

	public static void removeEventHandler(IWeEventHandler handler) {
		eventHandlers.remove(handler);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dispatchIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see this one rather than the launch
		// intent.
		setIntent(intent);
		dispatchIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// 6: 由微信启动的请求
		if (req.getType() == 6) {
			WeApiUtils.receiveLaunchReq(req);
		}
		dispatchReq(req);
		// finish comes after dispatch, so handlers get the event before the activity closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		dispatchResp(resp);
		finish();
	}

	private void dispatchIntent(Intent intent, IWXAPIEventHandler wxapiHandler) {
		// One handler turns the intent into onReq/onResp, which then reach every handler once.
		if (!eventHandlers.isEmpty()) {
			eventHandlers.get(0).handleIntent(intent, wxapiHandler);
		}
	}
	private void dispatchReq(BaseReq req) {
		for (IWeEventHandler eventHandler : eventHandlers) {
			eventHandler.onReq(req);
		}
	}

	private void dispatchResp(BaseResp resp) {
		for (IWeEventHandler eventHandler : eventHandlers) {
			eventHandler.onResp(resp);
		}
	}
}
