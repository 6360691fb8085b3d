/*
 * Dialog that applies the app's dialog theme to the shared base dialog and adds no layout or
 * behaviour of its own.
 */
package com.lantefen.intellimd.ui.dialog;

import android.content.Context;

import com.lantefen.intellimd.R;
import com.lantefen.intellimd.ui.common.BaseDialog;

/**
 * 自定义弹出框
 */

public class CustomDialog extends BaseDialog {

    public CustomDialog(Context context) {
        super(context, R.style.AppTheme_Dialog);
    }
}
