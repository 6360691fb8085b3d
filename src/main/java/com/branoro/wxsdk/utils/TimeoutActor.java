package com.branoro.wxsdk.utils;

/**
 * 带超时的执行者：{@link #go()}在子线程中执行{@link Runner}，并阻塞调用线程直到
 * Runner调用{@link Runner#endAction()}、超时或者被{@link #cancel()}
 *
 * @param <T> 结果数据的类型
 */
public class TimeoutActor<T> {

	public enum State {
		/** Runner已结束，数据有效 */
		OK,
		/** 被取消 */
		Cancelled,
		/** 超时 */
		Timeout,
		/** Runner抛出了异常 */
		Error
	}

	public static class Result<T> {
		public T data;
		public State state;
	}

	private final Runner<T> runner;
	private final long timeout;
	// 结束状态，null表示还在执行中
	private State state;

	/**
	 * @param runner 要执行的Runner
	 * @param timeout 超时时长，单位：毫秒
	 */
	public TimeoutActor(Runner<T> runner, long timeout) {
		this.runner = runner;
		this.timeout = timeout;
		runner.actor = this;
	}

	/**
	 * 执行并等待结束。只有状态为{@link State#OK}时结果带有Runner的数据
	 */
	public Result<T> go() {
		final Result<T> result = new Result<T>();
		synchronized (this) {
			if (state == null) {
				final Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							runner.run();
						} catch (RuntimeException e) {
							e.printStackTrace();
							finish(State.Error);
						}
					}
				}, "TimeoutActor");
				thread.setDaemon(true);
				thread.start();

				final long deadline = System.currentTimeMillis() + timeout;
				while (state == null) {
					final long left = deadline - System.currentTimeMillis();
					if (left <= 0) {
						state = State.Timeout;
						break;
					}
					try {
						wait(left);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						state = State.Cancelled;
					}
				}
			}
			result.state = state;
		}
		if (result.state == State.OK) {
			result.data = runner.getResultData();
		}
		return result;
	}

	/**
	 * 取消等待，{@link #go()}立即以{@link State#Cancelled}返回
	 */
	public void cancel() {
		finish(State.Cancelled);
	}

	private synchronized void finish(State state) {
		if (this.state == null) {
			this.state = state;
			notifyAll();
		}
	}

	/**
	 * 在子线程中执行的任务，结束时(包括出错时)必须调用{@link #endAction()}
	 */
	public abstract static class Runner<T> implements Runnable {
		private TimeoutActor<T> actor;

		@Override
		public abstract void run();

		/**
		 * @return 执行的结果数据
		 */
		public abstract T getResultData();

		/**
		 * 通知执行者任务已结束
		 */
		protected final void endAction() {
			if (actor != null) {
				actor.finish(State.OK);
			}
		}
	}
}
