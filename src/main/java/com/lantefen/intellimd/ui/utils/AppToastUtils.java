/*
 * Static helpers that show a toast built from a ToastView with an icon and a message. Each
 * overload fills in defaults and forwards to the next: a string resource is resolved to text,
 * gravity defaults to center and duration to short. The last overload builds the view, applies
 * padding from a dimension resource and shows the toast.
 */
package com.lantefen.intellimd.ui.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.lantefen.intellimd.R;
import com.lantefen.intellimd.ui.view.ToastView;

/**
 * 用于处理toast的工具类
 *
 */

public class AppToastUtils {


    public static void showToast(Context context, int descriptionId){
        String description = context.getString(descriptionId);
        // The resource-only variant passes 0 as the icon resource id and gets centered,
        // short-duration display through the overload chain.
        showToast(context, description, 0);
    }

    /**
     * 显示带有图标和文字信息的Toast
     * @param iconId
     * @param descriptionId
     */
    public static void showToast(Context context, int descriptionId, int iconId){
        String description = context.getString(descriptionId);
        showToast(context, description, iconId, Gravity.CENTER);
    }

    public static void showToast(Context context, String description, int iconId) {
        showToast(context, description, iconId, Gravity.CENTER);
    }

    public static void showToast(Context context, String description, int iconId, int gravity) {
        showToast(context, description, iconId, gravity, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String description, int iconResId, int gravity, int duration) {
        // One dimension value pads all four sides of the toast view.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.floatingMargin);
        ToastView toastView = new ToastView(context);
        toastView.setPadding(padding, padding, padding, padding);
        toastView.setIcon(iconResId);
        toastView.setMessage(description);

        // A Toast with a custom view replaces the platform's default text layout. The offsets are
        // 0, so gravity alone decides where it appears.
        Toast toast = new Toast(context);
        toast.setView(toastView);
        toast.setGravity(gravity, 0, 0);
        toast.setDuration(duration);
        toast.show();
    }

}
