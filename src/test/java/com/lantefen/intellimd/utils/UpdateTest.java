/*
 * Checks the app's update path under Robolectric. After Cloud.setVersion announces a newer
 * version, HomeActivity shows a QueryDialog, and Settings shows a red dot next to a version button
 * that opens the same dialog. upgrade() confirms that dialog and finds the enqueued
 * DownloadManager request by the id the app stored in preferences under download_lantefen_Id. The
 * forced-update test then fetches the file, reports the download complete and expects an install
 * intent. Another test expects a new download after the first is removed. The last test checks
 * that encodeGB encodes only the URL's path.
 */
package com.lantefen.intellimd.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lantefen.intellimd.AppTestBase;
import com.lantefen.intellimd.R;
import com.lantefen.intellimd.ui.activity.HomeActivity;
import com.lantefen.intellimd.ui.activity.SettingsActivity;
import com.lantefen.intellimd.ui.dialog.QueryDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import standin.cloud.Cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestBase {

    /**
     * upgrade() asserts that every enqueued request targets this exact URL, so each test's version
     * must lead the app to it.
     */
    private static final String APK_URL = "http://yun.appliance.example/download/app-9.9.9.apk";

    /** Waits for the app's upgrade dialog, checks its message, taps 立即升级 and returns the enqueued download. */
    private static DownloadManager.Request upgrade(String message) {
        waitFor("the upgrade dialog", () -> ShadowDialog.getLatestDialog() instanceof QueryDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.viewMessage)).getText().toString());
        dialog.findViewById(R.id.buttonPositive).performClick();
        idle();
        // Returns -1 when the app stored no download id; the request is looked up only through
        // this stored value.
        long id = new SharePrefsHelper("com.lantefen.intellimd").getLong("download_lantefen_Id", -1);
        DownloadManager.Request request = shadowOf(downloads()).getRequest(id);
        assertEquals(APK_URL, shadowOf(request).getUri().toString());
        return request;
    }

    /** Opens Settings, as Home's menu does, once it has marked the new version. */
    private static Activity settings() throws Exception {
        // Starts Settings from a plain activity, as Home's menu would; openNext then yields the
        // activity that was started.
        SettingsActivity.startActivity(Robolectric.setupActivity(Activity.class));
        Activity settings = openNext();
        // The dot depends on the version check finishing, which can come after the activity opens,
        // so the helper polls instead of checking once.
        waitFor("the red dot", () -> settings.findViewById(R.id.viewVersionPoint).getVisibility() == View.VISIBLE);
        return settings;
    }

    private static DownloadManager downloads() {
        return (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Test
    public void homeOffersForcedUpdateWhichIsDownloadedAndHandedToInstaller() throws Exception {
        signUp("13800000011", "secret1");
        // The second argument is true in this forced-update test; the text is what the dialog must
        // show.
        Cloud.setVersion("9.9.9", true, "修复了一些问题");
        HomeActivity.startActivity(Robolectric.setupActivity(Activity.class));
        openNext();
        DownloadManager.Request request = upgrade("修复了一些问题");

        // The download manager's part: fetch the apk through the proxy into the destination, then tell.
        File apk = new File(shadowOf(request).getDestination().getPath());
        // Files.copy fails when the target's directory is missing, so the directory is made first.
        apk.getParentFile().mkdirs();
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, apk.toPath());
        }
        // Marks the download successful before broadcasting ACTION_DOWNLOAD_COMPLETE with its id,
        // as the system would when a download ends.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
        idle();

        // The completion handler must start the package installer with a view intent on the
        // downloaded file.
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        // The assertion expects the body served at APK_URL to contain the file's name, which shows
        // the file came from that URL.
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").contains("app-9.9.9.apk"));
    }

    @Test
    public void settingsMarksNewVersionAndItsButtonStartsTheDownload() throws Exception {
        Cloud.setVersion("9.9.9", false, null);
        Activity settings = settings();
        click(settings, R.id.buttonVersion);
        upgrade(settings.getString(R.string.tipUpgradeDevice));
    }

    /** The user deleted the download in the system's downloads screen: Settings starts a new one. */
    @Test
    public void aDeletedDownloadIsStartedAgain() throws Exception {
        Cloud.setVersion("9.9.9", false, null);
        Activity settings = settings();
        click(settings, R.id.buttonVersion);
        long first = shadowOf(upgrade(settings.getString(R.string.tipUpgradeDevice))).getId();
        // Removing the download mimics a user deleting it, so the stored id now points to nothing.
        downloads().remove(first);
        settings = settings();
        click(settings, R.id.buttonVersion);
        // A fresh id shows that a new download was enqueued instead of the removed one being
        // reused.
        assertNotEquals(first, shadowOf(upgrade(settings.getString(R.string.tipUpgradeDevice))).getId());
    }

    /** Only the path of a package URL is encoded: its port and query stay as they are. */
    @Test
    public void packageUrlKeepsItsPortAndQuery() {
        // Only the non-ASCII file name is percent-encoded, as eight escaped bytes for four
        // characters. The host, the port 8080 and the query after ? come back unchanged.
        assertEquals("http://yun.appliance.example:8080/download/%D6%C7%C4%DC%BC%D2%B5%E7.apk?v=9.9.9&c=1",
                app().getAppDownloadUtils().encodeGB("http://yun.appliance.example:8080/download/智能家电.apk?v=9.9.9&c=1"));
    }
}
