/*
 * Registers and unregisters itself either with LocalBroadcastManager or with the Context. The
 * choice is fixed at construction and defaults to local.
 */
package com.branoro.foundation.simple.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 此抽象类会根据构造方法{@linkplain #FilterBroadcastReceiver(boolean)}中的参数localBroadcast，<br>
 * 自动决定在注册广播接收时是使用{@linkplain Context#registerReceiver(BroadcastReceiver, IntentFilter)}还是使用<br>
 * {@linkplain LocalBroadcastManager#registerReceiver(BroadcastReceiver, IntentFilter)}<br>
 * 
 */
public abstract class FilterBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Both register and unregister read this flag, so a given instance always registers and
	 * unregisters through the same channel.
	 */
	private final boolean localBroadcast;

	public FilterBroadcastReceiver() {
		this(true);
	}

	public FilterBroadcastReceiver(boolean localBroadcast) {
		this.localBroadcast = localBroadcast;
	}

	public void register(Context context) {
		if (localBroadcast) {
			LocalBroadcastManager.getInstance(context).registerReceiver(this,
					getFilter());
		} else {
			context.registerReceiver(this, getFilter());
		}
	}

	public void unregister(Context context) {
		if (localBroadcast) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
		} else {
			context.unregisterReceiver(this);
		}
	}

	/**
	 * Called on every register, so a subclass may build a fresh filter each time.
	 */
	public abstract IntentFilter getFilter();

}
