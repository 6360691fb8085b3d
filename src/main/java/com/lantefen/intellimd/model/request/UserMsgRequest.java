/*
 * Fetches one page of a user's messages with a POST and builds a UserMsgVO from the reply. The
 * parser first runs nested over the whole reply. Any string value whose text is exactly one JSON
 * object is replaced, at any depth, by that object. It then reads TotalRecords and turns each
 * MsgContent entry into a PushObject through PushObject.resolveJsonObject.
 */
package com.lantefen.intellimd.model.request;

import com.lantefen.intellimd.model.vo.PushObject;
import com.lantefen.intellimd.model.vo.UserMsgVO;
import com.lantefen.intellimd.spi.net.DataHelper;
import com.lantefen.intellimd.spi.net.DataParser;
import com.lantefen.intellimd.spi.net.DataRequest;
import com.lantefen.intellimd.spi.net.IDataParser;
import com.lantefen.intellimd.spi.net.IHandler;
import com.lantefen.intellimd.utils.MDLog;

import java.util.ArrayList;
import java.util.Iterator;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserMsgRequest extends DataRequest<UserMsgVO> {

    private final String API = "/app/getUserMsgs";

    private final String PARAM_UID = "uid";
    private final String PARAM_PAGE_NUM = "pagenum";
    private final String PARAM_PAGE_SIZE = "pagesize";
    private final String PARAM_APP_ID = "appid";

    private IDataParser<UserMsgVO> parser;

    private String uid;
    private int pagenum;
    private int pagesize;

    /**
     * pagenum and pagesize are sent exactly as given; no range check happens here.
     */
    public UserMsgRequest(String uid, int pagenum, int pagesize, IHandler<UserMsgVO> handler) {
        super(Method.POST, handler);
        this.uid = uid;
        this.pagenum = pagenum;
        this.pagesize = pagesize;
    }

    @Override
    protected String buildHttpUrl() {
        return DataHelper.buildUrl("http://yun.vendor.example", API, null);
    }

    @Override
    protected RequestParams buildParams() throws Exception {
        RequestParams params = new RequestParams();
        params.put(PARAM_UID, uid);
        params.put(PARAM_PAGE_NUM, pagenum);
        params.put(PARAM_PAGE_SIZE, pagesize);
        // appid is always the fixed value 6 rather than a constructor argument.
        params.put(PARAM_APP_ID, 6);
        return params;
    }

    @Override
    protected IDataParser<UserMsgVO> getParser() {
        if (parser == null) {
            parser = new UserMsgParser();
        }
        return parser;
    }

    private static class UserMsgParser extends DataParser<UserMsgVO> {

        @Override
        protected UserMsgVO parseData(JSONObject json) throws JSONException {
            // nested writes converted values back into json and returns the same JSONObject, so
            // the cast holds and json itself is changed.
            JSONObject jsonObject = (JSONObject) nested(json);

            MDLog.i("------- parseData ------" + jsonObject);

            UserMsgVO userMsgVO = new UserMsgVO();

            // optInt gives 0 when TotalRecords is missing or not a number.
            userMsgVO.TotalRecords = jsonObject.optInt("TotalRecords");
            ArrayList<PushObject> pushObjects = new ArrayList<PushObject>();

            JSONArray jsonArray = jsonObject.optJSONArray("MsgContent");

            // A missing or non-array MsgContent counts as length 0, giving an empty list instead
            // of an exception.
            int length = jsonArray == null ? 0 : jsonArray.length();

            MDLog.e("length is " + length);
            for (int j = 0; j < length; j++) {

                // An element that is not an object reaches resolveJsonObject as null.
                JSONObject jsonObj = jsonArray.optJSONObject(j);

                PushObject pushObject = PushObject.resolveJsonObject(jsonObj);

                pushObjects.add(pushObject);
            }

            userMsgVO.pushObjects = pushObjects;

            return userMsgVO;
        }

        /**
         * The messages, or parts of them, may come as strings that hold JSON objects: each such
         * string is read as the object it holds, so the texts inside keep their quotes and braces.
         */
        private static Object nested(Object value) throws JSONException {
            // Only strings whose trimmed text begins with "{" are tried; for example, "[1,2]"
            // stays a string.
            if (value instanceof String && ((String) value).trim().startsWith("{")) {
                JSONTokener tokener = new JSONTokener(((String) value).trim());
                try {
                    Object object = tokener.nextValue();
                    // The text was trimmed before parsing, so any remaining input is real extra
                    // content. For example, "{\"a\":1} x" keeps its string form.
                    if (!tokener.more()) {
                        value = object; // the whole string is one object
                    }
                } catch (JSONException e) {
                    // a text that only starts with a brace stays a text
                }
            }
            if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Replacing the value under a key that already exists adds no keys, so the key
                    // iteration continues over the same set.
                    object.put(key, nested(object.get(key)));
                }
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    // Each element is replaced at its own index, so the array keeps its length and
                    // order.
                    array.put(i, nested(array.get(i)));
                }
            }
            // Returns the parsed object when a string was converted; otherwise it returns the
            // original value, whose contents may have been converted in place.
            return value;
        }
    }
}
