/*
 * Wraps another IWeAuthHandler and reposts each callback to the main looper, so results produced
 * on a worker thread reach the wrapped handler on the UI thread; both methods return before the
 * wrapped call runs.
 */
package com.branoro.wxsdk.auth;

import android.os.Handler;
import android.os.Looper;

public class WeAuthUIHandler implements IWeAuthHandler {
	private IWeAuthHandler authHandler;
	private Handler handler = new Handler(Looper.getMainLooper());

	public WeAuthUIHandler(IWeAuthHandler authHandler) {
		this.authHandler = authHandler;
	}

	@Override
	public void onStart() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				authHandler.onStart();
			}
		});
	}

	@Override
	public void onAuth(final AuthResult result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				authHandler.onAuth(result);
			}
		});
	}
}
