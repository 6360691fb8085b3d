/*
 * Maps a login reply object onto a LoginDataVO, taking the user id from "lUid" and the session key
 * from "strCurSession"; LoginProfileBundleParser runs it on the same top-level object it parses.
 */
package com.lantefen.intellimd.model.parser;

import com.lantefen.intellimd.model.vo.LoginDataVO;
import com.lantefen.intellimd.spi.net.DataParser;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDataParser extends DataParser<LoginDataVO>{

    @Override
    protected LoginDataVO parseData(JSONObject json) throws JSONException {
        LoginDataVO data = new LoginDataVO();
        data.uid = readString(json, "lUid");
        data.sukey = readString(json, "strCurSession");
        return data;
    }

}
