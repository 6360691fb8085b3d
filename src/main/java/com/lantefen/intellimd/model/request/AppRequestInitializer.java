/*
 * Configures the shared HTTP client when it is initialised, setting its cookie policy and timeout.
 * It also pushes the login data and visit key into DataRequest's static setters, so requests built
 * on DataRequest can read them.
 */
package com.lantefen.intellimd.model.request;

import android.content.Context;

import com.lantefen.intellimd.model.vo.LoginDataVO;
import com.lantefen.intellimd.spi.net.DataRequest;
import com.lantefen.intellimd.spi.net.IHttpClientInitializer;

import loopj.android.http.AsyncHttpClient;

public class AppRequestInitializer implements IHttpClientInitializer {

    private Context context;

    private LoginDataVO loginData;
    private String visitKey;

    public AppRequestInitializer(Context context, LoginDataVO loginData, String visitKey) {
        this.context = context;
        this.loginData = loginData;
        this.visitKey = visitKey;
    }


    @Override
    public void onInitClient(AsyncHttpClient client) {
        // Sets the HttpClient cookie policy parameter to best-match before any request goes
        // through this client.
        client.getHttpClient().getParams().setParameter("http.protocol.cookie-policy", "best-match");
        client.setTimeout(15 * 1000); //默认超时15秒

        // The constructor only stores these values; they reach DataRequest here, when the client
        // is initialised, not at construction time.
        DataRequest.setLoginData(loginData);
        DataRequest.setVisitKey(visitKey);
    }



}
