/*
 * A singleton that builds and shows dialogs on a given activity. It offers a one-message prompt
 * and a query dialog whose buttons, icon, sub-text and cancel behaviour are set from the
 * arguments. showBucketCleanDialog wraps showQueryDialog with handlers that finish the activity on
 * cancel or on the negative button. Each call creates and shows a new dialog, and no state is kept
 * apart from the singleton.
 */
package com.lantefen.intellimd.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.lantefen.intellimd.ui.common.BaseDialog;
import com.lantefen.intellimd.ui.dialog.PromptDialog;
import com.lantefen.intellimd.ui.dialog.QueryDialog;

public class PushDialogUtils {
    private static PushDialogUtils sPushDialogUtils;
    private static final byte[] lock = new byte[0];
    private PushDialogUtils() {}

    /**
     * Created on first call and shared by all callers afterwards.
     */
    public static synchronized PushDialogUtils getInstance() {
        if (sPushDialogUtils == null) {
            synchronized (lock) {
                if (sPushDialogUtils == null) {
                    sPushDialogUtils = new PushDialogUtils();
                }
            }
        }

        return sPushDialogUtils;
    }

    /**
     * 显示提示对话框
     */
    public void showPromptDialog(Activity activity, String text, String subText) {
        PromptDialog promptDialog = new PromptDialog(activity);
        promptDialog.setMessage(text);
        // Sub-text is set only when non-empty, otherwise the dialog keeps its default.
        if (!TextUtils.isEmpty(subText)) {
            promptDialog.setSubText(subText);
        }
        promptDialog.show();
    }

    /**
     * 提示清理后台的对话框
     * @param activity 待退出的界面
     * @param text 对话框内文本
     */
    public void showBucketCleanDialog(final Activity activity, String text, String subText,
                                      String negativeBtnText, String positiveBtnText,
                                      final BaseDialog.OnClickListener oPositiveButtonClickListener) {
        DialogInterface.OnCancelListener onCancelListener=new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        };
        BaseDialog.OnClickListener oNegativeButtonClickListener = new BaseDialog.OnClickListener() {
            @Override
            public void onClickListener(BaseDialog dialog) {
                activity.finish();
            }
        };
        // -1 means no icon, since showQueryDialog only sets positive ids. Cancelable is true, so
        // dismissing by back goes through onCancelListener and finishes the activity, as the
        // negative button does.
        showQueryDialog(activity, -1, text, subText,
                true, negativeBtnText,
                positiveBtnText, onCancelListener, oNegativeButtonClickListener, oPositiveButtonClickListener);
    }

    public void showQueryDialog(Activity activity, int resIconId, String text, String subText,
                                boolean isCancelable, String negativeBtnText,
                                String positiveBtnText, DialogInterface.OnCancelListener onCancelListener,
                                BaseDialog.OnClickListener oNegativeButtonClickListener,
                                BaseDialog.OnClickListener oPositiveButtonClickListener) {
        QueryDialog queryDialog = new QueryDialog(activity);
        // Zero or a negative id leaves the dialog's default icon.
        if (resIconId > 0) {
            queryDialog.setIcon(resIconId);
        }
        queryDialog.setMessage(text);
        if (!TextUtils.isEmpty(subText)) {
            queryDialog.setSubText(subText);
        }
        // Touching outside never dismisses the dialog. Whether back cancels it depends only on
        // isCancelable.
        queryDialog.setCanceledOnTouchOutside(false);
        queryDialog.setCancelable(isCancelable);
        if (onCancelListener != null) {
            queryDialog.setOnCancelListener(onCancelListener);
        }
        // A button is hidden when its text is empty or the word "null" in any case, e.g. "NULL".
        // Otherwise it gets the text and is shown. The positive button follows the same rule
        // below.
        if (TextUtils.isEmpty(negativeBtnText) || "null".equalsIgnoreCase(negativeBtnText)) {
            queryDialog.setNegativeBtnVisible(false);
        } else {
            queryDialog.setNegativeButtonText(negativeBtnText);
            queryDialog.setNegativeBtnVisible(true);
        }
        if (TextUtils.isEmpty(positiveBtnText) || "null".equalsIgnoreCase(positiveBtnText)) {
            queryDialog.setPositiveBtnVisible(false);
        } else {
            queryDialog.setPositiveButtonText(positiveBtnText);
            queryDialog.setPositiveBtnVisible(true);
        }
        // A null listener leaves the dialog's default click behaviour for that button.
        if (oNegativeButtonClickListener != null) {
            queryDialog.setOnNegativeButtonClickListener(oNegativeButtonClickListener);
        }
        if (oPositiveButtonClickListener != null) {
            queryDialog.setOnPositiveButtonClickListener(oPositiveButtonClickListener);
        }
        queryDialog.show();
    }

}
