package com.branoro.foundation.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流关闭工具类
 */
public class IOCloseUtils {

	/**
	 * 关闭流，流为空时忽略，关闭时的异常不抛出
	 */
	public static void closeStream(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
