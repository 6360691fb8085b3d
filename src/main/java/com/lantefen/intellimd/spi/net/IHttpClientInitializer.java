/*
 * Hook through which initContext lets the app configure the shared client before the cookie store
 * is attached.
 */
package com.lantefen.intellimd.spi.net;

import loopj.android.http.AsyncHttpClient;

public interface IHttpClientInitializer {
    void onInitClient(AsyncHttpClient httpClient);
}
