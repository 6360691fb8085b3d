/*
 * Scans the local Wi-Fi network for smart devices, skips those whose serial number is already in
 * the passed-in deviceInformations, asks the server through requestVerifyPlatform which of the
 * rest it accepts, and lets the user bind one. Detection starts in onCreate, on a Wi-Fi reconnect
 * or after a child screen returns result code 2. It stops on the 20-second timeout, a detection
 * error, Wi-Fi loss or destroy. Accepted devices are appended to foundDevices, which backs the
 * list; tapping one sends a bind request. The bind outcome, or one forwarded from
 * ConfigureDeviceActivity, goes back to the caller as result code 3 or 4 with the device under
 * "device_info", and the screen closes.
 */
package com.lantefen.intellimd.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantefen.intellimd.App;
import com.lantefen.intellimd.R;
import com.lantefen.intellimd.model.vo.DeviceInformation;
import com.lantefen.intellimd.model.vo.LoginDataVO;
import com.lantefen.intellimd.spi.net.IHandler;
import com.lantefen.intellimd.ui.adapter.FindDeviceListAdapter;
import com.lantefen.intellimd.ui.common.BaseActivity;
import com.lantefen.intellimd.ui.dialog.PromptDialog;
import com.lantefen.intellimd.ui.view.CustomLoadingView;
import com.lantefen.intellimd.ui.view.TitleBarView;
import com.lantefen.intellimd.utils.MDLog;
import com.branoro.foundation.network.NetworkMonitor;
import com.branoro.foundation.network.NetworkState;
import com.branoro.foundation.network.OnNetworkChangedListener;
import com.branoro.foundation.utils.AndroidToastUtils;
import com.branoro.mdlink.DeviceInfo;
import com.branoro.mdlink.IDeviceListener;
import com.branoro.mdlink.IntelliDeviceManager;
import com.branoro.mdlink.MDLinkException;
import com.branoro.mdlink.WifiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测并添加智能家居设备
 */
public class AppendDeviceActivity extends BaseActivity {

    /**
     * 20 * 1000 gives 20000 ms; startDetecting passes it with runnableStopDetecting so that a scan
     * ends with a found or not-found status.
     */
    private static final long DeviceDetectingTimeout = 20 * 1000; // 探测设备的超时时间：20秒

    /**
     * 已存在的设备信息
     */
    public static final String DATA_DEVICE_INFORMATION = "DATA_DEVICE_INFORMATION";

    private TitleBarView viewTitleBar; // 标题栏
    private TextView viewStatus; // 检测状态
    private View viewSearchingBlock; // 检测状态块
    private CustomLoadingView viewSearching; // 检测中动画
    private ListView viewDeviceList; // 设备列表
    private FindDeviceListAdapter adapterDeviceList; // 设备列表数据适配器
    private PromptDialog dialog; // 没有WIFI的提示对话框

    /**
     * Stays null when the screen is opened without a list, for example through
     * startActivity(Context); onDeviceDetected treats null and empty alike, sending every detected
     * device to platform verification.
     */
    private ArrayList<DeviceInformation> deviceInformations; // 已添加的智能免疫力设备列表

    /**
     * Created lazily on the first startDetecting call, so it is still null if Wi-Fi was never
     * available; stopDetecting checks for that.
     */
    private IntelliDeviceManager deviceManager; // 智能设备管理器
    /**
     * The same list instance is handed to the adapter on every refresh, and item positions index
     * into it directly.
     */
    private final List<DeviceInfo> foundDevices = new ArrayList<>(); // 找到的设备列表

    /**
     * Last known Wi-Fi state; a disconnect stops the scan and shows the error status only when
     * this was true, so repeated disconnect events do not redo that.
     */
    private boolean isWifiConnected = false; // 是否已连接WIFI
    private NetworkMonitor networkMonitor; // 网络状态监听器

    /**
     * 启动Activity
     *
     * @param context
     */
    public static void startActivity(Context context) {
        // No extras are added, so deviceInformations stays null and no detected device is filtered
        // out.
        Intent intent = new Intent(context, AppendDeviceActivity.class);
        context.startActivity(intent);
    }

