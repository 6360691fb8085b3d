/*
 * Registers or logs in through a QQ account by POSTing the app id, open id and access token, plus
 * the scene id constant, over HTTPS. The reply is parsed by LoginProfileBundleParser, the same
 * parser the phone login requests use, so callers get a LoginProfileBundle either way. The three
 * caller values are sent as given, without encoding.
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
 * 通过第三方登录绑定已经存在的账号
 * 
 */
public class RegisterWithQQRequest extends DataRequest<LoginProfileBundle> {

	private final String API = "/midea_app/user_auth/regist_by_qq";

	private final String PARAM_APP_ID = "appid";
	private final String PARAM_OPEN_ID = "openid";
	private final String PARAM_ACCESS_TOKEN = "accesstoken";
	private final String PARAM_SCENE_ID = "sceneid";

	private IDataParser<LoginProfileBundle> parser;

	private String appId;
	private String openId;
	/**
	 * The access token is sent exactly as supplied, with no encoding step like the one used for
	 * passwords.
	 */
	private String accessToken;

	public RegisterWithQQRequest(String appId, String openId, String accessToken,
			IHandler<LoginProfileBundle> handler) {
		super(Method.POST, handler);
		this.appId = appId;
		this.openId = openId;
		this.accessToken = accessToken;
	}

	@Override
	protected String buildHttpUrl() {
		return DataHelper.buildUrl("https://w.vendor.example", API, null);
	}

	@Override
	protected RequestParams buildParams() throws Exception {
		final RequestParams params = new RequestParams();
		params.put(PARAM_APP_ID, appId);
		params.put(PARAM_OPEN_ID, openId);
		params.put(PARAM_ACCESS_TOKEN, accessToken);
		// The scene id is the shared RequestUtils constant that the phone login and registration
		// requests also send.
		params.put(PARAM_SCENE_ID, RequestUtils.AppSceneId);
		return params;
	}

	@Override
	protected IDataParser<LoginProfileBundle> getParser() {
		if (parser == null) {
			// The parser is created once on first use and reused afterwards.
			parser = new LoginProfileBundleParser();
		}
		return parser;
	}

}
