package com.branoro.wxsdk.pay;

/**
 * <p><b>IWePayHandler暴露给用户的业务接口</b>
 */
public interface IWePayHandler<Item> {
    /**
     * 预支付订单创建成功时回调
     */
    void onPrepayCreated();

    /**
     * 到支付后台查询支付结果时回调
     */
    void onQueryResult();

    /**
     * 支付完成的结果回调
     *
     * @param result 支付完成的结果对象{@link WePayResult}
     */
    void onPayResult(WePayResult<Item> result);
}
