/*
 * Base class for the app's activities. Each instance is registered with App on create and removed
 * on destroy. On KitKat and later the status bar is made translucent and tinted. Each activity
 * owns a Handler for posting work and one loading dialog, created on first use and reused. Every
 * showLoading overload ends in the six-argument version, and onDestroy dismisses the dialog and
 * drops pending callbacks.
 */
package com.lantefen.intellimd.ui.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lantefen.intellimd.App;
import com.lantefen.intellimd.R;
import com.lantefen.intellimd.ui.dialog.CustomProgressDialog;
import com.lantefen.intellimd.utils.MDLog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public abstract class BaseActivity extends Activity {

    /**
     * Created with the activity, so it binds to the looper of the thread that built it, normally
     * the main thread.
     */
    private Handler handler = new Handler();

    /**
     * Null until the first showLoading call.
     */
    private CustomProgressDialog dialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate before any subclass sets its content view.
        setTitleBarColor();
        MDLog.d("pageName:" + getClass().getSimpleName());
        App.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        MDLog.d("pageName:" + getClass().getSimpleName());
        App.getInstance().removeActivity(this);
        super.onDestroy();
        // Closes a loading dialog still showing, so its window does not outlive the activity.
        hideLoading();
        // Clears all pending runnables so none runs after the activity is gone.
        stopHandler();
    }

    private void setTitleBarColor() {
        // Below API 19 the status bar is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_bar_bg));
        }
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets the translucent-status bit and AND with its complement clears it; all other
            // window flags stay as they were.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Package-private, so only classes in this package can reach the handler.
     */
    Handler getHandler() {
        return handler;
    }

    protected final void postRunnable(Runnable r) {
        handler.post(r);
    }

    protected final void postRunnable(Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }

    protected final void removeRunnable(Runnable r) {
        handler.removeCallbacks(r);
    }

    protected final void stopHandler() {
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    protected void showLoading(final int iconResId, final int textResId, final int subTextResId) {

        // Resource ids of zero or less mean there is no subtext; the empty string later hides that
        // line. For example, showLoading(icon, R.string.x, 0) shows no subtext.
        final String subText = subTextResId <= 0 ? "" : getString(subTextResId);
        showLoading(false, iconResId, getString(textResId), subText, false, null);
    }

    protected void showLoading(final int iconResId, final int textResId, final int subTextResId, final boolean cancelable, final DialogInterface.OnCancelListener onCancelListener) {
        final String subText = subTextResId <= 0 ? "" : getString(subTextResId);
        showLoading(false, iconResId, getString(textResId), subText, cancelable, onCancelListener);
    }

    protected void showLoading(boolean isDistributeNetwork, final int iconResId, final int textResId, final int subTextResId, final boolean cancelable, final DialogInterface.OnCancelListener onCancelListener) {
        final String subText = subTextResId <= 0 ? "" : getString(subTextResId);
        showLoading(isDistributeNetwork, iconResId, getString(textResId), subText, cancelable, onCancelListener);
    }

    protected void showLoading(final int iconResId, final String text, final boolean cancelable) {
        showLoading(false, iconResId, text, "", cancelable, null);
    }

    /**
     * Does nothing while finishing. Each call overwrites cancelable, message, icon and subtext on
     * the reused dialog, but a null onCancelListener leaves any earlier listener in place.
     */
    protected void showLoading(boolean isDistributeNetwork, final int iconResId, final String text, final String subText, final boolean cancelable, final DialogInterface.OnCancelListener onCancelListener) {
        if (this != null && !isFinishing()) {
            if (dialogLoading == null) {
                dialogLoading = new CustomProgressDialog(this);
            }
            dialogLoading.setCancelable(cancelable);
            if (onCancelListener != null) {
                dialogLoading.setOnCancelListener(onCancelListener);
            }
            // 点击窗口外不关闭
            dialogLoading.setCanceledOnTouchOutside(false);
            dialogLoading.setMessage(text);
            // Network mode uses its own icon setup and animation instead of setIcon.
            if (isDistributeNetwork) {
                dialogLoading.initDistributeNetwork(iconResId);
                dialogLoading.showDistributeNetworkLoading();
            } else {
                dialogLoading.setIcon(iconResId);
            }
            if (!TextUtils.isEmpty(subText)) {
                dialogLoading.setSubText(subText);
                dialogLoading.setSubTextVisible(View.VISIBLE);
            } else {
                dialogLoading.setSubTextVisible(View.GONE);
            }
            dialogLoading.show();
        }
    }

    /**
     * Only a showing dialog is dismissed; the network animation is stopped first whatever mode it
     * was shown in.
     */
    protected void hideLoading() {
        if (this != null) {
            if (dialogLoading != null && dialogLoading.isShowing()) {
                dialogLoading.hideDistributeNetworkLoading();
                dialogLoading.dismiss();
            }
        }
    }

    protected void setDialogMessage(String msg) {
        // Requires an earlier showLoading call, because the dialog does not exist until then.
        dialogLoading.setMessage(msg);
    }

    protected void setDialogLoading() {
        dialogLoading.showLoading();
    }

    /**
     * Integer codes 1 to 4 kept as shared constants; nothing in this class reads them.
     */
    public interface StatusResult {
        int UNBIND_DISCONNECT = 1;
        int UNBIND_CONNECT = 2;
        int BIND_CONNECT_DEVICE = 3;
        int BIND_CONNECT_DISDEVICE = 4;
    }

}
