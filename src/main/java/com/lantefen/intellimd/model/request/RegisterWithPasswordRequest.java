/*
 * Registers a phone account with a POST over HTTPS. It sends mobile, the verification code, the
 * scene id constant and, when one is given, the password. The password uses the single-argument
 * encoding. The reply carries no data.
 */
package com.lantefen.intellimd.model.request;

import android.text.TextUtils;

import com.lantefen.intellimd.spi.net.DataHelper;
import com.lantefen.intellimd.spi.net.DataRequest;
import com.lantefen.intellimd.spi.net.IDataParser;
import com.lantefen.intellimd.spi.net.IHandler;
import com.lantefen.intellimd.spi.net.VoidParser;

import com.loopj.android.http.RequestParams;

/**
 * 手机用户注册
 * 
 *
 */
public class RegisterWithPasswordRequest extends DataRequest<Void> {

	private final String API = "/midea_app/user_auth/regist_with_passwd";

	private final String PARAM_PHONE = "mobile";
	private final String PARAM_PASSWORD = "passwd";
	private final String PARAM_VERIFY_CODE = "verifycode";
	private final String PARAM_SCENE_ID = "sceneid";

	private IDataParser<Void> parser;

	private String phone;
	private String password;
	/**
	 * nonceId is stored by the constructor but is not read in buildParams.
	 */
	private String nonceId;
	private String verifyCode;

	public RegisterWithPasswordRequest(String phone, String password, String nonceId, String verifyCode,
			IHandler<Void> handler) {
		super(Method.POST, handler);
		this.phone = phone;
		this.password = password;
		this.nonceId = nonceId;
		this.verifyCode = verifyCode;
	}

	@Override
	protected String buildHttpUrl() {
		return DataHelper.buildUrl("https://w.vendor.example", API, null);
	}

	@Override
	protected RequestParams buildParams() throws Exception {
		final RequestParams params = new RequestParams();
		params.put(PARAM_PHONE, phone);
		
		// An empty or null password leaves passwd out entirely, so registration can rest on the
		// verification code alone; "secret" is sent encoded, while "" sends only mobile,
		// verifycode and sceneid.
		if(!TextUtils.isEmpty(password)){
			params.put(PARAM_PASSWORD, RequestUtils.encodePassword(password));			
		}
		// The verification code is put even when it is null or empty; it is not checked here.
		params.put(PARAM_VERIFY_CODE, verifyCode);
		params.put(PARAM_SCENE_ID, RequestUtils.AppSceneId);
		return params;
	}

	@Override
	protected IDataParser<Void> getParser() {
		if (parser == null) {
			// The parser is created on first call and the same instance is reused for later calls.
			parser = new VoidParser();
		}
		return parser;
	}
}
