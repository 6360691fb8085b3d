/*
 * Base for custom dialogs. Each constructor calls the matching Dialog constructor and then sizes
 * the window: full screen width minus the dialogMargin dimension on each side, content height,
 * centered. The nested OnClickListener hands the clicked dialog back to the caller.
 */
package com.lantefen.intellimd.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.lantefen.intellimd.R;
import com.branoro.foundation.utils.ScreenUtils;

/**
 * 自定义对话框基类
 *
 */
public abstract class BaseDialog extends Dialog {
    /**
     * 点击Dialog中按钮的监听
     */
    public interface OnClickListener {
        /**
         * 点击事件
         */
        void onClickListener(BaseDialog dialog);
    }

    public BaseDialog(Context context) {
        super(context);
        // Runs after super so the window exists to be styled.
        initWindow(context);
    }

    public BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initWindow(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        initWindow(context);
    }

    /**
     * 初始化窗口样式
     */
    private void initWindow(Context context) {
        int[] screens = ScreenUtils.getScreenSize(context);
        int screenW = screens[0];

        Window window = getWindow();
        // Removes the decor view's default padding so the computed width is not narrowed further.
        window.getDecorView().setPadding(0, 0, 0, 0);

        int margin = context.getResources().getDimensionPixelSize(R.dimen.dialogMargin);

        WindowManager.LayoutParams lp = window.getAttributes();
        // For example, a 1080 px screen with a 48 px margin gives a width of 1080 - 96 = 984 px.
        lp.width = screenW - margin * 2;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

}
