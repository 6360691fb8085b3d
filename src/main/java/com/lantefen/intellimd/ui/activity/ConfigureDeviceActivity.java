/*
 * Walks the user through joining a device to the phone's current Wi‑Fi and then binding it to the
 * logged-in account, reporting the outcome to the caller through setResult. Connect checks Wi‑Fi,
 * starts matching through IntelliDeviceManager with the shown SSID and typed password, and posts a
 * two-minute timeout runnable. The device listener, the timeout and the network listener each stop
 * matching and set a shared currentStatus code. runnableStopStatus later reads that code to
 * finish, bind, or just hide the loading view. Binding sends the matched device's sn with the
 * stored uid and sukey, and retries up to three times on network errors before asking the user. A
 * guide ViewPager with dots and a caption sits beside the form.
 */
package com.lantefen.intellimd.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantefen.intellimd.App;
import com.lantefen.intellimd.R;
import com.lantefen.intellimd.model.vo.DeviceInformation;
import com.lantefen.intellimd.model.vo.LoginDataVO;
import com.lantefen.intellimd.spi.net.IHandler;
import com.lantefen.intellimd.ui.common.BaseActivity;
import com.lantefen.intellimd.ui.common.BaseDialog;
import com.lantefen.intellimd.ui.dialog.PromptDialog;
import com.lantefen.intellimd.ui.dialog.QueryDialog;
import com.lantefen.intellimd.ui.view.IndicatorView;
import com.lantefen.intellimd.ui.view.TitleBarView;
import com.lantefen.intellimd.utils.MDLog;
import com.branoro.foundation.network.NetworkMonitor;
import com.branoro.foundation.network.NetworkState;
import com.branoro.foundation.network.OnNetworkChangedListener;
import com.branoro.foundation.simple.adapter.DataArrayPagerAdapter;
import com.branoro.foundation.utils.AndroidToastUtils;
import com.branoro.foundation.utils.BitmapUtils;
import com.branoro.mdlink.DeviceInfo;
import com.branoro.mdlink.IDeviceListener;
import com.branoro.mdlink.IntelliDeviceManager;
import com.branoro.mdlink.MDLinkException;
import com.branoro.mdlink.WifiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置设备类
 *
 */

public class ConfigureDeviceActivity extends BaseActivity {

    /**
     * Intent extra key used by the three-argument startActivityForResult; the two-argument
     * overload puts a null URL under it.
     */
    public static final String DATA_CALLBACK_URL = "DATA_CALLBACK_URL";

    // 配网提示部分

    private TitleBarView viewTitleBar;    // 标题栏
    /**
     * connect reads the SSID to send from this view's text instead of querying Wi‑Fi again, so the
     * text must be refreshed on network changes, as onNetworkChanged does.
     */
    private TextView viewWifiSSID;        // 无线局域网SSID
    private EditText viewPassword;        // 密码框
    private Button buttonConnect;        // 连接
    private PromptDialog dialog;

    /**
     * 绑定页面
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ConfigureDeviceActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same as the three-argument overload with a null callback URL.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        startActivityForResult(activity, requestCode, null);
    }

    public static void startActivityForResult(Activity activity, int requestCode, String callbackUrl) {
        Intent intent = new Intent(activity, ConfigureDeviceActivity.class);
        intent.putExtra(DATA_CALLBACK_URL, callbackUrl);
        activity.startActivityForResult(intent, requestCode);
    }

    // 配置部分
    private IndicatorView viewIndicator;
    private TextView txtConfigureDevice;
    private ImageView viewImageSee;

    /**
     * Whether the password field masks its text; it starts true and the eye icon flips it.
     */
    private boolean isPasswordHidden = true;

