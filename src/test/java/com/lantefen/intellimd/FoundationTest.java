package com.lantefen.intellimd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.branoro.foundation.Config;
import com.branoro.foundation.network.NetworkMonitor;
import com.branoro.foundation.network.NetworkState;
import com.branoro.foundation.utils.CrashHandler;
import com.lantefen.intellimd.model.vo.NewPackageInfosVO;
import com.lantefen.intellimd.ui.activity.HomeActivity;
import com.lantefen.intellimd.ui.dialog.PromptDialog;
import com.lantefen.intellimd.utils.MDLog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What App.onCreate sets going for every screen: the crash handler and the network monitor. */
public class FoundationTest extends AppTestBase {

    @Test
    public void crashOnAThreadIsWrittenToTheLog() throws Exception {
        // The handler found at start, which App.onCreate installs its own over; it gets the crash next.
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        CrashHandler.init(AppConfig.LogDir, null);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("设备列表为空");
        });
        thread.start();
        thread.join();
        File[] logs = new File(Environment.getExternalStorageDirectory(), AppConfig.LogDir)
                .listFiles((dir, name) -> name.matches("crash-\\d{8}-\\d{6}\\.txt"));
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("message:设备列表为空") && log.contains("crashOnAThreadIsWrittenToTheLog"));
        assertEquals(1, handedOn.size());
    }

    @Test
    public void restartedMonitorTellsAnLteNetworkAsMobile() {
        NetworkMonitor monitor = new NetworkMonitor(app());
        monitor.startMonitor();
        monitor.stopMonitor();
        monitor.startMonitor();
        List<NetworkState.NetType> told = new ArrayList<>();
        monitor.addOnNetworkChangedListener((m, state) -> told.add(state.getNetType()));
        Config.LOGGABLE = true;
        try {
            NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(lte, "mTypeName", "MOBILE");
            shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(lte);
            app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
        } finally {
            Config.LOGGABLE = false;
            monitor.stopMonitor();
        }
        assertEquals(List.of(NetworkState.NetType.Mobile), told);
    }

    /** Low memory leaves the app running: its requests still answer. */
    @Test
    public void lowMemoryLeavesTheAppRunning() {
        app().onLowMemory();
        require(AppTestBase.<NewPackageInfosVO>ask(h -> model().requestCheckAppUpdate(h)));
    }

    /** The two-argument debug log keeps its last 30 entries. */
    @Test
    public void debugLogKeepsItsLast30Entries() {
        for (int i = 1; i <= 40; i++) {
            MDLog.d("test", "entry " + i);
        }
        String kept = MDLog.arrayToString();
        assertTrue(kept, kept.startsWith("No.1 Log:    test->entry 11\r\n") && kept.endsWith("No.30 Log:    test->entry 40\r\n\r\n"));
    }

    @Test
    public void homeAsksForWifiWhenTheConnectionIsLost() throws Exception {
        signUp("13800000021", "secret1");
        HomeActivity.startActivity(Robolectric.setupActivity(Activity.class));
        openNext();
        setWifi(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PromptDialog && dialog.isShowing());
        assertEquals(app().getString(R.string.pleaseConnectWIFI),
                ((TextView) dialog.findViewById(R.id.viewMessage)).getText().toString());
    }
}
