/*
 * Builds share requests from a ShareConfig and sends them to QQ chat or QZone through a Tencent
 * SDK instance created with the app ID. Both methods fill the same Bundle keys with the config's
 * title, description, link and image and the app's display name. The only difference is that QZone
 * receives the image as a one-element list. Results go straight to the caller's IUiListener, and
 * release frees the SDK instance.
 */
package com.lantefen.intellimd.social.qq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lantefen.intellimd.R;
import com.lantefen.intellimd.data.ShareConfig;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class QQSharer {

    private Tencent api;

    public QQSharer(Context context) {
        api = Tencent.createInstance(Constants.APP_ID, context);
    }

    public void release() {
        api.releaseResource();
    }

    public void shareToQQ(Activity activity, ShareConfig shareConfig, IUiListener listener) {
        final String title = shareConfig.getTitle();
        final String summary = shareConfig.getDesc();
        final String targetUrl = shareConfig.url;
        final String imageUrl = shareConfig.image;
        final String appName = activity.getString(R.string.appName);

        Bundle params = new Bundle();
        // Each value is put under the key name the SDK share call reads; a null field in the
        // config is put as null.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imageUrl);
        params.putString("appName", appName);
        api.shareToQQ(activity, params, listener);
    }

    public void shareToQZone(Activity activity, ShareConfig shareConfig, IUiListener listener) {
        final String title = shareConfig.getTitle();
        final String summary = shareConfig.getDesc();
        final String targetUrl = shareConfig.url;
        final String appName = activity.getString(R.string.appName);

        // QZone reads imageUrl as a string list, so the single config image is wrapped in a
        // one-element list, even when that image is null.
        ArrayList<String> images = new ArrayList<>();
        images.add(shareConfig.image);

        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putStringArrayList("imageUrl", images);
        params.putString("appName", appName);
        api.shareToQzone(activity, params, listener);
    }
}
