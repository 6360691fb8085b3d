/*
 * Reads the user's profile with a GET that carries no parameters. The reply is parsed into a
 * UserProfile by UserProfileParser. Unlike the login requests, it targets the yun host.
 */
package com.lantefen.intellimd.model.request;

import com.lantefen.intellimd.model.parser.UserProfileParser;
import com.lantefen.intellimd.model.vo.UserProfile;
import com.lantefen.intellimd.spi.net.DataHelper;
import com.lantefen.intellimd.spi.net.DataRequest;
import com.lantefen.intellimd.spi.net.IDataParser;
import com.lantefen.intellimd.spi.net.IHandler;

import com.loopj.android.http.RequestParams;

/**
 * 获取用户信息
 * 
 */
public class GetUserInfoUidRequest extends DataRequest<UserProfile> {

	private final String API = "/midea_app/user_auth/get_user_info_uid";

	private IDataParser<UserProfile> parser;

	public GetUserInfoUidRequest(IHandler<UserProfile> handler) {
		super(Method.GET, handler);
	}

	@Override
	protected String buildHttpUrl() {
		return DataHelper.buildUrl("http://yun.vendor.example", API, null);
	}

	@Override
	protected RequestParams buildParams() throws Exception {
		// No parameters are built, so the call identifies the user only through whatever the base
		// request attaches.
		return null;
	}

	@Override
	protected IDataParser<UserProfile> getParser() {
		// One UserProfileParser is created per request on first use and then reused.
		if (parser == null) {
			parser = new UserProfileParser();
		}
		return parser;
	}

}
