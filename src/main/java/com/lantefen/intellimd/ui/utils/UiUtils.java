package com.lantefen.intellimd.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.branoro.foundation.utils.ScreenUtils;

public class UiUtils {

    /**
     * @return {宽, 高}，单位：像素
     */
    public static int[] getScreenSize(Context context) {
        return ScreenUtils.getScreenSize(context);
    }

    /**
     * 隐藏软键盘
     *
     * @param view 持有输入焦点的窗口中的View
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
