/*
 * Runs the push path end to end under Robolectric. A signed-up user with two bound appliances
 * opens Home while PushService is bound, and messages come in through NativeWrapper.callback. A
 * message of show type 1 opens PushDialogActivity, and its positive button starts a screen chosen
 * by the action: 1 starts the web screen, 2 an ACTION_VIEW intent, and 5 Home with a device
 * switch. Other tests cover the push login after disconnects, location reporting through
 * LocationUtils, and messages that only set the new-message mark. Location comes from system
 * properties and static fields, and the @After method resets both.
 */
package com.lantefen.intellimd.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.lantefen.intellimd.AppTestBase;
import com.lantefen.intellimd.R;
import com.lantefen.intellimd.model.db.MessageDbHelper;
import com.lantefen.intellimd.model.vo.DeviceInformation;
import com.lantefen.intellimd.model.vo.LoginDataVO;
import com.lantefen.intellimd.ui.activity.HomeActivity;
import com.lantefen.intellimd.ui.activity.PushDialogActivity;
import com.lantefen.intellimd.ui.activity.WebViewActivity;
import com.lantefen.intellimd.utils.LocationUtils;
import com.lantefen.intellimd.utils.SharePrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    /**
     * Key and value pairs: the key is at an even index and its value follows, for example
     * "location.latitude" set to "31.23".
     */
    private static final String[] LOCATION = {"latitude", "31.23", "longitude", "121.47", "province", "上海市",
            "city", "上海市", "district", "黄浦区"};

    /**
     * Kept so a test can give the running Home a new intent.
     */
    private ActivityController<HomeActivity> home;
    /**
     * Read by reflection for its connection state and its PushManager.
     */
    private PushService service;

    @After
    public void leaveLocation() {
        for (int i = 0; i < LOCATION.length; i += 2) {
            System.clearProperty("location." + LOCATION[i]);
        }
        // LocationUtils keeps the last fix in static fields, which would otherwise carry into the
        // next test.
        LocationUtils.sLatitude = LocationUtils.sLongitude = 0;
        LocationUtils.sProvince = LocationUtils.sCity = LocationUtils.sDistrict = "";
    }

    /**
     * A user with two appliances at Home, located; the phone binds PushService for Home, and the
     * push library logs in.
     */
    private void homeWithPush() {
        signUp("13800000031", "secret1");
        LoginDataVO login = model().getLoginData();
        for (String sn : new String[]{"MD0001A1", "MD0002B2"}) {
            // Each serial is bound with the uid and sukey of the login, so the user has two
            // appliances.
            require(AppTestBase.<DeviceInformation>ask(h -> model().requestBindDeviceByVerifyPlatform(login.uid, login.sukey, sn, h)));
        }
        // The created service's binder is registered so that binding to PushService returns this
        // instance.
        service = Robolectric.buildService(PushService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), PushService.class),
                service.onBind(new Intent(app(), PushService.class)));
        // Location is set before Home starts.
        setLocation();
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(app(), HomeActivity.class)).setup();
        WebView web = home.get().findViewById(R.id.homeWebView);
        MessageDbHelper messages = ReflectionHelpers.getField(model(), "messageDbHelper");
        // Home is ready once its web view has loaded a page and the message table has an update
        // time above 0.
        waitFor("the device page and the message check", () -> shadowOf(web).getLastLoadedUrl() != null
                && messages.readUpdateTime() > 0);
        waitFor("the push login", () -> ReflectionHelpers.<Boolean>getField(service, "isServerConnected"));
    }

    private static void setLocation() {
        for (int i = 0; i < LOCATION.length; i += 2) {
            System.setProperty("location." + LOCATION[i], LOCATION[i + 1]);
        }
    }

    /** The uid and key that the push library was last started with. */
    private String pushUser() {
        // Joined with a space so it can be compared with "uid sukey" built from the login data.
        PushManager manager = ReflectionHelpers.getField(service, "pushManager");
        return ReflectionHelpers.getField(manager, "mUid") + " " + ReflectionHelpers.getField(manager, "mSubKey");
    }

    /** The push library delivers one message. */
    private static void push(int action, int showType, String url, String deviceId) {
        // The pushId and stamp are fixed. action and showType go in as numbers, while url and
        // deviceId go in as quoted strings and must not contain quotes. idle then runs the work
        // queued on the main looper.
        NativeWrapper.callback(NativeWrapper.MSG_TYPE_RECEIVED_PUSH, new String[]{"{\"pushId\":\"p1\",\"stamp\":1,"
                + "\"content\":{\"title\":\"新消息\",\"body\":\"内容\",\"action\":" + action + ",\"showType\":" + showType
                + ",\"extra\":{\"positiveBtnName\":\"查看\",\"negativeBtnName\":\"关闭\",\"url\":\"" + url
                + "\",\"deviceId\":\"" + deviceId + "\"}}}"});
        idle();
    }

    /** A pushed message shown as a dialog, whose positive button the user taps; returns what it started. */
    private Intent answerDialog(int action, String url, String deviceId) throws Exception {
        push(action, 1, url, deviceId);
        Activity dialog = openNext();
        assertTrue(dialog instanceof PushDialogActivity);
        // The tap goes to the dialog the activity shows, not to the activity's own views.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive).performClick();
        idle();
        assertTrue(dialog.isFinishing());
        // Returns the intent the tap started, or null if it started nothing.
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void internalBrowserPushOpensWebScreenWithUrl() throws Exception {
        homeWithPush();
        Intent next = answerDialog(1, "http://w.vendor.example/news/1.html", "");
        WebViewActivity web = open(WebViewActivity.class, next);
        assertEquals("http://w.vendor.example/news/1.html",
                shadowOf((WebView) web.findViewById(R.id.viewWebView)).getLastLoadedUrl());
    }

    @Test
    public void homeDeepLinkPushSwitchesDeviceAndLoadsUrl() throws Exception {
        homeWithPush();
        // The URL is percent-encoded, and the expected load is the decoded form, so "%3A%2F%2F"
        // arrives as "://" and "%3F" as "?".
        Intent next = answerDialog(5, "http%3A%2F%2Fyun.appliance.example%2Fcontrol%2FMD0002B2.html%3Fpage%3Dfilter",
                "MD0002B2");
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        home.newIntent(next); // singleTask: the running Home gets it
        idle();
        assertEquals("http://yun.appliance.example/control/MD0002B2.html?page=filter",
                shadowOf((WebView) home.get().findViewById(R.id.homeWebView)).getLastLoadedUrl());
        // The chosen device is stored under "str_dev_3rd_id" in the preferences named after the
        // package.
        assertEquals("MD0002B2", new SharePrefsHelper("com.lantefen.intellimd").getString("str_dev_3rd_id", ""));
    }

    @Test
    public void externalBrowserPushOpensUrlInBrowser() throws Exception {
        homeWithPush();
        Intent next = answerDialog(2, "http://w.vendor.example/promo.html", "");
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse("http://w.vendor.example/promo.html"), next.getData());
    }

    /** The push library logs in as the user again: on a retry after a disconnect, and when WiFi returns after the last retry. */
    @Test
    public void pushLogsInAgainAsTheUser() {
        homeWithPush();
        LoginDataVO login = model().getLoginData();
        String user = login.uid + " " + login.sukey;
        // The first disconnect still has retries left, so the service connects again as the same
        // user.
        NativeWrapper.callback(NativeWrapper.MSG_TYPE_DISCONNECT, null);
        idle();
        assertTrue(ReflectionHelpers.<Boolean>getField(service, "isServerConnected"));
        assertEquals(user, pushUser());
        setWifi(false);
        for (int i = 0; i < 2; i++) { // the last retry, then none
            NativeWrapper.callback(NativeWrapper.MSG_TYPE_DISCONNECT, null);
            idle();
        }
        assertFalse(ReflectionHelpers.<Boolean>getField(service, "isServerConnected"));
        // Turning WiFi back on reconnects with no callback, as the same uid and sukey.
        setWifi(true);
        assertTrue(ReflectionHelpers.<Boolean>getField(service, "isServerConnected"));
        assertEquals(user, pushUser());
    }

    /** A new request waits for a fresh fix and tells it once. */
    @Test
    public void locationIsToldOnceWithTheFreshFix() throws Exception {
        // A stale fix from an earlier request. If the listener were told with it, it would record
        // "杭州市".
        LocationUtils.sLatitude = 30.27; // an earlier request's fix
        LocationUtils.sLongitude = 120.15;
        LocationUtils.sCity = "杭州市";
        setLocation();
        // The new thread gets the next thread id, so only threads started after this line, or the
        // main looper, pass the check in the listener.
        long before = new Thread(() -> { }).getId(); // watcher threads of earlier tests' requests aside
        List<String> told = new CopyOnWriteArrayList<>();
        LocationUtils.getInstance().setLocationListener(new LocationUtils.LocationListener() {
            public void locationSuccess() {
                if (Thread.currentThread().getId() > before || Looper.getMainLooper().isCurrentThread()) {
                    told.add(LocationUtils.sCity);
                }
            }
            public void locationFail() { }
            public void locationError() { }
        });
        LocationUtils.getInstance().requestLocation();
        Thread.sleep(500); // the request's watcher looks before the main thread hands on the fix
        waitFor("the fix", () -> !told.isEmpty());
        // The second wait and idle give a second report time to arrive, so a one-element list
        // shows the fix was reported once.
        Thread.sleep(500);
        idle();
        // "上海市" is the city setLocation set, so the report carried the fresh fix.
        assertEquals(List.of("上海市"), told);
    }

    @Test
    public void aPushDialogRecreatedOnRotationIsNotOpenedAgain() {
        homeWithPush();
        push(1, 1, "http://w.vendor.example/news/4.html", "");
        // This call takes the dialog's intent, so a later non-null result can only come from the
        // recreated dialog.
        Intent shown = shadowOf(app()).getNextStartedActivity();
        Robolectric.buildActivity(PushDialogActivity.class, shown).setup().recreate();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void redFlagPushOnlySetsNewMessageMarkAsDoesAnyPushInBackground() {
        homeWithPush();
        assertFalse(model().readIsNewMessage());
        // Show type 2 starts nothing and only sets the new-message mark.
        push(1, 2, "http://w.vendor.example/news/2.html", "");
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(model().readIsNewMessage());

        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                app().getPackageName(), android.os.Process.myPid(), null);
        // With the process marked as background, a show-type 1 message also starts nothing.
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));
        push(1, 1, "http://w.vendor.example/news/3.html", "");
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
