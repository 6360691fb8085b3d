/*
 * Parses a server reply whose data field is a JSON array. It reads the error code and message into
 * a DataResult, accepting either lowercase or camel-case keys, and hands a non-empty array to the
 * subclass's parseData.
 */
package com.lantefen.intellimd.spi.net;

import android.text.TextUtils;

import com.branoro.foundation.utils.NumericUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ArrayDataParser<T> implements IDataParser<List<T>> {
    @Override
    public DataResult<List<T>> parse(String jsonText) throws JSONException {
        JSONObject json = new JSONObject(jsonText);

        // The lowercase key wins; the camel-case key is read only when the first is missing or
        // empty.
        String errCode = json.optString("errcode");
        if (TextUtils.isEmpty(errCode)) {
            errCode = json.optString("errCode");
        }
        String errMsg = json.optString("errmsg");
        if (TextUtils.isEmpty(errMsg)) {
            errMsg = json.optString("errMsg");
        }

        DataResult<List<T>> result = new DataResult<List<T>>();
        // A missing or non-numeric code becomes ERROR_CODE_NONE, which counts as success.
        result.errCode = NumericUtils.parseInt(errCode, DataHelper.ERROR_CODE_NONE);
        result.errMsg = errMsg;

        JSONArray jsonData = json.optJSONArray("data");
        // An absent, non-array or empty data field leaves result.data null, so parseData never
        // sees an empty array.
        if (jsonData != null && jsonData.length() > 0) {
            result.data = parseData(jsonData);
        }
        return result;
    }

    protected abstract List<T> parseData(JSONArray jsonData) throws JSONException;
}
