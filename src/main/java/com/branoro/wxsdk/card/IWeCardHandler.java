package com.branoro.wxsdk.card;

/**
 * <p><b>IWeCardHandler暴露给用户的业务接口</b>
 */
public interface IWeCardHandler {
    /**
     * 添加卡券的结果
     *
     * @param result 结果
     */
    void onAddCardResult(WeCardResult result);
}
