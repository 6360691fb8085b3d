/*
 * Checks whether the app's network monitor reports a connection, and by default shows a toast when
 * it does not.
 */
package com.lantefen.intellimd.ui.utils;

import android.content.Context;

import com.lantefen.intellimd.App;
import com.lantefen.intellimd.R;
import com.branoro.foundation.network.NetworkMonitor;
import com.branoro.foundation.network.NetworkState;

/**
 * 检测网络连接通断
 */
public class AppUiHelper {

    /**
     * 检测网络是否连接
     *
     * @param context
     */
    public static boolean checkNetworkEnabled(Context context) {
        // Defaults to showing the "please connect" toast when offline.
        return checkNetworkEnabled(context, true);
    }

    /**
     * 检测网络是否连接
     *
     * @param context
     * @param needTip 无网络时，是否需要弹toast提示
     * @return
     */
    public static boolean checkNetworkEnabled(Context context, boolean needTip) {
        // The state comes from the monitor held by the App singleton, not from the passed context.
        NetworkMonitor networkMonitor = App.getInstance().getNetworkMonitor();
        NetworkState networkState = networkMonitor.getNetworkState();
        boolean connected = networkState.isConnected();
        if (!connected) {
            if (needTip) {
                AppToastUtils.showToast(context, R.string.pleaseConnectNetwork);
            }
        }

        // Returns the connection flag whether or not a tip was shown.
        return connected;
    }

}
