/*
 * Calls the WeChat and QQ library wrappers directly and checks what each reports to its handler. A
 * WeChat call starts an activity. weChatAnswers waits for that start, opens the WXEntryActivity
 * that follows, and idles so the reply reaches the handler. Pay uses a processor that answers
 * every query with Success, and WXAppStandIn's paid flag decides between Cancelled and Success.
 * The wrappers made in a test are released once their answers are in.
 */
package com.lantefen.intellimd.social;

import android.app.Activity;

import com.branoro.wxsdk.auth.AuthResult;
import com.branoro.wxsdk.auth.IWeAuthHandler;
import com.branoro.wxsdk.auth.WeAuthUIHandler;
import com.branoro.wxsdk.auth.WeAuthenticator;
import com.branoro.wxsdk.card.WeCard;
import com.branoro.wxsdk.card.WeCardResult;
import com.branoro.wxsdk.pay.IWePayHandler;
import com.branoro.wxsdk.pay.IWePayProcessor;
import com.branoro.wxsdk.pay.WePayResult;
import com.branoro.wxsdk.pay.WePayUIHandler;
import com.branoro.wxsdk.pay.WePayer;
import com.branoro.wxsdk.share.IWeShareHandler;
import com.lantefen.intellimd.AppTestBase;
import com.lantefen.intellimd.data.ShareConfig;
import com.lantefen.intellimd.social.qq.QQSharer;
import com.lantefen.intellimd.social.wechat.WeChatSharer;
import com.lantefen.intellimd.wxapi.Constants;
import com.lantefen.intellimd.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbiz.AddCardToWXCardPackage;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAppStandIn;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The library calls that no screen makes, each answered by the WeChat or QQ stand-in. */
public class SocialTest extends AppTestBase {

    /**
     * Has a title, description and URL but no img_url, unlike the config in the failing share
     * test.
     */
    private static final ShareConfig CONFIG = ShareConfig.parseFrom(
            "{\"title\":\"净水器\",\"desc\":\"家里的净水器\",\"url\":\"http://yun.appliance.example/control/MD0002B2.html\"}");

