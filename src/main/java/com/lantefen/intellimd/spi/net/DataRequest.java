/*
 * Wraps one HTTP call on a single shared asynchronous client. A subclass supplies the URL,
 * parameters and parser; execute sends the call as GET or POST, and the reply is parsed and routed
 * to an IHandler as data, a server error code or a network error. initContext must run before any
 * request so the client is configured and has a persistent cookie store. The static cookie helpers
 * read and write that same store, which carries the visit key and login cookies on later requests.
 */
package com.lantefen.intellimd.spi.net;

import android.content.Context;
import android.text.TextUtils;

import com.lantefen.intellimd.model.vo.LoginDataVO;
import com.lantefen.intellimd.utils.MDLog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;

/**
 * 用于处理网络请求的封装
 *
 * @param <T> 反馈的数据类型
 */

public abstract class DataRequest<T> {
    /**
     * Shared by every request and every static helper, so cookies and client settings made here
     * apply app-wide.
     */
    private static final AsyncHttpClient httpClient = new AsyncHttpClient();

    /**
     * Runs the caller's configuration first, then attaches a persistent cookie store only if the
     * client has none, so repeated calls keep the existing store.
     */
    public static void initContext(Context context, IHttpClientInitializer initializer) {
        initializer.onInitClient(httpClient);
        createCookieStore(context);
    }

    protected static void createCookieStore(Context context) {
        CookieStore cookieStore = httpClient.getCookieStore();
        if (cookieStore == null) {
            cookieStore = new PersistentCookieStore(context);
            httpClient.setCookieStore(cookieStore);
        }
    }

