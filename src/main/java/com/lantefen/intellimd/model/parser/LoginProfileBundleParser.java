/*
 * Builds a LoginProfileBundle from one login reply by handing the work to two parsers.
 * LoginDataParser reads the top-level object, and UserProfileParser reads only the nested
 * "oUserInfo" object.
 */
package com.lantefen.intellimd.model.parser;

import com.lantefen.intellimd.model.vo.LoginProfileBundle;
import com.lantefen.intellimd.spi.net.DataParser;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginProfileBundleParser extends DataParser<LoginProfileBundle>{

    private LoginDataParser loginDataParser = new LoginDataParser();
    private UserProfileParser userProfileParser = new UserProfileParser();

    @Override
    protected LoginProfileBundle parseData(JSONObject json) throws JSONException {
        LoginProfileBundle data = new LoginProfileBundle();

        data.loginData = loginDataParser.parseData(json);
        // optJSONObject gives null when "oUserInfo" is absent or is not an object, so in that case
        // userProfile is left unassigned while loginData is still filled.
        JSONObject jsonProfile = json.optJSONObject("oUserInfo");
        if (jsonProfile != null) {
            data.userProfile = userProfileParser.parseData(jsonProfile);
        }

        return data;
    }

}
