/*
 * Shares a web page to a WeChat chat or to the timeline and reports the outcome to an
 * IWeShareHandler. Both public methods lead into send. When send gets a thumbnail URL, it
 * downloads and scales the image on a background thread, then calls itself again on the main
 * thread with the bitmap and no URL; that second pass builds the webpage message and sends it.
 * onResp maps WeChat's answer to success, cancel or failure, while notifyFailed reports download
 * or decode failures on the main thread.
 */
package com.branoro.wxsdk.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.wxsdk.IWeEventHandler;
import com.branoro.wxsdk.WeApiBase;
import com.branoro.wxsdk.utils.Utils;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * <p><b>封装了微信分享功能的SDK</b><br/>
 * 支持分享网页到会话(聊天窗口)和朋友圈
 */
public class WeSharer extends WeApiBase implements IWeEventHandler {
    // 分享到聊天窗口
    private static final int SHARE_TO_SESSION = 0;
    // 分享到朋友圈
    private static final int SHARE_TO_TIMELINE = 1;

    // 分享到朋友或朋友圈的结果回调
    private IWeShareHandler shareHandler;

    /**
     * shareHandler may be null; each callback checks it first.
     */
    public WeSharer(Context context, String appId, IWeShareHandler shareHandler) {
        super(context, appId);
        this.shareHandler = shareHandler;
    }

    /**
     * 分享到聊天窗口的页面
     *
     * @param title       分享的标题
     * @param pageUrl     目标页面的Url
     * @param description 分享的内容描述
     * @param thumbUrl    分享的缩略图。Url为空时，使用{@code thumb}的参数
     * @param thumb       分享的缩略图。如果{@code thumbUrl}不为空，则忽略该参数
     */
    public void shareToSession(String title, String pageUrl, String description, String thumbUrl, Bitmap thumb) {
        send(SHARE_TO_SESSION, title, pageUrl, description, thumbUrl, thumb);
    }

    /**
     * 分享到朋友圈
     *
     * @param title       分享的标题
     * @param pageUrl     目标页面的Url
     * @param description 分享的内容描述
     * @param thumbUrl    分享的缩略图。Url为空时，使用{@code thumb}的参数
     * @param thumb       分享的缩略图。如果{@code thumbUrl}不为空，则忽略该参数
     */
    public void shareToTimeline(String title, String pageUrl, String description, String thumbUrl, Bitmap thumb) {
        send(SHARE_TO_TIMELINE, title, pageUrl, description, thumbUrl, thumb);
    }

    /**
     * 发送分享请求
     *
     * @param shareTo     分享到哪里
     * @param title       分享的标题
     * @param pageUrl     目标页面的Url
     * @param description 分享的内容描述
     * @param thumbUrl    分享的缩略图。Url不为空时，下载后缩放成180x180再分享
     * @param thumb       分享的缩略图。如果{@code thumbUrl}不为空，则忽略该参数
     */
    private void send(final int shareTo, final String title, final String pageUrl, final String description, final String thumbUrl, final Bitmap thumb) {
        // A non-empty thumbUrl always takes the download path and thumb is ignored; a null or
        // empty one goes straight to building the message.
        if (!TextUtils.isEmpty(thumbUrl)) {
            // 要加载一个图片
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 缩放成固定尺寸的缩略图
                    int thumbWidth = 180;
                    int thumbHeight = 180;
                    try {
                        // The network read runs on this separate thread, not on the thread that
                        // called send.
                        InputStream input = new URL(thumbUrl).openStream();
                        Bitmap bmp = BitmapFactory.decodeStream(input);
                        input.close();
                        // decodeStream returns null for data it cannot decode. The share then fails.
                        if (bmp == null) {
                            notifyFailed("thumbnail is not an image: " + thumbUrl);
                            return;
                        }
                        // Scaled to exactly 180x180 whatever the source aspect ratio, so a 640x320
                        // image is squashed into a square.
                        final Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbWidth, thumbHeight, true);
                        bmp.recycle();
                        // The second send runs on the main thread with an empty thumbUrl, which
                        // routes it to the message-building branch with the scaled bitmap.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                send(shareTo, title, pageUrl, description, "", thumbBmp);
                            }
                        });
                    } catch (IOException e) {
                        // A download failure fails the share.
                        e.printStackTrace();
                        notifyFailed(e.getMessage());
                    }
                }
            }).start();
        } else {
            // The page URL, title and description go into a webpage message; thumbnail bytes are
            // attached only when a bitmap is present.
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = pageUrl;
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = webpage;
            msg.title = title;
            msg.description = description;
            if (thumb != null) {
                msg.thumbData = Utils.bmpToByteArray(thumb, true);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Yields "webpage" followed by the current time in milliseconds, giving each request
            // its own transaction tag.
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // 0 sends to a chat and 1 to the timeline, matching the constants that the public
            // methods pass in.
            req.scene = shareTo;

            api.registerApp(appId);
            api.sendReq(req);
        }
    }

    /**
     * 缩略图取不到时分享失败，在主线程回调shareHandler
     */
    private void notifyFailed(final String message) {
        // Posted to the main Looper because the callers run on the download thread; these failures
        // use ERR_SENT_FAILED as the code.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shareHandler != null) {
                    shareHandler.onFailed(BaseResp.ErrCode.ERR_SENT_FAILED, message);
                }
            }
        });
    }

    private String buildTransaction(final String type) {
        // A null type yields just the millisecond timestamp.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only send-message responses are handled. Auth denial and user cancel are both reported
        // as onCancelled, and any other non-OK code as onFailed with WeChat's code and text.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                if (shareHandler != null) {
                    shareHandler.onSuccess();
                }
            } else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED
                    || resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                if (shareHandler != null) {
                    shareHandler.onCancelled();
                }
            } else {
                if (shareHandler != null) {
                    shareHandler.onFailed(resp.errCode, resp.errStr);
                }
            }
        }
    }
}
