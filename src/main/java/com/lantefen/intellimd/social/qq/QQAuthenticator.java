/*
 * Wraps a Tencent SDK instance to run a QQ login and reduce its callback to three outcomes. login
 * gives the SDK an IUiListener that checks the JSON response. It then stores the access token,
 * expiry and openid back into the same Tencent instance and reports the resulting QQToken through
 * IResultListener. getToken reads that stored state, so it reflects a login only after onComplete
 * has succeeded. release frees the SDK resources held by the instance.
 */
package com.lantefen.intellimd.social.qq;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuthenticator {

    private Tencent api;

    public QQAuthenticator(Context context) {
        api = Tencent.createInstance(Constants.APP_ID, context);
    }

    public QQToken getToken() {
        return api.getQQToken();
    }

    public void release() {
        api.releaseResource();
    }

    /**
     * Each failure found in onComplete reports code -1 with an empty message. SDK errors differ
     * because they pass the UiError code and detail through.
     */
    public void login(Activity activity, IResultListener listener) {
        IUiListener loginListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                if (null == response) {
                    if (null != listener) {
                        listener.onFailed(-1, "");
                    }
                    return;
                }
                JSONObject jsonResponse = (JSONObject) response;
                if (null != jsonResponse && jsonResponse.length() == 0) {
                    if (null != listener) {
                        listener.onFailed(-1, "");
                    }
                    return;
                }

                String token;
                String expire;
                String openId;
                // A missing key makes getString throw, which ends in the same failure report as an
                // empty response.
                try {
                    token = jsonResponse.getString("access_token");
                    expire = jsonResponse.getString("expires_in");
                    openId = jsonResponse.getString("openid");
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (null != listener) {
                        listener.onFailed(-1, "");
                    }
                    return;
                }
                // The token is stored in the SDK before onSuccess so that getToken returns the
                // values just parsed; any empty field counts as a failed login.
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expire) && !TextUtils.isEmpty(openId)) {
                    api.setAccessToken(token, expire);
                    api.setOpenId(openId);
                    if (null != listener) {
                        listener.onSuccess(getToken());
                    }
                } else {
                    if (null != listener) {
                        listener.onFailed(-1, "");
                    }
                }
            }

            @Override
            public void onError(UiError uiError) {
                if (null != listener) {
                    listener.onFailed(uiError.errorCode, uiError.errorDetail);
                }
            }

            @Override
            public void onCancel() {
                if (null != listener) {
                    listener.onCancel();
                }
            }
        };

        api.login(activity, "all", loginListener);
    }

    public interface IResultListener {
        void onSuccess(QQToken token);

        void onFailed(int code, String message);

        void onCancel();
    }
}