    /** Plays WeChat's return to the app: opens the WXEntryActivity it started, which hands on the answer. */
    private static void weChatAnswers() throws Exception {
        // Waits until some activity has been started, then opens it and requires it to be
        // WXEntryActivity, already finishing.
        waitFor("WeChat", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Activity entry = openNext();
        assertTrue(entry instanceof WXEntryActivity);
        assertTrue(entry.isFinishing());
        // Runs what is queued on the main looper, so callers read their handler's answer after
        // this returns.
        idle();
    }

    @Test
    public void weChatShareSucceeds() throws Exception {
        List<String> answers = new ArrayList<>();
        WeChatSharer sharer = new WeChatSharer(app());
        sharer.shareToSession(CONFIG, new IWeShareHandler() {
            public void onSuccess() { answers.add("success"); }
            public void onCancelled() { answers.add("cancelled"); }
            public void onFailed(int errCode, String message) { answers.add("failed " + errCode); }
        });
        weChatAnswers();
        sharer.release();
        // Exactly one answer, and a success: a second callback or a different one fails the test.
        assertEquals(List.of("success"), answers);
    }

    @Test
    public void weChatShareFailsWhenTheThumbnailCannotBeLoaded() {
        List<String> answers = new ArrayList<>();
        WeChatSharer sharer = new WeChatSharer(app());
        // The config adds an img_url that cannot be loaded, so WeChat's return is not played here
        // and the test only waits for the handler.
        sharer.shareToSession(ShareConfig.parseFrom("{\"title\":\"净水器\",\"url\":\"http://yun.appliance.example/control/MD0002B2.html\","
                + "\"img_url\":\"http://yun.appliance.example/thumbs/none.png\"}"), new IWeShareHandler() {
            public void onSuccess() { answers.add("success"); }
            public void onCancelled() { answers.add("cancelled"); }
            public void onFailed(int errCode, String message) { answers.add("failed"); }
        });
        waitFor("the share's answer", () -> !answers.isEmpty());
        sharer.release();
        assertEquals(List.of("failed"), answers);
    }

    @Test
    public void weChatAuthPastItsTimeoutReportsTimeout() throws Exception {
        List<AuthResult> results = new ArrayList<>();
        WeAuthenticator authenticator = new WeAuthenticator(app(), Constants.AppId, Constants.AppSecret);
        authenticator.auth(Constants.Scope, Constants.State, new WeAuthUIHandler(new IWeAuthHandler() {
            public void onStart() { }
            public void onAuth(AuthResult result) { results.add(result); }
        }), 1);
        weChatAnswers();
        waitFor("the auth result", () -> !results.isEmpty());
        authenticator.release();
        assertEquals(AuthResult.Result.Timeout, results.get(0).result);
    }

    @Test
    public void qqShareCompletes() {
        List<Object> answers = new ArrayList<>();
        QQSharer sharer = new QQSharer(app());
        // shareToQQ needs a live Activity, so one is set up here. onError and onCancel fail the
        // test, so only onComplete may be called, and the size check below allows it exactly once.
        sharer.shareToQQ(Robolectric.setupActivity(Activity.class), CONFIG, new IUiListener() {
            public void onComplete(Object response) { answers.add(response); }
            public void onError(UiError error) { fail("error"); }
            public void onCancel() { fail("cancelled"); }
        });
        idle();
        sharer.release();
        assertEquals(1, answers.size());
    }

    /** A WePayer whose processor's backend finds every order it is asked about paid. */
    private static WePayer<String> payer() {
        // The prepay id is "wx-" plus the order, for example "wx-order-1".
        return new WePayer<>(app(), Constants.AppId, new IWePayProcessor<String>() {
            public PayReq createPay(String item) {
                PayReq req = new PayReq();
                req.prepayId = "wx-" + item;
                return req;
            }

            public WePayResult.Result queryResult(String item) { return WePayResult.Result.Success; }
        });
    }

    /** Pays an order through the payer. */
    private static WePayResult<String> pay(WePayer<String> payer, String order) throws Exception {
        // Exactly one result, for this order, so a payer that reports twice or for another order
        // fails.
        List<WePayResult<String>> results = new ArrayList<>();
        payer.pay(order, new WePayUIHandler<>(new IWePayHandler<String>() {
            public void onPrepayCreated() { }
            public void onQueryResult() { }
            public void onPayResult(WePayResult<String> result) { results.add(result); }
        }));
        weChatAnswers();
        assertEquals(1, results.size());
        assertEquals(order, results.get(0).item);
        return results.get(0);
    }

    @Test
    public void weChatPayIsCancelledUnlessPaid() throws Exception {
        WePayer<String> payer = payer();
        // Cancelled even though queryResult would answer Success, because the paid flag is off.
        assertEquals(WePayResult.Result.Cancelled, pay(payer, "order-1").result);
        WXAppStandIn.setPaid(true);
        try {
            assertEquals(WePayResult.Result.Success, pay(payer, "order-2").result);
        } finally {
            // Reset in finally so later tests start with nothing paid.
            WXAppStandIn.setPaid(false);
            payer.release();
        }
    }

    /** WeChat's answer reaches each live payer once; only the one that paid reports it. */
    @Test
    public void weChatPayIsAnsweredOnceWhileAnotherPayerLives() throws Exception {
        // other is created first and stays alive through the payment but never pays. pay's
        // single-result check shows the answer reaches payer's handler once.
        WePayer<String> other = payer();
        WePayer<String> payer = payer();
        assertEquals(WePayResult.Result.Cancelled, pay(payer, "order-3").result);
        payer.release();
        other.release();
    }

    @Test
    public void weChatAddsCard() throws Exception {
        List<WeCardResult> results = new ArrayList<>();
        WeCard card = new WeCard(app(), Constants.AppId);
        // An empty card item; the result must carry one item.
        card.add(new AddCardToWXCardPackage.WXCardItem(), results::add);
        weChatAnswers();
        card.release();
        assertEquals(WeCardResult.Result.Success, results.get(0).result);
        assertEquals(1, results.get(0).items.size());
    }
}
