/*
 * Binds a new phone number to the account by POSTing newmobile, the SMS verification code and the
 * password over HTTPS to the yun host. The password is encoded with the new phone and the nonce
 * id. The reply carries no data.
 */
package com.lantefen.intellimd.model.request;

import com.lantefen.intellimd.spi.net.DataHelper;
import com.lantefen.intellimd.spi.net.DataRequest;
import com.lantefen.intellimd.spi.net.IDataParser;
import com.lantefen.intellimd.spi.net.IHandler;
import com.lantefen.intellimd.spi.net.VoidParser;

import com.loopj.android.http.RequestParams;

/**
 * 绑定手机号码
 * 
 */
public class RebindPhoneRequest extends DataRequest<Void> {

	private final String API = "/midea_app/user_auth/rebind_mobile";
	
	/**
	 * The server's parameter name is newmobile, not mobile as in the other requests.
	 */
	private final String PARAM_PHONE = "newmobile";
	private final String PARAM_VERIFY_CODE = "verifycode";
	private final String PARAM_PASSWORD = "passwd";

	private IDataParser<Void> parser;
	
	private String phone;
	private String verifyCode;
	private String password;
	private String nonceId;
	
	public RebindPhoneRequest(String phone, String verifyCode, String password, String nonceId, IHandler<Void> handler) {
		super(Method.POST, handler);
		this.phone = phone;
		this.verifyCode = verifyCode;
		this.password = password;
		this.nonceId = nonceId;
	}

	@Override
	protected String buildHttpUrl() {
		return DataHelper.buildUrl("https://yun.vendor.example", API, null);
	}

	@Override
	protected RequestParams buildParams() throws Exception {
		final RequestParams params = new RequestParams();
		params.put(PARAM_PHONE, phone);
		params.put(PARAM_VERIFY_CODE, verifyCode);
		// The phone given to the encoder is the new number, so the encoded password depends on the
		// number being bound rather than on the current one.
		params.put(PARAM_PASSWORD, RequestUtils.encodePassword(password, phone, nonceId));
		return params;
	}

	@Override
	protected IDataParser<Void> getParser() {
		if (parser == null) {
			// VoidParser is used since this call returns no data payload, and it is created on
			// first use.
			parser = new VoidParser();
		}
		return parser;
	}

}
