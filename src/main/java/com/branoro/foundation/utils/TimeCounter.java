/*
 * Counts elapsed time up, or remaining time down, from the moment start is called. It reports the
 * count through a Callback on each HandlerTimer tick and stops once total is reached. Ticks run on
 * the given Handler's thread, or on the main thread by default.
 */
package com.branoro.foundation.utils;

import android.os.Handler;

/**
 * 计时器。支持递增和递减。
 * 
 */
public class TimeCounter {
	
	private HandlerTimer timer;
	
	private long total;
	private long interval;
	private long start;
	private Method method;
	private Callback callback;

    public TimeCounter(long total, long interval, Callback callback) {
    	this(total, interval, Method.Ascending, callback);
    }
    
    public TimeCounter(long total, long interval, Method method, Callback callback) {
    	this.total = total;
    	this.interval = interval;
    	this.method = method;
    	this.callback = callback;
    	this.timer = new HandlerTimer();
    }
    
    public TimeCounter(long total, long interval, Callback callback, Handler handler) {
    	this(total, interval, Method.Ascending, callback, handler);
    }
    
    public TimeCounter(long total, long interval, Method method, Callback callback, Handler handler) {
    	this.total = total;
    	this.interval = interval;
    	this.method = method;
    	this.callback = callback;
    	this.timer = new HandlerTimer(handler);
    }
    
	/**
	 * The two-argument HandlerTimer.start fires immediately, so the first tick reports about 0
	 * when ascending or about total when descending. A repeated call while running only resets
	 * start, because HandlerTimer ignores a second start.
	 */
	public void start() {
		start = System.currentTimeMillis();
		if(method == Method.Ascending) {
			timer.start(interval, new AscendingHandler());
		} else {
			timer.start(interval, new DescendingHandler());
		}
	}
	
	/**
	 * Also called from a tick when the count runs out, so onStopped fires on both a manual and a
	 * natural end. The final tick does not call onTimeChanged.
	 */
	public void stop() {
		timer.stop();
		if(callback != null) {
			callback.onStopped();
		}
	}
	
	private class DescendingHandler implements HandlerTimer.Callback {

		@Override
		public void onInterval() {
			final long now = System.currentTimeMillis();
			// For example, a total of 60000 ms with 15000 ms elapsed reports 45000.
			final long count = total - (now - start);
			if(count <= 0) {
				stop();
			} else {
				if(callback != null) {
					callback.onTimeChanged(count);
				}
			}
		}
		
	}
	
	private class AscendingHandler implements HandlerTimer.Callback {

		@Override
		public void onInterval() {
			final long now = System.currentTimeMillis();
			final long count = now - start;
			if(count >= total) {
				stop();
			} else {
				if(callback != null) {
					callback.onTimeChanged(count);
				}
			}
		}
		
	}
	
	/**
	 * 回调所在线程取决于使用的「Handler」，默认为主线程
	 * 
	 */
	public static interface Callback {
		/**
		 * 默认执行在主线程；若使用「TimeCounter(..., Handler)」构造函数，则执行在该「Handler」所在线程。
		 */
		void onTimeChanged(long count);
		/**
		 * 默认执行在主线程；若使用「TimeCounter(..., Handler)」构造函数，则执行在该「Handler」所在线程。
		 */
		void onStopped();
	}
	
	public static enum Method {
		Ascending, Descending;
	}
}
