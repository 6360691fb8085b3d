/*
 * Fetches the current user's profile with a GET that carries no parameters. The inner parser
 * passes the reply's oUserInfo object to UserProfileParser, then copies the top-level nTotalScore
 * into the result's score.
 */
package com.lantefen.intellimd.model.request;

import com.lantefen.intellimd.model.parser.UserProfileParser;
import com.lantefen.intellimd.model.vo.UserProfile;
import com.lantefen.intellimd.spi.net.DataHelper;
import com.lantefen.intellimd.spi.net.DataParser;
import com.lantefen.intellimd.spi.net.DataRequest;
import com.lantefen.intellimd.spi.net.IDataParser;
import com.lantefen.intellimd.spi.net.IHandler;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户的一些基本信息
 */
public class UserProfileRequest extends DataRequest<UserProfile> {

    private final String API = "/midea_app/user_center/get_user_info";

    private IDataParser<UserProfile> parser;

    public UserProfileRequest(IHandler<UserProfile> handler) {
        super(Method.GET, handler);
    }

    @Override
    protected String buildHttpUrl() {
        return DataHelper.buildUrl("https://w.vendor.example", API, null);
    }

    @Override
    protected RequestParams buildParams() throws Exception {
        // This GET builds no form parameters at all.
        return null;
    }

    @Override
    protected IDataParser<UserProfile> getParser() {
        if (parser == null) {
            parser = new InnerParser();
        }
        return parser;
    }

    /**
     * This is a non-static inner class, so each instance is tied to the request that created it.
     */
    protected class InnerParser extends DataParser<UserProfile> {
        @Override
        protected UserProfile parseData(JSONObject json) throws JSONException {
            // optJSONObject yields null when oUserInfo is missing or is not an object, and that
            // null is what UserProfileParser receives.
            JSONObject jsonUserInfo = json.optJSONObject("oUserInfo");

            UserProfileParser parser = new UserProfileParser();
            UserProfile profile = parser.parse(jsonUserInfo);
            // A null result is replaced by an empty profile, so the score is still set and the
            // handler never gets null from this parser.
            if (profile == null) {
                profile = new UserProfile();
            }
            // 积分
            profile.score = json.optInt("nTotalScore");
            return profile;
        }
    }

}
