package com.branoro.foundation.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕工具类
 */
public class ScreenUtils {

	/**
	 * 获取屏幕尺寸
	 * 
	 * @return {宽, 高}，单位：像素
	 */
	public static int[] getScreenSize(Context context) {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}
}
