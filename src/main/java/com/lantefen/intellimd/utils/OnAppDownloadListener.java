package com.lantefen.intellimd.utils;

/**
 * 回调接口
 */
public interface OnAppDownloadListener {
    //回调方法，当下载信息有变化时通知监听器
    void onAppDownloadChanged(AppDownloadUtils appDownloadUtils);
}
