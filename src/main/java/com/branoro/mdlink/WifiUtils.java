package com.branoro.mdlink;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * WIFI工具
 */
public class WifiUtils {
	/**
	 * 是否已连接WIFI（与NetworkMonitor的判断一致）
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return false;
		String typeName = info.getTypeName();
		return info.getType() == ConnectivityManager.TYPE_WIFI
				|| (typeName != null && typeName.toLowerCase().contains("wifi"));
	}

	/**
	 * 当前WIFI的名称（去掉WifiInfo加的引号）
	 */
	public static String getSSID(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
			ssid = ssid.substring(1, ssid.length() - 1);
		return ssid;
	}
}
