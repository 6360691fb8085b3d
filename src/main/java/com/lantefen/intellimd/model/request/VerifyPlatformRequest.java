/*
 * Asks a server to verify a set of device ids for a platform number. The ids are joined with "|"
 * into one form field and sent by POST. The reply's "list" array comes back as a String array. The
 * two-argument constructor uses platform 6.
 */
package com.lantefen.intellimd.model.request;

import com.lantefen.intellimd.spi.net.DataHelper;
import com.lantefen.intellimd.spi.net.DataParser;
import com.lantefen.intellimd.spi.net.DataRequest;
import com.lantefen.intellimd.spi.net.IDataParser;
import com.lantefen.intellimd.spi.net.IHandler;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DESC   :验证第三方平台是否有权限
 */
public class VerifyPlatformRequest extends DataRequest<String[]> {
    private final String API = "/app/verifyPlatform";
    private final String PARAM_SN= "strDev3rdId";
    private final String PARAM_PLATFORM = "platform";
    private IDataParser<String[]> parser;

    private String[] sn;
    private int platform;


    public VerifyPlatformRequest(String[] sn,int platform,IHandler<String[]> handler) {
        super(Method.POST, handler);
        this.sn = sn;
        this.platform = platform;
    }
    /**
     * Same as the three-argument form with platform fixed at 6.
     */
    public VerifyPlatformRequest(String[] sn,IHandler<String[]> handler) {
        super(Method.POST, handler);
        this.sn = sn;
        this.platform = 6;
    }

    @Override
    protected String buildHttpUrl() {
        return DataHelper.buildUrl("http://yun.vendor.example", API, null);
    }

    @Override
    protected RequestParams buildParams() throws Exception {
        RequestParams requestParams = new RequestParams();
        requestParams.put(PARAM_SN, buildPlatformSn(sn));
        requestParams.put(PARAM_PLATFORM, platform);
        return requestParams;
    }

    /**
     * Puts "|" only between elements, so {"a","b","c"} gives "a|b|c". A single element is returned
     * as it is, and a null array gives null. An empty array also goes through the loop branch,
     * because its length is not 1; the loop does not run, and the result is "".
     */
    private String buildPlatformSn(String[] sn) {
        String joinedSn=null;
        if(sn!=null&&sn.length!=1){
            int length = sn.length;
            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < length; i++) {
                strBuf.append(sn[i]);
                if (i < length - 1) {
                    strBuf.append("|");
                }
            }
            joinedSn = strBuf.toString();
        }
        else if(sn!=null){
            joinedSn = sn[0];
        }
        return joinedSn;
    }
    @Override
    protected IDataParser<String[]> getParser() {
        if (parser == null) {
            parser = new VerifyPlatformParser();
        }
        return parser;
    }
    private static class VerifyPlatformParser extends DataParser<String[]> {
        @Override
        protected String[] parseData(JSONObject jsonObject) throws JSONException {
            // getJSONArray throws JSONException when "list" is missing or is not an array, so that
            // failure leaves parseData as an exception.
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            int length = jsonArray==null?0:jsonArray.length();
            String[] strs= new String[length];
            for(int i=0;i<length;i++){
                // optString turns each element into text, so numbers and other values come back in
                // their string form.
                strs[i] = jsonArray.optString(i);
            }
            return strs;
        }
    }

}
