/*
 * Static helpers with no shared state. They size dialogs from the screen width and rewrite web
 * URLs, either dropping one parameter from branoro.com links or adding a nonce parameter. Others
 * write login cookies for the web view, check the current thread and foreground state, send the
 * app to the home screen, and read a stream into text. Each method stands alone, except that one
 * addNonceToUrl overload calls the other.
 */
package com.lantefen.intellimd.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.lantefen.intellimd.AppConfig;
import com.lantefen.intellimd.ui.utils.UiUtils;
import com.branoro.foundation.utils.GenerationUtils;
import com.branoro.foundation.utils.UrlBuilder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class AppUtils {

    public static int getAppDialogWidth(Context context) {
        int sizes[] = UiUtils.getScreenSize(context);
        // Example: a 1080-pixel-wide screen with a factor of 0.8 gives 864; the cast truncates any
        // fraction.
        return (int) (sizes[0] * AppConfig.DIALOG_WIDTH_FACTOR);
    }

    /**
     * Returns "" for null or empty input. Any other input comes back unchanged unless it is an
     * http or https URL containing branoro.com anywhere, in which case the
     * AppConfig.APP_H5_URL_TAG parameter is removed; an encoding error or an empty rebuilt URL
     * also falls back to the input.
     */
    public static String filterMideaAppUrl(String originUrl){
        if(TextUtils.isEmpty(originUrl))
            return "";

        String targetUrl = null;
        if(originUrl.startsWith("http://") || originUrl.startsWith("https://")){
            if(originUrl.contains("branoro.com")){
                try {
                    UrlParts up = new UrlParts();
                    up.parse(originUrl, "UTF-8");
                    up.removeParam(AppConfig.APP_H5_URL_TAG);
                    targetUrl = up.getFullUrl("UTF-8");
                } catch (UnsupportedEncodingException unused) {
                }
            }
        }
        if (TextUtils.isEmpty(targetUrl)) {
            targetUrl = originUrl;
        }
        return targetUrl;
    }

    public static void setWebCookie(Context cxt, String uid, String sukey) {
        // createInstance must come before the CookieSyncManager.getInstance call below, which
        // throws otherwise.
        CookieSyncManager.createInstance(cxt);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Missing values are written as empty cookies rather than skipped, so earlier uid or sukey
        // values are overwritten.
        if (TextUtils.isEmpty(uid)) {
            uid = "";
        }
        if (TextUtils.isEmpty(sukey)) {
            sukey = "";
        }
        cookieManager.setCookie("branoro.com", String.format("%s=%s; path= / ; domain=%s", "uid", uid, "branoro.com"));
        cookieManager.setCookie("branoro.com", String.format("%s=%s; path= / ; domain=%s", "sukey", sukey, "branoro.com"));
        CookieSyncManager.getInstance().sync();
    }

    public static String addNonceToUrl(String url){
        String nonce_id = GenerationUtils.generateNonceId();
        return addNonceToUrl(url, nonce_id);
    }

    /**
     * If the URL cannot be parsed or the rebuilt URL is empty, the original is returned without
     * the nonce.
     */
    public static String addNonceToUrl(String url, String nonce_id){
        //此处添加aroid_nonce参数.
        UrlBuilder builder = UrlBuilder.parseUrl(url);
        if(builder != null){
            builder.setParam("aroid_nonce", nonce_id);
            String ret = builder.toFullUrl();
            if(!TextUtils.isEmpty(ret)){
                url = ret;
            }
        }
        return url;
    }


    public static boolean isOnUiThread() {
        Looper mainLooper = Looper.getMainLooper();
        Thread myThread = Thread.currentThread();
        // True only when called on the main thread.
        return mainLooper.getThread() == myThread;
    }

    public static void hideFromForeground(Context context){
        // Starting the home screen in a new task puts the app behind it without finishing any of
        // its activities.
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory("android.intent.category.HOME");
        context.startActivity(intent);
    }

    /**
     * Reads with the platform default charset and ends every line with \n, so \r\n input comes
     * back as \n and a last line without a newline gains one; the stream is left open for the
     * caller to close.
     */
    public static String readTextFromSDcard(InputStream is) throws Exception  {
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(isr);
        StringBuffer sb = new StringBuffer();
        String readLine = null;
        while ((readLine = bufferedReader.readLine()) != null) {
            sb.append(readLine).append("\n");
        }
        return sb.toString();
    }

    /**
     * app是否处于后台<br/>
     * 也可以判断app处于前台
     * @param context
     */
    public static boolean isBackground(Context context) {
        boolean isBg = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // Only the first process named after the package is checked, and any importance other than
        // foreground, such as visible, counts as background; if no process matches, the result is
        // false, the same as foreground.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                MDLog.i(context.getPackageName(),"此appimportace ="
                        +appProcess.importance
                        +",context.getClass().getName()="
                        +context.getClass().getName()
                );
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    MDLog.i(context.getPackageName(), "处于后台"
                            + appProcess.processName);
                    isBg = true;
                } else {
                    MDLog.i(context.getPackageName(), "处于前台"
                            + appProcess.processName);
                }
                break;
            }
        }
        return isBg;
    }
}
