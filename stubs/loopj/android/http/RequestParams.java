/*
 * Stand-in for loopj.android.http.RequestParams, the package the code imports: the served
 * android-async-http 1.4.6 class (package com.loopj.android.http) under this name.
 */
package loopj.android.http;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
