/*
 * Settings screen that shows the installed version name, checks for an app update through the
 * shared download helper and offers logout. onCreate registers a download listener and starts a
 * version check. When the listener sees a server version that differs from the installed one, it
 * shows the red dot and the version text. The version button either checks again or starts a
 * download, and onDestroy unregisters the listener.
 */
package com.lantefen.intellimd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantefen.intellimd.App;
import com.lantefen.intellimd.R;
import com.lantefen.intellimd.model.vo.NewPackageInfosVO;
import com.lantefen.intellimd.ui.common.BaseActivity;
import com.lantefen.intellimd.ui.common.BaseDialog;
import com.lantefen.intellimd.ui.dialog.QueryDialog;
import com.lantefen.intellimd.ui.view.TitleBarView;
import com.lantefen.intellimd.utils.AppDownloadUtils;
import com.lantefen.intellimd.utils.MDLog;
import com.lantefen.intellimd.utils.OnAppDownloadListener;
import com.branoro.foundation.utils.AndroidToastUtils;
import com.branoro.foundation.utils.PackageUtils;

/**
 * 设置界面
 *
 */
public class SettingsActivity extends BaseActivity {
    private TitleBarView viewTitleBar;
    private Button buttonLogout;
    private TextView viewVersionContent;
    private TextView viewCurrentVersion;
    private ImageView viewVersionPoint;

    /**
     * Shared helper taken from App; this screen registers and unregisters its listener on it and
     * reads its download status.
     */
    private AppDownloadUtils appDownloadUtils;

    /**
     * 跳转到此界面
     */
    public static void startActivity(Context context) {
        // Explicit intent aimed at this class; the caller's context launches it.
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        viewTitleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        viewTitleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewCurrentVersion = (TextView) findViewById(R.id.viewCurrentVersion);
        final String version = PackageUtils.getAppVersionName(this);
        // Fills the formatVersion string resource with the installed version name.
        viewCurrentVersion.setText(getString(R.string.formatVersion, version));
        // The version and logout buttons share one listener, which branches on the view id.
        findViewById(R.id.buttonVersion).setOnClickListener(onClickListener);

        //新版本小红点
        viewVersionPoint = (ImageView) findViewById(R.id.viewVersionPoint);
        //显示/隐藏版本号内容
        viewVersionContent = (TextView) findViewById(R.id.viewVersionContent);
        // Shown, then hidden again below before any check runs; the red dot only reappears
        // when the listener finds a differing version.
        setNewVersionAvailable(true);

        buttonLogout = (Button) findViewById(R.id.buttonLogout);
        buttonLogout.setOnClickListener(onClickListener);


        appDownloadUtils = App.getInstance().getAppDownloadUtils();
        // 设置小红点消失
        setNewVersionAvailable(false);

        // Registered before checkVersion is called, so any change the check reports reaches this
        // activity.
        appDownloadUtils.addOnAppDownloadListener(onAppDownloadListener);
        // 检测是否有版本更新
        appDownloadUtils.checkVersion(this, false, false);
    }

    /**
     * 设置是否有新的版本号
     *
     * @param available 是否有新版本
     */
    private void setNewVersionAvailable(boolean available) {
        // The text and the dot always change together; GONE also frees their layout space.
        if (available) {
            viewVersionContent.setVisibility(View.VISIBLE);
            viewVersionPoint.setVisibility(View.VISIBLE);
        } else {
            viewVersionContent.setVisibility(View.GONE);
            viewVersionPoint.setVisibility(View.GONE);
        }
    }

    /**
     * 版本更新监听器
     */
    private OnAppDownloadListener onAppDownloadListener = new OnAppDownloadListener() {
        @Override
        public void onAppDownloadChanged(AppDownloadUtils appDownloadUtils) {
            final NewPackageInfosVO newPackageInfosVO = App.getInstance().getModel().getNewPackageInfosVO();
            MDLog.i("newPackageInfosVO is " + newPackageInfosVO);
            if (newPackageInfosVO != null) {
                if (!TextUtils.equals(PackageUtils.getAppVersionName(SettingsActivity.this), newPackageInfosVO.version)) {
                    setNewVersionAvailable(true);
                }
            }
            // Runs on every notification, whether or not package info exists.
            appDownloadUtils.queryDownloadStatus();
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonVersion:
                    // No package info means no update is known yet, so the check runs again, this
                    // time with the first flag true.
                    if (App.getInstance().getModel().getNewPackageInfosVO() == null) {
                        //如果没有检测到新版本，再次检测一次
                        App.getInstance().getAppDownloadUtils().checkVersion(SettingsActivity.this, true, false);
                    } else {
                        // A second tap during a download only shows a toast instead of starting
                        // another download.
                        if (appDownloadUtils.downloadStatus == AppDownloadUtils.DownloadStatus.DOWNLOADING) {
                            //正在下载升级,提示正在下载
                            AndroidToastUtils.showToast(SettingsActivity.this, R.string.tipDownloading);
                        } else {
                            //检测到新版本，开始下载升级
                            App.getInstance().getAppDownloadUtils().downloadApk(true, false);
                        }
                    }
                    break;
                case R.id.buttonLogout:
                    logout();
                    break;
            }
        }
    };

    /**
     * 退出登录
     */
    private void logout() {
        // Asks for confirmation; tapping outside does not dismiss. Confirming clears the session
        // in the model, closes the activities App tracks and opens the login screen.
        QueryDialog query = new QueryDialog(this);
        query.setMessage(R.string.tipLogout);
        query.setCanceledOnTouchOutside(false);
        query.setOnPositiveButtonClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void onClickListener(BaseDialog dialog) {
                App.getInstance().getModel().logout();
                App.getInstance().clearAllChildActivitys();
                LoginActivity.startActivity(SettingsActivity.this, true);
            }
        });
        query.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (onAppDownloadListener != null) {
            // The helper comes from App, so the listener is removed here to stop callbacks into a
            // destroyed screen.
            appDownloadUtils.removeOnAppDownloadListener(onAppDownloadListener);
        }
    }
}
