/*
 * Stand-in for loopj.android.http.PersistentCookieStore, the package the code imports: the served
 * android-async-http 1.4.6 class (package com.loopj.android.http) under this name.
 */
package loopj.android.http;

import android.content.Context;

public class PersistentCookieStore extends com.loopj.android.http.PersistentCookieStore {

    public PersistentCookieStore(Context context) {
        super(context);
    }
}
