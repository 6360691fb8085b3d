package com.lantefen.intellimd;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.TextView;

import com.lantefen.intellimd.model.vo.NewPackageInfosVO;
import com.lantefen.intellimd.ui.activity.HomeActivity;
import com.lantefen.intellimd.ui.dialog.PromptDialog;
import com.lantefen.intellimd.utils.MDLog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What App.onCreate sets going for every screen: the crash handler and the network monitor. */
public class FoundationTest extends AppTestBase {

    @Test
    public void crashOnAThreadIsWrittenToTheLog() throws Exception {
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
