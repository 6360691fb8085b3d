/*
 * Runs one WeChat payment at a time for a caller-supplied item. An IWePayProcessor builds the
 * prepay request under a timeout, and the request is sent to WeChat. The matching response leads
 * to a server-side query through the same processor before the IWePayHandler gets the final
 * WePayResult. pay stores the item, handler and mode in fields and runs PayRunnable either on a
 * new thread or on the caller's thread; PayRunnable drives a TimeoutActor around PayRunner, which
 * calls createPay. isStarted stays set from pay until PayRunnable reports a result itself, or
 * until onResp gets the response whose prepayId matches the stored payReq.
 */
package com.branoro.wxsdk.pay;

import android.content.Context;

import com.branoro.wxsdk.IWeEventHandler;
import com.branoro.wxsdk.WeApiBase;
import com.branoro.wxsdk.utils.TimeoutActor;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * <p><b>封装的微信支付接口</b>
 */
public class WePayer<Item> extends WeApiBase implements IWeEventHandler {
    /**
     * 30 * 1000 = 30000 milliseconds, the prepay timeout used by the overloads that take no
     * timeout argument.
     */
    public static final long DEFAULT_TIMEOUT = 30 * 1000;
    private static final String TAG = WePayer.class.getSimpleName();

    // 预支付订单创建、支付结果的逻辑处理接口
    private IWePayProcessor<Item> processor;
    // 预支付订单创建的actor
    private TimeoutActor<PayReq> payActor;

    private boolean isStarted = false;
    // 支付过程中的当前项
    private Item item;
    // 支付过程中，是否异步进行业务逻辑的处理
    private boolean isAsynchronous;
    // 发起微信支付的请求对象，用于校对请求的prepayId
    private PayReq payReq;
    // 用户自定义的支付结果回调实现
    private IWePayHandler<Item> payHandler;

    public WePayer(Context context, String appId, IWePayProcessor<Item> processor) {
        super(context, appId);
        this.processor = processor;
    }

    /**
     * 开始微信支付的处理过程
     * <p/>支付开始逻辑在子线程中执行<b>、</b>并且预支付订单创建超时时长为
     * {@value WePayer#DEFAULT_TIMEOUT}毫秒
     *
     * @param item    支付项对象{@link Item}
     * @param handler 支付结果回调{@link IWePayHandler}的实现
     */
    public void pay(Item item, IWePayHandler<Item> handler) {
        // Defaults to asynchronous, so createPay does not run on the caller's thread.
        pay(item, handler, true);
    }

    /**
     * 开始微信支付的处理过程<p/>支付开始逻辑在子线程中执行<b>、</b>并且可以设置超时时长
     *
     * @param item    支付项对象{@link Item}
     * @param handler 支付结果回调{@link IWePayHandler}的实现
     * @param timeout 预支付订单创建时的超时时长，单位：毫秒
     */
    public void pay(Item item, IWePayHandler<Item> handler, long timeout) {
        pay(item, handler, true, timeout);
    }

    /**
     * 开始微信支付的处理过程
     * <p/>支付开始逻辑是否在子线程中执行由{@code asynchronous}决定<b>、</b>并且预支付订单创建超时时长为
     * {@value WePayer#DEFAULT_TIMEOUT}毫秒
     *
     * <p/>回调不保证在UI线程中执行。如果需要的话可以利用类
     * {@link WePayUIHandler}切回到UI线程
     *
     * @param item         支付项对象{@link Item}
     * @param handler      支付结果回调{@link IWePayHandler}的实现
     * @param asynchronous true是异步的，false则是同步的
     */
    public void pay(Item item, IWePayHandler<Item> handler, boolean asynchronous) {
        pay(item, handler, asynchronous, DEFAULT_TIMEOUT);
    }

    /**
     * 开始微信支付的处理过程
     * <p/>支付开始逻辑是否在子线程中执行由{@code asynchronous}决定<b>、</b>并且可以设置超时时长
     *
     * <p/>回调不保证在UI线程中执行。如果需要的话可以利用类
     * {@link WePayUIHandler}切回到UI线程
     *
     * @param item         支付项对象{@link Item}
     * @param handler      支付结果回调{@link IWePayHandler}的实现
     * @param asynchronous true是异步的，false则是同步的
     * @param timeout      预支付订单创建时的超时时长，单位：毫秒
     */
    public void pay(Item item, IWePayHandler<Item> handler, boolean asynchronous, long timeout) {
        // Both are required because later steps call the handler and pass the item to the
        // processor without null checks.
        if (item == null || handler == null) {
            throw new IllegalArgumentException("[item] and [handler] must not be null.");
        }
        // isStarted is reset when the payment ends, so a call made meanwhile is silently ignored.
        // The flag is not synchronized.
        if (isStarted) {
            return;
        }
        isStarted = true;

        this.item = item;
        this.isAsynchronous = asynchronous;
        this.payHandler = handler;

        // In synchronous mode pay returns only after PayRunnable has finished, so a prepay failure
        // or timeout is reported before it returns. In asynchronous mode a new thread runs it and
        // pay returns at once.
        PayRunnable payRunnable = new PayRunnable(timeout);
        if (isAsynchronous) {
            new Thread(payRunnable, "WePay Asynchronous").start();
        } else {
            payRunnable.run();
        }
    }

