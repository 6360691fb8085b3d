/*
 * Holds the shared success code and joins a host, an API path and optional query parameters into
 * one URL.
 */
package com.lantefen.intellimd.spi.net;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class DataHelper {
    public static final String HTTP_ENCODE_CHARSET = "UTF-8";

    /** 没有错误 */
    public static final int ERROR_CODE_NONE = 0;

    public static String buildUrl(String host, String api, List<NameValuePair> params) {
        String url;
        final boolean hostEndWithSep = host.endsWith("/");
        final boolean apiStartWithSep = api.startsWith("/");
        if (hostEndWithSep && apiStartWithSep) {
            url = host + api.substring(1);
        } else if (hostEndWithSep || apiStartWithSep) {
            url = host + api;
        } else {
            url = host + "/" + api;
        }

        if (params != null && !params.isEmpty()) {
            String paramString = URLEncodedUtils.format(params, HTTP_ENCODE_CHARSET);
            if (paramString.startsWith("?")) {
                url += paramString;
            } else {
                url += "?" + paramString;
            }
        }
        return url;
    }
}
