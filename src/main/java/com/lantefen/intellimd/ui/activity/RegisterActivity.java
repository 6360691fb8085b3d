/*
 * Registration screen that collects a phone number, an SMS verification code and a password typed
 * twice. A text watcher enables the register button only while all four fields are non-empty.
 * getVCode checks the phone number, starts a 60-second countdown on the code button and requests a
 * code. When the server asks for an image code, it shows a dialog whose next button calls getVCode
 * again with that code. register checks every field in turn and sends the request. On success it
 * returns the phone and password to the caller with RESULT_OK, while the back key and title back
 * return RESULT_CANCELED.
 */
package com.lantefen.intellimd.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {
    /**
     * The caller receives the registered phone and password in onActivityResult when the result is
     * RESULT_OK.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Keys of the result extras that success fills with currentPhone and currentPassword.
     */
    public static final String DATA_PHONE = "DATA_PHONE";
    public static final String DATA_PASSWORD = "DATA_PASSWORD";

    /**
     * 标题栏
     */
    private TitleBarView viewTitleBar;

    //电话
    private EditText viewPhoneNumber;
    //验证码
    private EditText viewVCode;
    //获取验证码
    private TextView buttonVerifyCode;
    //密码
    private EditText viewPassword;
    //确认密码
    private EditText viewCommitPassword;
    //注册
    private Button buttonRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        //标题
        viewTitleBar = findViewById(R.id.viewTitleBar);
        viewTitleBar.setTitleText(R.string.register);
        viewTitleBar.setLeftImage(R.drawable.button_title_back);
        viewTitleBar.setLeftVisible(true);
        viewTitleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        viewTitleBar.setRightVisible(false);


        //手机号
        viewPhoneNumber = findViewById(R.id.viewPhoneNumber);
        // The same watcher is attached to all four text fields, so any edit rechecks the register
        // button.
        viewPhoneNumber.addTextChangedListener(textWatcher);

        //验证码
        viewVCode = findViewById(R.id.viewVCode);
        viewVCode.addTextChangedListener(textWatcher);

        //获取验证码
        buttonVerifyCode = findViewById(R.id.buttonVerifyCode);
        // Both buttons share onClickListener, which tells them apart by view id.
        buttonVerifyCode.setOnClickListener(onClickListener);

        //密码
        viewPassword = findViewById(R.id.viewPassword);
        viewPassword.addTextChangedListener(textWatcher);
        EditorHelper.setToPasswordEditor(viewPassword);

        //确认密码
        viewCommitPassword = findViewById(R.id.viewCommitPassword);
        viewCommitPassword.addTextChangedListener(textWatcher);
        EditorHelper.setToPasswordEditor(viewCommitPassword);


        buttonRegister = findViewById(R.id.buttonRegister);
        buttonRegister.setOnClickListener(onClickListener);

        // Run once at start so the button is disabled while the fields are still empty.
        checkButtonEnabled();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonVerifyCode:
                    // The keyboard is hidden before the request, with the code field passed to
                    // UiUtils.
                    UiUtils.hideSoftKeyboard(RegisterActivity.this, viewVCode);
                    getVCode();
                    break;
                case R.id.buttonRegister:
                    register();
                    break;
                default:
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Rechecks after every edit in any of the four fields.
            checkButtonEnabled();
        }
    };


    /**
     * Created on the first code request and reused after that. It is stopped on failure and in
     * onDestroy.
     */
    private TimeCounter counter;
    private TimeCounter.Callback callback = new TimeCounter.Callback() {
        @Override
        public void onTimeChanged(long time) {
            // The countdown time is in milliseconds and is shown in seconds. For example, 59000 is
            // shown as 59.
            buttonVerifyCode.setText(getString(R.string.formatGetVerifyCode, time / 1000));
        }

        @Override
        public void onStopped() {
            // When the countdown ends or is stopped, the button gets back its label, its click and
            // the main color.
            buttonVerifyCode.setText(R.string.getVerifyCode);
            buttonVerifyCode.setEnabled(true);
            buttonVerifyCode.setTextColor(getResources().getColor(R.color.appMainColor));
        }
    };

    /**
     * Only checks that the fields are non-empty. Format, length and matching passwords are checked
     * in register.
     */
    private void checkButtonEnabled() {
        String phone = viewPhoneNumber.getText().toString();
        String vcode = viewVCode.getText().toString();
        String password = viewPassword.getText().toString();
        String commitPassword = viewCommitPassword.getText().toString();
        boolean enabled = !(TextUtils.isEmpty(phone)
                || TextUtils.isEmpty(vcode)
                || TextUtils.isEmpty(password)
                || TextUtils.isEmpty(commitPassword));
        buttonRegister.setEnabled(enabled);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // counter is still null if no code was ever requested.
        if (counter != null) {
            counter.stop();
        }
        // The image dialog and loading dialog are dismissed as the activity goes away, so no
        // dialog window outlives it.
        hideImageVCode();
        hideLoading();
    }

    @Override
    public void onBackPressed() {
        // Back and the title's back button both finish with RESULT_CANCELED.
        cancel();
    }

    private IHandler<Void> verifyCodeHandler = new IHandler<Void>() {
        @Override
        public void onSuccess(Void data) {
            // A code was sent, so the image dialog is no longer needed if it was open.
            hideImageVCode();
        }

        @Override
        public void onFailure(int code, String msg) {
            // Both codes come from the verify-code request: the first is shown as a wrong image
            // code, the second stops the countdown and asks for an image code. Any other code
            // shows the server's message and stops the countdown.
            if (code == ErrorCode.ERROR_INCORRECT_IMAGE_VERIFY) {
                AndroidToastUtils.showToast(RegisterActivity.this, R.string.errorIncorrectImageVerifyCode);
            } else if (code == ErrorCode.ERROR_NEED_IMAGE_VERIFY) {
                // counter is never null here, because getVCode creates it before it sends the
                // request.
                counter.stop();
                showImageVCode();
            } else {
                AndroidToastUtils.showToast(RegisterActivity.this, msg);
                counter.stop();
            }
        }

        @Override
        public void onNetError() {
            // A network error stops the countdown, so the button can be pressed again at once.
            AndroidToastUtils.showToast(RegisterActivity.this, R.string.networkError);
            counter.stop();
        }
    };

    /**
     * Each check shows a toast and stops without a request. The network check comes first, then an
     * empty or malformed phone number.
     */
    private void getVCode() {
        if (!AppUiHelper.checkNetworkEnabled(this)) {
            return;
        }
        String phone = viewPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            AndroidToastUtils.showToast(this, R.string.pleaseInputPhoneNumber);
        } else if (!ValidationUtils.isMobileNumber(phone)) {
            AndroidToastUtils.showToast(this, R.string.pleaseInputCorrectPhone);
        } else {
            // The phone is kept so that showImageVCode can put it in the image code URL.
            currentPhone = phone;
            String imageVCode = null;
            // An image code is sent only while the image dialog is showing. Otherwise null is
            // passed.
            if (dialogImageVerify != null && dialogImageVerify.isShowing()) {
                imageVCode = viewImageVerify.getImageVCode();
                if (TextUtils.isEmpty(imageVCode)) {
                    AndroidToastUtils.showToast(this, R.string.pleaseInputImageVCode);
                    return;
                }
            }

            // The button stays disabled until callback.onStopped runs, when the countdown ends or
            // is stopped.
            buttonVerifyCode.setEnabled(false);
            buttonVerifyCode.setTextColor(getResources().getColor(R.color.appBorderItemColorGray));
            if (counter == null) {
                // Runs for 60000 ms in steps of 1000 ms, counting down, and reports each step to
                // callback.
                counter = new TimeCounter(60000L, 1000L, TimeCounter.Method.Descending, callback);
            }
            counter.start();
            App.getInstance().getModel().requestVerifyCode(phone, imageVCode, verifyCodeHandler);
        }
    }

    private ImageVerifyView viewImageVerify;
    private Dialog dialogImageVerify;

    /**
     * Builds the image code URL with currentPhone as the mobile parameter, then opens the dialog
     * with the input cleared and a fresh picture.
     */
    private void showImageVCode() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mobile", currentPhone));
        String url = DataHelper.buildUrl("http://w.appvendor.example", "/my/index/getimageverifycode", params);

        // The dialog is built only once and reused on later calls.
        createImageVerifyDialog();
        // Clears any code typed for an earlier picture.
        viewImageVerify.setImageVCode("");
        viewImageVerify.setImageVCodeUrl(url);
        viewImageVerify.loadImageVCodePicture();
        dialogImageVerify.show();
    }

    private void hideImageVCode() {
        if (dialogImageVerify != null) {
            dialogImageVerify.dismiss();
        }
    }

    /**
     * Builds the image verification dialog and view on the first call, and does nothing on later
     * calls.
     */
    private synchronized void createImageVerifyDialog() {
        if (dialogImageVerify == null) {
            viewImageVerify = new ImageVerifyView(this);
            // Pressing next runs getVCode again. The dialog is showing at that point, so the typed
            // image code is sent with the request.
            viewImageVerify.setOnButtonNextClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.hideSoftKeyboard(RegisterActivity.this, viewImageVerify);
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
            // Not cancelable, so only the cancel button or a successful request closes it.
            dialogImageVerify.setCancelable(false);

            int dialogWidth = AppUtils.getAppDialogWidth(this);
            int margin = getResources().getDimensionPixelSize(R.dimen.appDialogMargin);
            Window window = dialogImageVerify.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width leaves the margin on both sides. For example, a dialog width of 1000 px
            // with a 40 px margin gives 920 px.
            lp.width = dialogWidth - margin * 2;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }


    /**
     * 注册
     */
    private void register() {
        // The fields are checked in order: network, phone, password, confirmation, then code. The
        // first failure shows a toast and returns.
        if (!AppUiHelper.checkNetworkEnabled(this)) {
            return;
        }
        String phone = viewPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            AndroidToastUtils.showToast(this, R.string.pleaseInputPhoneNumber);
            return;
        }
        if (!ValidationUtils.isMobileNumber(phone)) {
            AndroidToastUtils.showToast(this, R.string.pleaseInputCorrectPhone);
            return;
        }
        String password = viewPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            AndroidToastUtils.showToast(this, R.string.pleaseInputPassword);
            return;
        }
        if (!ValidationUtils.isValidPassword(password)) {
            AndroidToastUtils.showToast(this, R.string.passwordInputTip);
            return;
        }
        String commitPassword = viewCommitPassword.getText().toString();
        if (TextUtils.isEmpty(commitPassword)) {
            AndroidToastUtils.showToast(this, R.string.pleaseInputCommitPassword);
            return;
        }
        // The confirmation must match the password exactly, case included.
        if (!commitPassword.equals(password)) {
            AndroidToastUtils.showToast(this, R.string.tipDifferentPassword);
            return;
        }

        String vcode = viewVCode.getText().toString();
        if (TextUtils.isEmpty(vcode)) {
            AndroidToastUtils.showToast(this, R.string.pleaseInputVerifyCode);
            return;
        }
        // Both values are kept for success, which returns them to the caller.
        currentPhone = phone;
        currentPassword = password;
        showLoading(R.drawable.loading_dialog, R.string.registering, -1, true, null);
        setDialogLoading();
        App.getInstance().getModel().requestRegisterWithPassword(phone, password, vcode, registerHandler);
    }

    private IHandler<Void> registerHandler = new IHandler<Void>() {
        @Override
        public void onSuccess(Void data) {
            hideLoading();
            AndroidToastUtils.showToast(RegisterActivity.this, R.string.registerSuccess);
            success();
        }

        @Override
        public void onFailure(int code, String msg) {
            hideLoading();
            // An existing account gets its own message. Other failure codes show the server's
            // text.
            if (code == ErrorCode.ERROR_ALREADY_EXIST) {
                AndroidToastUtils.showToast(RegisterActivity.this, R.string.registerFailedAlreadyExist);
            } else {
                AndroidToastUtils.showToast(RegisterActivity.this, msg);
            }
        }

        @Override
        public void onNetError() {
            hideLoading();
            AndroidToastUtils.showToast(RegisterActivity.this, R.string.networkError);
        }
    };

    private String currentPhone;
    private String currentPassword;

    //注册成功
    private void success() {
        // The phone and password just registered go back to the caller as extras.
        Intent data = new Intent();
        data.putExtra(DATA_PHONE, currentPhone);
        data.putExtra(DATA_PASSWORD, currentPassword);
        setResult(RESULT_OK, data);
        finish();
    }

    private void cancel() {
        // RESULT_CANCELED is returned without data.
        setResult(RESULT_CANCELED);
        finish();
    }
}
