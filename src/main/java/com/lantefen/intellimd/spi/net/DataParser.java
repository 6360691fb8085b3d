/*
 * Parses a server reply whose data field is a JSON object. It fills a DataResult with the error
 * code and message, read from lowercase or camel-case keys, and passes the object to the
 * subclass's parseData. readString lets subclasses read optional string fields.
 */
package com.lantefen.intellimd.spi.net;

import android.text.TextUtils;

import com.branoro.foundation.utils.NumericUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataParser<T> implements IDataParser<T> {
    @Override
    public DataResult<T> parse(String jsonText) throws JSONException {
        JSONObject json = new JSONObject(jsonText);

        String errCode = json.optString("errcode");
        if (TextUtils.isEmpty(errCode)) {
            errCode = json.optString("errCode");
        }
        String errMsg = json.optString("errmsg");
        if (TextUtils.isEmpty(errMsg)) {
            errMsg = json.optString("errMsg");
        }

        DataResult<T> result = new DataResult<T>();
        // An absent or unparsable code falls back to ERROR_CODE_NONE, so a reply with no code is
        // treated as success.
        result.errCode = NumericUtils.parseInt(errCode, DataHelper.ERROR_CODE_NONE);
        result.errMsg = errMsg;

        // optJSONObject yields null for a missing or non-object data field, so parseData is
        // skipped and data stays null.
        JSONObject jsonData = json.optJSONObject("data");
        if (jsonData != null) {
            result.data = parseData(jsonData);
        }
        return result;
    }

    protected abstract T parseData(JSONObject jsonData) throws JSONException;

    /**
     * Returns null when the field is absent or JSON null, rather than the string optString would
     * produce for it.
     */
    protected static String readString(JSONObject json, String name) {
        if (json.isNull(name)) {
            return null;
        }
        return json.optString(name);
    }
}