    /**
     * 启动Activity
     *
     * @param activity    启动者
     * @param requestCode 请求码
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        // Passes a null list, which behaves like startActivity(Context) with respect to filtering.
        startActivityForResult(activity, requestCode, null);
    }

    /**
     * 启动Activity
     *
     * @param activity    启动者
     * @param requestCode 请求码
     */
    public static void startActivityForResult(Activity activity, int requestCode, ArrayList<DeviceInformation> deviceInformations) {
        Intent intent = new Intent(activity, AppendDeviceActivity.class);
        Bundle bundle = new Bundle();
        //添加设备信息
        bundle.putParcelableArrayList(DATA_DEVICE_INFORMATION, deviceInformations);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_append_device);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            //获取已添加的智能设备信息
            deviceInformations = intent.getExtras().getParcelableArrayList(DATA_DEVICE_INFORMATION);
        }
        // Views are looked up before checkWifi runs below, because checkWifi writes to viewStatus
        // when there is no Wi-Fi.
        viewTitleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        viewTitleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.buttonAdd).setOnClickListener(onClickListener);

        viewStatus = (TextView) findViewById(R.id.viewStatus);
        viewSearchingBlock = findViewById(R.id.viewSearchingBlock);
        viewSearchingBlock.setVisibility(View.GONE);
        viewSearching = (CustomLoadingView) findViewById(R.id.viewSearching);

        adapterDeviceList = new FindDeviceListAdapter();
        viewDeviceList = (ListView) findViewById(R.id.viewDeviceList);
        viewDeviceList.setAdapter(adapterDeviceList);
        viewDeviceList.setOnItemClickListener(onItemClickListener);

        networkMonitor = App.getInstance().getNetworkMonitor();

        // Without Wi-Fi, checkWifi has already shown the prompt dialog, and scanning waits for
        // onNetworkChangedListener or a result code 2.
        isWifiConnected = checkWifi();
        if (isWifiConnected) {
            startDetecting(DeviceDetectingTimeout);
        }

        // Registered after the first start; a later Wi-Fi event calling startDetecting again does
        // nothing while a scan is running, because startDetecting checks isDetecting.
        networkMonitor.addOnNetworkChangedListener(onNetworkChangedListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing false stops the scan and cancels the pending timeout without touching views of a
        // closing screen.
        stopDetecting(false);
        if (dialog != null) {
            dialog.dismiss();
        }
        networkMonitor.removeOnNetworkChangedListener(onNetworkChangedListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode only, so the request code is not checked.
        switch (resultCode) {
            case 2://连接新WIFI回调，需要重新扫描设备
                isWifiConnected = checkWifi();
                if (isWifiConnected) {
                    startDetecting(DeviceDetectingTimeout);
                }
                break;
            case 3://设备绑定成功
            case 4://设备绑定失败
                // When data is null, the screen still finishes below, but no result is set.
                if (data != null) {
                    //先获取设备信息需要返回
                    DeviceInformation deviceInformation = data.getExtras().getParcelable("device_info");
                    Intent intent = new Intent();
                    //保存设备信息到返回数据中，并把结果码继续向上传递
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("device_info", deviceInformation);
                    intent.putExtras(bundle);
                    // The child's code is passed on unchanged: 3 for a successful bind, 4 for a
                    // failed one.
                    if (resultCode == 3) {
                        setResult(3, intent);
                    } else if (resultCode == 4) {
                        setResult(4, intent);
                    }
                }
                //需要结束该界面
                finish();
                break;
        }
    }

    // 点击事件
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonAdd:
                    // 去添加设备按钮
                    isWifiConnected = checkWifi();
                    if (isWifiConnected) {//连接有WIFI，跳转到添加设备界面
                        // Request code 1; its outcome comes back through onActivityResult, where
                        // codes 2, 3 and 4 are handled.
                        ConfigureDeviceActivity.startActivityForResult(AppendDeviceActivity.this, 1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 点列表某项
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 发送绑定设备请求
            DeviceInfo deviceInfo = foundDevices.get(position);
            requestBindDevice(deviceInfo);
        }
    };

    // 发送绑定设备请求
    private void requestBindDevice(DeviceInfo deviceInfo) {
        // The loading view is hidden by each of the three bindDeviceHandler callbacks.
        showLoading(0, R.string.tipBindDeviceWait, 0);

        LoginDataVO data = App.getInstance().getModel().getLoginData();
        String uid = data.uid;
        String sukey = data.sukey;
        // The device serial number is sent as the third-party device id, together with the
        // logged-in uid and sukey.
        String strDev3rdId = deviceInfo.sn;
        App.getInstance().getModel().requestBindDeviceByVerifyPlatform(uid, sukey, strDev3rdId, bindDeviceHandler);
    }

    // 发送获取设备状态请求
    private void requestGetState(DeviceInfo deviceInfo) {
        LoginDataVO data = App.getInstance().getModel().getLoginData();
        String uid = data.uid;
        String sukey = data.sukey;
        String strDev3rdId = deviceInfo.sn;
        // Its reply is also delivered to bindDeviceHandler, so a success here sets result 3 or 4
        // and closes the screen as a bind would.
        App.getInstance().getModel().requestGetState(uid, sukey, strDev3rdId, bindDeviceHandler);
    }

    // 绑定设备的处理器
    private IHandler<DeviceInformation> bindDeviceHandler = new IHandler<DeviceInformation>() {
        @Override
        public void onSuccess(DeviceInformation data) {
            hideLoading();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("device_info", data);
            intent.putExtras(bundle);
            // Null data or a nonzero errcode is reported as code 4; in both cases the device data
            // is still returned and the screen closes.
            if (data != null && data.errcode == 0) {
                setResult(3, intent);
            } else {
                setResult(4, intent);
            }
            finish();
        }

        @Override
        public void onFailure(int code, String msg) {
            hideLoading();
            // Uses the server message when there is one, otherwise a generic bind-failed text; the
            // screen stays open so another item can be tapped.
            String message = TextUtils.isEmpty(msg) ? getString(R.string.tipDeviceBindFail) : msg;
            AndroidToastUtils.showToast(AppendDeviceActivity.this, message);
        }

        @Override
        public void onNetError() {
            hideLoading();
            AndroidToastUtils.showToast(AppendDeviceActivity.this, R.string.tipNetworkError);
        }
    };

    // 网络变化监听
    private OnNetworkChangedListener onNetworkChangedListener = new OnNetworkChangedListener() {
        @Override
        public void onNetworkChanged(NetworkMonitor sender, NetworkState state) {
            MDLog.i("onNetworkChanged isWifiConnected is " + state.isWifiConnected());
            // When Wi-Fi connects, the flag is set after startDetecting, which does nothing if a
            // scan is already running.
            if (state.isWifiConnected()) {
                startDetecting(DeviceDetectingTimeout);
                isWifiConnected = true;
            } else {
                if (isWifiConnected) {
                    stopDetecting(false);
                    setStatusError();
                }
                isWifiConnected = false;
            }
        }
    };

    // 检查WIFI
    private boolean checkWifi() {
        // 判断是否有WIFI
        boolean connected = WifiUtils.isWifiConnected(this);
        // Side effects only on failure: status text and a blocking dialog; the caller decides
        // whether to start scanning.
        if (!connected) {
            viewStatus.setText(R.string.pleaseConnectWIFI);
            showNoWifiDialog();
        }
        return connected;
    }

    // 正在搜索中
    private void setStatusSearching() {
        viewStatus.setText(R.string.tipSearchingDevice);
        viewSearchingBlock.setVisibility(View.VISIBLE);
        viewSearching.showLoading();
    }

    // 检测到设备
    private void setStatusFound() {
        viewStatus.setText(R.string.tipDeviceFound);
        viewSearching.hideLoading();
        viewSearchingBlock.setVisibility(View.GONE);
    }

    // 无设备
    private void setStatusNotFound() {
        viewStatus.setText(R.string.tipDeviceNotFound);
        viewSearching.hideLoading();
        viewSearchingBlock.setVisibility(View.GONE);
    }

    // 错误
    private void setStatusError() {
        viewStatus.setText(R.string.tipErrorAndCheckNetwork);
        viewSearching.hideLoading();
        viewSearchingBlock.setVisibility(View.GONE);
    }

    private void showNoWifiDialog() {
        // Not shown for a finishing activity, which avoids opening a window for a screen that is
        // closing.
        if (this != null && !isFinishing()) {
            // One dialog instance is reused, so repeated checks do not stack dialogs.
            if (dialog == null) {
                dialog = new PromptDialog(this);
            }
            // Not cancelable, so the prompt stays until it is dismissed.
            dialog.setCancelable(false);
            dialog.setMessage(R.string.pleaseConnectWIFI);
            dialog.show();
        }
    }

    private Runnable runnableStopDetecting = new Runnable() {
        @Override
        public void run() {
            // Runs when the timeout expires, and reports found or not found from the current
            // contents of foundDevices.
            stopDetecting(true);
        }
    };

    private void startDetecting(long timeout) {
        if (deviceManager == null) {
            deviceManager = new IntelliDeviceManager(this, deviceListener);
        }
        // Calling again while a scan runs does not clear results or reset the timeout.
        if (!deviceManager.isDetecting()) {
            // Earlier results are cleared and the list refreshed before the new scan starts.
            foundDevices.clear();
            adapterDeviceList.updateDataList(foundDevices);
            try {
                deviceManager.startDetecting();
            } catch (MDLinkException e) {
                e.printStackTrace();
                handleDeviceException(e);
                // On a start error the method returns before the searching status and timeout are
                // set, so the UI does not show a scan that never began.
                return;
            }

            setStatusSearching();
            postRunnable(runnableStopDetecting, timeout);
        }
    }

    private void stopDetecting(boolean updateStatus) {
        // The pending timeout is removed first, so a manual or error stop is not followed by a
        // second status update from the timer.
        removeRunnable(runnableStopDetecting);
        if (deviceManager != null) {
            deviceManager.stopDetecting();
        }
        if (updateStatus) {
            // Empty list gives the not-found status; any entry gives the found status.
            if (foundDevices.isEmpty()) {
                setStatusNotFound();
            } else {
                setStatusFound();
            }
        }
    }

    private IDeviceListener deviceListener = new IDeviceListener() {
        @Override
        public void onDeviceDetected(final DeviceInfo device) {
            if (device != null) {
                MDLog.i("device model is " + device.model + " sn is " + device.sn);
                // Example: existing serials [A, B]. If C is detected, i=0 and i=1 do not match and
                // i=1 is the last index, so C is verified. If A is detected, it matches at i=0 and
                // the loop breaks with no request.
                if (deviceInformations == null || deviceInformations.isEmpty()) {//没有已存在的设备，可以直接调用接口
                    App.getInstance().getModel().requestVerifyPlatform(device.sn, new VerifyPlatformHandler(device));
                } else {//需要遍历已存在设备，检查这次搜索到的设备是否已经存在
                    int size = deviceInformations.size();
                    for (int i = 0; i < size; i++) {
                        DeviceInformation deviceInformation = deviceInformations.get(i);
                        if (TextUtils.equals(deviceInformation.sn, device.sn)) {//存在相同设备
                            break;
                        } else {
                            if (i == (size - 1)) {//遍历完仍未找到相同设备，是新设备
                                App.getInstance().getModel().requestVerifyPlatform(device.sn, new VerifyPlatformHandler(device));
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onDeviceMatched(DeviceInfo device) {

        }

        @Override
        public void onErrorOccurred(MDLinkException e) {
            // Detection stops and the status is refreshed from whatever devices were found before
            // the error; a network error is then reported over it.
            stopDetecting(true);
            handleDeviceException(e);
        }
    };

    /**
     * 验证平台处理类
     */
    private class VerifyPlatformHandler implements IHandler<String[]> {

        private DeviceInfo deviceInfo;

        public VerifyPlatformHandler(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        @Override
        public void onSuccess(String[] data) {
            // Example: the server returns ["X", "C"] for device C. At i=0 nothing matches; at i=1
            // C matches and is added, and because it is the last index the list is refreshed. An
            // empty array runs no iteration and refreshes nothing.
            if (data != null) {
                int length = data.length;
                for (int i = 0; i < length; i++) {
                    String sn = data[i];
                    if (TextUtils.equals(sn, deviceInfo.sn)) {
                        foundDevices.add(deviceInfo);
                    }
                    if (i == (length - 1)) {
                        adapterDeviceList.updateDataList(foundDevices);
                    }
                }
            }

        }

        /**
         * A failed or network-error verification does nothing, so the device never appears in the
         * list.
         */
        @Override
        public void onFailure(int code, String msg) {

        }

        @Override
        public void onNetError() {

        }
    }

    private void handleDeviceException(MDLinkException e) {
        MDLinkException.Type errorType = e.getType();
        // Only network errors get feedback; other error types leave the status as it is.
        if (errorType == MDLinkException.Type.NetworkError) {
            AndroidToastUtils.showToast(this, R.string.tipNetworkError);
            setStatusError();
        }
    }

}
