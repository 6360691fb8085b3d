/*
 * Application class that, only in the app's own process, stores itself as a static singleton,
 * installs the crash handler and builds the shared Model, NetworkMonitor and AppDownloadUtils,
 * then sends a local launch-completed broadcast. Other code reaches these through getInstance()
 * and the getters, which stay null before onCreate and in other processes. closeApp stops those
 * services, releases the model and location client and exits the process. It also keeps a list of
 * activities that callers register, so they can be finished together, with or without sparing
 * HomeActivity.
 */
package com.lantefen.intellimd;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.location.LocationClient;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.lantefen.intellimd.model.Model;
import com.lantefen.intellimd.spi.net.DataRequest;
import com.lantefen.intellimd.ui.activity.HomeActivity;
import com.lantefen.intellimd.utils.AppDownloadUtils;
import com.lantefen.intellimd.utils.MDLog;
import com.lantefen.intellimd.utils.OnAppDownloadListener;
import com.branoro.foundation.network.NetworkMonitor;
import com.branoro.foundation.utils.CrashHandler;
import com.branoro.foundation.utils.PackageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * APP入口
 */
public class App extends Application {
    /**
     * Assigned in onCreate only after the process check, so it stays null in any other process of
     * the app.
     */
    private static App instance;
    public static final String EVENT_LAUNCHER_COMPLETED = AppConfig.BuildActionName("EVENT_LAUNCHER_COMPLETED");
    public LocationClient mLocationClient;

    /**
     * Filled by addActivity; entries leave only through removeActivity, because the clear methods
     * finish activities without removing them.
     */
    private List<Activity> activities = new ArrayList<Activity>();

    public static App getInstance() {
        return instance;
    }

    public NetworkMonitor getNetworkMonitor() {
        return networkMonitor;
    }
    private NetworkMonitor networkMonitor;


    public Model getModel() {
        return model;
    }

    private Model model;



    public AppDownloadUtils getAppDownloadUtils() {
        return appDownloadUtils;
    }
    private AppDownloadUtils appDownloadUtils;

    @Override
    public void onCreate() {
        MDLog.i("app starting...");
        mLocationClient = new LocationClient(getApplicationContext()); //声明LocationClient类

        // An Application object is created for every process of the app, so other processes stop
        // here without the singleton, crash handler or services.
        if (!PackageUtils.isMyAppProcess(this)) {
            MDLog.i("remote process...return.");
            return;
        }

        // Assigned before startInitApp so getInstance() already returns this object while the
        // services are being built.
        instance = this;
        super.onCreate();

        CrashHandler.init(AppConfig.LogDir, null);
        startInitApp();
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        this.closeApp();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public void closeApp() {
        MDLog.i("close app.");
        // Ends in System.exit. networkMonitor and appDownloadUtils are null in a process that
        // returned early from onCreate.
        if(networkMonitor != null)
            networkMonitor.stopMonitor();
        if(appDownloadUtils != null) {
            appDownloadUtils.removeOnAppDownloadListener(onAppDownloadListener);
            appDownloadUtils.stopMonitor();
        }

        DataRequest.shutdown();

        if(model != null)
            model.release();
        if (null != mLocationClient) {
            mLocationClient.stop();
        }
        // Exits the process after cleanup, so no code after a closeApp call runs.
        System.exit(0);
    }

    private void startInitApp() {
        Fresco.initialize(this);
        model = new Model(this);

        model.checkVisitKey(true);

        //network
        this.networkMonitor = new NetworkMonitor(this);
        this.networkMonitor.startMonitor();

        //app download
        this.appDownloadUtils = new AppDownloadUtils(this);
        this.appDownloadUtils.startMonitor();
        // closeApp removes this same listener field, so it must remain the same object for that
        // removal to match.
        this.appDownloadUtils.addOnAppDownloadListener(onAppDownloadListener);

        MDLog.i("app launch finished  start push service.");
        // 发送启动事件通知
        Intent intent = new Intent(EVENT_LAUNCHER_COMPLETED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * On each download change it asks the passed-in utils to query the download status; a null
     * argument is ignored.
     */
    OnAppDownloadListener onAppDownloadListener =  new OnAppDownloadListener(){

        @Override
        public void onAppDownloadChanged(AppDownloadUtils appDownloadUtils) {
            if(appDownloadUtils != null)
                appDownloadUtils.queryDownloadStatus();
        }
    };


    /**
     * 添加Activity到容器中
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 移除子Activity
     */
    public void removeActivity(Activity activity) {
        try {
            activities.remove(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 遍历所有Activity并finish
     */
    public void clearAllChildActivitys() {
        // Finishes each non-null activity in registration order but leaves the list unchanged.
        for (Activity activity : activities) {
            if (activity == null) {
                continue;
            }
            activity.finish();
        }
    }

    /**
     * 清除除了HomeActivity的Activity
     */
    public void clearChildActivitys() {
        // Like clearAllChildActivitys, but skips any HomeActivity instance, including subclasses,
        // so that screen remains.
        for (Activity activity : activities) {
            if (activity == null || activity instanceof HomeActivity) {
                continue;
            }
            activity.finish();
        }

    }
}
