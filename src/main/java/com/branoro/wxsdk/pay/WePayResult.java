/*
 * Carries the outcome of one payment back to an IWePayHandler: the paid item, a Result enum value,
 * and the raw error code and message when a WeChat response supplies them.
 */
package com.branoro.wxsdk.pay;

/**
 * <p><b>支付结果封装类</b>
 */
public class WePayResult<Item> {

    /**
     * 微信支付结果
     */
    public enum Result {
        /**
         * 成功
         */
        Success,

        /**
         * 微信页面取消的
         */
        Cancelled,

        /**
         * 失败
         */
        Failed,

        /**
         * 超时
         */
        Timeout,

        /**
         * 鉴权失败
         */
        AuthDenied
    }

    /**
     * 支付项
     */
    public Item item;

    /**
     * 支付结果枚举值
     */
    public Result result;

    /**
     * 同步返回错误码
     */
    public int errCode;

    /**
     * 同步返回错误信息
     */
    public String message;

    public WePayResult() {
    }

    /**
     * WePayer uses this for outcomes decided without a WeChat response, so the error code defaults
     * to 0 and the message to an empty string.
     */
    public WePayResult(Item item, Result result) {
        this(item, result, 0, "");
    }

    public WePayResult(Item item, Result result, int errCode, String message) {
        this.item = item;
        this.result = result;
        this.errCode = errCode;
        this.message = message;
    }
}
