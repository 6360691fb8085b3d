package com.branoro.foundation.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Android系统Toast工具类
 */
public class AndroidToastUtils {

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