    /**
     * True only for a cookie with this exact name, a non-empty value and no past expiry. An empty
     * or null name, or a store not yet created, gives false. Clearing login with
     * setLoginData(null) writes empty values, which this method then reports as absent.
     */
    public static boolean existCookie(String name) {
        if (!TextUtils.isEmpty(name)) {
            CookieStore cookieStore = httpClient.getCookieStore();
            if (cookieStore != null) {
                List<Cookie> cookieList = cookieStore.getCookies();
                for (Cookie cookie : cookieList) {
                    final String cookieName = cookie.getName();
                    final String cookieValue = cookie.getValue();
                    if (name.equals(cookieName) && !TextUtils.isEmpty(cookieValue)
                            && !cookie.isExpired(new Date())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the value of the first cookie with this name, without the expiry or empty-value
     * checks that existCookie applies. It returns null when there is no match or no store.
     */
    public static String getCookie(String name) {
        String cookie_value = null;
        CookieStore cookieStore = httpClient.getCookieStore();
        if (cookieStore != null) {
            List<Cookie> cookieList = cookieStore.getCookies();
            for (Cookie cookie : cookieList) {
                final String cookieName = cookie.getName();
                if (name.equals(cookieName)) {
                    cookie_value = cookie.getValue();
                    break;
                }
            }
        }
        return cookie_value;
    }

    /**
     * Relies on initContext having created the store; the store is written to directly and then
     * set back on the client.
     */
    public static void addCookie(Cookie cookie) {
        CookieStore cookieStore = httpClient.getCookieStore();
        cookieStore.addCookie(cookie);
        httpClient.setCookieStore(cookieStore);
    }

    public static boolean existVisitKey() {
        return existCookie(VisitKeyName);
    }

    /**
     * Stores the key as a domain-wide cookie on path / that expires 99 years after the call, so
     * existVisitKey stays true across restarts.
     */
    public static void setVisitKey(String visitKey) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, 99);
        BasicClientCookie cookie = new BasicClientCookie(VisitKeyName, visitKey);
        cookie.setDomain(CookiesDomain);
        cookie.setAttribute(ClientCookie.DOMAIN_ATTR, CookiesDomain);
        cookie.setPath("/");
        cookie.setExpiryDate(cal.getTime());
        DataRequest.addCookie(cookie);
    }

    /**
     * Writes uid and sukey for the shared domain as cookies with no expiry date. A null data
     * writes both with empty values, which existCookie treats as absent.
     */
    public static void setLoginData(LoginDataVO data) {
        String uid = "";
        String sukey = "";
        if (data != null) {
            uid = data.uid;
            sukey = data.sukey;
            Date expiredDate = new Date(data.expiredTime);
        }
        BasicClientCookie uidCookie = new BasicClientCookie("uid", uid);
        uidCookie.setDomain(CookiesDomain);
        uidCookie.setAttribute(ClientCookie.DOMAIN_ATTR, CookiesDomain);
        uidCookie.setPath("/");
        DataRequest.addCookie(uidCookie);
        BasicClientCookie sukeyCookie = new BasicClientCookie("sukey", sukey);
        sukeyCookie.setDomain(CookiesDomain);
        sukeyCookie.setAttribute(ClientCookie.DOMAIN_ATTR, CookiesDomain);
        sukeyCookie.setPath("/");
        DataRequest.addCookie(sukeyCookie);
    }

    /**
     * Cancels every pending request on the shared client, interrupting any that are already
     * running.
     */
    public static void shutdown() {
        httpClient.cancelAllRequests(true);
    }

    /**
     * Cookies的域名: covers every request host (*.vendor.example, *.appliance.example); the domain
     * attribute makes it a domain cookie rather than one for that exact host.
     */
    private static final String CookiesDomain = ".example";

    public static final String VisitKeyName = "midea_mk";

    /**
     * Chosen at construction; execute sends a request only for GET or POST.
     */
    protected final Method method;
    /**
     * May be null, in which case parsed results and errors are not delivered anywhere.
     */
    protected final IHandler<T> handler;

    public static enum Method {GET, POST}

    public DataRequest(Method method, IHandler<T> handler) {
        this.method = method;
        this.handler = handler;
    }

    /**
     * 启动请求
     */
    public void execute() {
        // The URL is built before the parameters. A failure in buildParams is reported through
        // onNetError and nothing is sent.
        final String url = buildHttpUrl();

        RequestParams params = null;
        try {
            params = buildParams();
        } catch (Exception e) {
            e.printStackTrace();
            handleFailure(e);
            return;
        }

        MDLog.i(String.format("request url(%s) : %s", url, params != null ? params.toString() : ""));

        // The callbacks capture url only for logging; success and failure both go back to this
        // request's handleSuccess and handleFailure.
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MDLog.i(String.format("response url(%s) : %s", url, responseString));
                DataRequest.this.handleSuccess(statusCode, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                MDLog.w(String.format("response failed url(%s) : %s", url, responseString));
                DataRequest.this.handleFailure(throwable);
            }
        };

        // The handle is stored only after the call is queued, so calling cancel before execute has
        // no effect.
        if (method == Method.GET) {
            handle = httpClient.get(url, params, handler);
        } else if (method == Method.POST) {
            handle = httpClient.post(url, params, handler);
        }
    }

    public void cancel() {
        cancel(true);
    }

    /**
     * Does nothing when execute has not yet sent a request.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        if (handle != null) {
            handle.cancel(mayInterruptIfRunning);
        }
    }

    private RequestHandle handle;

    /**
     * 构建请求的URL
     *
     * @return 返回URL
     */
    protected abstract String buildHttpUrl();

    /**
     * 构建请求的参数
     *
     * @return 返回参数
     */
    protected abstract RequestParams buildParams() throws Exception;

    /**
     * 获取请求数据的解析器
     *
     * @return 返回数据解析器
     */
    protected abstract IDataParser<T> getParser();

    /**
     * Only a 200 reply is parsed, and only when both a handler and a parser exist. An errCode
     * equal to ERROR_CODE_NONE passes the parsed data to onSuccess, and any other code goes to
     * onFailure with the server message. Malformed JSON is reported as a network error.
     */
    private void handleSuccess(int statusCode, String responseString) {
        if (statusCode == HttpStatus.SC_OK && handler != null) {
            IDataParser<T> parser = getParser();
            if (parser != null) {
                try {
                    DataResult<T> data = parser.parse(responseString);
                    if (data.errCode == DataHelper.ERROR_CODE_NONE) {
                        handler.onSuccess(data.data);
                    } else {
                        handler.onFailure(data.errCode, data.errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handleFailure(e);
                }
            }
        }
    }

    /**
     * Logs and prints the cause, then reports each kind of failure, whether from building
     * parameters, the transport or JSON parsing, as onNetError; the cause itself is not passed on.
     */
    private void handleFailure(Throwable throwable) {
        MDLog.i(String.format("request url failure : %s", throwable));
        throwable.printStackTrace();
        if (handler != null) {
            handler.onNetError();
        }
    }
}
