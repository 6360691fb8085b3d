/*
 * Logs in with a phone number and password by POSTing over HTTPS. The password is encoded together
 * with the phone number and the nonce id before it is sent. The scene id constant is added, and
 * the reply is parsed into a LoginProfileBundle.
 */
package com.lantefen.intellimd.model.request;

import com.lantefen.intellimd.model.parser.LoginProfileBundleParser;
import com.lantefen.intellimd.model.vo.LoginProfileBundle;
import com.lantefen.intellimd.spi.net.DataHelper;
import com.lantefen.intellimd.spi.net.DataRequest;
import com.lantefen.intellimd.spi.net.IDataParser;
import com.lantefen.intellimd.spi.net.IHandler;

import com.loopj.android.http.RequestParams;

/**
 * 通过密码登录
 * 
 */
public class LoginWithPasswordRequest extends DataRequest<LoginProfileBundle> {

	private final String API = "/midea_app/user_auth/login_with_passwd";

	private final String PARAM_PHONE = "mobile";
	private final String PARAM_PASSWORD = "passwd";
	private final String PARAM_SCENE_ID = "sceneid";

	private IDataParser<LoginProfileBundle> parser;

	private String phone;
	private String password;
	/**
	 * The nonce id is never sent as its own parameter; it is used only inside the password
	 * encoding.
	 */
	private String nonceId;

	public LoginWithPasswordRequest(String phone, String password, String nonceId,
			IHandler<LoginProfileBundle> handler) {
		super(Method.POST, handler);
		this.phone = phone;
		this.password = password;
		this.nonceId = nonceId;
	}

	@Override
	protected String buildHttpUrl() {
		return DataHelper.buildUrl("https://w.vendor.example", API, null);
	}

	@Override
	protected RequestParams buildParams() throws Exception {
		final RequestParams params = new RequestParams();
		params.put(PARAM_PHONE, phone);
		// The three-argument encodePassword mixes in phone and nonceId, so the same password sent
		// for a different phone or nonce yields a different passwd value.
		params.put(PARAM_PASSWORD, RequestUtils.encodePassword(password, phone, nonceId));
		params.put(PARAM_SCENE_ID, RequestUtils.AppSceneId);
		return params;
	}

	@Override
	protected IDataParser<LoginProfileBundle> getParser() {
		if (parser == null) {
			// The parser is created lazily on the first call and reused for the rest of this
			// request's life.
			parser = new LoginProfileBundleParser();
		}
		return parser;
	}

}
