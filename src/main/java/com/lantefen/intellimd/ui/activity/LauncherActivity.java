/*
 * Shows a launch screen and then sends the user to the guide, home or login screen, based on a
 * first-login preference and the model's login state. A broadcast that reports launching as
 * complete shortens the wait so the screen stays about one second in total. If no broadcast
 * arrives, a five-second fallback timer fires instead. Both paths schedule the same runnable
 * through finishLauncher.
 */
package com.lantefen.intellimd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.lantefen.intellimd.App;
import com.lantefen.intellimd.R;
import com.lantefen.intellimd.ui.common.BaseActivity;
import com.lantefen.intellimd.utils.MDLog;
import com.lantefen.intellimd.utils.SharePrefsHelper;
import com.branoro.foundation.simple.broadcast.FilterBroadcastReceiver;

public class LauncherActivity extends BaseActivity {

    private long launcherStartTime;

    private final long TIME_LAUNCHER_STAY = 1000;

    private FilterBroadcastReceiver receiver
            = new FilterBroadcastReceiver() {
        private IntentFilter filter;
        @Override
        public IntentFilter getFilter() {
            if (filter == null) {
                filter = new IntentFilter();
                filter.addAction(App.EVENT_LAUNCHER_COMPLETED);
            }
            return filter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (App.EVENT_LAUNCHER_COMPLETED.equals(action)) {
                long launcherFinishTime = System.currentTimeMillis();
                // Measured from onCreate, because launcherStartTime is set there.
                long timeElapsed = launcherFinishTime - launcherStartTime;
                MDLog.i(String.format("launch app completed..use %s millisecond(s).", timeElapsed));
                // Example: completion after 300 ms is under 950 (95% of 1000), so the run waits
                // another 700 ms; completion at 980 ms runs it at once.
                if (timeElapsed < ((float)TIME_LAUNCHER_STAY * 0.95)) {
                    finishLauncher(TIME_LAUNCHER_STAY - timeElapsed);
                } else {
                    finishLauncher(0);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded before registering, so even an early broadcast measures from this point.
        launcherStartTime = System.currentTimeMillis();
        receiver.register(this);
        setContentView(R.layout.activity_launcher);
        // Fallback delay: a completion broadcast reschedules the same runnable, replacing this
        // wait.
        finishLauncher(5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        receiver.unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole app through App, not just this screen.
        App.getInstance().closeApp();
        finish();
    }

    private void finishLauncher(long delayed) {
        removeRunnable(runnableLauncherFinished);
        // A zero delay from the broadcast runs the routing immediately on the calling thread.
        if (delayed > 0) {
            postRunnable(runnableLauncherFinished, delayed);
        } else {
            runnableLauncherFinished.run();
        }
    }

    private final Runnable runnableLauncherFinished = new Runnable() {
        @Override
        public void run() {
            SharePrefsHelper prefsHelper = new SharePrefsHelper("com.lantefen.intellimd");
            // Defaults to true, so a missing key shows the guide.
            boolean isFirstLogin = prefsHelper.getBoolean("is_first_login", true);
            if (isFirstLogin) {
                //show guide
                GuideActivity.startActivity(LauncherActivity.this);
            } else {
                boolean isLoggedIn = App.getInstance().getModel().isLoggedIn();
                if (isLoggedIn) {
                    HomeActivity.startActivity(LauncherActivity.this);
                } else {
                    LoginActivity.startActivity(LauncherActivity.this, true);
                }
            }
            finish();
        }
    };
}
