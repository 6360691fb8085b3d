package com.branoro.wxsdk.share;

/**
 * <p><b>分享到朋友或朋友圈的回调</b>
 */
public interface IWeShareHandler {
    /**
     * 成功
     */
    void onSuccess();

    /**
     * 用户取消分享或拒绝授权
     */
    void onCancelled();

    /**
     * 各种各样的原因导致的失败
     *
     * @param errCode 错误码
     * @param message 错误信息
     */
    void onFailed(int errCode, String message);
}
