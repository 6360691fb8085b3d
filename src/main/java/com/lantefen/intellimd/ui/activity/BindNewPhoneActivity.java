/*
 * Collects a phone number and an SMS verification code, then binds that phone, rebinds it after an
 * old-password check, or resets the password, depending on the type passed at launch. onCreate
 * reads the type and shows or hides the matching fields. One shared TextWatcher re-runs
 * checkButtonEnabled on every edit, so the OK button tracks which fields are filled. Requesting a
 * code starts a 60-second countdown that keeps the request button disabled. If the server asks for
 * an image code, a dialog built on first use shows the image, and its Next button re-enters
 * getVCode. confirm validates the input and sends one of three requests, whose handlers hide the
 * loading dialog and finish with RESULT_OK on success; both back paths finish with
 * RESULT_CANCELED.
 */
package com.lantefen.intellimd.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lantefen.intellimd.App;
import com.lantefen.intellimd.R;
import com.lantefen.intellimd.model.request.ErrorCode;
import com.lantefen.intellimd.spi.net.DataHelper;
import com.lantefen.intellimd.spi.net.IHandler;
import com.lantefen.intellimd.ui.common.BaseActivity;
import com.lantefen.intellimd.ui.utils.AppUiHelper;
import com.lantefen.intellimd.ui.utils.EditorHelper;
import com.lantefen.intellimd.ui.utils.UiUtils;
import com.lantefen.intellimd.ui.view.ImageVerifyView;
import com.lantefen.intellimd.ui.view.TitleBarView;
import com.lantefen.intellimd.utils.AppUtils;
import com.lantefen.intellimd.utils.ValidationUtils;
import com.branoro.foundation.utils.AndroidToastUtils;
import com.branoro.foundation.utils.TimeCounter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BindNewPhoneActivity extends BaseActivity {

    /**
     * These three values decide which fields are shown, which ones the OK button needs, and which
     * request confirm sends. With any other value no branch in onCreate or confirm matches, so
     * confirm sends nothing after the common checks.
     */
    public static final int INTENT_TYPE_BIND_PHONE = 1;
    public static final int INTENT_TYPE_MODIFY_PHONE = 2;
    public static final int INTENT_TYPE_FIND_PASSWORD = 3;

    /**
     * Extra key used by both launchers; onCreate falls back to INTENT_TYPE_BIND_PHONE when the
     * extra is absent.
     */
    protected static final String INTENT_TYPE = "INTENT_TYPE";

    /**
     * 启动绑定新手机界面
     *
     * @param intentType 意图类型，绑定手机、修改绑定手机或找回密码
     */
    public static void startActivityForResult(Activity activity, int requestCode, int intentType) {
        // The caller receives RESULT_OK or RESULT_CANCELED, set by success or cancel, in its
        // onActivityResult under this requestCode.
        Intent intent = new Intent(activity, BindNewPhoneActivity.class);
        intent.putExtra(INTENT_TYPE, intentType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动绑定新手机界面
     *
     * @param intentType 意图类型，绑定手机、修改绑定手机或找回密码
     */
    public static void startActivityForResult(Fragment fragment, int requestCode, int intentType) {
        // The result goes to the fragment's own onActivityResult. The fragment must be attached so
        // that getActivity() yields a context for the Intent.
        Intent intent = new Intent(fragment.getActivity(), BindNewPhoneActivity.class);
        intent.putExtra(INTENT_TYPE, intentType);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Set once in onCreate, then read by checkButtonEnabled and confirm to choose the required
     * fields and the request.
     */
    private int intentType;

    private TitleBarView viewTitleBar;
    private EditText viewPhoneNumber;
    private EditText viewVCode;
    private TextView buttonVerifyCode;
    private EditText viewOldPassword;
    private View viewOldPasswordDivider;
    private View viewPasswordPanel;
    private View viewPasswordTip;
    private EditText viewPassword;
    private EditText viewCommitPassword;
    private Button buttonOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_newphone);

        intentType = getIntent().getIntExtra(INTENT_TYPE, INTENT_TYPE_BIND_PHONE);
        viewTitleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        // This title is replaced in the branch below for each of the three known types; it stays
        // only for an unknown type.
        viewTitleBar.setTitleText(R.string.bindNewPhone);
        viewTitleBar.setLeftImage(R.drawable.button_title_back);
        viewTitleBar.setLeftVisible(true);
        viewTitleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        viewTitleBar.setRightVisible(false);

        viewPhoneNumber = (EditText) findViewById(R.id.viewPhoneNumber);
        viewVCode = (EditText) findViewById(R.id.viewVCode);
        buttonVerifyCode = (TextView) findViewById(R.id.buttonVerifyCode);
        buttonVerifyCode.setOnClickListener(onClickListener);
        // Every input field registers the same watcher, so any edit re-evaluates whether OK may be
        // pressed.
        viewPhoneNumber.addTextChangedListener(textWatcher);
        viewVCode.addTextChangedListener(textWatcher);

        viewOldPassword = (EditText) findViewById(R.id.viewOldPassword);
        viewOldPassword.addTextChangedListener(textWatcher);
        EditorHelper.setToPasswordEditor(viewOldPassword);
        viewOldPasswordDivider = findViewById(R.id.viewOldPasswordDivider);
        viewPasswordPanel = findViewById(R.id.viewPasswordPanel);
        // The new-password panel and its tip start hidden; only the find-password branch below
        // makes them visible.
        viewPasswordPanel.setVisibility(View.GONE);
        viewPasswordTip = findViewById(R.id.viewPasswordTip);
        viewPasswordTip.setVisibility(View.GONE);

        viewPassword = (EditText) findViewById(R.id.viewPassword);
        viewPassword.addTextChangedListener(textWatcher);
        EditorHelper.setToPasswordEditor(viewPassword);
        viewCommitPassword = (EditText) findViewById(R.id.viewCommitPassword);
        viewCommitPassword.addTextChangedListener(textWatcher);
        EditorHelper.setToPasswordEditor(viewCommitPassword);

        buttonOk = (Button) findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(onClickListener);

        if (intentType == INTENT_TYPE_BIND_PHONE) {
            viewTitleBar.setTitleText(R.string.bindNewPhone);
            viewOldPassword.setVisibility(View.GONE);
            viewOldPasswordDivider.setVisibility(View.GONE);
        } else if (intentType == INTENT_TYPE_MODIFY_PHONE) {
            viewTitleBar.setTitleText(R.string.modifyPhone);
            viewOldPassword.setVisibility(View.VISIBLE);
            viewOldPasswordDivider.setVisibility(View.VISIBLE);
        } else if (intentType == INTENT_TYPE_FIND_PASSWORD) {
            viewTitleBar.setTitleText(R.string.securityCheck);
            viewPhoneNumber.setHint(R.string.pleaseInputRegisterPhoneNumber);
            viewOldPassword.setVisibility(View.GONE);
            viewOldPasswordDivider.setVisibility(View.GONE);
            viewPasswordPanel.setVisibility(View.VISIBLE);
            viewPasswordTip.setVisibility(View.VISIBLE);
        }

        // Run once after the fields are set up, so the OK button starts disabled while the fields
        // are empty.
        checkButtonEnabled();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The counter is created on the first valid code request, so it is still null if no code
        // was ever requested.
        if (counter != null) {
            counter.stop();
        }
        // Both the image-code dialog and the loading dialog are dismissed together with the
        // screen.
        hideImageVCode();
        hideLoading();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    /**
     * Checks only for emptiness; format checks wait for confirm. Phone and code are always
     * required; modify also needs the old password, and find-password needs both new-password
     * fields. For example, in find-password mode with phone, code and password filled but the
     * confirmation empty, the button stays disabled.
     */
    private void checkButtonEnabled() {
        String phone = viewPhoneNumber.getText().toString();
        String vcode = viewVCode.getText().toString();
        boolean enabled = !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(vcode);
        if (enabled) {
            if (intentType == INTENT_TYPE_MODIFY_PHONE) {
                String oldPassword = viewOldPassword.getText().toString();
                enabled = enabled && !TextUtils.isEmpty(oldPassword);
            } else if (intentType == INTENT_TYPE_FIND_PASSWORD) {
                String password = viewPassword.getText().toString();
                String commitPassword = viewCommitPassword.getText().toString();
                enabled = enabled && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(commitPassword);
            }
        }
        buttonOk.setEnabled(enabled);
    }

    /**
     * Dispatches both buttons by view id, hiding the soft keyboard before acting so it does not
     * cover toasts or the loading dialog.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonVerifyCode:
                    UiUtils.hideSoftKeyboard(BindNewPhoneActivity.this, viewVCode);
                    getVCode();
                    break;
                case R.id.buttonOk:
                    UiUtils.hideSoftKeyboard(BindNewPhoneActivity.this, viewVCode);
                    confirm();
                    break;
            }
        }
    };

    /**
     * Serves both the code button and the image dialog's Next button. An image code is sent only
     * while that dialog is showing; the first request sends null. The button is disabled and the
     * countdown started before the request goes out, so the failure handlers decide whether to end
     * the countdown early.
     */
    private void getVCode() {
        String phone = viewPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            AndroidToastUtils.showToast(this, R.string.pleaseInputPhoneNumber);
        } else if (!ValidationUtils.isMobileNumber(phone)) {
            AndroidToastUtils.showToast(this, R.string.pleaseInputCorrectPhone);
        } else {
            // Saved before the request because showImageVCode runs later, from the server's reply,
            // and must build the image URL for the number that was sent even if the field has
            // changed.
            currentPhone = phone;
            String imageVCode = null;
            if (dialogImageVerify != null && dialogImageVerify.isShowing()) {
                imageVCode = viewImageVerify.getImageVCode();
                // Returning here leaves the button and countdown untouched, so the user can fill
                // in the image code and press Next again.
                if (TextUtils.isEmpty(imageVCode)) {
                    AndroidToastUtils.showToast(this, R.string.pleaseInputImageVCode);
                    return;
                }
            }
            buttonVerifyCode.setEnabled(false);
            buttonVerifyCode.setTextColor(getResources().getColor(R.color.appBorderItemColorGray));
            // One counter and one callback are reused for every request; a later request restarts
            // the same counter.
            if (counter == null) {
                // 60秒倒计时，每秒回调一次
                counter = new TimeCounter(60000L, 1000L, TimeCounter.Method.Descending, callback);
            }
            counter.start();
            App.getInstance().getModel().requestVerifyCode(phone, imageVCode, verifyCodeHandler);
        }
    }

    private TimeCounter counter;
    private TimeCounter.Callback callback = new TimeCounter.Callback() {
        @Override
        public void onTimeChanged(long time) {
            // Milliseconds become whole seconds by integer division, so 59000 or 59999 both show
            // 59.
            buttonVerifyCode.setText(getString(R.string.formatGetVerifyCode, time / 1000L));
        }

        @Override
        public void onStopped() {
            buttonVerifyCode.setText(R.string.getVerifyCode);
            // The only place the code button is enabled again, so both a natural end of the
            // countdown and an early counter.stop() from a failure handler are expected to pass
            // through here.
            buttonVerifyCode.setEnabled(true);
            buttonVerifyCode.setTextColor(getResources().getColor(R.color.appMainColor));
        }
    };

    /**
     * On success only the image dialog is closed; the countdown keeps running so the user cannot
     * request another code right away.
     */
    private IHandler<Void> verifyCodeHandler = new IHandler<Void>() {
        @Override
        public void onSuccess(Void data) {
            hideImageVCode();
        }

        @Override
        public void onFailure(int code, String msg) {
            // 图片验证码错误
            if (code == ErrorCode.ERROR_INCORRECT_IMAGE_VERIFY) {
                // The countdown is not stopped and the dialog stays open, so the user can retry
                // through Next; the old image is kept.
                AndroidToastUtils.showToast(BindNewPhoneActivity.this, R.string.errorIncorrectImageVerifyCode);
            // 需要图片验证码
            } else if (code == ErrorCode.ERROR_NEED_IMAGE_VERIFY) {
                // The countdown is stopped first so the code button is usable again, then a fresh
                // image is loaded; the user continues through the dialog's Next.
                counter.stop();
                showImageVCode();
            } else {
                // Any other server error shows the server's own message and frees the button at
                // once.
                AndroidToastUtils.showToast(BindNewPhoneActivity.this, msg);
                counter.stop();
            }
        }

        @Override
        public void onNetError() {
            AndroidToastUtils.showToast(BindNewPhoneActivity.this, R.string.networkError);
            counter.stop();
        }
    };

    /**
     * Runs each time the server demands an image code. The URL carries currentPhone as the mobile
     * parameter, and the entry is cleared so old text is not sent again with a new image.
     */
    private void showImageVCode() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mobile", currentPhone));
        String url = DataHelper.buildUrl("http://app-host.example", "/my/index/getimageverifycode", params);
        createImageVerifyDialog();
        viewImageVerify.setImageVCode("");
        viewImageVerify.setImageVCodeUrl(url);
        viewImageVerify.loadImageVCodePicture();
        dialogImageVerify.show();
    }

    /**
     * Both are created together in createImageVerifyDialog and are null until an image code is
     * first needed, which is why getVCode and hideImageVCode check the dialog for null.
     */
    private ImageVerifyView viewImageVerify;
    private Dialog dialogImageVerify;

    private void hideImageVCode() {
        if (dialogImageVerify != null) {
            dialogImageVerify.dismiss();
        }
    }

    /**
     * Builds the dialog and its view once; later calls reuse them. It is not cancelable, so the
     * back key leaves it open and only the Cancel button, a successful code request or onDestroy
     * closes it. Its width is the app dialog width minus the margin on each side, for example 1000
     * − 2 × 40 = 920 pixels.
     */
    private synchronized void createImageVerifyDialog() {
        if (dialogImageVerify == null) {
            viewImageVerify = new ImageVerifyView(this);
            viewImageVerify.setOnButtonNextClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.hideSoftKeyboard(BindNewPhoneActivity.this, viewImageVerify);
                    getVCode();
                }
            });
            viewImageVerify.setOnButtonCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideImageVCode();
                }
            });
            dialogImageVerify = new Dialog(this, R.style.AppDialog);
            dialogImageVerify.setContentView(viewImageVerify);
            dialogImageVerify.setCancelable(false);

            int dialogWidth = AppUtils.getAppDialogWidth(this);
            int margin = getResources().getDimensionPixelSize(R.dimen.appDialogMargin);
            Window window = dialogImageVerify.getWindow();
            // Decor padding is cleared so the width set below belongs to the content rather than
            // being inset by the window frame.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = dialogWidth - margin * 2;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and stops: old password
     * (modify only), phone, code, then the new passwords (find-password only). The old password is
     * read for every type but is used only when rebinding.
     */
    private void confirm() {
        String oldPassword = viewOldPassword.getText().toString();
        if (intentType == INTENT_TYPE_MODIFY_PHONE) {
            // 修改绑定手机，校验密码是否为空以及是否合法
            if (TextUtils.isEmpty(oldPassword)) {
                AndroidToastUtils.showToast(this, R.string.pleaseInputOldPassword);
                return;
            }
            // The old password must also pass the same format rule as a new password before it is
            // sent.
            if (!ValidationUtils.isValidPassword(oldPassword)) {
                AndroidToastUtils.showToast(this, R.string.passwordInputTip);
                return;
            }
        }
        String phone = viewPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            AndroidToastUtils.showToast(this, R.string.pleaseInputPhoneNumber);
        } else if (!ValidationUtils.isMobileNumber(phone)) {
            AndroidToastUtils.showToast(this, R.string.pleaseInputCorrectPhone);
        } else {
            String vcode = viewVCode.getText().toString();
            if (TextUtils.isEmpty(vcode)) {
                AndroidToastUtils.showToast(this, R.string.pleaseInputVerifyCode);
            } else {
                // After the common checks each type sends its own request; only find-password adds
                // further checks first.
                if (intentType == INTENT_TYPE_BIND_PHONE) {
                    bindPhone(phone, vcode);
                } else if (intentType == INTENT_TYPE_MODIFY_PHONE) {
                    modifyPhone(phone, vcode, oldPassword);
                } else if (intentType == INTENT_TYPE_FIND_PASSWORD) {
                    String password = viewPassword.getText().toString();
                    if (TextUtils.isEmpty(password)) {
                        AndroidToastUtils.showToast(this, R.string.pleaseInputPassword);
                    } else if (!ValidationUtils.isValidPassword(password)) {
                        AndroidToastUtils.showToast(this, R.string.passwordInputTip);
                    } else {
                        String commitPassword = viewCommitPassword.getText().toString();
                        if (TextUtils.isEmpty(commitPassword)) {
                            AndroidToastUtils.showToast(this, R.string.pleaseInputCommitPassword);
                        } else if (!commitPassword.equals(password)) {
                            AndroidToastUtils.showToast(this, R.string.tipDifferentPassword);
                        } else {
                            resetPassword(phone, password, vcode);
                        }
                    }
                }
            }
        }
    }

    /**
     * Used for rebinding; on success it finishes without a toast, while the bind and reset
     * handlers show one.
     */
    private IHandler<Void> modifyPhoneHandler = new IHandler<Void>() {
        @Override
        public void onSuccess(Void data) {
            hideLoading();
            success();
        }

        @Override
        public void onFailure(int code, String msg) {
            hideLoading();
            AndroidToastUtils.showToast(BindNewPhoneActivity.this, msg);
        }

        @Override
        public void onNetError() {
            hideLoading();
            AndroidToastUtils.showToast(BindNewPhoneActivity.this, R.string.networkError);
        }
    };

    /**
     * Used for binding a phone. On failure, as in the other handlers, it hides the loading dialog
     * and shows the server's message, and the screen stays open for another try.
     */
    private IHandler<Void> createMemberHandler = new IHandler<Void>() {
        @Override
        public void onSuccess(Void data) {
            hideLoading();
            AndroidToastUtils.showToast(BindNewPhoneActivity.this, R.string.bindSuccess);
            success();
        }

        @Override
        public void onFailure(int code, String msg) {
            hideLoading();
            AndroidToastUtils.showToast(BindNewPhoneActivity.this, msg);
        }

        @Override
        public void onNetError() {
            hideLoading();
            AndroidToastUtils.showToast(BindNewPhoneActivity.this, R.string.networkError);
        }
    };

    private IHandler<Void> resetPasswordHandler = new IHandler<Void>() {
        @Override
        public void onSuccess(Void data) {
            hideLoading();
            AndroidToastUtils.showToast(BindNewPhoneActivity.this, R.string.resetPasswordSuccess);
            success();
        }

        @Override
        public void onFailure(int code, String msg) {
            hideLoading();
            AndroidToastUtils.showToast(BindNewPhoneActivity.this, msg);
        }

        @Override
        public void onNetError() {
            hideLoading();
            AndroidToastUtils.showToast(BindNewPhoneActivity.this, R.string.networkError);
        }
    };

    /**
     * Each request method first checks the network and does nothing further when that fails. The
     * loading dialog is shown before the request and hidden by every branch of its handler.
     */
    private void modifyPhone(String phone, String vcode, String password) {
        if (AppUiHelper.checkNetworkEnabled(this)) {
            showLoading(R.drawable.loading_dialog, R.string.modifying, -1, true, null);
            setDialogLoading();
            App.getInstance().getModel().requestRebindPhone(phone, vcode, password, modifyPhoneHandler);
        }
    }

    private void bindPhone(String phone, String vcode) {
        if (AppUiHelper.checkNetworkEnabled(this)) {
            showLoading(R.drawable.loading_dialog, R.string.binding, -1, true, null);
            setDialogLoading();
            App.getInstance().getModel().requestCreateMember(phone, vcode, createMemberHandler);
        }
    }

    /**
     * Arguments go in the order phone, password, code, which differs from the order confirm reads
     * them, so keep this order when calling.
     */
    private void resetPassword(String phone, String password, String vcode) {
        if (AppUiHelper.checkNetworkEnabled(this)) {
            showLoading(R.drawable.loading_dialog, R.string.modifying, -1, true, null);
            setDialogLoading();
            App.getInstance().getModel().requestResetPassword(phone, password, vcode, resetPasswordHandler);
        }
    }

    /**
     * Returns an empty data intent; callers can only rely on the result code.
     */
    private void success() {
        Intent data = new Intent();
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void cancel() {
        Intent data = new Intent();
        setResult(Activity.RESULT_CANCELED, data);
        finish();
    }

    /**
     * The last number that passed validation in getVCode; showImageVCode reads it to build the
     * image URL.
     */
    private String currentPhone;

    /**
     * Only afterTextChanged acts, re-evaluating the OK button after each edit to any of the five
     * fields.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkButtonEnabled();
        }
    };

}
