/*
 * Logs in or creates a member from a phone number and an SMS verification code with a GET. The
 * request sends mobile and verifycode along with the response type and scene id constants from
 * RequestUtils. The reply is parsed by LoginProfileBundleParser into a LoginProfileBundle.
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
 * 登录创建用户
 * 
 */
public class LoginRequest extends DataRequest<LoginProfileBundle> {

	private final String API = "/midea_app/user_auth/create_member_by_mobile";

	private final String PARAM_PHONE = "mobile";
	private final String PARAM_VERIFY_CODE = "verifycode";
	private final String PARAM_RESP_TYPE = "resptype";
	private final String PARAM_SCENE_ID = "sceneid";

	private IDataParser<LoginProfileBundle> parser;

	private String phone;
	private String verifyCode;

	public LoginRequest(String phone, String verifyCode, IHandler<LoginProfileBundle> handler) {
		super(Method.GET, handler);
		this.phone = phone;
		this.verifyCode = verifyCode;
	}

	@Override
	protected String buildHttpUrl() {
		return DataHelper.buildUrl("http://w.vendor.example", API, null);
	}

	@Override
	protected RequestParams buildParams() throws Exception {
		final RequestParams params = new RequestParams();
		params.put(PARAM_PHONE, phone);
		params.put(PARAM_VERIFY_CODE, verifyCode);
		// The response type and scene id come from RequestUtils constants rather than caller
		// input, so every login sends the same values.
		params.put(PARAM_RESP_TYPE, RequestUtils.ResponseTypeJson);
		params.put(PARAM_SCENE_ID, RequestUtils.AppSceneId);
		return params;
	}

	@Override
	protected IDataParser<LoginProfileBundle> getParser() {
		if (parser == null) {
			// The same parser type is used by password and third-party login, so all three produce
			// a LoginProfileBundle.
			parser = new LoginProfileBundleParser();
		}
		return parser;
	}

}
