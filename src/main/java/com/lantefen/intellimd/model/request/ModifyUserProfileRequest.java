/*
 * POSTs a user's nickname, birthday, gender and email to the user-info update endpoint. The values
 * are read from the given UserProfile when buildParams runs, not when the request is constructed.
 * Nickname and email are always put. Birthday and gender are put only when they hold a value other
 * than 0 or Gender.Unknown.
 */
package com.lantefen.intellimd.model.request;

import com.lantefen.intellimd.model.vo.Gender;
import com.lantefen.intellimd.model.vo.UserProfile;
import com.lantefen.intellimd.spi.net.DataHelper;
import com.lantefen.intellimd.spi.net.DataRequest;
import com.lantefen.intellimd.spi.net.IDataParser;
import com.lantefen.intellimd.spi.net.IHandler;
import com.lantefen.intellimd.spi.net.VoidParser;

import com.loopj.android.http.RequestParams;

public class ModifyUserProfileRequest extends DataRequest<Void> {

	private final String API = "/midea_app/user_center/update_user_info";

	private final String PARAM_NICKNAME = "nickname";
	private final String PARAM_BIRTHDAY = "birthday";
	private final String PARAM_GENDER = "gender";
	private final String PARAM_EMAIL = "email";

	private IDataParser<Void> parser;

	/**
	 * The profile is held by reference, so changes made to it before buildParams runs are the ones
	 * sent.
	 */
	private UserProfile profile;

	public ModifyUserProfileRequest(UserProfile profile, IHandler<Void> handler) {
		super(Method.POST, handler);
		this.profile = profile;
	}

	@Override
	protected String buildHttpUrl() {
		return DataHelper.buildUrl("http://w.vendor.example", API, null);
	}

	@Override
	protected RequestParams buildParams() throws Exception {
		final RequestParams params = new RequestParams();
		params.put(PARAM_NICKNAME, profile.nickname);
		// A birthday of 0 means not set and is left out; any other value is turned into a date
		// string by RequestUtils.convertTimeToDate.
		if(profile.birthday != 0){
			params.put(PARAM_BIRTHDAY, RequestUtils.convertTimeToDate(profile.birthday));
		}
		
		if(profile != null 
				&& profile.gender != Gender.Unknown){
			params.put(PARAM_GENDER,profile.gender.value); 
		}
		
		params.put(PARAM_EMAIL, profile.email);
		return params;
	}

	@Override
	protected IDataParser<Void> getParser() {
		if (parser == null) {
			// The parser is built once and reused.
			parser = new VoidParser();
		}
		return parser;
	}

}