    /**
     * 如果预支付订单还没创建好就调用取消的话，{@link #onResp(BaseResp)}不会返回
     */
    public void cancel() {
        // payActor is null until the first PayRunnable creates it. If the actor's go then reports
        // Cancelled, PayRunnable passes it on as a Cancelled result.
        if (isStarted  && payActor != null) {
            payActor.cancel();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp instanceof PayResp) {
                PayResp payResp = (PayResp) resp;
                // A response is matched to this payment by prepayId, so results for other requests
                // are ignored, as are all while this instance has no request.
                if (payReq != null && isStringEquals(payResp.prepayId, payReq.prepayId)) {
                    final WePayResult.Result result;
                    // Only a successful WeChat response leads to a server query. The handler's
                    // onQueryResult comes first, and queryResult runs on the thread that delivered
                    // this response.
                    if (resp.errCode == PayResp.ErrCode.ERR_OK) {
                        // 1，通知客户端进行查询支付结果的进度条动画
                        payHandler.onQueryResult();
                        // 2，去自己的后台查询支付结果
                        result = processor.queryResult(item);
                    } else if (resp.errCode == PayResp.ErrCode.ERR_AUTH_DENIED) {
                        // 鉴权失败
                        result = WePayResult.Result.AuthDenied;
                    } else if (resp.errCode == PayResp.ErrCode.ERR_USER_CANCEL) {
                        // 用户放弃支付
                        result = WePayResult.Result.Cancelled;
                    } else {
                        // 其他情况
                        result = WePayResult.Result.Failed;
                    }
                    // Cleared before onPayResult, so the handler can start a new payment from
                    // inside the callback.
                    isStarted = false;
                    payHandler.onPayResult(new WePayResult<>(
                            item, result, resp.errCode, resp.errStr));
                }
            }
        }
    }

    /**
     * Two nulls match; a null and a non-null do not.
     */
    private boolean isStringEquals(String s1, String s2) {
        return s1 == s2 || (s1 != null && s1.equals(s2));
    }

    /**
     * Carries the timeout into the prepay step and, from the actor's state, decides whether the
     * payment goes on to WeChat or ends with an immediate result.
     */
    private class PayRunnable implements Runnable {
        private long timeout;

        public PayRunnable(long timeout) {
            this.timeout = timeout;
        }

        @Override
        public void run() {
            PayRunner runner = new PayRunner();
            // Stored in the field so that cancel can reach the actor while go is running.
            payActor = new TimeoutActor<>(runner, timeout);
            TimeoutActor.Result<PayReq> result = payActor.go();
            // Unless a request goes to WeChat, the payment ends here.
            isStarted = result.state == TimeoutActor.State.OK && result.data != null;
            // An OK state with null data ends the payment as Failed with error code 0, without
            // calling onPrepayCreated.
            if (result.state == TimeoutActor.State.OK) {
                // Kept so that onResp can match the WeChat response by prepayId.
                payReq = result.data;

                if (payReq == null) {
                    payHandler.onPayResult(new WePayResult<>(item, WePayResult.Result.Failed));
                } else {
                    // onPrepayCreated fires before the request is sent; the final result arrives
                    // later through onResp.
                    payHandler.onPrepayCreated();

                    api.registerApp(appId);
                    api.sendReq(payReq);
                }
            } else {
                switch (result.state) {
                    case Cancelled:
                        payHandler.onPayResult(new WePayResult<>(item, WePayResult.Result.Cancelled));
                        break;

                    case Timeout:
                        payHandler.onPayResult(new WePayResult<>(item, WePayResult.Result.Timeout));
                        break;

                    // Any other non-OK state of the actor is reported as Failed.
                    default:
                        payHandler.onPayResult(new WePayResult<>(item, WePayResult.Result.Failed));
                        break;
                }
            }
        }
    }

    /**
     * Runs the caller's createPay inside the TimeoutActor and exposes the built request, or null,
     * through getResultData.
     */
    private class PayRunner extends TimeoutActor.Runner<PayReq> {
        private PayReq req;

        @Override
        public void run() {
            try {
                req = processor.createPay(item);
            } catch (Exception e) {
                // 如果出现创建失败或者异常的情况，就认为是支付请求失败的，并终止支付
                req = null;
            }
            // Reached after both success and failure, since any exception is caught above.
            endAction();
        }

        @Override
        public PayReq getResultData() {
            return req;
        }
    }
}
