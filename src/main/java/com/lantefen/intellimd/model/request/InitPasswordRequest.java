/*
 * Sets an initial password for a phone account by POSTing mobile and passwd over HTTPS. The
 * password goes through the single-argument RequestUtils.encodePassword before it is sent. The
 * reply carries no data and is handled by VoidParser.
 */
package com.lantefen.intellimd.model.request;

import com.lantefen.intellimd.spi.net.DataHelper;
import com.lantefen.intellimd.spi.net.DataRequest;
import com.lantefen.intellimd.spi.net.IDataParser;
import com.lantefen.intellimd.spi.net.IHandler;
import com.lantefen.intellimd.spi.net.VoidParser;

import com.loopj.android.http.RequestParams;

/**
 * 手机用户设置密码
 * 
 *
 */
public class InitPasswordRequest extends DataRequest<Void> {

	private final String API = "/midea_app/user_auth/init_passwd";

	private final String PARAM_PHONE = "mobile";
	private final String PARAM_PASSWORD = "passwd";

	private IDataParser<Void> parser;

	private String phone;
	private String password;
	private String nonceId;

	public InitPasswordRequest(String phone, String password, String nonceId, IHandler<Void> handler) {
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
		// This uses the one-argument encoding, unlike the password login, which mixes in phone and
		// nonce.
		params.put(PARAM_PASSWORD, RequestUtils.encodePassword(password));
		return params;
	}

	@Override
	protected IDataParser<Void> getParser() {
		if (parser == null) {
			// The parser is created once on first request and reused afterwards.
			parser = new VoidParser();
		}
		return parser;
	}
}
