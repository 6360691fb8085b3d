/*
 * Resets a password by POSTing the mobile number, the verify code and the new password. The
 * password is hashed first with the one-argument RequestUtils.encodePassword. VoidParser reads the
 * reply, so the handler receives no data, only the outcome.
 */
package com.lantefen.intellimd.model.request;

import com.lantefen.intellimd.spi.net.DataHelper;
import com.lantefen.intellimd.spi.net.DataRequest;
import com.lantefen.intellimd.spi.net.IDataParser;
import com.lantefen.intellimd.spi.net.IHandler;
import com.lantefen.intellimd.spi.net.VoidParser;

import com.loopj.android.http.RequestParams;

public class ResetPasswordRequest extends DataRequest<Void> {

    private final String API = "/midea_app/user_auth/reset_passwd";

    private final String PARAM_PHONE = "mobile";
    private final String PARAM_VERIFY_CODE = "verifycode";
    private final String PARAM_PASSWORD = "passwd";

    private String phone;
    private String password;
    private String nonceId;
    private String verifyCode;

    private IDataParser<Void> parser;

    public ResetPasswordRequest(String phone, String password, String nonceId, String verifyCode, IHandler<Void> handler) {
        super(Method.POST, handler);
        this.phone = phone;
        this.password = password;
        this.nonceId = nonceId;
        this.verifyCode = verifyCode;
    }

    @Override
    protected String buildHttpUrl() {
        return DataHelper.buildUrl("https://w.vendor.example", API, null);
    }

    @Override
    protected RequestParams buildParams() throws Exception {
        RequestParams requestParams = new RequestParams();
        requestParams.put(PARAM_PHONE, phone);
        requestParams.put(PARAM_VERIFY_CODE, verifyCode);
        // The plain password is never put into the form; only its double lowercase MD5 hex digest
        // is sent.
        String encryptPassword = RequestUtils.encodePassword(password);
        requestParams.put(PARAM_PASSWORD,encryptPassword);
        return requestParams;
    }

    @Override
    protected IDataParser<Void> getParser() {
        // The parser is created lazily and then reused for this request instance.
        if (parser == null) {
            parser = new VoidParser();
        }
        return parser;
    }
}
