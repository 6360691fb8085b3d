package com.branoro.wxsdk.card;

import com.tencent.mm.sdk.modelbiz.AddCardToWXCardPackage;

import java.util.List;

/**
 * <p><b>添加卡券到微信卡包结果的封装类</b>
 */
public class WeCardResult {

    /**
     * 添加卡券的结果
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
         * 拒绝授权
         */
        Denied
    }

    /**
     * 添加的卡券项
     */
    public List<AddCardToWXCardPackage.WXCardItem> items;

    /**
     * 卡券添加结果的枚举值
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
}
