package com.lantefen.intellimd.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 安装下载好的apk
 */
public class AutoInstall {

    /**
     * 把apk交给系统的安装程序
     *
     * @param apkUri apk文件的Uri
     */
    public static void install(Context context, Uri apkUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // context可能是Application，需要新任务
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
