/*
 * Shows one push message as a dialog with two buttons, reading the PushObject from the starting
 * intent. The positive button acts on the message's content action: it opens the in-app web view,
 * opens the home screen with the url and deviceId, or opens the url with ACTION_VIEW; other
 * actions just close. Every way the user can close the dialog sets closedByUser before finishing.
 * onDestroy uses that flag to relaunch the same message when the activity is destroyed without the
 * user and outside a configuration change.
 */
package com.lantefen.intellimd.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lantefen.intellimd.App;
import com.lantefen.intellimd.model.vo.PushObject;
import com.lantefen.intellimd.ui.common.BaseDialog;
import com.lantefen.intellimd.utils.MDLog;
import com.lantefen.intellimd.utils.PushDialogUtils;

public class PushDialogActivity extends Activity {


    /**
     * FLAG_ACTIVITY_NEW_TASK is required by Android when the context is not an Activity, for
     * example an application or service context receiving a push. The message travels as a
     * Parcelable extra.
     */
    public static void startActivity(Context context, PushObject messageInformation) {
        Intent intent = new Intent(context, PushDialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARAM_MESSAGE_INFORMATION, messageInformation);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 推送数据对象
     */
    public static final String PARAM_MESSAGE_INFORMATION = "param_message_information";

    /**
     * 推送消息的内容
     */
    public static final String PARAM_JSON_TXT = "param_json_txt";

    /**
     * Set by the positive, negative, cancel and back paths, and read in onDestroy to decide
     * whether to relaunch.
     */
    private boolean closedByUser = false;
    private PushObject messageInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // The message is read back under the same key that startActivity writes.
            messageInformation = intent.getParcelableExtra(PARAM_MESSAGE_INFORMATION);
        }
        BaseDialog.OnClickListener positiveListener = new BaseDialog.OnClickListener() {
            @Override
            public void onClickListener(BaseDialog dialog) {
                // The action code chooses what the positive button opens. Codes not listed only
                // close the dialog.
                switch (messageInformation.content.action) {
                    case PushObject.ContentAction.ACTION_INTERNAL_BROWSER:
                        WebViewActivity.startActivity(PushDialogActivity.this, messageInformation.content.extra.url);
                        break;
                    case PushObject.ContentAction.ACTION_H5_TZJ:
                        HomeActivity.startActivity(PushDialogActivity.this, messageInformation.content.action, messageInformation.content.extra.url, messageInformation.content.extra.deviceId);
                        // After handing the target to the home screen, the other child activities
                        // tracked by App are closed.
                        App.getInstance().clearChildActivitys();
                        break;
                    case PushObject.ContentAction.ACTION_EXTERNAL_BROWSER:
                        Uri uri = Uri.parse(messageInformation.content.extra.url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                // The flag must be set before finish so that onDestroy does not bring the dialog
                // back.
                closedByUser = true;
                finish();
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                closedByUser = true;
                finish();
            }
        };

        BaseDialog.OnClickListener negativeListener = new BaseDialog.OnClickListener() {
            @Override
            public void onClickListener(BaseDialog dialog) {
                closedByUser = true;
                finish();
            }
        };
        // The message title becomes the dialog's main text, the body its sub text, and the extra's
        // button names label the two buttons.
        String message = messageInformation.content.title;
        String subText = messageInformation.content.body;
        String negativeBtnTxt = messageInformation.content.extra.negativeBtnName;
        String positiveBtnTxt = messageInformation.content.extra.positiveBtnName;
        PushDialogUtils.getInstance().showQueryDialog(this, -1, message, subText, true, negativeBtnTxt, positiveBtnTxt, cancelListener, negativeListener, positiveListener);
    }

    /**
     * 未经用户操作被销毁时重新弹出对话框
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MDLog.i("closedByUser is " + closedByUser);
        if (!closedByUser && !isChangingConfigurations()) {
            // Relaunches itself with the same message, so a destroy not caused by the user brings
            // the dialog back; a configuration change recreates it already.
            PushDialogActivity.startActivity(this, messageInformation);
        }
    }

    @Override
    public void onBackPressed() {
        // Back counts as a user close, so the dialog is not relaunched.
        closedByUser = true;
        super.onBackPressed();
    }

}
