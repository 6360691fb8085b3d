/*
 * Turns a user-info JSON object into a UserProfile. Text fields are copied directly, while gender,
 * birthday, password presence and WX/QQ binding are derived from coded fields through Gender and
 * RequestUtils.
 */
package com.lantefen.intellimd.model.parser;

import com.lantefen.intellimd.model.request.RequestUtils;
import com.lantefen.intellimd.model.vo.Gender;
import com.lantefen.intellimd.model.vo.UserProfile;
import com.lantefen.intellimd.spi.net.DataParser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileParser extends DataParser<UserProfile> {

    /**
     * Public entry point that forwards to the protected parseData, so callers outside the
     * DataParser hierarchy can parse an object they have already extracted.
     */
    public UserProfile parse(JSONObject json) throws JSONException {
        return parseData(json);
    }

    @Override
    protected UserProfile parseData(JSONObject json) throws JSONException {

        UserProfile profile = new UserProfile();

        profile.phone = readString(json, "strMobile");
        profile.headImageUrl = readString(json, "strImageUrl");
        profile.nickname = readString(json, "strNickname");
        profile.gender = Gender.convertFrom(json.optInt("sGender"));
        // A missing "lBirthday" reads as 0 and stays 0; any other value is scaled by 1000, e.g.
        // 86400 becomes 86400000.
        profile.birthday = json.optLong("lBirthday") * 1000L;
        profile.email = readString(json, "strEmail");

        int userProperty = json.optInt("lUserProperty");
        profile.existPassword = RequestUtils.existPassword(userProperty);

        // optString returns a string rather than null even when the key is missing, so both
        // binding checks below get a usable value.
        String uidList = json.optString("strUidList");
        profile.hasBoundWX = RequestUtils.hasBoundWX(uidList);
        profile.hasBoundQQ = RequestUtils.hasBoundQQ(uidList);

        return profile;
    }

}
