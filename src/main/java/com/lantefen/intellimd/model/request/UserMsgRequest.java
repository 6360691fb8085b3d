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

import loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

    public UserMsgRequest(String uid, int pagenum, int pagesize, IHandler<UserMsgVO> handler) {
        super(Method.POST, handler);
        this.uid = uid;
        this.pagenum = pagenum;
        this.pagesize = pagesize;
    }

    @Override
    protected String buildHttpUrl() {
        String url = DataHelper.buildUrl("http://yun.vendor.example", API, null);
        return url;
    }

    @Override
    protected RequestParams buildParams() throws Exception {
        RequestParams params = new RequestParams();
        params.put(PARAM_UID, uid);
        params.put(PARAM_PAGE_NUM, pagenum);
        params.put(PARAM_PAGE_SIZE, pagesize);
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
        protected UserMsgVO parseData(JSONObject jsonObject1) throws JSONException {
            String raw = jsonObject1.toString();
            String json = raw.replaceAll("\\\\n\\\\\"", "\"").replaceAll("\\\\\"", "\"")
                    .replaceAll("\"\\{", "\\{").replaceAll("\\{\"\"", "\\{\"")
                    .replaceAll("\"\"\\}","\"\\}").replaceAll("\\}\"", "\\}").replaceAll("\"\\\\n", "\"");

            MDLog.i("------- parseData ------" + json);

            JSONObject jsonObject = new JSONObject(json);
            UserMsgVO userMsgVO = new UserMsgVO();

            int totalRecords = jsonObject.optInt("TotalRecords");
            userMsgVO.TotalRecords = totalRecords;
            ArrayList<PushObject> pushObjects = new ArrayList<PushObject>();

            JSONArray jsonArray = jsonObject.optJSONArray("MsgContent");

            int length = jsonArray == null ? 0 : jsonArray.length();

            MDLog.e("length is " + length);
            for (int j = 0; j < length; j++) {

                JSONObject jsonObj = jsonArray.optJSONObject(j);

                PushObject pushObject = PushObject.resolveJsonObject(jsonObj);

                pushObjects.add(pushObject);
            }

            userMsgVO.pushObjects = pushObjects;

            return userMsgVO;
        }
    }
}