    /**
     * Device reported by onDeviceMatched, kept so binding and every bind retry reuse its sn.
     */
    private DeviceInfo mDeviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_device);
        // 初始化控件
        initComponents();
    }

    /**
     * 初始化控件
     */
    private void initComponents() {
        //标题栏
        viewTitleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        // The back button reports result code 1. Elsewhere 2 means binding was given up, and 3 or
        // 4 come from runnableStopStatus.
        viewTitleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(1);
                finish();
            }
        });
        // ssid
        viewWifiSSID = (TextView) findViewById(R.id.viewWifiSSID);
        // SSID read once at creation; onNetworkChanged refreshes it when Wi‑Fi reconnects.
        String ssid = WifiUtils.getSSID(this);
        viewWifiSSID.setText(ssid);
        // password
        viewPassword = (EditText) findViewById(R.id.viewPassword);
        // 连接
        buttonConnect = (Button) findViewById(R.id.buttonConnect);
        buttonConnect.setOnClickListener(onClickListener);
        // 网络检测
        networkMonitor = App.getInstance().getNetworkMonitor();
        // Removed again in onDestroy; the pair must stay balanced so the app-wide monitor stops
        // calling into this activity after it is destroyed.
        networkMonitor.addOnNetworkChangedListener(onNetworkChangedListener);
        // 配置部分
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // 绑定适配器
        viewPager.setAdapter(new ConfigureDevicePageAdapter(resIDs));
        // 监听页面的变化
        viewPager.setOnPageChangeListener(onPageChangeListener);
        viewIndicator = (IndicatorView) findViewById(R.id.viewIndicator);
        viewIndicator.setIndicatorDrawable(R.drawable.indicator_normal, R.drawable.indicator_selected);
        // One dot per guide image, so this count follows resIDs, which is two long.
        viewIndicator.setIndicatorCount(resIDs.length);
        //配网图片下的文字说明
        txtConfigureDevice = (TextView) findViewById(R.id.txtConfigureDevice);
        //输入密码旁的眼睛
        viewImageSee = (ImageView) findViewById(R.id.viewImageSee);
        // The eye icon shares the Connect button's listener, which dispatches on the view id.
        viewImageSee.setOnClickListener(onClickListener);
    }

    /**
     * 连接按钮
     */
    private void connect() {
        // Matching starts only with Wi‑Fi connected; otherwise checkWifi has already disabled the
        // button and shown the prompt.
        if (checkWifi()) {
            String password = viewPassword.getText().toString();
            String ssid = viewWifiSSID.getText().toString();
            // An empty password is passed on unchanged; the timeout is 120000 ms.
            startMatching(ssid, password, DeviceMatchingTimeout);
        }
    }

    /**
     * 检测WiFi可用性
     *
     * @return WiFi是否已连接
     */
    private boolean checkWifi() {
        boolean isWifiConnect = WifiUtils.isWifiConnected(this);
        if (!isWifiConnect) {
            // The button stays disabled until onNetworkChanged sees Wi‑Fi connected and re-enables
            // it.
            buttonConnect.setEnabled(false);
            viewWifiSSID.setText(R.string.pleaseConnectWIFI);
            showNoWifiDialog();
        }
        return isWifiConnect;
    }

    /**
     * 设置开始配网的状态：状态为显示正在匹配动画.
     */
    private void setStatusSearching() {
        // 开始配网
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the searching dialog ends matching and sets isCancelConnect, so the
                // later status methods show only a toast and post no follow-up runnable.
                stopMatching();
                isCancelConnect = true;
            }
        };
        showLoading(true, R.anim.distribution_network_loading, R.string.tipDeviceMatching, -1, true, onCancelListener);
        // Drops any status runnable left from an earlier attempt so it cannot finish or bind while
        // the new search runs.
        removeRunnable(runnableStopStatus);
        isCancelConnect = false;
        // Back to the searching code so runnableStopStatus cannot act on a stale success or bind
        // code.
        currentStatus = -1;
    }

    /**
     * 设置配网成功的状态
     */
    private void setStatusSuccess(DeviceInformation _deviceInfo) {
        // Stored before the branch, so it is kept whether or not the user cancelled.
        deviceInformation = _deviceInfo;
        if (isCancelConnect) {
            AndroidToastUtils.showToast(this, R.string.tipDeviceMatchingSuccess);
        } else {
            showLoading(false, R.drawable.icon_floating_success, R.string.tipDeviceMatchingSuccess, -1, true, null);
            // Code 0 one second later makes runnableStopStatus hand the device back and finish.
            currentStatus = 0;
            postRunnable(runnableStopStatus, 1000L);
        }
    }

    /**
     * 设置配网不成功的状态
     */
    private void setStatusFailed() {
        if (isCancelConnect) {
            AndroidToastUtils.showToast(this, R.string.tipDeviceMatchingFailed);
        } else {
            showLoading(false, R.drawable.icon_floating_failed,
                    R.string.tipDeviceMatchingFailed, R.string.tipDeviceMatchingFailedSubText, true, null);
            // Code 1 makes runnableStopStatus only hide the dialog, leaving the form open for
            // another try; failure stays on screen 2000 ms, against 1000 ms for success.
            currentStatus = 1;
            postRunnable(runnableStopStatus, 2000L);
        }
    }

    /**
     * 设置配网状态为网络连接不上的状态.
     */
    private void setStatusError() {
        // Same display as setStatusFailed, but reached from the device manager's error callback
        // rather than from the timeout.
        if (isCancelConnect) {
            AndroidToastUtils.showToast(this, R.string.tipDeviceMatchingFailed);
        } else {
            showLoading(false, R.drawable.icon_floating_failed,
                    R.string.tipDeviceMatchingFailed, R.string.tipDeviceMatchingFailedSubText, true, null);
            currentStatus = 1;
            postRunnable(runnableStopStatus, 2000L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the device manager and removes the pending timeout so neither acts after
        // destruction.
        stopMatching();
        networkMonitor.removeOnNetworkChangedListener(onNetworkChangedListener);
    }

    /**
     * 显示提示对话框.
     */
    private void showNoWifiDialog() {
        // Skips the dialog when the activity is already finishing.
        if (this == null || isFinishing()) {
            return;
        }
        dialog = new PromptDialog(this);
        // Neither the back key nor a touch outside dismisses this prompt.
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(R.string.pleaseConnectWIFI);
        dialog.show();
    }

    // 配网

    /**
     * 界面View
     */
    @SuppressWarnings("unused")
    private class ConfigureDevicePageAdapter extends DataArrayPagerAdapter<Integer> {

        public ConfigureDevicePageAdapter(Integer[] array) {
            super(array);
        }

        @Override
        protected View createView(ViewGroup container, int position, Integer data) {
            // Each page is a bare ImageView; setView attaches the picture.
            return new ImageView(container.getContext());
        }

        @Override
        protected void setView(ViewGroup container, int position, View view, Integer data) {
            Resources resources = container.getResources();
            // The resource id comes from resIDs by position; the data argument holds the same id,
            // because resIDs is the array the adapter was built with.
            int resId = resIDs[position];

            // Decoded lazily and cached per page, so redisplaying a page before destroyView reuses
            // its bitmap.
            if (bitmaps[position] == null) {
                bitmaps[position] = BitmapFactory.decodeResource(resources, resId);
            }
            ImageView viewPicture = (ImageView) view;
            viewPicture.setScaleType(ImageView.ScaleType.FIT_CENTER);
            viewPicture.setImageBitmap(bitmaps[position]);
        }

        @Override
        protected void destroyView(ViewGroup container, int position, View view, Integer data) {
            ImageView viewPicture = (ImageView) view;
            // Detaches the bitmap before it is recycled so the view never draws a recycled bitmap.
            // Nulling the slot makes setView decode afresh next time.
            viewPicture.setImageBitmap(null);

            if (bitmaps[position] != null) {
                BitmapUtils.recycleBitmap(bitmaps[position]);
                bitmaps[position] = null;
            }
        }

    }

    /**
     * Cleared before every matching run.
     */
    private final List<DeviceInfo> foundDevices = new ArrayList<>();
    /**
     * The same index in resIDs, bitmaps and resTxts describes one guide page, so the three arrays
     * must stay the same length.
     */
    private final Integer[] resIDs = {R.drawable.configure_device_guide_2, R.drawable.configure_device_guide};
    private final Bitmap[] bitmaps = new Bitmap[resIDs.length];
    private final Integer[] resTxts = {R.string.tipConfigureDeviceGuide4, R.string.tipConfigureDeviceGuide2};
    private static final long DeviceMatchingTimeout = 120000L;// 2分钟
    /**
     * Set by bind success or setStatusSuccess; runnableStopStatus returns it under "device_info".
     */
    private DeviceInformation deviceInformation;
    private NetworkMonitor networkMonitor;
    /**
     * Created on the first connect and reused afterwards.
     */
    private IntelliDeviceManager deviceManager;

    /**
     * 页面切换监听
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Keeps the dot and caption in step with the page. initComponents sets no caption, so
            // the text changes only when a page is selected.
            viewIndicator.setCurrentIndex(position);
            txtConfigureDevice.setText(
                    getString(resTxts[position]));
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.viewImageSee:
                    if (isPasswordHidden) {
                        isPasswordHidden = false;
                        // Switches between plain and masked text, then places the cursor after the
                        // last character.
                        viewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
                        viewPassword.setSelection(viewPassword.length());
                    } else {
                        isPasswordHidden = true;
                        viewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
                        viewPassword.setSelection(viewPassword.length());
                    }
                    break;
                case R.id.buttonConnect:
                    connect();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only runnableStopStatus reads it. onDeviceMatched sets 2; bind success and setStatusSuccess
     * set 0.
     */
    private int currentStatus = -1;// -1表示正在搜索、0表示匹配成功、1表示匹配失败，2表示正在绑定
    /**
     * Set when the user cancels the searching dialog and cleared when a new search starts or a
     * device matches.
     */
    private boolean isCancelConnect = false;// 取消配网
    /**
     * Runnable（停止状态）
     */
    private Runnable runnableStopStatus = new Runnable() {

        @Override
        public void run() {
            // Runs on every outcome so matching and its timeout are over before the next step.
            stopMatching();
            // Worked case: after bind success sets 0, errcode 0 gives result 3, and a null
            // deviceInformation or any other errcode gives 4; the intent carries the device either
            // way.
            if (currentStatus == 0) {
                hideLoading();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("device_info", deviceInformation);
                intent.putExtras(bundle);
                if (deviceInformation != null && deviceInformation.errcode == 0) {
                    setResult(3, intent);
                } else {
                    setResult(4, intent);
                }
                finish();
            } else if (currentStatus == 2) {
                // For code 2 (just matched) the wait dialog is shown here, so requestBindDevice is
                // told not to show it again.
                showLoading(R.drawable.loading_dialog,
                        getString(R.string.tipBindDeviceWait), true);
                setDialogLoading();
                // 开始绑定.
                requestBindDevice(mDeviceInfo, false);
            } else {
                // Codes -1 and 1 only close the dialog.
                hideLoading();
            }
        }
    };

    /**
     * Runnable（停止配网）
     */
    private Runnable runnableStopMatching = new Runnable() {

        // Posted by startMatching with the 120000 ms timeout; if no device matches in time, this
        // reports failure.
        @Override
        public void run() {
            stopMatching();
            setStatusFailed();
        }
    };

    /**
     * 匹配设备监听器
     */
    private IDeviceListener deviceListener = new IDeviceListener() {

        @Override
        public void onDeviceMatched(DeviceInfo deviceInfo) {
            // Clears the cancel flag and resets the retry count so the new bind gets three fresh
            // automatic retries.
            stopMatching();
            mDeviceInfo = deviceInfo;
            isCancelConnect = false;
            requestCount = 0;
            showLoading(false, R.drawable.icon_floating_success, R.string.tipDeviceMatchingSuccess, -1, true, null);
            // Code 2 makes runnableStopStatus start binding after the success image has shown for
            // one second.
            currentStatus = 2;
            postRunnable(runnableStopStatus, 1000L);
        }

        @Override
        public void onErrorOccurred(MDLinkException e) {
            // An error from the device manager ends matching the same way a timeout does.
            stopMatching();
            setStatusError();
        }

        @Override
        public void onDeviceDetected(DeviceInfo deviceInfo) {
        }

    };

    /**
     * 网络状态监听器.
     */
    private OnNetworkChangedListener onNetworkChangedListener = new OnNetworkChangedListener() {
        @Override
        public void onNetworkChanged(NetworkMonitor sender,
                                     NetworkState currentState) {
            // 当WIFI连接上时，刷新SSID.
            MDLog.i("onNetworkChanged isWifiConnected is " + currentState.isWifiConnected());
            // On reconnect, the shown SSID is refreshed and Connect is enabled again.
            if (currentState.isWifiConnected()) {
                if (viewWifiSSID != null) {
                    String ssid = WifiUtils.getSSID(ConfigureDeviceActivity.this);
                    viewWifiSSID.setText(ssid);
                    buttonConnect.setEnabled(true);
                }
            } else {
                // WIFI未连接时，停止匹配，并弹出提示对话框.
                stopMatching();
                // Losing Wi‑Fi aborts any run, closes the dialog, and lets checkWifi disable the
                // button and show the prompt.
                hideLoading();
                checkWifi();
            }
        }
    };

    /**
     * 开始配网.
     *
     * @param ssid    -- WIFI名称
     * @param password -- WIFI密码
     * @param timeout -- 设置配网超时 单位是: ms
     */
    private void startMatching(String ssid, String password, long timeout) {
        if (deviceManager == null) {
            deviceManager = new IntelliDeviceManager(this, deviceListener);
        }
        // A run already in progress makes the call a no-op, so repeated taps do not restart it.
        if (!deviceManager.isMatching()) {
            // 清空已经搜索的设备
            foundDevices.clear();
            try {
                deviceManager.startMatching(ssid, password);
            } catch (MDLinkException e) {
                // If matching cannot start, the method shows a toast and returns before the
                // searching dialog and timeout are set up.
                e.printStackTrace();
                AndroidToastUtils.showToast(this, R.string.tipNetworkError);
                return;
            }
            // 开始配网.
            setStatusSearching();
            // 发起配网超时任务。
            postRunnable(runnableStopMatching, timeout);
        }
    }

    /**
     * 停止配网.
     */
    private void stopMatching() {
        removeRunnable(runnableStopMatching);
        if (deviceManager != null) {
            deviceManager.stopMatching();
        }
    }

    private void requestBindDevice(DeviceInfo deviceInfo,
                                   boolean isShowLoadingDialog) {
        if (isShowLoadingDialog) {
            showLoading(R.drawable.loading_dialog,
                    getString(R.string.tipBindDeviceWait), true);
            setDialogLoading();
        }
        // Sends the logged-in uid and sukey with the device sn as its third-party id; the outcome
        // comes back through bindDeviceHandler.
        LoginDataVO data = App.getInstance().getModel().getLoginData();
        String uid = data.uid;
        String sukey = data.sukey;
        String strDev3rdId = deviceInfo.sn;
        App.getInstance().getModel().requestBindDeviceByVerifyPlatform(uid,sukey,strDev3rdId,bindDeviceHandler);
    }

    private IHandler<DeviceInformation> bindDeviceHandler = new IHandler<DeviceInformation>() {
        @Override
        public void onSuccess(DeviceInformation data) {
            // Code 0 after 500 ms makes runnableStopStatus return result 3 or 4 with this data.
            currentStatus = 0;
            deviceInformation = data;
            postRunnable(runnableStopStatus, 500L);
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            // A null or empty server message is replaced with the default bind-failure text.
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = getString(R.string.tipDeviceBindFail);
            }
            AndroidToastUtils.showToast(ConfigureDeviceActivity.this, errorMessage);
            hideLoading();
            // Result 2 tells the caller that binding failed.
            setResult(2);
            finish();
        }

        @Override
        public void onNetError() {
            // Without any network the method gives up at once with result 2 and does not retry.
            if (!NetworkMonitor.isNetworkAvailable(App.getInstance())) {
                hideLoading();
                setResult(2);
                finish();
                return;
            }
            // With a network, up to three automatic retries follow, each showing the wait dialog.
            // After the retries at counts 0, 1 and 2, a fourth network error reaches the dialog.
            if (requestCount < 3) {
                requestCount++;
                requestBindDevice(mDeviceInfo, true);
                return;
            }
            hideLoading();
            QueryDialog query = new QueryDialog(ConfigureDeviceActivity.this);
            query.setMessage(R.string.tipBindDeviceError);
            query.setOnPositiveButtonClickListener(new BaseDialog.OnClickListener() {
                @Override
                public void onClickListener(BaseDialog dialog) {
                    // requestCount is not reset here, so another network error after this manual
                    // retry returns straight to this dialog.
                    isCancelConnect = false;
                    requestBindDevice(mDeviceInfo, true);
                }
            });
            query.setOnNegativeButtonClickListener(new BaseDialog.OnClickListener() {
                @Override
                public void onClickListener(BaseDialog dialog) {
                    setResult(2);
                    finish();
                }
            });
            query.show();
        }
    };
    /**
     * Automatic bind retries used since the last match; onNetError reads it and onDeviceMatched
     * resets it.
     */
    public int requestCount = 0;


}
