/*
 * Turns connectivity broadcasts into Wi-Fi connected or disconnected callbacks for subclasses, and
 * exposes FILTER for registering the receiver for that action.
 */
package com.branoro.foundation.simple.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.branoro.foundation.Config;

/**
 * 该抽象将处理Wifi是否已连接的情况
 * 
 */
public abstract class ConnectivityChangeReceiver extends BroadcastReceiver {

	public final static IntentFilter FILTER = new IntentFilter(
			ConnectivityManager.CONNECTIVITY_ACTION);

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent == null ? null : intent.getAction();
		if (!TextUtils.isEmpty(action)
				&& TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {

			final ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Only the Wi-Fi network is inspected. A change on another network still re-reports
			// the current Wi-Fi state, so onConnected can fire several times in a row.
			final NetworkInfo netInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			final boolean wifiConnected = netInfo != null && netInfo.isConnected();
			if (Config.LOGGABLE) {
				Log.e("Jade", "ConnectivityChangeReceiver wifiConnected is " + wifiConnected);
			}
			if (wifiConnected) {
				onConnected();
			} else {
				// Counts as disconnected only when there is no Wi-Fi info at all or its state is
				// DISCONNECTED. Intermediate states such as CONNECTING or DISCONNECTING call
				// neither callback.
				final boolean wifiDisconnected = netInfo == null
						|| (netInfo != null && netInfo.getState() == NetworkInfo.State.DISCONNECTED);
				if (Config.LOGGABLE) {
					Log.e("Jade", "ConnectivityChangeReceiver wifiDisconnected is "
							+ wifiDisconnected);
				}
				if (wifiDisconnected) {
					onDisconnected();
				}
			}
		}
	}

	public abstract void onConnected();

	public abstract void onDisconnected();
}
