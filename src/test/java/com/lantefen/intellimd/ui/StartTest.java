/*
 * Drives the app's start-up under Robolectric. launch() resolves the launcher intent and checks
 * that it names LauncherActivity. It then opens that splash, advances the main looper five seconds
 * and returns the activity the splash hands over to. The first test pages the guide to its end and
 * expects LoginActivity with is_first_login stored as false, then launches again. The second test
 * stores that flag and signs up first, so launch must reach HomeActivity.
 */
package com.lantefen.intellimd.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;

import com.lantefen.intellimd.AppTestBase;
import com.lantefen.intellimd.R;
import com.lantefen.intellimd.ui.activity.GuideActivity;
import com.lantefen.intellimd.ui.activity.HomeActivity;
import com.lantefen.intellimd.ui.activity.LauncherActivity;
import com.lantefen.intellimd.ui.activity.LoginActivity;
import com.lantefen.intellimd.utils.SharePrefsHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    /** The launcher intent opens the splash, which hands over after its wait. */
    private Activity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // Fails at once if the manifest's launcher entry is some other activity, since the later
        // steps would test a class the system never starts.
        assertEquals(LauncherActivity.class.getName(), info.activityInfo.name);
        Activity splash = open(LauncherActivity.class, launcher);
        // Advances virtual time, so the splash's delayed hand-over runs without the test sleeping;
        // isFinishing below shows it ran.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
        return openNext();
    }

    @Test
    public void firstRunShowsGuideWhoseLastPageLeadsToLoginAndIsMarkedSeen() throws Exception {
        Activity guide = launch();
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = guide.findViewById(R.id.viewPager);
        // Index 2 is treated as the last guide page; false jumps straight to it without smooth
        // scrolling.
        pager.setCurrentItem(2, false);
        idle();
        // The pager holds the pages beside the current one too; only the last page's tap leads on.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        idle();
        // Tapping the last page must finish the guide, and the next started activity must be the
        // login screen.
        assertTrue(guide.isFinishing());
        assertTrue(openNext() instanceof LoginActivity);
        assertFalse(new SharePrefsHelper("com.lantefen.intellimd").getBoolean("is_first_login", true));
        // A second launch after the flag is stored must go straight to login, skipping the guide.
        assertTrue(launch() instanceof LoginActivity);
    }

    @Test
    public void loggedInUserGoesHome() throws Exception {
        // Storing the flag first keeps the launch from showing the guide, so only the signed-up
        // user decides where it lands.
        new SharePrefsHelper("com.lantefen.intellimd").setBoolean("is_first_login", false);
        signUp("13800000001", "secret1");
        assertTrue(launch() instanceof HomeActivity);
    }
}
