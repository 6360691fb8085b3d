/*
 * Runs a subclass's loop() again and again on its own worker thread. start and stop move a shared
 * status between Stopped, Running and Stopping. start calls onInitialize on the caller's thread
 * before the worker exists. onRelease is called by stop when the actor is stopped from outside, or
 * by the worker when the loop ends while still Running. An InterruptedException or MDLinkException
 * from loop ends the worker.
 */
package com.branoro.mdlink;

import android.util.Log;

import com.branoro.foundation.Config;

/**
 * @see 循环线程执行器
 */
abstract class LoopThreadActor {
	private final String TAG = this.getClass().getSimpleName();
	/** 异常回调接口 */
	public interface ExceptionHandler {
		void onExceptionCaught(LoopThreadActor actor, MDLinkException e);
	}
	/** 循环线程状态 */
	enum Status {
		Running, Stopped, Stopping
	}
	private ExceptionHandler handler;
	private Status status = Status.Stopped;
	private Thread thread;
	/**
	 * stop() clears this by passing false, while start and stop(true) set it to true; while it is
	 * false, a caught InterruptedException is not printed and an MDLinkException is not reported.
	 */
	private boolean innerStopping = true;

	/**
	 * 循环线程是否启动
	 * @return 返回true时，表示循环线程正在运行；否则，表示循环线程已停止运行
	 */
	public boolean isRunning() {
		return status == Status.Running;
	}

	/**
	 * 设置异常回调
	 * @param handler
	 */
	public void setExceptionHandler(ExceptionHandler handler) {
		this.handler = handler;
	}

	/**
	 * 启动循环线程
	 * @throws MDLinkException
	 */
	public void start() throws MDLinkException {
		if (isRunning()) {
			if (Config.LOGGABLE) Log.w(TAG, "actor is already running..");
			throw new IllegalStateException("actor is already running.");
		}

		// Status becomes Running before onInitialize so a second start during initialization is
		// rejected; if initialization fails it returns to Stopped and no thread is created.
		setStatus(Status.Running);
		innerStopping = true;
		try {
			onInitialize();
		} catch (MDLinkException e) {
			setStatus(Status.Stopped);
			throw e;
		}
		thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * 停止循环线程
	 */
	public void stop() {
		stop(false);
	}

	/**
	 * From Running this moves to Stopping, interrupts the worker and releases on the caller's
	 * thread; a second call while Stopping forces Stopped.
	 */
	void stop(boolean inner) {
		if (status == Status.Stopped) {
			if (Config.LOGGABLE) Log.i(TAG, "actor is already stopped..");
		} else {
			innerStopping = inner;
			if (status == Status.Running) {
				if (Config.LOGGABLE) Log.i(TAG, "stopping actor..");
				setStatus(Status.Stopping);
				thread.interrupt();
				onRelease();
			} else if (status == Status.Stopping) {
				if (Config.LOGGABLE) Log.i(TAG, "actor is stopped..");
				setStatus(Status.Stopped);
			}
		}
	}

	/**
	 * 初始化回调
	 * @throws MDLinkException
	 */
	protected void onInitialize() throws MDLinkException { }

	/**
	 * 释放回调
	 */
	protected void onRelease() { }

	/**
	 * 驱动执行体
	 * @return 返回true时，循环线程继续被驱动执行；否则，表示循环线程退出
	 * @throws MDLinkException
	 * @throws InterruptedException
	 */
	protected abstract boolean loop() throws MDLinkException, InterruptedException;

	private synchronized void setStatus(Status status) {
		this.status = status;
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (Config.LOGGABLE) Log.w(TAG, "start looping..");
			boolean goOn = false;
			try {
				do {
					goOn = loop();
				} while (goOn);
			} catch (InterruptedException e) {
				if (innerStopping) {
					e.printStackTrace();
				}
				if (Config.LOGGABLE) {
					Log.i(TAG, "looping is interrupted..");
				}
			} catch (MDLinkException e) {
				// Reported only when a handler is set, the stop did not come through stop(), and
				// status is not yet Stopped.
				if (handler != null && innerStopping && status != Status.Stopped) {
					if (Config.LOGGABLE) Log.i(TAG, "report an exception..");
					handler.onExceptionCaught(LoopThreadActor.this, e);
				}
			}
			// 自行结束时释放；外部停止时stop已经释放
			if (status == Status.Running) onRelease();
			// Marks the run finished whether loop returned false, was interrupted or threw
			// MDLinkException.
			setStatus(Status.Stopped);
		}
	};
}
