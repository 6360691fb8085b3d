/*
 * Stand-in for loopj.android.http.TextHttpResponseHandler, the package the code imports: the served
 * android-async-http 1.4.6 class (package com.loopj.android.http) under this name. Callbacks run
 * on the Looper of the thread that created the handler.
 */
package loopj.android.http;

public abstract class TextHttpResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {
}
