/*
 * Installs a process-wide uncaught-exception handler. On a crash it notifies an optional callback,
 * appends the exception and a logcat dump to a timestamped file under external storage, and then
 * hands the exception to the previous default handler or kills the process. Calling init installs
 * the singleton and sets the directory and callback; later calls only update them.
 */
package com.branoro.foundation.utils;

import android.util.Log;

import com.branoro.foundation.Config;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 异常捕获处理器
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = CrashHandler.class.getSimpleName();

	private final static String FORMAT_LOG_FILE_NAME = "crash-%s.txt";

	private String dir;

	private OnUncaughtExceptionCallback callback;

	// 安装前的默认处理器，处理完后交给它
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {}

	public static final CrashHandler getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * 初始化
	 * 
	 * @param dir crash文件存放目录(相对扩展存储器)
	 * @param callback 异常回调
	 */
	public static void init(String dir, OnUncaughtExceptionCallback callback) {
		final CrashHandler handler = CrashHandler.getInstance();
		handler.dir = dir;
		handler.callback = callback;
		// The guard stops a second init from recording the singleton as its own previous handler.
		// Without it, uncaughtException would call itself endlessly.
		if (Thread.getDefaultUncaughtExceptionHandler() != handler)
			handler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	/**
	 * 处理异常
	 * 
	 * @param t 产生异常的线程
	 * @param e 异常对象
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// A null throwable skips the callback and the crash file but still reaches the final
		// hand-off below.
		if (e != null) {
			if(Config.LOGGABLE) {
				Log.e(TAG, "为何要罢工?");
				e.printStackTrace();
			}

			// 若回调方法不为空则回调
			if (callback != null) {
				callback.onUncaught(t, e);
			}

			// 保存catch信息到本地
			final long timestamp = System.currentTimeMillis();
			final SimpleDateFormat format = new SimpleDateFormat(
					"yyyyMMdd-HHmmss");

			final String time = format.format(new Date(timestamp));
			// There is one file name per second of crash time. A second crash within the same
			// second appends to the same file, because the stream opens in append mode.
			final String fileName = String.format(FORMAT_LOG_FILE_NAME, time);
			final String filePath = StorageUtils.buildExternalFilePath(dir,
					fileName);

			FileUtils.createDirectory(filePath);

			OutputStream outputStream = null;
			OutputStreamWriter outputStreamWriter = null;
			try {
				outputStream = new FileOutputStream(filePath, true);
				outputStreamWriter = new OutputStreamWriter(outputStream,
						"UTF-8");
				final String lineSeparator = System.getProperty(
						"line.separator", "\r\n");
				outputStreamWriter
						.append("====== 为何要罢工? ======" + lineSeparator);
				outputStreamWriter.append(time);
				outputStreamWriter.append(lineSeparator);
				outputStreamWriter.append("message:");
				// A null message is written as the text null by Writer.append.
				outputStreamWriter.append(e.getMessage());
				outputStreamWriter.append(lineSeparator);
				outputStreamWriter.append(Log.getStackTraceString(e));
				outputStreamWriter.append(lineSeparator);
				outputStreamWriter.flush();

				// logcat -d dumps the current log buffer and exits, so the read loop ends when its
				// output closes.
				final Process process = Runtime.getRuntime().exec(
						"logcat -d -v time");
				final BufferedReader reader = new BufferedReader(
						new InputStreamReader(process.getInputStream()));
				String line = null;
				while ((line = reader.readLine()) != null) {
					outputStreamWriter.append(line);
					outputStreamWriter.append(lineSeparator);
				}
				process.destroy();
				outputStreamWriter.flush();
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				IOCloseUtils.closeStream(outputStreamWriter);
				IOCloseUtils.closeStream(outputStream);
			}
		}

		// 交给原来的默认处理器，没有的话结束进程
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(t, e);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * 异常回调接口
	 * 
	 * 
	 */
	public interface OnUncaughtExceptionCallback {
		/**
		 * 当产生未捕获的异常时回调
		 * 
		 * @param t 产生异常的线程
		 * @param e 异常对象
		 */
		void onUncaught(Thread t, Throwable e);
	}
	
	private static class SingletonHolder {
		private static final CrashHandler INSTANCE = new CrashHandler();
	}
	
}
