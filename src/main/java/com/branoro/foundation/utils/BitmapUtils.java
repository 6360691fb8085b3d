package com.branoro.foundation.utils;

import android.graphics.Bitmap;

/**
 * 位图工具类
 */
public class BitmapUtils {

	/**
	 * 回收位图
	 */
	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
