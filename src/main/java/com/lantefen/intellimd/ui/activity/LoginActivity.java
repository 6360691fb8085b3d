package com.lantefen.intellimd.ui.activity;

import android.app.Dialog;
import android.content.Context;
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
import com.lantefen.intellimd.model.vo.LoginProfileBundle;
import com.lantefen.intellimd.social.qq.QQAuthenticator;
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
import com.lantefen.intellimd.wxapi.Constants;
import com.branoro.foundation.utils.AndroidToastUtils;
import com.branoro.foundation.utils.TimeCounter;
import com.branoro.wxsdk.auth.AuthResult;
import com.branoro.wxsdk.auth.IWeAuthHandler;
import com.branoro.wxsdk.auth.WeAuthUIHandler;
import com.branoro.wxsdk.auth.WeAuthenticator;
import com.tencent.connect.auth.QQToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录：手机号+验证码、手机号+密码、微信、QQ
 */
public class LoginActivity extends BaseActivity {
    /**
     * @param newTask true opens the login screen as a fresh task of its own, clearing every other
     *                screen.
     */
    public static void startActivity(Context context, boolean newTask) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    private static final int REQUEST_CODE_REGISTER = 1;
    private static final int REQUEST_CODE_FIND_PASSWORD = 2;

    /**
     * 标题栏
     */
    private TitleBarView viewTitleBar;

    //电话
    private EditText viewPhoneNumber;
    //验证码一栏
    private View viewVCodePanel;
    //验证码
    private EditText viewVCode;
    //获取验证码
    private TextView buttonVerifyCode;
    //密码
    private EditText viewPassword;
    //登录
    private Button buttonLogin;
    //切换验证码登录/密码登录
    private TextView buttonChangeMode;

    // false: phone + SMS code, true: phone + password.
    private boolean isPasswordMode = false;

    private WeAuthenticator weAuthenticator;
    private QQAuthenticator qqAuthenticator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //标题
        viewTitleBar = findViewById(R.id.viewTitleBar);
        viewTitleBar.setTitleText(R.string.login);
        viewTitleBar.setLeftVisible(false);
        viewTitleBar.setRightVisible(false);

        //手机号
        viewPhoneNumber = findViewById(R.id.viewPhoneNumber);
        viewPhoneNumber.addTextChangedListener(textWatcher);

        //验证码
        viewVCodePanel = findViewById(R.id.viewVCodePanel);
        viewVCode = findViewById(R.id.viewVCode);
        viewVCode.addTextChangedListener(textWatcher);

        //获取验证码
        buttonVerifyCode = findViewById(R.id.buttonVerifyCode);
        buttonVerifyCode.setOnClickListener(onClickListener);

        //密码
        viewPassword = findViewById(R.id.viewPassword);
        viewPassword.addTextChangedListener(textWatcher);
        EditorHelper.setToPasswordEditor(viewPassword);

        buttonLogin = findViewById(R.id.buttonLogin);
        buttonLogin.setOnClickListener(onClickListener);
        buttonChangeMode = findViewById(R.id.buttonChangeMode);
        buttonChangeMode.setOnClickListener(onClickListener);
        findViewById(R.id.buttonRegister).setOnClickListener(onClickListener);
        findViewById(R.id.buttonForgetPassword).setOnClickListener(onClickListener);
        findViewById(R.id.buttonWeChat).setOnClickListener(onClickListener);
        findViewById(R.id.buttonQQ).setOnClickListener(onClickListener);

