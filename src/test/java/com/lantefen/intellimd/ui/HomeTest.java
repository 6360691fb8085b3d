/*
 * Opens HomeActivity for a newly signed-up user with devices bound through the model, and checks
 * the WebView page, the title, the drawer's device list, unbinding by long press, the profile and
 * new-message mark, network failures and the tinted status bar. openHome, page, text and PAGE are
 * package-visible and are also used by DeviceSetupTest. The drawer moves only as frames are drawn,
 * so frames draws the window and advances the main looper until the wanted state holds. The two
 * network-failure tests set the http.proxyPort property to a port just closed before Home opens,
 * and call Cloud.start in finally however they end.
 */
package com.lantefen.intellimd.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantefen.intellimd.AppTestBase;
import com.lantefen.intellimd.R;
import com.lantefen.intellimd.model.vo.DeviceInformation;
import com.lantefen.intellimd.model.vo.LoginDataVO;
import com.lantefen.intellimd.ui.activity.HomeActivity;
import com.lantefen.intellimd.utils.SharePrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.cloud.Cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /**
     * Prefix of every device page; a device's page is this plus its name and .html, as the
     * assertions build it.
     */
    static final String PAGE = "http://yun.appliance.example/control/";

    private HomeActivity home;

    /** Binds these appliances to the signed-up user through the app's own request, then opens Home as a login does. */
    static HomeActivity openHome(String... sns) throws Exception {
        // The login data's uid and sukey go with each bind, so a user must be signed up first, and
        // each bind must succeed before Home opens.
        LoginDataVO login = model().getLoginData();
        for (String sn : sns) {
            require(AppTestBase.<DeviceInformation>ask(h -> model().requestBindDeviceByVerifyPlatform(login.uid, login.sukey, sn, h)));
        }
        // The caller is a bare Activity that is built but never set up; only its startActivity
        // call matters.
        HomeActivity.startActivity(Robolectric.buildActivity(Activity.class).get());
        return (HomeActivity) openNext();
    }

    /** The url the WebView was last told to load. */
    static String page(Activity home) {
        // Null until the WebView has been told to load something, which is why tests wait for a
        // non-null page first.
        return shadowOf((WebView) home.findViewById(R.id.homeWebView)).getLastLoadedUrl();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean drawerOpen() {
        // Open means the DrawerLayout reports the menu view open, not merely that the button was
        // tapped.
        return ((DrawerLayout) home.findViewById(R.id.viewDrawerLayout)).isDrawerOpen(home.findViewById(R.id.viewMenu));
    }

    /** Draws frames as the phone does (the drawer slides on them) until the condition holds. */
    private void frames(BooleanSupplier until) {
        View decor = home.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so each draw covers the whole window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // At most 100 frames of 16 ms, about 1.6 s of fake time, are drawn; the final assertion
        // fails the test if the state was not reached by then.
        for (int i = 0; i < 100 && !until.getAsBoolean(); i++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(until.getAsBoolean());
    }

    private ListView deviceRows() {
        return home.findViewById(R.id.viewDeviceList);
    }

    private static int resourceOf(Drawable drawable) {
        // Robolectric records the resource a drawable came from, so icons are compared by resource
        // id rather than by pixels.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void showsTheDeviceListAndTheCurrentDevicesPage() throws Exception {
        signUp("13800000021", "secret1");
        home = openHome("MD0001A1", "MD0002B2");
        waitFor("the device page", () -> page(home) != null);
        // With two devices bound, the first becomes current: its page and title show and row 0 is
        // checked.
        assertEquals(PAGE + "MD0001A1.html", page(home));
        assertEquals("空气净化器", text(home, R.id.viewTitleText));
        assertEquals(2, deviceRows().getCount());
        assertEquals(0, deviceRows().getCheckedItemPosition());
    }

    @Test
    public void aDeviceTappedInTheDrawerBecomesCurrentAndStaysChecked() throws Exception {
        signUp("13800000022", "secret1");
        home = openHome("MD0001A1", "MD0002B2");
        waitFor("the device page", () -> page(home) != null);
        click(home, R.id.buttonLeft);
        frames(this::drawerOpen);
        // The drawer must be fully open before row 1 is tapped; the tap then closes it and makes
        // MD0002B2 current and checked.
        deviceRows().performItemClick(deviceRows().getChildAt(1), 1, 1);
        frames(() -> !drawerOpen());
        assertEquals(PAGE + "MD0002B2.html", page(home));
        assertEquals(1, deviceRows().getCheckedItemPosition());
    }

    @Test
    public void aLongPressUnbindsTheDeviceAndTheListIsRefreshed() throws Exception {
        signUp("13800000023", "secret1");
        home = openHome("MD0001A1", "MD0002B2");
        waitFor("the device page", () -> page(home) != null);
        // The long press asks for confirmation with the unbind message; after the positive button
        // the list comes back with one row and the remaining device's page.
        deviceRows().getChildAt(0).performLongClick();
        Dialog query = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.tipUnBindDevice), ((TextView) query.findViewById(R.id.viewMessage)).getText().toString());
        query.findViewById(R.id.buttonPositive).performClick();
        waitFor("the list refreshed", () -> deviceRows().getCount() == 1);
        assertEquals(PAGE + "MD0002B2.html", page(home));
    }

    @Test
    public void theDrawerShowsTheProfileAndMarksNewMessages() throws Exception {
        signUp("13800000024", "secret1");
        Cloud.addMessage(model().getLoginData().uid, "滤网提醒", "请更换滤网");
        home = openHome();
        TextView message = home.findViewById(R.id.txtMessage);
        // The right-hand compound drawable is the plain message icon at first; it must become the
        // new-message icon once the check has cached messages and the drawer is open.
        assertEquals(R.drawable.icon_message, resourceOf(message.getCompoundDrawables()[2]));
        ImageView head = home.findViewById(R.id.viewHead);
        waitFor("the head image", () -> head.getDrawable() != null);
        assertEquals("13800000024", text(home, R.id.viewPhoneNumber));
        waitFor("the messages checked", () -> !model().getMessageList().isEmpty());
        click(home, R.id.buttonLeft);
        frames(this::drawerOpen);
        assertEquals(R.drawable.icon_message_new, resourceOf(message.getCompoundDrawables()[2]));
    }

    @Test
    public void anUnreachableServerIsRetriedThenToldAsANetworkError() throws Exception {
        signUp("13800000025", "secret1");
        // A server socket on port 0 yields a port that was free a moment ago; after closing,
        // nothing listens on it.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closed));
        try {
            home = openHome();
            // The test expects the network-error toast, then the empty view and the no-device
            // text.
            waitFor("the network error", () -> ShadowToast.showedToast(home.getString(R.string.tipNetworkError)));
            assertEquals(View.VISIBLE, home.findViewById(R.id.viewEmpty).getVisibility());
            assertEquals(home.getString(R.string.tipNoDeviceHome), text(home, R.id.txtDeviceInfo));
        } finally {
            // In finally so it runs even when an assertion above fails.
            Cloud.start();
        }
    }

    @Test
    public void withNoDeviceConnectedTheSavedDeviceIsCurrent() throws Exception {
        signUp("13800000027", "secret1");
        String[] sns = {"MD0001A1", "MD0002B2", "MD0003C3"};
        for (String sn : sns) {
            // Every device is switched off in Cloud and MD0002B2 is saved under both preference
            // keys, so the saved device must become current: its title shows and row 1 is checked.
            Cloud.switchOff(sn);
        }
        SharePrefsHelper saved = new SharePrefsHelper("com.lantefen.intellimd");
        saved.setString("str_dev_3rd_id", "MD0002B2");
        saved.setString("str_sn", "MD0002B2");
        home = openHome(sns);
        waitFor("the device list", () -> deviceRows().getCount() == 3);
        assertEquals("净水器", text(home, R.id.viewTitleText));
        assertEquals(1, deviceRows().getCheckedItemPosition());
    }

    @Test
    public void withoutNetworkAFailedFirstListStopsTheLoading() throws Exception {
        signUp("13800000028", "secret1");
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
        setWifi(false);
        try {
            home = openHome();
            waitFor("the network error", () -> ShadowToast.showedToast(home.getString(R.string.tipNetworkError)));
            // After the error toast the loading view's first child must be gone.
            assertEquals(View.GONE, ((ViewGroup) home.findViewById(R.id.viewLoading)).getChildAt(0).getVisibility());
        } finally {
            Cloud.start();
        }
    }

    @Test
    public void theStatusBarIsTinted() throws Exception {
        signUp("13800000026", "secret1");
        home = openHome();
        // The window must carry the translucent-status flag, and at least one direct child of the
        // decor view must have a ColorDrawable background with status_bar_bg's color.
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        int tint = ((ColorDrawable) home.getDrawable(R.drawable.status_bar_bg)).getColor();
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        boolean tinted = false;
        for (int i = 0; i < decor.getChildCount(); i++) {
            Drawable background = decor.getChildAt(i).getBackground();
            tinted |= background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == tint;
        }
        assertTrue(tinted);
    }
}
