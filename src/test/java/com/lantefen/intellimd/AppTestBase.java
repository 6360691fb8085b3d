package com.lantefen.intellimd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.lantefen.intellimd.model.Model;
import com.lantefen.intellimd.model.vo.LoginProfileBundle;
import com.lantefen.intellimd.spi.net.IHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.cloud.Cloud;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a phone would under Robolectric: App from the manifest, WiFi up, and the cloud
 * stand-in reached through the proxy setting that Cloud.start() makes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Before Robolectric creates the App, so its first requests already reach the cloud. */
    @BeforeClass
    public static void startCloud() throws Exception {
        Cloud.start();
    }

    @Before
    public void setUpPhone() {
        Cloud.reset();
        setWifi(true);
    }

    @After
    public void leaveAsPhone() {
        // A phone never calls Application.onTerminate (App's ends in System.exit); Robolectric
        // would at teardown, so the test leaves it out.
        RuntimeEnvironment.application = null;
    }

    protected static App app() {
        return App.getInstance();
    }

    protected static Model model() {
        return App.getInstance().getModel();
    }

    /** WiFi "HomeWiFi" connected, or no network at all, told to the app as the system does. */
    protected static void setWifi(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (connected) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        }
        shadowOf(cm).setActiveNetworkInfo(info);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // WifiInfo adds the quotes itself, as the system reports the name.
        shadowOf(wifiInfo).setSSID(connected ? "HomeWiFi" : "<unknown ssid>");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, giving background threads real time, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** One answer of a Model request: data on success, else the error code or a network error. */
    protected static class Answer<T> implements IHandler<T> {
        public T data;
        public Integer errorCode;
        public String errorMsg;
        public boolean netError;
        private boolean done;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
            done = true;
        }

        @Override
        public void onNetError() {
            netError = true;
            done = true;
        }

        public boolean ok() {
            return done && errorCode == null && !netError;
        }
    }

    /** Runs a Model request and waits for its answer. */
    protected static <T> Answer<T> ask(Consumer<IHandler<T>> request) {
        Answer<T> answer = new Answer<>();
        request.accept(answer);
        waitFor("an answer", () -> answer.done);
        return answer;
    }

    /** Makes an account with this phone and password through the app's own requests, logged in. */
    protected static void signUp(String phone, String password) {
        require(AppTestBase.<Void>ask(h -> model().requestVerifyCode(phone, null, h)));
        require(AppTestBase.<Void>ask(h -> model().requestRegisterWithPassword(phone, password, Cloud.smsCode(phone), h)));
        require(AppTestBase.<LoginProfileBundle>ask(h -> model().requestLoginWithPassword(phone, password, h)));
    }

    protected static <T> T require(Answer<T> answer) {
        if (!answer.ok()) {
            fail("request failed: " + answer.errorCode + " " + answer.errorMsg + (answer.netError ? " (network)" : ""));
        }
        return answer.data;
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen that the app last started, as the phone would. */
    protected static Activity openNext() throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        idle();
    }
}