        setPasswordMode(false);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonVerifyCode:
                    UiUtils.hideSoftKeyboard(LoginActivity.this, viewVCode);
                    getVCode();
                    break;
                case R.id.buttonLogin:
                    login();
                    break;
                case R.id.buttonChangeMode:
                    setPasswordMode(!isPasswordMode);
                    break;
                case R.id.buttonRegister:
                    RegisterActivity.startActivityForResult(LoginActivity.this, REQUEST_CODE_REGISTER);
                    break;
                case R.id.buttonForgetPassword:
                    BindNewPhoneActivity.startActivityForResult(LoginActivity.this, REQUEST_CODE_FIND_PASSWORD,
                            BindNewPhoneActivity.INTENT_TYPE_FIND_PASSWORD);
                    break;
                case R.id.buttonWeChat:
                    loginWithWeChat();
                    break;
                case R.id.buttonQQ:
                    loginWithQQ();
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
            checkButtonEnabled();
        }
    };

    /**
     * Shows the password field in password mode and the verify-code row otherwise.
     */
    private void setPasswordMode(boolean passwordMode) {
        isPasswordMode = passwordMode;
        viewPassword.setVisibility(passwordMode ? View.VISIBLE : View.GONE);
        viewVCodePanel.setVisibility(passwordMode ? View.GONE : View.VISIBLE);
        buttonChangeMode.setText(passwordMode ? R.string.loginWithVerifyCode : R.string.loginWithPassword);
        checkButtonEnabled();
    }

    private void checkButtonEnabled() {
        String phone = viewPhoneNumber.getText().toString();
        String secret = (isPasswordMode ? viewPassword : viewVCode).getText().toString();
        // Only checks that the fields are non-empty; their format is checked in login().
        buttonLogin.setEnabled(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(secret));
    }

    private TimeCounter counter;
    private TimeCounter.Callback callback = new TimeCounter.Callback() {
        @Override
        public void onTimeChanged(long time) {
            buttonVerifyCode.setText(getString(R.string.formatGetVerifyCode, time / 1000));
        }

        @Override
        public void onStopped() {
            buttonVerifyCode.setText(R.string.getVerifyCode);
            buttonVerifyCode.setEnabled(true);
            buttonVerifyCode.setTextColor(getResources().getColor(R.color.appMainColor));
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (counter != null) {
            counter.stop();
        }
        hideImageVCode();
        hideLoading();
        if (weAuthenticator != null) {
            weAuthenticator.release();
        }
        if (qqAuthenticator != null) {
            qqAuthenticator.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Register returns the new account's credentials, which log in at once.
        if (requestCode == REQUEST_CODE_REGISTER && resultCode == RESULT_OK && data != null) {
            loginWithPassword(data.getStringExtra(RegisterActivity.DATA_PHONE),
                    data.getStringExtra(RegisterActivity.DATA_PASSWORD));
        }
    }

    private IHandler<Void> verifyCodeHandler = new IHandler<Void>() {
        @Override
        public void onSuccess(Void data) {
            hideImageVCode();
        }

        @Override
        public void onFailure(int code, String msg) {
            if (code == ErrorCode.ERROR_INCORRECT_IMAGE_VERIFY) {
                AndroidToastUtils.showToast(LoginActivity.this, R.string.errorIncorrectImageVerifyCode);
            } else if (code == ErrorCode.ERROR_NEED_IMAGE_VERIFY) {
                counter.stop();
                showImageVCode();
            } else {
                AndroidToastUtils.showToast(LoginActivity.this, msg);
                counter.stop();
            }
        }

        @Override
        public void onNetError() {
            AndroidToastUtils.showToast(LoginActivity.this, R.string.networkError);
            counter.stop();
        }
    };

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
            currentPhone = phone;
            String imageVCode = null;
            // The image code is sent only while the captcha dialog is open.
            if (dialogImageVerify != null && dialogImageVerify.isShowing()) {
                imageVCode = viewImageVerify.getImageVCode();
                if (TextUtils.isEmpty(imageVCode)) {
                    AndroidToastUtils.showToast(this, R.string.pleaseInputImageVCode);
                    return;
                }
            }

            buttonVerifyCode.setEnabled(false);
            buttonVerifyCode.setTextColor(getResources().getColor(R.color.appBorderItemColorGray));
            if (counter == null) {
                // 60秒倒计时，每秒回调一次
                counter = new TimeCounter(60000L, 1000L, TimeCounter.Method.Descending, callback);
            }
            counter.start();
            App.getInstance().getModel().requestVerifyCode(phone, imageVCode, verifyCodeHandler);
        }
    }

    private ImageVerifyView viewImageVerify;
    private Dialog dialogImageVerify;

    private void showImageVCode() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mobile", currentPhone));
        String url = DataHelper.buildUrl("http://w.appvendor.example", "/my/index/getimageverifycode", params);

        createImageVerifyDialog();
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

    private synchronized void createImageVerifyDialog() {
        if (dialogImageVerify == null) {
            viewImageVerify = new ImageVerifyView(this);
            viewImageVerify.setOnButtonNextClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.hideSoftKeyboard(LoginActivity.this, viewImageVerify);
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
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = dialogWidth - margin * 2;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }

    /**
     * 手机号登录，验证码或密码
     */
    private void login() {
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
        if (isPasswordMode) {
            String password = viewPassword.getText().toString();
            if (TextUtils.isEmpty(password)) {
                AndroidToastUtils.showToast(this, R.string.pleaseInputPassword);
                return;
            }
            if (!ValidationUtils.isValidPassword(password)) {
                AndroidToastUtils.showToast(this, R.string.passwordInputTip);
                return;
            }
            loginWithPassword(phone, password);
        } else {
            String vcode = viewVCode.getText().toString();
            if (TextUtils.isEmpty(vcode)) {
                AndroidToastUtils.showToast(this, R.string.pleaseInputVerifyCode);
                return;
            }
            showLoginLoading();
            App.getInstance().getModel().requestLogin(phone, vcode, loginHandler);
        }
    }

    private void loginWithPassword(String phone, String password) {
        showLoginLoading();
        App.getInstance().getModel().requestLoginWithPassword(phone, password, loginHandler);
    }

    /**
     * 微信登录：授权后用微信的token登录
     */
    private void loginWithWeChat() {
        if (!AppUiHelper.checkNetworkEnabled(this)) {
            return;
        }
        // Created on first use: every live WeAuthenticator receives WeChat's answers.
        if (weAuthenticator == null) {
            weAuthenticator = new WeAuthenticator(this, Constants.AppId, Constants.AppSecret);
        }
        weAuthenticator.auth(Constants.Scope, Constants.State, new WeAuthUIHandler(weAuthHandler));
    }

    private IWeAuthHandler weAuthHandler = new IWeAuthHandler() {
        @Override
        public void onStart() {
        }

        @Override
        public void onAuth(AuthResult result) {
            if (result != null && result.result == AuthResult.Result.Success) {
                showLoginLoading();
                App.getInstance().getModel().requestLoginWithWX(result.token, loginHandler);
            } else if (result == null || result.result != AuthResult.Result.Cancelled) {
                // A cancel by the user shows nothing.
                AndroidToastUtils.showToast(LoginActivity.this, R.string.authFailed);
            }
        }
    };

    /**
     * QQ登录：授权后用QQ的token登录
     */
    private void loginWithQQ() {
        if (!AppUiHelper.checkNetworkEnabled(this)) {
            return;
        }
        if (qqAuthenticator == null) {
            qqAuthenticator = new QQAuthenticator(this);
        }
        qqAuthenticator.login(this, new QQAuthenticator.IResultListener() {
            @Override
            public void onSuccess(QQToken token) {
                showLoginLoading();
                App.getInstance().getModel().requestLoginWithQQ(token, loginHandler);
            }

            @Override
            public void onFailed(int code, String message) {
                AndroidToastUtils.showToast(LoginActivity.this, R.string.authFailed);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void showLoginLoading() {
        showLoading(R.drawable.loading_dialog, R.string.logining, -1, true, null);
        setDialogLoading();
    }

    private IHandler<LoginProfileBundle> loginHandler = new IHandler<LoginProfileBundle>() {
        @Override
        public void onSuccess(LoginProfileBundle data) {
            hideLoading();
            HomeActivity.startActivity(LoginActivity.this);
            finish();
        }

        @Override
        public void onFailure(int code, String msg) {
            hideLoading();
            AndroidToastUtils.showToast(LoginActivity.this, msg);
        }

        @Override
        public void onNetError() {
            hideLoading();
            AndroidToastUtils.showToast(LoginActivity.this, R.string.networkError);
        }
    };

    private String currentPhone;
}
