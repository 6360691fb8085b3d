/*
 * Posts a single Runnable to a Handler again and again, calling the callback on each run until
 * stop removes it. start is ignored while the timer is already started.
 */
package com.branoro.foundation.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 由{@link Handler}构建的定时器。<br>
 * 若无{@link Handler}对象传入，默认为主线程{@link Looper}对应的{@link Handler}
 * 
 */
public class HandlerTimer {
	
	private Handler handler;
	private boolean isStarted = false;
	private Callback callback;
	private long interval;
	private long time;
	
	public HandlerTimer(Handler handler) {
		this.handler = handler;
	}
	
	public HandlerTimer() {
		this(new Handler(Looper.getMainLooper()));
	}
	
	public void start(long interval, Callback callback) {
		start(interval, true, callback);
	}
	
	/**
	 * 启动定时器
	 * 
	 * @param interval 间隔时间(MS)
	 * @param immediately 是否立即执行一次
	 * @param callback 回调函数
	 */
	public void start(long interval, boolean immediately, Callback callback) {
		if(!isStarted) {
			isStarted = true;
			this.interval = interval;
			this.callback = callback;
			time = System.currentTimeMillis();
			if(immediately) {
				handler.post(runnable);
			} else {
				handler.postDelayed(runnable, interval);
			}
		}
	}
	
	public void stop() {
		handler.removeCallbacks(runnable);
		isStarted = false;
	}
	
	private Runnable runnable = new Runnable() {
		public void run() {
			if(callback != null) {
				callback.onInterval();
			}
			// The callback runs before this check, so a stop made inside onInterval prevents the
			// next post.
			if(!isStarted) {
				return;
			}
			final long now = System.currentTimeMillis();
			final long elapsed = now - time;
			time = now;
			// time is reset on each run, so elapsed is the gap since the previous run or since
			// start. For example, with interval 1000 and an immediate first run 5 ms after start,
			// the next run is posted 995 ms later. A gap of 1000 or more posts a full interval.
			if(elapsed < interval) {
				// 只等待本次间隔剩余的时间
				handler.postDelayed(runnable, interval - elapsed);
			} else {
				handler.postDelayed(runnable, interval);
			}
		}
	};
	
	/**
	 * 该回调在{@link Handler}所在线程中执行，默认为主线程
	 * 
	 */
	public interface Callback {
		/**
		 * 当「时间间隔」达到时，该方法被调用。
		 */
		void onInterval();
	}
}
