/*
 * Runs the add-device screens against an Appliance test double on this machine: a found appliance
 * is bound, an appliance is given the Wi-Fi name and password and then bound, and the screens
 * react to no Wi-Fi, to timeouts and to being closed. Each test signs up its own phone and opens
 * Home through HomeTest.openHome, after which Home starts AppendDevice by itself. openStarted
 * builds a queued intent and records its controller in screens; returnToHome hands a finished
 * screen's result back to Home, whose page and title are then read with HomeTest's helpers. The
 * setup points the device-link properties at loopback and a free port, and the teardown destroys
 * the recorded screens, stops the appliance and clears the properties.
 */
package com.lantefen.intellimd.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lantefen.intellimd.AppTestBase;
import com.lantefen.intellimd.R;
import com.lantefen.intellimd.ui.activity.AppendDeviceActivity;
import com.lantefen.intellimd.ui.activity.ConfigureDeviceActivity;
import com.lantefen.intellimd.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.appliance.Appliance;

import static com.lantefen.intellimd.ui.HomeTest.PAGE;
import static com.lantefen.intellimd.ui.HomeTest.page;
import static com.lantefen.intellimd.ui.HomeTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceSetupTest extends AppTestBase {

    /**
     * Null in tests that start no appliance, which is why the teardown checks before stopping it.
     */
    private Appliance appliance;
    private HomeActivity home;
    /**
     * Every screen built by openStarted, kept for the teardown; a test that destroys one itself
     * removes it from here first.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** The device link talks to this machine, on a port of its own. */
    @Before
    public void pointDeviceLinkHere() throws Exception {
        // Loopback as the broadcast address keeps the device link's discovery on this machine.
        System.setProperty("mdlink.broadcast", "127.0.0.1");
        // Port 0 lets the system choose a free port; the socket is closed at once and only the
        // number is kept for the property.
        try (DatagramSocket socket = new DatagramSocket(0)) {
            System.setProperty("mdlink.port", String.valueOf(socket.getLocalPort()));
        }
    }

    @After
    public void closeScreensAndAppliance() throws Exception {
        for (ActivityController<? extends Activity> screen : screens) {
            // Each controller runs pause, stop and destroy in the lifecycle's order.
            screen.pause().stop().destroy();
        }
        if (appliance != null) {
            appliance.stop();
        }
        // Cleared so the properties do not carry into other test classes in the same JVM.
        System.clearProperty("mdlink.broadcast");
        System.clearProperty("mdlink.port");
    }

    /** Signs up with no appliance and opens Home, which then opens AppendDevice by itself. */
    private void openHome(String phone) throws Exception {
        signUp(phone, "secret1");
        home = HomeTest.openHome();
        // Only the start is awaited; the intent stays queued for openStarted or for a test to
        // drop.
        waitFor("Home to open AppendDevice", () -> shadowOf(app()).peekNextStartedActivity() != null);
    }

    /** Opens the screen started last (by Home), as the phone would; closed after the test. */
    private Activity openStarted() throws Exception {
        // Each call takes one intent off Robolectric's started list, so tests that do not want the
        // queued AppendDevice take it off unopened.
        Intent next = shadowOf(app()).getNextStartedActivity();
        // The class comes from the intent's component and is built with that same intent, so the
        // screen sees Home's extras; setup takes it to resumed.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Hands the finished screen's result to Home, as the phone does. */
    private void returnToHome(Activity screen) {
        // Only a finished screen has a final result; its own intent goes back so Robolectric can
        // match it to Home's request.
        assertTrue(screen.isFinishing());
        shadowOf(home).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Like waitFor, with the fake clock running on meanwhile (the screens' own delays). */
    private static void waitTicking(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each poll first advances the main looper by 100 ms, so delays the screens post on
            // the fake clock can elapse while waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserting the dialog is showing keeps a dismissed dialog's text from being read.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.viewMessage)).getText().toString();
    }

    @Test
    public void anApplianceFoundOnTheNetworkIsBoundAndShownOnHome() throws Exception {
        appliance = new Appliance(0, false);
        appliance.start();
        openHome("13800000031");
        Activity append = openStarted();
        assertTrue(append instanceof AppendDeviceActivity);
        ListView found = append.findViewById(R.id.viewDeviceList);
        // Both counts must be 1: the adapter holds the appliance and the list has laid out its
        // row, which the item click below needs.
        waitFor("the appliance found and verified", () -> found.getCount() == 1 && found.getChildCount() == 1);
        assertEquals("KJ-200", ((TextView) found.getChildAt(0)).getText().toString());
        found.performItemClick(found.getChildAt(0), 0, 0);
        waitFor("the bind", append::isFinishing);
        // A bind ends the screen with result code 3; after the result reaches Home, its page and
        // title are those of MD0001A1.
        assertEquals(3, shadowOf(append).getResultCode());
        returnToHome(append);
        assertEquals(PAGE + "MD0001A1.html", page(home));
        assertEquals("空气净化器", text(home, R.id.viewTitleText));
    }

    @Test
    public void anApplianceIsSetUpWithTheWifiNameAndPasswordThenBound() throws Exception {
        appliance = new Appliance(1, true);
        appliance.start();
        openHome("13800000032");
        shadowOf(app()).getNextStartedActivity(); // AppendDevice, left at once
        // buttonRight on Home starts ConfigureDevice, which shows the current Wi-Fi name.
        click(home, R.id.buttonRight);
        Activity configure = openStarted();
        assertTrue(configure instanceof ConfigureDeviceActivity);
        assertEquals("HomeWiFi", text(configure, R.id.viewWifiSSID));
        ((EditText) configure.findViewById(R.id.viewPassword)).setText("wifi-pass");
        click(configure, R.id.buttonConnect);
        // The appliance records what it received; the password is awaited because it arrives over
        // the network after the tap.
        waitFor("the appliance set up", () -> appliance.getPassword() != null);
        assertEquals("HomeWiFi", appliance.getSsid());
        assertEquals("wifi-pass", appliance.getPassword());
        // The bind that follows depends on the screen's own delays, so the fake clock runs while
        // waiting.
        waitTicking("the bind", configure::isFinishing);
        assertEquals(3, shadowOf(configure).getResultCode());
        returnToHome(configure);
        assertEquals(PAGE + "MD0002B2.html", page(home));
    }

    @Test
    public void withoutWifiTheDeviceScreensAskForIt() throws Exception {
        openHome("13800000033");
        click(home, R.id.buttonRight);
        // Wi-Fi goes off after the tap but before either screen is built, so both are created
        // without a connection.
        setWifi(false);
        Activity configure = openStarted();
        click(configure, R.id.buttonConnect);
        // The connect tap must leave the button disabled, with the Wi-Fi prompt in the label and
        // in a dialog.
        assertFalse(configure.findViewById(R.id.buttonConnect).isEnabled());
        assertEquals(configure.getString(R.string.pleaseConnectWIFI), text(configure, R.id.viewWifiSSID));
        assertEquals(configure.getString(R.string.pleaseConnectWIFI), dialogMessage());
        Activity append = openStarted();
        assertEquals(append.getString(R.string.pleaseConnectWIFI), text(append, R.id.viewStatus));
        assertEquals(append.getString(R.string.pleaseConnectWIFI), dialogMessage());
        assertFalse(append.findViewById(R.id.viewSearchingBlock).isShown());
    }

    @Test
    public void whenNothingAnswersInTimeTheScreensSaySo() throws Exception {
        openHome("13800000034");
        Activity append = openStarted();
        assertEquals(append.getString(R.string.tipSearchingDevice), text(append, R.id.viewStatus));
        // With no appliance started, twenty seconds of fake clock are enough for AppendDevice to
        // report nothing found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(append.getString(R.string.tipDeviceNotFound), text(append, R.id.viewStatus));
        click(home, R.id.buttonRight);
        Activity configure = openStarted();
        click(configure, R.id.buttonConnect);
        assertEquals(configure.getString(R.string.tipDeviceMatching), dialogMessage());
        // ConfigureDevice needs 120 seconds of fake clock before its matching dialog reports
        // failure, and the screen stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(configure.getString(R.string.tipDeviceMatchingFailed), dialogMessage());
        assertFalse(configure.isFinishing());
    }

    @Test
    public void aScreenClosedWhileMatchingTakesItsDialogAlong() throws Exception {
        openHome("13800000035");
        shadowOf(app()).getNextStartedActivity(); // AppendDevice, left at once
        click(home, R.id.buttonRight);
        Activity configure = openStarted();
        click(configure, R.id.buttonConnect);
        Dialog matching = ShadowDialog.getLatestDialog();
        assertTrue(matching.isShowing());
        app().clearChildActivitys();
        // screens holds only ConfigureDevice here, since AppendDevice was dropped unopened;
        // removing it first keeps the teardown from destroying it twice.
        screens.remove(0).pause().stop().destroy();
        // Destroying the screen must dismiss the matching dialog it showed.
        assertFalse(matching.isShowing());
    }

    @Test
    public void theCloudListsOnlyTheSnsItKnows() {
        // Asks the cloud through the model with no screens; of the two names sent only MD0003C3 is
        // known, so only it comes back.
        String[] listed = require(AppTestBase.<String[]>ask(h -> model().requestVerifyPlatform(new String[]{"MD9999Z9", "MD0003C3"}, 6, h)));
        assertArrayEquals(new String[]{"MD0003C3"}, listed);
    }
}
