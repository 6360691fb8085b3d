/*
 * Fetches a user's devices by posting uid and session key, then turns the reply's "list" array
 * into an ArrayList of DeviceInformation. Each element is copied field by field. The connection
 * state is normalised so a device counts as connected only when it reports status 1 and has a
 * non-empty URL. Otherwise its status is rewritten to 0.
 */
package com.lantefen.intellimd.model.request;

import android.text.TextUtils;

import com.lantefen.intellimd.model.vo.DeviceInformation;
import com.lantefen.intellimd.spi.net.DataHelper;
import com.lantefen.intellimd.spi.net.DataParser;
import com.lantefen.intellimd.spi.net.DataRequest;
import com.lantefen.intellimd.spi.net.IDataParser;
import com.lantefen.intellimd.spi.net.IHandler;

import java.util.ArrayList;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListRequest extends DataRequest<ArrayList<DeviceInformation>> {

    private final String API = "/app/devlist";

    private final String PARAM_UID = "uid";
    private final String PARAM_SU_KEY = "sukey";

    private String uid;
    private String sukey;

    private IDataParser<ArrayList<DeviceInformation>> parser;

    /**
     * The constructor stores the values only; buildParams reads them when the request is sent.
     */
    public DeviceListRequest(String uid, String sukey, IHandler<ArrayList<DeviceInformation>> handler) {
        super(Method.POST, handler);
        this.uid = uid;
        this.sukey = sukey;
    }

    @Override
    protected String buildHttpUrl() {
        return DataHelper.buildUrl("http://yun.appliance.example", API, null);
    }

    @Override
    protected RequestParams buildParams() throws Exception {
        RequestParams params = new RequestParams();
        params.put(PARAM_UID, uid);
        params.put(PARAM_SU_KEY, sukey);
        return params;
    }

    @Override
    protected IDataParser<ArrayList<DeviceInformation>> getParser() {
        if (parser == null) {
            // Built lazily once per request instance and then reused.
            parser = new DeviceInfoParser();
        }
        return parser;
    }

    /**
     * Static nested class, so a parser holds no reference to the request that created it.
     */
    private static class DeviceInfoParser extends DataParser<ArrayList<DeviceInformation>> {

        @Override
        protected ArrayList<DeviceInformation> parseData(JSONObject json) throws JSONException {
            ArrayList<DeviceInformation> list = new ArrayList<>();

            // optJSONArray gives null when "list" is missing or not an array. The next line turns
            // that into a length of 0, so an empty list is returned rather than an error.
            JSONArray jsonArray = json.optJSONArray("list");
            int length = jsonArray == null ? 0 : jsonArray.length();
            for (int i = 0; i < length; i++) {
                // getJSONObject throws JSONException when an element is not an object, which ends
                // the whole parse, so no partial list is returned.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                DeviceInformation deviceInfoVO = new DeviceInformation();
                deviceInfoVO.nConnStatus = jsonObject.optInt("nConnStatus");
                deviceInfoVO.strDev3rdId = jsonObject.optString("strDev3rdId");
                deviceInfoVO.strDevName = jsonObject.optString("strDevName");
                deviceInfoVO.strMac = jsonObject.optString("strMac");
                deviceInfoVO.strModel = jsonObject.optString("strModel");
                deviceInfoVO.strSN = jsonObject.optString("strSN");
                deviceInfoVO.url = readString(jsonObject, "url");

                //如果没有 url 视为未连接
                boolean connected = false;
                // Example: status 1 with url "" gives connected false and status 0; status 1 with
                // a URL gives true, and the status stays 1. Status 2 with a URL is rewritten to 0.
                // TextUtils.isEmpty treats a null url as empty too.
                if (deviceInfoVO.nConnStatus == 1 && !TextUtils.isEmpty(deviceInfoVO.url)) {
                    connected = true;
                } else {
                    // Rewriting the status keeps nConnStatus consistent with connected, so callers
                    // may test either field and get the same answer.
                    deviceInfoVO.nConnStatus = 0;
                }

                // These keys are read again from the element rather than copied from strDevName
                // and strDev3rdId, but they give the same values.
                deviceInfoVO.name = jsonObject.optString("strDevName");
                deviceInfoVO.sn = jsonObject.optString("strDev3rdId");
                deviceInfoVO.connected = connected;

                // Devices are added in the order of the JSON array, and duplicates are kept as
                // separate entries.
                list.add(deviceInfoVO);
            }

            return list;
        }
    }

}
