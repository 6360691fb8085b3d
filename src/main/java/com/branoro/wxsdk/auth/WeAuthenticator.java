/*
 * Runs the SDK's authorization login. auth stores the callback, mode and timeout, registers the
 * app and sends a SendAuth request. The client's answer comes back through the entry activity to
 * onResp, which reports denial, cancellation or failure at once and, on success, exchanges the
 * returned code for a token. That exchange runs requestToken inside a TimeoutActor, on a new
 * thread or on the thread calling onResp. decode then turns the JSON reply into the AuthResult
 * passed to the stored handler.
 */
package com.branoro.wxsdk.auth;

import android.content.Context;

import com.branoro.wxsdk.IWeEventHandler;
import com.branoro.wxsdk.WeApiBase;
import com.branoro.wxsdk.utils.TimeoutActor;
import com.branoro.wxsdk.utils.Utils;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WeAuthenticator extends WeApiBase implements IWeEventHandler {
	public static final long DEFAULT_TIMEOUT = 30000L;
	private static final String URL_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?";
	/**
	 * These three fields are set by each auth call and read later by onResp and AuthRunnable, so
	 * only the latest call's handler, mode and timeout are in effect.
	 */
	private IWeAuthHandler authHandler;
	private boolean isAsynchronous;
	private long timeout;
	public WeAuthenticator(Context context, String appId, String appSecret) {
		super(context, appId, appSecret);
	}

	public void auth(String scope, String state, IWeAuthHandler authHandler) {
		auth(scope, state, authHandler, DEFAULT_TIMEOUT);
	}

	/**
	 * Defaults to asynchronous, so the token exchange runs off the calling thread.
	 */
	public void auth(String scope, String state, IWeAuthHandler authHandler, long timeout) {
		auth(scope, state, authHandler, true, timeout);
	}

	public void auth(String scope, String state, IWeAuthHandler authHandler, boolean asynchronous) {
		auth(scope, state, authHandler, asynchronous, DEFAULT_TIMEOUT);
	}

	public void auth(String scope, String state, IWeAuthHandler authHandler, boolean asynchronous, long timeout) {
		this.authHandler = authHandler;
		this.isAsynchronous = asynchronous;
		this.timeout = timeout;

		SendAuth.Req req = createReq(scope, state);
		api.registerApp(appId);
		api.sendReq(req);
	}

	private SendAuth.Req createReq(String scope, String state) {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = scope;
		req.state = state;
		return req;
	}

	@Override
	public void onResp(BaseResp resp) {
		// 1: 授权请求的响应
		if (resp.getType() == 1 && resp instanceof SendAuth.Resp) {
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				// On success the response carries a code, which is exchanged with the timeout
				// saved by auth; in synchronous mode the network call blocks the thread that
				// delivered onResp.
				AuthRunnable runnable = new AuthRunnable(authResp.code, timeout);
				if (isAsynchronous) {
					new Thread(runnable, "WeAuth Asynchronous").start();
				} else {
					runnable.run();
				}
			} else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
				if (authHandler != null) {
					AuthResult result = new AuthResult(AuthResult.Result.Denied, null);
					authHandler.onAuth(result);
				}
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				if (authHandler != null) {
					AuthResult result = new AuthResult(AuthResult.Result.Cancelled, null);
					authHandler.onAuth(result);
				}
			} else {
				if (authHandler != null) {
					AuthResult result = new AuthResult(AuthResult.Result.Failed, null);
					authHandler.onAuth(result);
				}
			}
		}
	}

	private AuthResult getToken(String code, long timeout) {
		TokenRunner runner = new TokenRunner(code);
		TimeoutActor<AuthResult> actor = new TimeoutActor<>(runner, timeout);
		// If the actor reports Cancelled or Timeout, a result of that kind replaces its data; in
		// any other state the returned data is kept.
		TimeoutActor.Result<AuthResult> result = actor.go();
		AuthResult authResult = result.data;
		switch (result.state) {
		case Cancelled:
			authResult = new AuthResult(AuthResult.Result.Cancelled, null);
			break;
		case Timeout:
			authResult = new AuthResult(AuthResult.Result.Timeout, null);
			break;
		default:
			break;
		}
		return authResult;
	}

	private AuthResult requestToken(String code) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("appid", appId));
		params.add(new BasicNameValuePair("secret", appSecret));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("grant_type", "authorization_code"));
		// Example: appid a, secret s and code c give
		// appid=a&secret=s&code=c&grant_type=authorization_code, appended after the '?' that ends
		// URL_ACCESS_TOKEN.
		String query = URLEncodedUtils.format(params, "UTF-8");
		String url = URL_ACCESS_TOKEN + query;

		AuthResult result;
		byte[] bytes = Utils.httpGet(url);

		// A null result from httpGet is reported as Failed with no message.
		if (bytes == null) {
			result = new AuthResult(AuthResult.Result.Failed, null);
		} else {
			// Decoded with the platform default charset, which is UTF-8 on Android.
			String content = new String(bytes);
			result = decode(content);
		}
		return result;
	}

	private AuthResult decode(String content) {
		AuthResult result;
		try {
			JSONObject json = new JSONObject(content);
			// The presence of errcode alone selects failure: {"errcode":1,"errmsg":"bad"} gives
			// Failed with message "bad" and errCode 1. Otherwise the opt getters fill missing
			// fields with empty strings or 0 instead of throwing.
			if (json.has("errcode")) {
				int errcode = json.optInt("errcode");
				String errmsg = json.optString("errmsg");
				result = new AuthResult(AuthResult.Result.Failed, errmsg, errcode);
			} else {
				String access_token = json.optString("access_token");
				long expires_in = json.optLong("expires_in");
				String refresh_token = json.optString("refresh_token");
				String openid = json.optString("openid");
				String scope = json.optString("scope");

				WeToken token = new WeToken();
				token.accessToken = access_token;
				token.expiresIn = expires_in;
				token.refreshToken = refresh_token;
				token.openId = openid;
				token.scope = scope;

				result = new AuthResult(AuthResult.Result.Success, token);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = new AuthResult(AuthResult.Result.Failed, null);
		}
		return result;
	}

	/**
	 * Carries the code and timeout from one response; authHandler is read when run finishes, so it
	 * is whatever auth last stored.
	 */
	private class AuthRunnable implements Runnable {
		private String code;
		private long timeout;

		public AuthRunnable(String code, long timeout) {
			this.code = code;
			this.timeout = timeout;
		}

		@Override
		public void run() {
			AuthResult result = getToken(code, timeout);
			if (authHandler != null) {
				authHandler.onAuth(result);
			}
		}
	}

	/**
	 * Work given to TimeoutActor: run performs the HTTP exchange and stores its result before
	 * calling endAction, and getResultData returns null until run has stored a result.
	 */
	private class TokenRunner extends TimeoutActor.Runner<AuthResult> {
		private String code;
		private AuthResult result;

		public TokenRunner(String code) {
			this.code = code;
		}

		@Override
		public AuthResult getResultData() {
			return result;
		}

		@Override
		public void run() {
			result = requestToken(code);
			endAction();
		}
	}
}
