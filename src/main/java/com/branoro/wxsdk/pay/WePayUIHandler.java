/*
 * Wraps another IWePayHandler so that each of its three callbacks runs on the main thread, by
 * posting a Runnable to a Handler bound to the main Looper instead of calling through directly.
 */
package com.branoro.wxsdk.pay;

import android.os.Handler;
import android.os.Looper;

/**
 * <p><b>封装了UIThread的支付结果处理类</b><br/>
 * 将所有回调切换到UI线程后再交给被包装的处理类
 */
public class WePayUIHandler<Item> implements IWePayHandler<Item> {
    /**
     * Bound to the main Looper rather than the current thread's, so the wrapper can be built on
     * any thread; posts made from one thread run in the order they were posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private IWePayHandler<Item> payHandler;

    public WePayUIHandler(IWePayHandler<Item> payHandler) {
        this.payHandler = payHandler;
    }

    @Override
    public void onPrepayCreated() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                payHandler.onPrepayCreated();
            }
        });
    }

    @Override
    public void onQueryResult() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                payHandler.onQueryResult();
            }
        });
    }

    @Override
    public void onPayResult(final WePayResult<Item> result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                payHandler.onPayResult(result);
            }
        });
    }
}
