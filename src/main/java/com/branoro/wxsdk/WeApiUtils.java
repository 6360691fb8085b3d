/*
 * Static helpers that each create a short-lived IWXAPI with the shared appId, make one query or
 * request, detach it and return the SDK's answer.
 */
package com.branoro.wxsdk;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.sdk.modelbiz.JumpToBizWebview;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeApiUtils {
	public static final String TAG = WeApiUtils.class.getSimpleName();
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Shared by every helper; setAppId sets it and should run before any helper so the API is
	 * created for the right app.
	 */
	static String appId;

	public static void setAppId(String appId) {
		WeApiUtils.appId = appId;
	}

	public static boolean isWXAppInstalled(Context context) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
		boolean isInstalled = api.isWXAppInstalled();
		api.detach();
		return isInstalled;
	}

	/**
	 * 是否支持微信朋友圈分享功能
	 * @param context
	 * @return true 支持朋友圈分享功能，false 不支持朋友圈分享功能
	 */
	public static boolean isTimelineSupported(Context context) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
		int wxSdkVersion = api.getWXAppSupportAPI();
		api.detach();
		// True when the installed client reports a support level at or above
		// TIMELINE_SUPPORTED_VERSION; the API is detached first because only the number is needed.
		return wxSdkVersion >= TIMELINE_SUPPORTED_VERSION;
	}

	/**
	 * 打开微信客户端
	 * @param context
	 * @return true 成功打开微信客户端，false 不能打开微信客户端
	 */
	public static boolean openWXApp(Context context) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
		boolean ret = api.openWXApp();
		api.detach();
		return ret;
	}

	static void receiveLaunchReq(BaseReq req) {

	}
	public static boolean launchBizNormalProfile(Context context, String username) {
		return launchBizProfile(context, username, 0);
	}

	public static boolean launchBizHardWareProfile(Context context, String username) {
		return launchBizProfile(context, username, 1);
	}

	/**
	 * profileType 0 comes from the normal wrapper and 1 from the hardware wrapper; the method
	 * returns sendReq's result directly.
	 */
	public static boolean launchBizProfile(Context context, String username, int profileType) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
		JumpToBizProfile.Req req = new JumpToBizProfile.Req();
		req.profileType = profileType;
		req.toUserName = username;
		// Every request carries the same fixed extra message.
		req.extMsg = "extMsg";
		boolean ret = api.sendReq(req);
		api.detach();
		return ret;
	}

	/**
	 * Same pattern as launchBizProfile, but sends a request to open the account's web view.
	 */
	public static boolean launchBizWeb(Context context, String username) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
		JumpToBizWebview.Req req = new JumpToBizWebview.Req();
		req.toUserName = username;
		req.extMsg = "extMsg";
		boolean ret = api.sendReq(req);
		api.detach();
		return ret;
	}
}
