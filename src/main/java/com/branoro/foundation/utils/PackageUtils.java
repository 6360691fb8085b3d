/*
 * Reads package-level facts through the Context: the package name, the current process name found
 * by matching this pid among the running processes, whether that process is the main one, and the
 * version name.
 */
package com.branoro.foundation.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.branoro.foundation.Config;

import java.util.List;

/**
 * 包工具类
 * 
 */
public class PackageUtils {
	
	private static final String TAG = PackageUtils.class.getSimpleName();

	/**
	 * 获取包名
	 */
	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 判断当前进程是否为应用主进程(进程名与包名相同)
	 */
	public static boolean isMyAppProcess(Context context) {
		String processName = getAppProcessName(context);
		String packageName = context.getPackageName();
		
		if(Config.LOGGABLE) {
			Log.i(TAG, String.format("process name: %s, package name: %s", processName, packageName));
		}
		
		// The comparison ignores case, and an unknown process name yields false.
		if (processName != null && processName.equalsIgnoreCase(packageName)) {
			return true;
		}
		return false;
	}

	/**
	 * 获取当前应用进程的名字
	 */
	public static String getAppProcessName(Context cxt) {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager
				.getRunningAppProcesses();
		// Returns null when no running process entry has this pid.
		for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}

	public static String getAppVersionName(Context context) {
		String versionName = "";
		String packageName = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			versionName = pi.versionName;
			// A null or empty version name, or any exception such as an unknown package, makes the
			// method return an empty string.
			if (!TextUtils.isEmpty(versionName)) {
				return versionName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
