package com.lantefen.intellimd.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lantefen.intellimd.R;

public class Utils {

    /**
     * 分享用的应用图标缩略图；每次返回新的Bitmap，调用方用完可回收
     */
    public static Bitmap getShareLogoThumb(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    }
}
