package com.branoro.foundation.utils;

import java.io.File;

/**
 * 文件操作工具类
 */
public class FileUtils {

	/**
	 * 创建文件所在的目录(包括各级父目录)
	 * 
	 * @param filePath 文件路径
	 * @return 目录已存在或创建成功时返回<code>true</code>
	 */
	public static boolean createDirectory(String filePath) {
		final File parent = new File(filePath).getParentFile();
		return parent == null || parent.isDirectory() || parent.mkdirs();
	}

	/**
	 * 判断文件是否存在
	 */
	public static boolean isFileExist(String filePath) {
		return new File(filePath).isFile();
	}
}
