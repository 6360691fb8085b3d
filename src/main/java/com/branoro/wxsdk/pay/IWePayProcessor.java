package com.branoro.wxsdk.pay;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * <p><b>处理微信支付流程的逻辑接口</b>
 */
public interface IWePayProcessor<Item> {

    /**
     * 预支付订单的创建方法
     *
     * @param item 支付项对象{@link Item}
     * @return 返回null或抛出异常则认为创建预支付订单失败了
     */
    PayReq createPay(Item item);

    /**
     * 查询支付结果的方法
     *
     * @param item 支付项对象{@link Item}
     * @return 返回支付结果枚举值{@link WePayResult.Result}
     */
    WePayResult.Result queryResult(Item item);
}
