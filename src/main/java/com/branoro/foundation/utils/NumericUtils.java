package com.branoro.foundation.utils;

/**
 * 数值解析工具类
 */
public class NumericUtils {

	/**
	 * 解析整数
	 * 
	 * @param s 文本
	 * @param defaultValue 文本为空或无法解析时返回的默认值
	 */
	public static int parseInt(String s, int defaultValue) {
		if (s == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * 解析长整数
	 * 
	 * @param s 文本
	 * @param defaultValue 文本为空或无法解析时返回的默认值
	 */
	public static long parseLong(String s, long defaultValue) {
		if (s == null) {
			return defaultValue;
		}
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
