package com.branoro.foundation.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * 扩展存储操作工具类
 * 
 */
public class StorageUtils {

	/**
	 * 如果扩展存储器存在，返回扩展存储器的文件路径;<br>
	 * 如果扩展存储器不存在，返回内部存储器的缓存文件路径
	 * 
	 * @param context the context to access resources
	 * @param dir 文件夹目录(相对扩展存储器的目录)
	 * @param fileName 文件名
	 * @return 返回文件缓存路径
	 */
	public static String buildExternalFilePath(Context context, String dir,
			String fileName) {
		// The fallback ignores dir, so the file goes straight into the internal cache directory.
		return (existExternalStorage()) ? buildExternalFilePath(dir, fileName)
				: buildCacheFilePath(context, fileName);
	}

	/**
	 * 判断扩展存储器是否存在，如果存在，则返回<code>true</code>;否则，返回<code>false</code>
	 */
	public static boolean existExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * 获得扩展存储器文件路径
	 * 
	 * @param dir 文件夹目录(相对扩展存储器的目录)
	 * @param fileName 文件名
	 * @return 返回文件缓存路径
	 */
	public static String buildExternalFilePath(String dir, String fileName) {
		// dir is concatenated without a separator and should begin with one. For example,
		// "/app/crash" gives "<root>/app/crash/<fileName>".
		return buildFilePath(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ dir, fileName);
	}

	/**
	 * 获得扩展存储器缓存文件路径
	 * 
	 * @param context the context to access resources
	 * @param fileName 文件名
	 * @return 返回缓存文件路径
	 */
	public static String buildExternalCacheFilePath(Context context,
			String fileName) {
		return buildFilePath(context.getExternalCacheDir().getAbsolutePath(),
				fileName);
	}

	/**
	 * 获得内部存储器缓存文件路径
	 * 
	 * @param context the context to access resources
	 * @param fileName 文件名
	 * @return 返回缓存文件路径
	 */
	public static String buildCacheFilePath(Context context, String fileName) {
		return buildFilePath(context.getCacheDir().getAbsolutePath(), fileName);
	}

	/**
	 * dirPath must not be null. ("/a/", "f") and ("/a", "f") both give "/a/f". ("/a/", "") gives
	 * "/a", with only one trailing separator stripped.
	 */
	protected static String buildFilePath(String dirPath, String fileName) {
		String result = dirPath;
		if (!TextUtils.isEmpty(fileName)) {
			if (dirPath.endsWith(File.separator)) {
				result = dirPath + fileName;
			} else {
				result = dirPath + File.separator + fileName;
			}
		} else {
			if (dirPath.endsWith(File.separator)) {
				result = dirPath.substring(0, dirPath.length() - 1);
			}
		}
		return result;
	}
}
