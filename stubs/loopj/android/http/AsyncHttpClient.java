/*
 * Stand-in for loopj.android.http.AsyncHttpClient, the client the code imports: the served
 * android-async-http 1.4.6 client (package com.loopj.android.http) with the cookie store getter
 * that no release has, pointing each request at the JVM's HTTP proxy setting.
 */
package loopj.android.http;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.CookieStore;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

    private CookieStore cookieStore;

    /**
     * The store that requests use: the one given to setCookieStore, else the client's own, so
     * never null.
     */
    public CookieStore getCookieStore() {
        if (cookieStore != null) {
            return cookieStore;
        }
        return ((DefaultHttpClient) getHttpClient()).getCookieStore();
    }

    @Override
    public void setCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
        super.setCookieStore(cookieStore);
    }

    @Override
    public RequestHandle get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        useProxySetting();
        return super.get(url, params, responseHandler);
    }

    @Override
    public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        useProxySetting();
        return super.post(url, params, responseHandler);
    }

    /**
     * Read at each request: with http.proxyHost and http.proxyPort set, requests (https ones by
     * CONNECT) go through that proxy, else direct.
     */
    private void useProxySetting() {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        if (host != null && host.length() > 0 && port != null && port.length() > 0) {
            setProxy(host, Integer.parseInt(port));
        } else {
            getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
    }
}
