/*
 * Posts WX app id, open id and access token to the WX bind endpoint, together with the shared
 * scene id from RequestUtils. The handler is typed on Void, so success carries no parsed data. It
 * has the same structure as the QQ bind request and differs only in the endpoint path.
 */
package com.lantefen.intellimd.model.request;

import com.lantefen.intellimd.spi.net.DataHelper;
import com.lantefen.intellimd.spi.net.DataRequest;
import com.lantefen.intellimd.spi.net.IDataParser;
import com.lantefen.intellimd.spi.net.IHandler;
import com.lantefen.intellimd.spi.net.VoidParser;

import com.loopj.android.http.RequestParams;

public class BindWXRequest extends DataRequest<Void> {

    private final String API = "/midea_app/user_auth/bind_wx";

    private final String PARAM_APP_ID = "appid";
    private final String PARAM_OPEN_ID = "openid";
    private final String PARAM_ACCESS_TOKEN = "accesstoken";
    private final String PARAM_SCENE_ID = "sceneid";

    private String appId;
    private String openId;
    private String accessToken;


    private IDataParser<Void> parser;

    /**
     * Stores the credentials as given; they are copied into the parameters only when buildParams
     * is called.
     */
    public BindWXRequest(String appId, String openId, String accessToken, IHandler<Void> handler) {
        super(Method.POST, handler);
        this.appId = appId;
        this.openId = openId;
        this.accessToken = accessToken;
    }

    @Override
    protected String buildHttpUrl() {
        return DataHelper.buildUrl("https://w.appliance.example", API, null);
    }

    @Override
    protected RequestParams buildParams() throws Exception {
        RequestParams params = new RequestParams();
        params.put(PARAM_APP_ID, appId);
        params.put(PARAM_OPEN_ID, openId);
        params.put(PARAM_ACCESS_TOKEN, accessToken);
        // The scene id comes from RequestUtils rather than from the caller, so all instances send
        // the same value.
        params.put(PARAM_SCENE_ID, RequestUtils.AppSceneId);

        return params;
    }

    @Override
    protected IDataParser<Void> getParser() {
        // Lazily created on first call and reused afterwards by this request instance.
        if (parser == null) {
            parser = new VoidParser();
        }
        return parser;
    }

}
