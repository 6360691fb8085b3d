/*
 * Checks for a newer app package, asks the user whether to upgrade, and downloads and installs it
 * through the system DownloadManager. checkVersion stores the activity and the isAuto and isMain
 * flags in fields. It then either uses the cached package info or requests fresh info, and both
 * paths end in downloadApk, which shows the dialog or notifies the registered listeners.
 * downloadUrl enqueues the download and keeps its id in shared preferences under DL_ID; while that
 * key exists, later calls only query the status instead of starting another download. startMonitor
 * registers a receiver for download-complete broadcasts that forwards each one to the listeners,
 * and stopMonitor unregisters it.
 */
package com.lantefen.intellimd.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.lantefen.intellimd.App;
import com.lantefen.intellimd.AppConfig;
import com.lantefen.intellimd.R;
import com.lantefen.intellimd.model.vo.NewPackageInfosVO;
import com.lantefen.intellimd.spi.net.IHandler;
import com.lantefen.intellimd.ui.common.BaseDialog;
import com.lantefen.intellimd.ui.dialog.QueryDialog;
import com.branoro.foundation.utils.AndroidToastUtils;
import com.branoro.foundation.utils.PackageUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AppDownloadUtils {
    private Context context;

    private DownloadManager downloadManager;

    /**
     * Last status set by downloadUrl, queryDownloadStatus or stopMonitor; it stays null until one
     * of them runs.
     */
    public DownloadStatus downloadStatus;

    /**
     * Keeps the receiver from being registered twice: it is read outside the lock in startMonitor
     * and stopMonitor, then checked again inside it.
     */
    private boolean isRunning = false;

    /**
     * Preferences key holding the id of the download in flight; while it is present, downloadUrl
     * refreshes the status instead of enqueuing a new download.
     */
    private static final String DL_ID = "download_lantefen_Id";

    private ConnectivityManager connectivityManager;

    private InnerBroadcastReceiver broadcastReceiver;

    /**
     * isMain, isAuto and contextActivity are set by checkVersion and read later by downloadApk,
     * possibly from the network handler, so checkVersion must run before a dialog can be shown.
     */
    private boolean isMain = false;

    private boolean isAuto = false;

    private Activity contextActivity;

    private final static String DOWNLOAD_SHARE = "download_share";

    /**
     * Stores the DL_ID download id and the time of the last successful version check.
     */
    private SharePrefsHelper helper;

    /**
     * Listeners told of changes by downloadApk, checkVersion and the download-complete receiver;
     * null entries are skipped when notifying.
     */
    private final List<OnAppDownloadListener> appDownloadListeners = new ArrayList<>();

    public enum DownloadStatus {
        DOWNLOADING,
        FINISHED,
        DOWNLOAD_PAUSED,
        DOWNLOAD_PENDING,
        DOWNLOAD_FAIL
    }

    /**
     * Takes the download service from the given context; the same context later registers the
     * receiver and supplies the installed version name.
     */
    public AppDownloadUtils(Context context) {
        this.context = context;
        if (downloadManager == null) {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        if (helper == null) {
            helper = new SharePrefsHelper("com.lantefen.intellimd");
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void addOnAppDownloadListener(OnAppDownloadListener appDownloadListener) {
        appDownloadListeners.add(appDownloadListener);
    }

    public void removeOnAppDownloadListener(OnAppDownloadListener appDownloadListener) {
        appDownloadListeners.remove(appDownloadListener);
    }

    // 开启下载完成监听
    public void startMonitor() {
        // Checked once without the lock and again inside it, so two callers cannot both register
        // the receiver.
        if (!isRunning) {
            synchronized (this) {
                if (!isRunning) {
                    isRunning = true;

                    MDLog.i("network monitor starting...");

                    // 初始化ConnectivityManager，这个是用来获取网络连接状态的服务
                    if (connectivityManager == null)
                        connectivityManager = (ConnectivityManager) context
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                    // 初始化InnerBroadcastReceiver对象，这是一个广播接收器，这个接收器将监听下载完成广播
                    if (broadcastReceiver == null)
                        broadcastReceiver = new InnerBroadcastReceiver();
                    // 将这个接收器注册到系统中来，用于接收下载完成广播
                    broadcastReceiver.registerSelf();
                }
            }
        }
    }

    // 停止下载完成监听
    public void stopMonitor() {
        if (isRunning) {
            synchronized (this) {
                if (isRunning) {
                    // 当关闭监听器的时候将接收器从系统中删除
                    broadcastReceiver.unregisterSelf();
                    // The status becomes paused on every stop, whatever state the download is
                    // really in.
                    downloadStatus = DownloadStatus.DOWNLOAD_PAUSED;
                    isRunning = false;

                    MDLog.i("network monitor stopped...");
                }
            }
        }
    }

    /**
     * With isAuto set, a dialog appears only when all of these hold: the cached package info has a
     * non-empty version that differs from the installed version name, it has a non-empty package
     * URL, and either the caller is not the main page or the upgrade is forced. Without isAuto the
     * method only notifies the listeners.
     */
    public void downloadApk(boolean isAuto, boolean isMain) {
        if (isAuto) {
            NewPackageInfosVO newPackageInfosVO = App.getInstance().getModel().getNewPackageInfosVO();

            final String version = newPackageInfosVO == null ? null : newPackageInfosVO.version;
            if (newPackageInfosVO != null && !TextUtils.isEmpty(version) &&
                    !TextUtils.equals(PackageUtils.getAppVersionName(context), version)) {
                final String packageUrl = newPackageInfosVO.packageUrl;
                final boolean force = newPackageInfosVO.force;

                // Example: on the main page (isMain true) a non-forced update shows nothing and a
                // forced one shows the dialog; off the main page both show it.
                if (!TextUtils.isEmpty(packageUrl) && (!isMain || force)) {

                    QueryDialog queryDialog = new QueryDialog(contextActivity);
                    // A forced dialog cannot be cancelled and its negative button offers to leave
                    // the app; whatsNew, when present, replaces the default message in both cases.
                    if (force) {
                        if (newPackageInfosVO != null && !TextUtils.isEmpty(newPackageInfosVO.whatsNew)) {
                            queryDialog.setMessage(newPackageInfosVO.whatsNew);
                        } else {
                            queryDialog.setMessage(R.string.tipUpgradeDeviceForce);
                        }
                        queryDialog.setCancelable(false);
                        queryDialog.setNegativeButtonText(R.string.out_app);
                    } else {
                        if (newPackageInfosVO != null && !TextUtils.isEmpty(newPackageInfosVO.whatsNew)) {
                            queryDialog.setMessage(newPackageInfosVO.whatsNew);
                        } else {
                            queryDialog.setMessage(R.string.tipUpgradeDevice);
                        }
                        queryDialog.setNegativeButtonText(R.string.cancel);
                    }

                    queryDialog.setTextPositive(R.string.upgrade_now);
                    queryDialog.setCanceledOnTouchOutside(false);
                    queryDialog.setOnPositiveButtonClickListener(new BaseDialog.OnClickListener() {
                        @Override
                        public void onClickListener(BaseDialog dialog) {
                            try {
                                // Starts the download on the instance held by App, so
                                // downloadStatus is set there; any exception while enqueuing
                                // becomes a toast instead of propagating.
                                App.getInstance().getAppDownloadUtils().downloadUrl(context, packageUrl, version);
                            } catch (Exception e) {
                                // 当下载调起失败的时候
                                AndroidToastUtils.showToast(App.getInstance(), R.string.tipStartDownloadManager);
                            }
                        }
                    });

                    queryDialog.setOnNegativeButtonClickListener(new BaseDialog.OnClickListener() {
                        @Override
                        public void onClickListener(BaseDialog dialog) {
                            // The app is closed only for a forced upgrade on the main page;
                            // otherwise this listener does nothing.
                            if (force && isMain) {
                                // 强制升级时取消则关闭掉所有界面，和程序本身。
                                App.getInstance().closeApp();
                            }
                        }
                    });

                    queryDialog.show();
                }
            } else {
                // Reached when there is no package info or no version in it, or its version
                // matches the installed one; only a check made off the main page shows the
                // up-to-date toast.
                if (!isMain) {
                    AndroidToastUtils.showToast(context, R.string.tipNewVersion);
                }
            }
        } else {
            // When the check is not automatic, the decision is left to the listeners.
            for (OnAppDownloadListener appDownloadListener : appDownloadListeners) {
                if (appDownloadListener != null) {
                    appDownloadListener.onAppDownloadChanged(this);
                }
            }
        }
    }

// 下载应用
    @SuppressLint("NewApi")
    public void downloadUrl(Context context, String downloadUrl, String version) {
        MDLog.i("downloadUrl is " + downloadUrl + " --- " + helper.getPreferences().contains(DL_ID));
        if (helper == null) {
            helper = new SharePrefsHelper("com.lantefen.intellimd");
        }

        // A stored id means a download was already enqueued. In that case only its status is
        // refreshed, and the refresh clears the key once the download has succeeded, failed or
        // vanished.
        if (!helper.getPreferences().contains(DL_ID)) {
            // The path segments are percent-encoded first; the MIME type below is still taken from
            // the extension of the raw URL.
            Uri resource = Uri.parse(encodeGB(downloadUrl));
            DownloadManager.Request request = new DownloadManager.Request(resource);

            // Mobile data and Wi-Fi are allowed, but roaming is not.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);

            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String mimeString = mimeTypeMap.getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(downloadUrl));

            request.setMimeType(mimeString);

            // 这句话在通知栏显示下载进度条，
            request.setShowRunningNotification(true);

            // 这句话是在显示下载管理的UI。
            request.setVisibleInDownloadsUi(true);

            // Example: appName "X" and version "2.1" give X_2.1.apk in the public downloads
            // directory.
            String apkName = context.getString(R.string.appName) + "_" + version + ".apk";
            MDLog.i("apkName is " + apkName);
            String dir = Environment.DIRECTORY_DOWNLOADS;
            if (TextUtils.isEmpty(dir))
                dir = "/Download/";

            request.setDestinationInExternalPublicDir(dir, apkName);

            request.setTitle(context.getString(R.string.appName));

            // enqueue returns the id that queryDownloadStatus filters on; saving it blocks a
            // second download until the key is cleared.
            long id = downloadManager.enqueue(request);
            helper.setLong(DL_ID, id);

            downloadStatus = DownloadStatus.DOWNLOADING;

        } else {
            queryDownloadStatus();
        }
    }

    public String encodeGB(String string) {
        int query = string.indexOf('?'); // the query is kept as it is
        // split drops trailing empty strings, so a trailing slash on the path is not kept in the
        // result.
        String[] temp = (query < 0 ? string : string.substring(0, query)).split("/");
        for (int i = 1; i < temp.length; i++) {
            try {
                if (i > 2) // after "scheme:", "" and the host with its port: the path
                    temp[i] = URLEncoder.encode(temp[i], "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            temp[0] = temp[0] + "/" + temp[i];
        }
        // A literal '+' inside a path segment was already encoded as %2B, so here only the encoded
        // spaces change.
        temp[0] = temp[0].replaceAll("\\+", "%20");// 处理空格
        return query < 0 ? temp[0] : temp[0] + string.substring(query);
    }


    // 查询下载状态
    @SuppressLint("NewApi")
    public void queryDownloadStatus() {
        // Queries the one download whose id is stored under DL_ID and maps its DownloadManager
        // status onto downloadStatus; success and failure also clear the key so that a new
        // download may start.
        DownloadManager.Query query = new DownloadManager.Query();

        query.setFilterById(helper.getLong(DL_ID, 0));
        Cursor c = downloadManager.query(query);

        try {
            // The cursor is closed in finally whichever branch runs.
            if (c != null && c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                        downloadStatus = DownloadStatus.DOWNLOAD_PAUSED;
                        break;
                    case DownloadManager.STATUS_PENDING:
                        downloadStatus = DownloadStatus.DOWNLOAD_PENDING;
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        MDLog.i("STATUS RUNNING");
                        downloadStatus = DownloadStatus.DOWNLOADING;
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        MDLog.i("STATUS SUCCESS");

                        // The key is cleared before installing, so an exception thrown by install
                        // does not leave the guard set.
                        helper.remove(DL_ID);
                        String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        AutoInstall.install(App.getInstance(), Uri.parse(localUri));

                        downloadStatus = DownloadStatus.FINISHED;

                        break;
                    case DownloadManager.STATUS_FAILED:
                        MDLog.i("STATUS FAILED");
                        // A failed download is also removed from the DownloadManager, and clearing
                        // the key lets the next downloadUrl call enqueue afresh.
                        downloadManager.remove(helper.getLong(DL_ID, 0));
                        helper.remove(DL_ID);
                        downloadStatus = DownloadStatus.DOWNLOAD_FAIL;
                        break;
                }
            } else if (helper.getPreferences().contains(DL_ID)) {
                // No row: the download was cancelled or deleted, so the next one may start.
                helper.remove(DL_ID);
                downloadStatus = DownloadStatus.DOWNLOAD_FAIL;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 检查版本更新
     *
     * @param isAuto    是不是自动检测更新
     * @param isMain    是不是首页面
     */
    public synchronized void checkVersion(Activity contextActivity, boolean isAuto, boolean isMain) {
        // Stored for downloadApk, which may run later from checkVersionHandler once the network
        // reply arrives.
        this.contextActivity = contextActivity;

        this.isMain = isMain;

        this.isAuto = isAuto;

        if (helper == null) {
            helper = new SharePrefsHelper(DOWNLOAD_SHARE);

        }

        long current = System.currentTimeMillis();
        // Defaults to now, so with no stored time the difference is 0 and cached package info,
        // when present, is used without a request; a check stored less than
        // AppConfig.CheckVersionExpiredTime ago also reuses the cache.
        long lastUpdate = helper.getLong(AppConfig.DATA_CHECK_VERSION_EXPIRED_TIME, current);

        NewPackageInfosVO newPackageInfosVO = App.getInstance().getModel().getNewPackageInfosVO();

        // 一小时内已检查过且有版本信息时不再请求
        if (isMain) {
            if (current - lastUpdate < AppConfig.CheckVersionExpiredTime && newPackageInfosVO != null) {
                downloadApk(isAuto, isMain);
            } else {
                App.getInstance().getModel().requestCheckAppUpdate(checkVersionHandler);
            }
        } else {
            // Off the main page, a fresh cache skips the dialog logic and only notifies the
            // listeners, whatever isAuto is.
            if (current - lastUpdate < AppConfig.CheckVersionExpiredTime && newPackageInfosVO != null) {
                for (OnAppDownloadListener appDownloadListener : appDownloadListeners) {
                    if (appDownloadListener != null) {
                        appDownloadListener.onAppDownloadChanged(this);
                    }
                }
            } else {
                App.getInstance().getModel().requestCheckAppUpdate(checkVersionHandler);
            }
        }
    }

    /**
     * Only a successful reply records the check time and continues to downloadApk, which reads the
     * package info from the model rather than from data; failures and network errors are dropped,
     * leaving the old time in place.
     */
    private IHandler<NewPackageInfosVO> checkVersionHandler = new IHandler<NewPackageInfosVO>() {
        @Override
        public void onSuccess(NewPackageInfosVO data) {
            helper.setLong(AppConfig.DATA_CHECK_VERSION_EXPIRED_TIME, System.currentTimeMillis());
            downloadApk(isAuto, isMain);
        }

        @Override
        public void onFailure(int errorCode, String errorText) {
        }

        @Override
        public void onNetError() {
        }
    };


// 监听下载完成广播
    private class InnerBroadcastReceiver extends BroadcastReceiver {
        /**
         * registerSelf and unregisterSelf must alternate, because unregistering a receiver that is
         * not registered throws IllegalArgumentException; the isRunning flag enforces that order.
         */
        public void registerSelf() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            context.registerReceiver(this, filter);
        }

        public void unregisterSelf() {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context cxt, Intent intent) {
            String action = intent.getAction();
            // The broadcast's download id is only logged and is not compared with the stored one
            // before the listeners are notified.
            if (TextUtils.equals(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE, action)) {
                MDLog.i("onReceive is " + intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));

                for (OnAppDownloadListener appDownloadListener : appDownloadListeners) {
                    if (appDownloadListener != null) {
                        appDownloadListener.onAppDownloadChanged(AppDownloadUtils.this);
                    }
                }
            }
        }
    }
}
