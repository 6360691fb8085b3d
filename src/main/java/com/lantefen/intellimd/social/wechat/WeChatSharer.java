/*
 * Sends web-page shares to WeChat chat sessions or the timeline through a WeSharer, either from
 * separate strings or from a ShareConfig. Both kinds of entry point route into a private send
 * overload. It decodes an optional local image into a thumbnail of at most 180 pixels per side,
 * releases any previous WeSharer, builds a new one bound to the given handler, then shares. The
 * check methods wrap the install and timeline-support queries with a toast. One WeSharer is kept
 * at a time.
 */
package com.lantefen.intellimd.social.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lantefen.intellimd.App;
import com.lantefen.intellimd.R;
import com.lantefen.intellimd.data.ShareConfig;
import com.lantefen.intellimd.social.Utils;
import com.lantefen.intellimd.utils.ImageUtils;
import com.lantefen.intellimd.wxapi.Constants;
import com.branoro.foundation.utils.AndroidToastUtils;
import com.branoro.foundation.utils.FileUtils;
import com.branoro.wxsdk.WeApiUtils;
import com.branoro.wxsdk.share.IWeShareHandler;
import com.branoro.wxsdk.share.WeSharer;

public class WeChatSharer {
    /**
     * Target codes choose between shareToSession and shareToTimeline inside both send overloads;
     * any other value builds a sharer but shares nothing.
     */
    private final static int SHARE_TO_SESSION = 0;
    private final static int SHARE_TO_TIMELINE = 1;

    private Context context;
    private WeSharer sharer;

    public WeChatSharer(Context context) {
        this.context = context;
    }

    public boolean isInstalled() {
        return WeApiUtils.isWXAppInstalled(context);
    }

    public boolean isTimelineSupported() {
        return WeApiUtils.isTimelineSupported(context);
    }

    /**
     * Returns false and shows a toast on the passed context when WeChat is absent, so callers can
     * gate a share on one call.
     */
    public boolean checkInstalled(Context context) {
        if (!isInstalled()) {
            AndroidToastUtils.showToast(context, R.string.wechatIsNotInstalled);
            return false;
        }
        return true;
    }

    public boolean checkTimelineSupported(Context context) {
        if (!isTimelineSupported()) {
            AndroidToastUtils.showToast(context, R.string.wechatIsNotSupportTimeline);
            return false;
        }
        return true;
    }

    public void shareToSession(String title, String url, String description, String img_url, String imageFilePath, IWeShareHandler shareHandler) {
        send(SHARE_TO_SESSION, title, url, description, img_url, imageFilePath, shareHandler);
    }

    public void shareToTimeline(String title, String url, String description, String img_url, String imageFilePath, IWeShareHandler shareHandler) {
        send(SHARE_TO_TIMELINE, title, url, description, img_url, imageFilePath, shareHandler);
    }

    /**
     * Here the thumb stays null when no existing image file path is given; the ShareConfig
     * overload instead falls back to a logo.
     */
    private void send(int shareTo, String title, String url, String description, String img_url, String imageFilePath, IWeShareHandler shareHandler) {
        int maxSize = 180;
        Bitmap thumb = null;
        if (!TextUtils.isEmpty(imageFilePath) && FileUtils.isFileExist(imageFilePath)) {
            thumb = ImageUtils.decodeSampledBitmapFromFile(imageFilePath, maxSize, maxSize);
        }

        // Releasing first means a new share drops the handler of any share still pending on the
        // previous sharer.
        release();
        sharer = new WeSharer(context, Constants.AppId, shareHandler);
        if (shareTo == SHARE_TO_SESSION)
            sharer.shareToSession(title, url, description, img_url, thumb);
        else if (shareTo == SHARE_TO_TIMELINE)
            sharer.shareToTimeline(title, url, description, img_url, thumb);
    }

    public void shareToSession(ShareConfig shareConfig, IWeShareHandler shareHandler) {
        send(shareConfig, SHARE_TO_SESSION, shareHandler);
    }

    public void shareToTimeline(ShareConfig shareConfig, IWeShareHandler shareHandler) {
        send(shareConfig, SHARE_TO_TIMELINE, shareHandler);
    }

    private void send(ShareConfig shareConfig, int shareTo, IWeShareHandler shareHandler) {
        String url = shareConfig.url;
        String description = shareConfig.desc;
        String img_url = shareConfig.img_url;
        // A timeline share uses the config's description as its title, while a session share uses
        // the title; the description argument is read from the raw desc field, not getDesc.
        String title = shareTo == SHARE_TO_TIMELINE ? shareConfig.getDesc() : shareConfig.getTitle();

        int maxSize = 180;
        Bitmap thumb = null;
        if (!TextUtils.isEmpty(shareConfig.imageFilePath) && FileUtils.isFileExist(shareConfig.imageFilePath)) {
            thumb = ImageUtils.decodeSampledBitmapFromFile(shareConfig.imageFilePath, maxSize, maxSize);
        }
        // When the path is empty, the file is missing or decoding gives nothing, the app's share
        // logo is used as the thumbnail.
        if (thumb == null) {
            thumb = Utils.getShareLogoThumb(App.getInstance());
        }

        release();
        sharer = new WeSharer(context, Constants.AppId, shareHandler);
        if (shareTo == SHARE_TO_SESSION)
            sharer.shareToSession(title, url, description, img_url, thumb);
        else if (shareTo == SHARE_TO_TIMELINE)
            sharer.shareToTimeline(title, url, description, img_url, thumb);
    }

    public void release() {
        if (null != sharer) {
            sharer.release();
        }
    }
}
