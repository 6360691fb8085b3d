/*
 * Unbinds a device by posting uid, session key and the device's third-party id to the unbind
 * endpoint. Its parser does not read the reply body. The handler receives a newly created
 * DeviceInformation with none of the reply's fields copied into it.
 */
package com.lantefen.intellimd.model.request;

import com.lantefen.intellimd.model.vo.DeviceInformation;
import com.lantefen.intellimd.spi.net.DataHelper;
import com.lantefen.intellimd.spi.net.DataParser;
import com.lantefen.intellimd.spi.net.DataRequest;
import com.lantefen.intellimd.spi.net.IDataParser;
import com.lantefen.intellimd.spi.net.IHandler;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUnBindRequest extends DataRequest<DeviceInformation> {

    private final String API = "/app/unbind";

    private final String PARAM_UID = "uid";
    private final String PARAM_SU_KEY = "sukey";
    private final String PARAM_STR_DEV_3RD_ID = "strDev3rdId";

    private String uid;
    private String sukey;
    private String strDev3rdId;

    private IDataParser<DeviceInformation> parser;

    /**
     * All three values are sent unchanged when buildParams runs; no check on null or empty input
     * is made here.
     */
    public DeviceUnBindRequest(String uid, String sukey, String strDev3rdId, IHandler<DeviceInformation> handler) {
        super(Method.POST, handler);
        this.uid = uid;
        this.sukey = sukey;
        this.strDev3rdId = strDev3rdId;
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
        params.put(PARAM_STR_DEV_3RD_ID, strDev3rdId);
        return params;
    }

    @Override
    protected IDataParser<DeviceInformation> getParser() {
        // Lazily created on the first call and returned again on later ones.
        if (parser == null) {
            parser = new DeviceInfoParser();
        }
        return parser;
    }

    /**
     * Static nested class; it keeps no reference to the request instance.
     */
    private static class DeviceInfoParser extends DataParser<DeviceInformation> {

        @Override
        protected DeviceInformation parseData(JSONObject json) throws JSONException {
            // The json argument is ignored, so the result is the same whatever the server returns.
            return new DeviceInformation();
        }
    }

}
