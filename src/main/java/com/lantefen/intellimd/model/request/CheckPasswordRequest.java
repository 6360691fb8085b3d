/*
 * Posts a phone number and an encoded password to the password-check endpoint, along with the
 * shared scene id. The raw password is held in the request, but only its encoded form goes into
 * the parameters. That encoded form is computed from the password, phone and nonceId. The handler
 * is typed on Void, so success carries no data.
 */
package com.lantefen.intellimd.model.request;

import com.lantefen.intellimd.spi.net.DataHelper;
import com.lantefen.intellimd.spi.net.DataRequest;
import com.lantefen.intellimd.spi.net.IDataParser;
import com.lantefen.intellimd.spi.net.IHandler;
import com.lantefen.intellimd.spi.net.VoidParser;

import com.loopj.android.http.RequestParams;

public class CheckPasswordRequest extends DataRequest<Void> {

    private final String API = "/my/index/check_passwd";

    private final String PARAM_PHONE = "mobile";
    private final String PARAM_PASSWORD = "passwd";
    private final String PARAM_SCENE_ID = "sceneid";

    private String phone;
    private String password;
    private String nonceId;

    private IDataParser<Void> parser;

    /**
     * nonceId has no parameter of its own; it is used only as input to the password encoding in
     * buildParams.
     */
    public CheckPasswordRequest(String phone, String password, String nonceId, IHandler<Void> handler) {
        super(Method.POST, handler);
        this.phone = phone;
        this.password = password;
        this.nonceId = nonceId;
    }

    @Override
    protected String buildHttpUrl() {
        return DataHelper.buildUrl("https://w.appliance.example", API, null);
    }

    @Override
    protected RequestParams buildParams() throws Exception {
        RequestParams params = new RequestParams();
        params.put(PARAM_PHONE, phone);
        // Encoding runs when the parameters are built, not in the constructor. Any exception from
        // encodePassword therefore leaves buildParams, which is declared to throw Exception.
        params.put(PARAM_PASSWORD, RequestUtils.encodePassword(password, phone, nonceId));
        params.put(PARAM_SCENE_ID, RequestUtils.AppSceneId);

        return params;
    }

    @Override
    protected IDataParser<Void> getParser() {
        // Created once on first use, then the same parser is returned on later calls.
        if (parser == null) {
            parser = new VoidParser();
        }
        return parser;
    }

}
