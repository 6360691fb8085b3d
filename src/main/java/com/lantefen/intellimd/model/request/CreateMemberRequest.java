/*
 * Posts a phone number and verification code to the member-creation endpoint, with the
 * response-type and scene-id constants from RequestUtils added. The handler is typed on Void, so a
 * successful call passes no parsed data. The values are read when buildParams runs, not when the
 * request is constructed.
 */
package com.lantefen.intellimd.model.request;

import com.lantefen.intellimd.spi.net.DataHelper;
import com.lantefen.intellimd.spi.net.DataRequest;
import com.lantefen.intellimd.spi.net.IDataParser;
import com.lantefen.intellimd.spi.net.IHandler;
import com.lantefen.intellimd.spi.net.VoidParser;

import com.loopj.android.http.RequestParams;

public class CreateMemberRequest extends DataRequest<Void> {

    private final String API = "/midea_app/user_auth/create_member";

    private final String PARAM_PHONE = "mobile";
    private final String PARAM_VERIFY_CODE = "verifycode";
    private final String PARAM_RESP_TYPE = "resptype";
    private final String PARAM_SCENE_ID = "sceneid";

    private String phone;
    private String verifyCode;

    private IDataParser<Void> parser;

    /**
     * No check is made on phone or verifyCode; they are sent exactly as passed.
     */
    public CreateMemberRequest(String phone, String verifyCode, IHandler<Void> handler) {
        super(Method.POST, handler);
        this.phone = phone;
        this.verifyCode = verifyCode;
    }

    @Override
    protected String buildHttpUrl() {
        return DataHelper.buildUrl("http://w.appliance.example", API, null);
    }

    @Override
    protected RequestParams buildParams() throws Exception {
        RequestParams params = new RequestParams();
        params.put(PARAM_PHONE, phone);
        params.put(PARAM_VERIFY_CODE, verifyCode);
        // resptype is always RequestUtils.ResponseTypeJson, so the caller cannot pick another
        // response type.
        params.put(PARAM_RESP_TYPE, RequestUtils.ResponseTypeJson);
        params.put(PARAM_SCENE_ID, RequestUtils.AppSceneId);

        return params;
    }

    @Override
    protected IDataParser<Void> getParser() {
        // Lazily created, then reused for every later call on this request.
        if (parser == null) {
            parser = new VoidParser();
        }
        return parser;
    }

}
