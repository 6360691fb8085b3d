/*
 * Static holder for app-wide constants: storage directory paths under a root directory, service
 * endpoints, timeouts and expiry lengths in milliseconds, countdown settings, and a helper that
 * prefixes action names with the package name.
 */
package com.lantefen.intellimd;

import java.io.File;

/**
 * APP配置文件
 */
public class AppConfig {


    /**
     * 常量
     */
    //APP地址标识
    public static final String APP_H5_URL_TAG = "appview";

    //APP 包名
    public static final String PackageName = "com.lantefen.intellimd";
    /**
     * Unlike most of the other flags, it is not final, so its value can be changed while the app
     * runs.
     */
    public static boolean DEBUG = true;
    //数据库版本号
    public static final int DatabaseVersion = 1;
    public static final int UN_FORCE_TO_UPGRADE = 0;//非强制更新
    // 应用程序存储目录
    public static final String AppDir = File.separator + "MD-IntelliAppliance";
    /**
     * Each subdirectory is AppDir plus a separator and a name; with "/" as the separator, TempDir
     * is "/MD-IntelliAppliance/temp".
     */
    public static final String TempDir = AppDir + File.separator + "temp";
    public static final String AlbumDir = AppDir + File.separator + "album";
    public static final String DataDir = AppDir + File.separator + "data";
    public static final String LogDir = AppDir + File.separator + "log";// 存放调用日志
    /**
     * A second root, separate from AppDir; ShareConfig uses it as the directory for cached share
     * images.
     */
    public static final String APP_DIR = File.separator + "Lantefen";

    public static final String HttpApiUrlForDevice = "http://device-api.example";//设备相关xx接口URL
    public static final String HttpApiUrlForUser = "http://user-api.example";//用户相关xx接口URL
    public static final String MideaUrlDomain = "appliance.example";//域名
    /**
     * In milliseconds: 15000 ms is 15 seconds.
     */
    public static final int HttpRequestTimeout = 15000;// http请求超时时间 default: 15秒

    //是否需要重新登陆，即缓存信息过期时长，此处为179天；
    public static final long LoginDataExpiredTime = 15465600000L;//179 * 24 * 60 * 60 * 1000
    //检查版本更新缓存过期时间
    public final static long CheckVersionExpiredTime = 1 * 60 * 60 * 1000; //1*60*60*1000

    /**
     * 检查版本更新过期时间的存储键
     */
    public final static String DATA_CHECK_VERSION_EXPIRED_TIME = "CheckVersionExpiredTime";

    /**
     * 倒计时时间,验证码时间为1分钟
     */
    public final static long VERIFY_CODE_COUNTER_TIME = 60 * 1000;

    /**
     * 倒计时时间,验证码时间间隔时间为1秒
     */
    public final static long VERIFY_CODE_COUNTER_INTERVAL = 1 * 1000;

    /**
     * 对话框宽度比例。
     */
    public static final float DIALOG_WIDTH_FACTOR = 0.85f;



    /**
     * 创建一个新的动作
     */
    public static final String BuildActionName(String action) {
        // For example "EVENT_LAUNCHER_COMPLETED" becomes
        // "com.lantefen.intellimd.EVENT_LAUNCHER_COMPLETED", which keeps action names unique to
        // this package.
        return PackageName + "." + action;
    }

    /**
     * The private constructor prevents instances; every member is static.
     */
    private AppConfig() {

    }
}
