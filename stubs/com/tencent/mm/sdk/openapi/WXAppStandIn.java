// Stand-in for the WeChat app behind the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi); no WeChat
// app or server runs here. It says WeChat is installed and supports the timeline, and answers a
// request as WeChat does, later on the main thread: it starts the app's own
// <package>.wxapi.WXEntryActivity with the response in the extras "wxapi_command" (the type),
// "wxapi_errCode", "wxapi_errStr", "wxapi_code", "wxapi_state" and "wxapi_prepayId", which
// handleIntent turns back into the response. A login gets a new code each time; a share or a card
// succeeds; a payment stays unpaid (ERR_USER_CANCEL) unless a test has called setPaid(true).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelbiz.AddCardToWXCardPackage;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.UUID;

public final class WXAppStandIn implements IWXAPI {
	private static final String EXTRA_COMMAND = "wxapi_command";
	private static final String EXTRA_ERR_CODE = "wxapi_errCode";
	private static final String EXTRA_ERR_STR = "wxapi_errStr";
	private static final String EXTRA_CODE = "wxapi_code";
	private static final String EXTRA_STATE = "wxapi_state";
	private static final String EXTRA_PREPAY_ID = "wxapi_prepayId";
	// 1: 授权请求
	private static final int COMMAND_SENDAUTH = 1;
	// 支持朋友圈分享的版本
	private static final int SUPPORT_API = 0x21020001;

	private static volatile boolean paid = false;

	private Context context;

	WXAppStandIn(Context context) {
		this.context = context;
	}

	/**
	 * For tests only (the app never calls it): true makes WeChat answer a PayReq as paid (ERR_OK),
	 * false (the start) as unpaid (ERR_USER_CANCEL). It stays set until changed.
	 */
	public static void setPaid(boolean paid) {
		WXAppStandIn.paid = paid;
	}

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (context == null) {
			return false;
		}
		final Intent intent = new Intent();
		int errCode = BaseResp.ErrCode.ERR_OK;
		switch (req.getType()) {
		case COMMAND_SENDAUTH:
			intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
			intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
			break;
		case ConstantsAPI.COMMAND_PAY_BY_WX:
			intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
			errCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
			break;
		case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
		case ConstantsAPI.COMMAND_ADD_CARD_TO_WX_CARD_PACKAGE:
			break;
		default:
			// 公众号页面在微信里打开，不回到应用
			return true;
		}
		intent.putExtra(EXTRA_COMMAND, req.getType());
		intent.putExtra(EXTRA_ERR_CODE, errCode);
		String packageName = context.getPackageName();
		intent.setClassName(packageName, packageName + ".wxapi.WXEntryActivity");
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		final Context from = context;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				from.startActivity(intent);
			}
		});
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(EXTRA_COMMAND)) {
			return false;
		}
		BaseResp resp;
		switch (intent.getIntExtra(EXTRA_COMMAND, 0)) {
		case COMMAND_SENDAUTH:
			SendAuth.Resp authResp = new SendAuth.Resp();
			authResp.code = intent.getStringExtra(EXTRA_CODE);
			authResp.state = intent.getStringExtra(EXTRA_STATE);
			resp = authResp;
			break;
		case ConstantsAPI.COMMAND_PAY_BY_WX:
			PayResp payResp = new PayResp();
			payResp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
			resp = payResp;
			break;
		case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
			resp = new SendMessageToWX.Resp();
			break;
		case ConstantsAPI.COMMAND_ADD_CARD_TO_WX_CARD_PACKAGE:
			resp = new AddCardToWXCardPackage.Resp();
			break;
		default:
			return false;
		}
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
		resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
		handler.onResp(resp);
		return true;
	}

	@Override
	public void detach() {
		context = null;
	}

	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	@Override
	public int getWXAppSupportAPI() {
		return SUPPORT_API;
	}

	@Override
	public boolean openWXApp() {
		return context != null;
	}
}
