/*
 * Stand-in for loopj.android.http.RequestHandle, the package the code imports: wraps the handle of
 * the served android-async-http 1.4.6 (package com.loopj.android.http).
 */
package loopj.android.http;

public class RequestHandle {

    private final com.loopj.android.http.RequestHandle handle;

    RequestHandle(com.loopj.android.http.RequestHandle handle) {
        this.handle = handle;
    }

    /**
     * Cancels the real request; false when it has already finished or been cancelled.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        return handle.cancel(mayInterruptIfRunning);
    }
}
