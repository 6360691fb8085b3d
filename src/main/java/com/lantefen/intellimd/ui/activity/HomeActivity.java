/*
 * Shows the user's selected device as a web page in a WebView, with a side drawer that lists the
 * user's devices, messages and profile. onCreate builds the views, registers a network listener,
 * asks for location and binds PushService once any location result arrives, then calls
 * initLoadDevice to pick a device. When no usable device is known, initLoadDevice calls
 * requestDevList, and DevListIHandler stores the fetched list and calls initLoadDevice again with
 * isFirst false. curDeviceInformation, cur_position and deviceInformations are shared by drawer
 * callbacks, activity results and push intents, and the selection is saved to shared preferences.
 * Dialogs are gated by isCanShowDialog, which onResume and onPause toggle, and by
 * isCanShowDisconnect.
 */
package com.lantefen.intellimd.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantefen.intellimd.App;
import com.lantefen.intellimd.R;
import com.lantefen.intellimd.model.vo.DeviceInformation;
import com.lantefen.intellimd.model.vo.LoginDataVO;
import com.lantefen.intellimd.model.vo.PushObject;
import com.lantefen.intellimd.model.vo.UserMsgVO;
import com.lantefen.intellimd.model.vo.UserProfile;
import com.lantefen.intellimd.push.IPushInterface;
import com.lantefen.intellimd.push.PushService;
import com.lantefen.intellimd.spi.net.IHandler;
import com.lantefen.intellimd.ui.common.BaseActivity;
import com.lantefen.intellimd.ui.common.BaseDialog;
import com.lantefen.intellimd.ui.dialog.PromptDialog;
import com.lantefen.intellimd.ui.dialog.QueryDialog;
import com.lantefen.intellimd.ui.view.DrawerMenuView;
import com.lantefen.intellimd.ui.view.LoadingView;
import com.lantefen.intellimd.ui.view.TitleBarView;
import com.lantefen.intellimd.utils.AppUtils;
import com.lantefen.intellimd.utils.LocationUtils;
import com.lantefen.intellimd.utils.MDLog;
import com.lantefen.intellimd.utils.SharePrefsHelper;
import com.branoro.foundation.network.NetworkMonitor;
import com.branoro.foundation.network.NetworkState;
import com.branoro.foundation.network.OnNetworkChangedListener;
import com.branoro.foundation.utils.AndroidToastUtils;
import com.branoro.mdlink.WifiUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {

    /**
     * Intent extra keys written by the four-argument startActivity and read back only in
     * onNewIntent, not in onCreate.
     */
    public static final String PARAMS_ACTION_ID = "params_action_id";
    public static final String PARAMS_URL = "params_url";
    public static final String PARAMS_DEVICE_ID = "params_device_id";

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing HomeActivity in the
     * task instead of piling another home screen on top.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Sets no flags. The action, url and deviceId extras are acted on only when the intent reaches
     * onNewIntent, which loads the url when action equals PushObject.ContentAction.ACTION_H5_TZJ.
     */
    public static void startActivity(Context context, int action, String url, String deviceId) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(PARAMS_ACTION_ID, action);
        intent.putExtra(PARAMS_URL, url);
        intent.putExtra(PARAMS_DEVICE_ID, deviceId);
        context.startActivity(intent);
    }

    private TitleBarView viewTitleBar;

    private DrawerLayout viewDrawerLayout;

    private DrawerMenuView viewMenu;

    private WebView homeWebView;

    private LinearLayout viewEmpty;

    private TextView txtDeviceInfo;

    private Button buttonAdd;

    private LoadingView viewLoading;

    /**
     * Only REQUESTING blocks requestDevList. START, FINISH, ERROR and FAIL all let a new
     * device-list request through.
     */
    public enum RequestStatus {
        START, REQUESTING, FINISH, ERROR, FAIL
    }

    private RequestStatus requestDevListStatus = RequestStatus.START;

    /**
     * Cleared when the user answers the disconnect dialog, so it is not shown again. Set back to
     * true when the drawer opens or closes, on result code 3 and in onDestroy.
     */
    private boolean isCanShowDisconnect = true;
    private NetworkMonitor networkMonitor;

    private IPushInterface pushInterface;
    /**
     * When the push service connects, the user's uid and sukey and the last known location are
     * passed to it, and then its push loop is started. uid must parse as a decimal int for
     * Integer.parseInt.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            pushInterface = IPushInterface.Stub.asInterface(service);
            if (pushInterface != null) {
                try {
                    LoginDataVO loginDataVO = App.getInstance().getModel().getLoginData();
                    MDLog.e("uid is " + loginDataVO.uid + " province " + LocationUtils.sProvince + " -- city -- " + LocationUtils.sCity +" --- district -- " + LocationUtils.sDistrict);
                    // Null or empty location fields are replaced with "" in the shared
                    // LocationUtils statics, so initParam always receives non-null strings.
                    if (TextUtils.isEmpty(LocationUtils.sProvince)) {
                        LocationUtils.sProvince = "";
                    }
                    if (TextUtils.isEmpty(LocationUtils.sCity)) {
                        LocationUtils.sCity = "";
                    }
                    if (TextUtils.isEmpty(LocationUtils.sDistrict)) {
                        LocationUtils.sDistrict = "";
                    }
                    pushInterface.initParam(Integer.parseInt(loginDataVO.uid),loginDataVO.sukey, LocationUtils.sProvince, LocationUtils.sCity, LocationUtils.sDistrict, 0);
                    pushInterface.startPushJNI();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Drops the binder reference. No later code here calls pushInterface after setup.
            pushInterface = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        MDLog.i("HomeActivity is onCreate...");
        viewTitleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        // The left title button only opens the drawer. The drawer listener then refreshes the
        // device list.
        viewTitleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu();
            }
        });

        viewDrawerLayout = (DrawerLayout) findViewById(R.id.viewDrawerLayout);
        // The drawer listener refreshes the device list when the drawer opens and reloads the
        // current device when it closes.
        viewDrawerLayout.setDrawerListener(mDrawerListener);
        viewDrawerLayout.requestDisallowInterceptTouchEvent(true);

        viewMenu = (DrawerMenuView) findViewById(R.id.viewMenu);
        viewMenu.setOnViewClickListener(onViewMenuClickListener);
        // Tapping the menu view itself closes the drawer. Item clicks go through
        // onViewMenuClickListener.
        viewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        // The profile is fetched only for a logged-in user. updateProfileHandler falls back to the
        // cached profile if the fetch fails.
        if (App.getInstance().getModel().isLoggedIn()) {
            App.getInstance().getModel().requestUserProfile(updateProfileHandler);
        }

        // If the current device is already connected and has a URL, only a toast is shown.
        // Otherwise the user must be on Wi-Fi before ConfigureDeviceActivity opens, and checkWifi
        // shows the no-Wi-Fi dialog when they are not.
        viewTitleBar.setOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curDeviceInformation != null && curDeviceInformation.connected && !TextUtils.isEmpty(curDeviceInformation.url)) {
                    AndroidToastUtils.showToast(HomeActivity.this, R.string.tipDeviceConnect);
                } else {
                    if(checkWifi()) {
                        ConfigureDeviceActivity.startActivityForResult(HomeActivity.this, 1);
                    }
                }

            }
        });
        homeWebView = (WebView) findViewById(R.id.homeWebView);
        viewEmpty = (LinearLayout) findViewById(R.id.viewEmpty);
        // Hidden at start. setHomeImageView shows it, with suitable text, when there is no
        // connected device to display.
        viewEmpty.setVisibility(View.GONE);

        txtDeviceInfo = (TextView) findViewById(R.id.txtDeviceInfo);
        buttonAdd = (Button) findViewById(R.id.buttonAdd);
        // With no current device the button opens the add-device screen, and otherwise the
        // configure screen. Results return through onActivityResult.
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curDeviceInformation == null) {
                    AppendDeviceActivity.startActivityForResult(HomeActivity.this, 1);
                } else {
                    ConfigureDeviceActivity.startActivityForResult(HomeActivity.this, 1);
                }
            }
        });
        // Starts with the disabled Wi-Fi icon until setHomeImageView or startLoading shows a
        // connected state.
        viewTitleBar.setRightImage(R.drawable.title_wifi_disabled);

        viewLoading = (LoadingView) findViewById(R.id.viewLoading);
        viewLoading.setVisibility(View.VISIBLE);

        WebSettings webSettings = homeWebView.getSettings();
        // JavaScript and file access are enabled for the device pages loaded through loadDeviceUrl
        // and onNewIntent.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);

        homeWebView.setWebViewClient(new HomeWebViewClient());
        // The listener is removed again in onDestroy. Without that, the app-wide monitor would
        // keep calling into this activity after it is destroyed.
        networkMonitor = App.getInstance().getNetworkMonitor();
        networkMonitor.addOnNetworkChangedListener(onNetworkChangedListener);

        App.getInstance().getAppDownloadUtils().checkVersion(this, true, true);

        // Location is requested first and the listener set afterwards. Success, error and failure
        // all bind the push service, so binding waits for a location attempt but never depends on
        // its outcome.
        LocationUtils.getInstance().requestLocation();
        LocationUtils.getInstance().setLocationListener(new LocationUtils.LocationListener() {
            @Override
            public void locationSuccess() {
                bindPushService();
            }

            @Override
            public void locationError() {
                bindPushService();
            }

            @Override
            public void locationFail() {
                bindPushService();
            }
        });
        // At this point deviceInformations is still null, so initLoadDevice finds no device and,
        // because isFirst is true, shows loading and requests the device list.
        initLoadDevice(true, true);
        requestUserMsg();
    }

    /**
     * Requests the user's messages with the fixed arguments 1 and 10. userMsgHandler compares the
     * result with the stored list.
     */
    public void requestUserMsg() {
        LoginDataVO loginDataVO = App.getInstance().getModel().getLoginData();
        String uid = loginDataVO.uid;
        App.getInstance().getModel().requestUserMsg(uid, 1, 10, userMsgHandler);
    }

    /**
     * Compares the stamp of the first stored message with the first fetched one. Example: stored
     * 1000 and fetched 1500 gives is_new 1. An empty stored list with any fetched message also
     * gives 1. The stored list is always cleared. The update time and flag are written only when
     * data is non-null, and the new list only when it has messages.
     */
    private IHandler<UserMsgVO> userMsgHandler = new IHandler<UserMsgVO>() {
        @Override
        public void onSuccess(UserMsgVO data) {
            List<PushObject> pushObjectList = App.getInstance().getModel().getMessageList();
            int is_new = 0;
            if (pushObjectList != null && !pushObjectList.isEmpty()) {
                PushObject storedLatest = pushObjectList.get(0);
                long storedStamp = storedLatest.stamp;
                if (data != null && data.pushObjects != null && !data.pushObjects.isEmpty()) {
                    PushObject fetchedLatest = data.pushObjects.get(0);
                    long fetchedStamp = fetchedLatest.stamp;
                    MDLog.i(" storedStamp is " + storedStamp + " fetchedStamp is " + fetchedStamp);
                    if (fetchedStamp > storedStamp) {
                        is_new = 1;
                    }
                }
            } else if (data != null && data.pushObjects != null && !data.pushObjects.isEmpty()) {
                is_new = 1;
            }
            App.getInstance().getModel().cleanMessageList();
            if (data != null) {
                App.getInstance().getModel().writeUpdateTime(System.currentTimeMillis(), is_new);
                if (data.pushObjects != null && !data.pushObjects.isEmpty()) {
                    App.getInstance().getModel().writeMessageList(data.pushObjects);
                }
            }
        }

        // Failures and network errors are ignored, so the stored message list and update time stay
        // as they were.
        @Override
        public void onFailure(int code, String msg) {

        }

        @Override
        public void onNetError() {

        }
    };


    /**
     * BIND_AUTO_CREATE creates PushService if it is not running. The shared conn receives the
     * binder in onServiceConnected.
     */
    private void bindPushService() {
        Intent intent = new Intent(this, PushService.class);
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Does anything only when there is no current device or it has no URL. Pass one looks for the
     * device saved in preferences, matched on strDev3rdId and strSN. Pass two prefers the first
     * connected device with a URL, then the saved device, then the last entry. Finally it loads
     * the page, or on the first call fetches the device list.
     */
    private void initLoadDevice(boolean isFirst, boolean isDefault) {
        if (curDeviceInformation == null ||
                TextUtils.isEmpty(curDeviceInformation.url)) {
            int size = deviceInformations == null? 0 : deviceInformations.size();
            // readDeviceInformation always returns an object, so pass one runs even when nothing
            // was saved. Empty saved ids then match only entries whose ids are also empty.
            DeviceInformation deviceInformation = readDeviceInformation();
            MDLog.i("isDefault is " + isDefault + " --- device info is " + deviceInformation + " size is "+size);
            if(deviceInformation != null) {
                for (int i = 0; i < size; i++) {
                    DeviceInformation temp = deviceInformations.get(i);
                    if(temp != null && TextUtils.equals(deviceInformation.strDev3rdId, temp.strDev3rdId)
                            && TextUtils.equals(deviceInformation.strSN, temp.strSN)) {
                        // The saved device is chosen here only if it is connected with a URL. A
                        // connected device with an empty URL ends pass one without a choice.
                        if(temp.connected) {
                            String url = temp.url;
                            if(!TextUtils.isEmpty(url)) {
                                curDeviceInformation = temp;
                                cur_position = i;
                                break;
                            }
                            break;
                        } else {
                            // isDefault true means a disconnected saved device is not taken yet,
                            // so pass two can still pick any connected device ahead of it.
                            if(!isDefault) {
                                curDeviceInformation = temp;
                                cur_position = i;
                                break;
                            }
                            break;
                        }
                    }
                }
            }
            MDLog.i("curInformation 111 is " + curDeviceInformation);
            // Example: the list holds A (disconnected, saved) and B (disconnected). At i=0
            // savedDevice becomes A and cur_position 0. At i=1, the last index, A is chosen. If B
            // were connected with a URL, B would win at i=1. A null last entry ends the loop with
            // no choice.
            if(curDeviceInformation == null) {
                DeviceInformation savedDevice = null;
                for (int i = 0; i < size; i++) {
                    DeviceInformation temp = deviceInformations.get(i);
                    if (temp != null) {
                        if(deviceInformation != null &&
                                TextUtils.equals(deviceInformation.strDev3rdId, temp.strDev3rdId)
                                && TextUtils.equals(deviceInformation.strSN, temp.strSN)) {
                            savedDevice = temp;
                            cur_position = i;
                        }
                        if (temp.connected && !TextUtils.isEmpty(temp.url)) {
                            curDeviceInformation = temp;
                            cur_position = i;
                            break;
                        } else {
                            if (i == size - 1) {
                                MDLog.i("save device is " + savedDevice + " cur position is " + cur_position);
                                if (savedDevice != null) {
                                    curDeviceInformation = savedDevice;
                                } else {
                                    curDeviceInformation = temp;
                                    cur_position = i;
                                }
                                break;
                            }
                        }
                    }
                }
            }
            MDLog.i("curInformation is " + curDeviceInformation + "--- " + isFirst);
            // Hides the loading view before deciding. The isFirst branch shows it again while the
            // list is fetched.
            stopLoading();
            if (curDeviceInformation != null && curDeviceInformation.connected && !TextUtils.isEmpty(curDeviceInformation.url)) {
                if(curDeviceInformation != null) {
                    loadDeviceUrl(curDeviceInformation);
                }
            } else {
                // Only the first call fetches the list. DevListIHandler calls back with isFirst
                // false, so the second pass loads whatever was chosen and cannot start another
                // request. loadDeviceUrl with a disconnected or null device only updates the empty
                // view and title.
                if(isFirst) {
                    startLoading();
                    requestDevList(isFirst, isDefault);
                } else {
                    loadDeviceUrl(curDeviceInformation);
                }
            }
        }
    }

    /**
     * Three states: a connected device with a URL hides the empty view. A null device shows the
     * add-device prompt. A known but disconnected device shows the reconnect prompt and the
     * disabled Wi-Fi icon.
     */
    private void setHomeImageView(DeviceInformation deviceInformation) {
        if (deviceInformation != null && deviceInformation.connected && !TextUtils.isEmpty(deviceInformation.url)) {
            viewEmpty.setVisibility(View.GONE);
            viewTitleBar.setRightImage(R.drawable.title_wifi);
        } else {
            if (deviceInformation == null) {
                buttonAdd.setText(getString(R.string.addNewDevice));
                txtDeviceInfo.setText(getString(R.string.tipNoDeviceHome));
            } else {
                txtDeviceInfo.setText(getString(R.string.tipDeviceDisConnectHome));
                buttonAdd.setText(getString(R.string.deviceConnectHome));
            }
            viewEmpty.setVisibility(View.VISIBLE);
            viewTitleBar.setRightImage(R.drawable.title_wifi_disabled);
        }
        if (deviceInformation != null && !TextUtils.isEmpty(deviceInformation.name)) {
            viewTitleBar.setTitleText(deviceInformation.name);
        } else {
            viewTitleBar.setTitleText(R.string.appTitleName);
        }
    }

    /**
     * Also called on every page start through HomeWebViewClient, so it hides the empty view and
     * shows the connected Wi-Fi icon while a page loads.
     */
    private void startLoading() {
        viewEmpty.setVisibility(View.GONE);
        viewTitleBar.setRightImage(R.drawable.title_wifi);
        viewLoading.showLoading();
        viewLoading.setText(getString(R.string.tipDeviceloading));
    }

    private void stopLoading() {
        viewLoading.hideLoading();

    }

    private void setDrawerMenuView() {
        if (viewMenu != null) {
            viewMenu.setNewMessage();
        }
    }

    /**
     * Both branches reload the current device. The only difference is that, with isAlwaysShow
     * false, a device without a connection or URL is followed by the disconnect dialog.
     */
    private void setDeviceInfoStatus(boolean isAlwaysShow) {
        if (curDeviceInformation != null && curDeviceInformation.connected && !TextUtils.isEmpty(curDeviceInformation.url)) {
            loadDeviceUrl(curDeviceInformation);
        } else {
            loadDeviceUrl(curDeviceInformation);
            if (!isAlwaysShow) {
                showDisConnectDialog(false);
            }
        }
    }

    /**
     * Index of curDeviceInformation in deviceInformations, used to highlight the menu item. -1
     * means no item is selected.
     */
    private int cur_position = -1;
    private DeviceInformation curDeviceInformation;
    /**
     * Replaced as a whole by each successful device-list fetch. Null until the first fetch
     * succeeds.
     */
    private ArrayList<DeviceInformation> deviceInformations;
    /**
     * Opening the drawer refreshes the device list without the first-run behaviour and updates the
     * new-message marker. Closing it reloads whichever device is now current, which is how a
     * drawer selection gets displayed.
     */
    private DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            MDLog.i("onDrawerOpened.");
            requestDevList(false, false);
            isCanShowDisconnect = true;
            setDrawerMenuView();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            MDLog.i("onDrawerClosed.");
            setDeviceInfoStatus(true);
            isCanShowDisconnect = true;
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    };

    /**
     * With the drawer closed, back moves the app out of the foreground through AppUtils instead of
     * finishing this activity.
     */
    @Override
    public void onBackPressed() {
        if (isDrawerOpen()) {
            closeMenu();
        } else {
            AppUtils.hideFromForeground(this);
        }
    }

    /**
     * loadDevice always updates the menu, title and empty view. The page itself is loaded only
     * when loadDevice reports a connected device with a URL.
     */
    private void loadDeviceUrl(DeviceInformation deviceInformation) {
        if (loadDevice(deviceInformation)) {
            homeWebView.loadUrl(deviceInformation.url);
        }
    }

    /**
     * Passes cur_position, not the position of the given device, to the menu, so callers set
     * cur_position first. For a connected device with a URL it clears the WebView cache and
     * history and sets the login cookie before the caller loads the URL, so the request carries
     * it.
     */
    private boolean loadDevice(DeviceInformation deviceInformation) {
        boolean result = false;
        if (deviceInformation != null) {
            viewMenu.setDeviceList(cur_position, deviceInformations);
        }
        if (deviceInformation != null && !TextUtils.isEmpty(deviceInformation.name)) {
            viewTitleBar.setTitleText(deviceInformation.name);
        }
        setHomeImageView(deviceInformation);
        if (deviceInformation != null &&
                !TextUtils.isEmpty(deviceInformation.url)
                && deviceInformation.connected) {
            homeWebView.clearCache(true);
            homeWebView.clearHistory();
            LoginDataVO loginDataVO = App.getInstance().getModel().getLoginData();
            AppUtils.setWebCookie(HomeActivity.this, loginDataVO.uid, loginDataVO.sukey);
            result = true;
        }
        return result;
    }

    /**
     * Counts network-error retries in DevListIHandler. Only a successful fetch resets it, so after
     * three retries later errors stop retrying until a fetch succeeds.
     */
    private int requestCount = 0;
    private DrawerMenuView.OnViewClickListener onViewMenuClickListener = new DrawerMenuView.OnViewClickListener() {

        @Override
        public void onHeadClicked() {
        }

        @Override
        public void onMessageClicked(boolean isForMessage) {
            MessageListActivity.startActivityForResult(HomeActivity.this, 1);
        }

        @Override
        public void onAddDeviceClicked() {
            AppendDeviceActivity.startActivityForResult(HomeActivity.this, 1, deviceInformations);
        }

        // Records and saves the selection but does not load it. The drawer's onDrawerClosed calls
        // setDeviceInfoStatus, which loads the current device. The dialog is passed true so the
        // drawer-open check does not suppress it while the drawer is still closing.
        @Override
        public void onDeviceItemClicked(int position, final DeviceInformation device) {
            viewMenu.setItemSelect(position, true);
            closeMenu();
            if (!device.connected || TextUtils.isEmpty(device.url)) {
                showDisConnectDialog(true);
            }
            curDeviceInformation = device;
            cur_position = position;
            saveCurDeviceInformation();
        }

        // A long press asks for confirmation and unbinds the device only on the positive button.
        @Override
        public void onDeviceItemLongClicked(final DeviceInformation device) {
            QueryDialog query = new QueryDialog(HomeActivity.this);
            query.setMessage(R.string.tipUnBindDevice);
            query.setOnPositiveButtonClickListener(new BaseDialog.OnClickListener() {
                @Override
                public void onClickListener(BaseDialog dialog) {
                    requestUnbindDevice(device);
                }
            });
            query.show();
        }
    };

    /**
     * Sends the device's sn field, held in a local named strDev3rdId, with the login uid and
     * sukey. UnBindDeviceIHandler keeps the device to compare on success.
     */
    private void requestUnbindDevice(final DeviceInformation deviceInfo) {
        LoginDataVO data = App.getInstance().getModel().getLoginData();
        String uid = data.uid;
        String sukey = data.sukey;
        String strDev3rdId = deviceInfo.sn;
        App.getInstance().getModel().requestUnbindDevice(uid, sukey, strDev3rdId, new UnBindDeviceIHandler(deviceInfo));
    }

    /**
     * After a successful unbind, clears the current device if it has the same sn, then refreshes
     * the list so initLoadDevice can choose another device. Failures only show a toast.
     */
    public class UnBindDeviceIHandler implements IHandler<DeviceInformation> {

        private DeviceInformation deviceInformation;

        public UnBindDeviceIHandler(DeviceInformation deviceInformation) {
            this.deviceInformation = deviceInformation;
        }

        @Override
        public void onSuccess(DeviceInformation data) {
            hideLoading();
            if (curDeviceInformation != null && deviceInformation != null &&
                    TextUtils.equals(deviceInformation.sn, curDeviceInformation.sn)) {
                curDeviceInformation = null;
            }
            requestDevList(false, false);
        }

        @Override
        public void onFailure(int code, String msg) {
            hideLoading();
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.tipDeviceUnBindFail);
            }
            AndroidToastUtils.showToast(HomeActivity.this, msg);
        }

        @Override
        public void onNetError() {
            hideLoading();
            AndroidToastUtils.showToast(HomeActivity.this, R.string.tipNetworkError);
        }
    }

    /**
     * A fetched profile is passed to the menu with true. On failure or network error, a cached
     * profile, if any, is shown with false.
     */
    private IHandler<UserProfile> updateProfileHandler = new IHandler<UserProfile>() {
        @Override
        public void onSuccess(UserProfile data) {
            viewMenu.setUserProfile(data, true);
        }

        @Override
        public void onFailure(int code, String msg) {
            UserProfile profile = App.getInstance().getModel().getUserProfile();
            if (profile != null) {
                viewMenu.setUserProfile(profile, false);
            }
        }

        @Override
        public void onNetError() {
            UserProfile profile = App.getInstance().getModel().getUserProfile();
            if (profile != null) {
                viewMenu.setUserProfile(profile, false);
            }
        }
    };

    /**
     * Ignores the call while a request is in flight, so the flags of the pending DevListIHandler
     * decide the outcome. Example: opening the drawer during the first fetch does not start a
     * second request.
     */
    private void requestDevList(boolean isFirst, boolean isDefault) {
        if (requestDevListStatus != RequestStatus.REQUESTING) {
            LoginDataVO data = App.getInstance().getModel().getLoginData();
            String uid = data.uid;
            String skey = data.sukey;
            requestDevListStatus = RequestStatus.REQUESTING;
            App.getInstance().getModel().requestDeviceList(uid, skey, new DevListIHandler(isFirst, isDefault));
        }
    }

    /**
     * Carries the isFirst and isDefault flags from the time of the request into the asynchronous
     * result.
     */
    public class DevListIHandler implements IHandler<ArrayList<DeviceInformation>> {

        private boolean isDefault = false;
        private boolean isFirst = false;
        public DevListIHandler(boolean isFirst, boolean isDefault) {
            this.isDefault = isDefault;
            this.isFirst = isFirst;
        }

        @Override
        public void onSuccess(ArrayList<DeviceInformation> data) {
            hideLoading();
            HomeActivity.this.deviceInformations = data;
            requestDevListStatus = RequestStatus.FINISH;
            requestCount = 0;
            int size = HomeActivity.this.deviceInformations == null ? 0 : HomeActivity.this.deviceInformations.size();
            // With no devices the selection is cleared and the empty view is shown. On the first
            // fetch the add-device screen opens and the method returns early. Otherwise the
            // disconnect dialog may follow when isDefault is true, and processing continues with
            // an empty list.
            if (size <= 0) {
                curDeviceInformation = null;
                stopLoading();
                if(isFirst) {
                    AppendDeviceActivity.startActivityForResult(HomeActivity.this, 1);
                    loadDeviceUrl(curDeviceInformation);
                    return;
                } else {
                    loadDeviceUrl(curDeviceInformation);
                    if(isDefault) {
                        showDisConnectDialog(false);
                    }
                }
            }
            // Highlights the menu item whose sn matches the current device. If none matches, the
            // last iteration sets -1.
            if (curDeviceInformation != null) {
                for (int i = 0; i < size; i++) {
                    DeviceInformation deviceInformation = HomeActivity.this.deviceInformations.get(i);
                    if (TextUtils.equals(deviceInformation.sn, curDeviceInformation.sn)) {
                        viewMenu.setDeviceList(i, data);
                        break;
                    } else if (i == size - 1) {
                        viewMenu.setDeviceList(-1, HomeActivity.this.deviceInformations);
                    }
                }
            } else {
                viewMenu.setDeviceList(-1, data);
            }
            // Passes false as isFirst so initLoadDevice cannot request the list again. It passes
            // the original isFirst as isDefault, so on the first launch a disconnected saved
            // device does not win pass one.
            initLoadDevice(false, isFirst);
        }

        @Override
        public void onFailure(int code, String msg) {
            hideLoading();
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.tipDeviceListFail);
            }
            AndroidToastUtils.showToast(HomeActivity.this, msg);
            requestDevListStatus = RequestStatus.FAIL;
            // On a server failure the current device is reloaded, so the screen still reflects
            // whatever was selected before.
            setDeviceInfoStatus(true);
            stopLoading();
        }

        /**
         * The status is set to ERROR before retrying, so the REQUESTING guard in requestDevList
         * lets the retry through. Example: requestCount goes 0 to 1, 2, 3 across three retries.
         * The fourth error gives up, for four requests in all. Without any network there is no
         * retry.
         */
        @Override
        public void onNetError() {
            requestDevListStatus = RequestStatus.ERROR;
            if (!NetworkMonitor.isNetworkAvailable(App.getInstance())) {
                AndroidToastUtils.showToast(HomeActivity.this, R.string.tipNetworkError);
                hideLoading();
                stopLoading();
            } else {
                if (requestCount < 3) {
                    requestCount++;
                    requestDevList(isFirst, isDefault);
                } else {
                    hideLoading();
                    AndroidToastUtils.showToast(HomeActivity.this, R.string.tipNetworkError);
                    setDeviceInfoStatus(true);
                    stopLoading();
                }
            }
        }
    }

    private boolean isDrawerOpen() {
        return viewDrawerLayout.isDrawerOpen(viewMenu);
    }

    private void openMenu() {
        viewDrawerLayout.openDrawer(viewMenu);
    }

    private void closeMenu() {
        viewDrawerLayout.closeDrawers();
    }

    /**
     * Branches on resultCode only. Every screen here is started with request code 1. Code 3
     * carries a device to display, and code 4 reports that the device list could not be fetched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isDrawerOpen()) {
            setDrawerMenuView();
        }
        switch (resultCode) {
            case 3:
                closeMenu();
                if (data != null) {
                    // The returned device is shown but not saved to preferences here. nConnStatus
                    // 1 marks it connected so loadDeviceUrl will load its URL.
                    curDeviceInformation = data.getExtras().getParcelable("device_info");
                    isCanShowDisconnect = true;
                    if (curDeviceInformation != null) {
                        if (curDeviceInformation.nConnStatus == 1) {
                            curDeviceInformation.connected = true;
                        }
                        MDLog.i("curDeviceInformation is " + curDeviceInformation.connected +" --- " + curDeviceInformation.url);
                        loadDeviceUrl(curDeviceInformation);
                    }

                }
                break;
            case 4:
                AndroidToastUtils.showToast(this, R.string.tipGetDeviceFail);
                // An open drawer refreshes the list directly. Otherwise opening the drawer
                // triggers the refresh through onDrawerOpened.
                if (isDrawerOpen()) {
                    requestDevList(false, false);
                } else {
                    openMenu();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检查wifi
     */
    private boolean checkWifi() {
        // Returns whether Wi-Fi is connected and shows the shared no-Wi-Fi dialog when it is not.
        boolean connected = WifiUtils.isWifiConnected(this);
        if (!connected) {
            showNoWifiDialog();
        }
        return connected;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MDLog.i("HomeActivity is onNewIntent...");
        if (intent != null) {
            int action = intent.getIntExtra(PARAMS_ACTION_ID, 0);
            String url = intent.getStringExtra(PARAMS_URL);
            String deviceId = intent.getStringExtra(PARAMS_DEVICE_ID);
            MDLog.i("HomeActivity action is " + action + " --- url ---" + url);
            // Acts only on the H5 push action with a non-empty URL. The current device is switched
            // to the entry whose strDev3rdId equals deviceId. The loop does not break, so the last
            // match wins. The selection is saved and the menu and cookie are updated before the
            // page loads.
            if (!TextUtils.isEmpty(url) && action == PushObject.ContentAction.ACTION_H5_TZJ) {
                closeMenu();
                if (curDeviceInformation == null || !TextUtils.equals(curDeviceInformation.strDev3rdId, deviceId)) {
                    int size = deviceInformations == null ? 0 : deviceInformations.size();
                    for (int i = 0; i < size; i++) {
                        DeviceInformation deviceInformation = deviceInformations.get(i);
                        String device_id = deviceInformation.strDev3rdId;
                        if (TextUtils.equals(device_id, deviceId)) {
                            cur_position = i;
                            curDeviceInformation = deviceInformation;
                            saveCurDeviceInformation();
                            loadDevice(curDeviceInformation);
                        }
                    }
                }
                try {
                    String decodedUrl = URLDecoder.decode(url, "utf-8");
                    MDLog.i("HomeActivity url is " + decodedUrl);
                    // isNetworkUrl accepts only http and https URLs, so any other scheme in the
                    // push URL is not loaded.
                    if (URLUtil.isNetworkUrl(decodedUrl)) {
                        homeWebView.loadUrl(decodedUrl);
                    }
                } catch (UnsupportedEncodingException e) {

                }


            }
        }
    }

    /**
     * Shows the loading view for every page start and hides it when the page finishes or fails. A
     * failure also shows a network-error toast.
     */
    private class HomeWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            startLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            stopLoading();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            stopLoading();
            AndroidToastUtils.showToast(HomeActivity.this, R.string.networkError);
        }

        /**
         * Every non-empty link is loaded inside this WebView. Returning true stops the system from
         * opening it in another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MDLog.i("shouldOverrideUrlLoading url is " + url);
            if (!TextUtils.isEmpty(url)) {
                view.loadUrl(url);
            }
            return true;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The flag that lets dialogs show is true only between onResume and onPause, so no dialog
        // is shown while the activity is in the background.
        isCanShowDialog = true;
        setDrawerMenuView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isCanShowDialog = false;
    }

    private PromptDialog dialog;
    private boolean isCanShowDialog = false;
    /**
     * Reacts only to losing connectivity. The no-Wi-Fi dialog is not dismissed here when the
     * connection returns.
     */
    private OnNetworkChangedListener onNetworkChangedListener = new OnNetworkChangedListener() {
        @Override
        public void onNetworkChanged(NetworkMonitor sender, NetworkState state) {
            MDLog.i("onNetworkChanged isWifiConnected is " + state.isConnected());
            if (!state.isConnected()) {
                showNoWifiDialog();
            }
        }
    };

    /**
     * Reuses one non-cancelable dialog. Nothing happens while paused, finishing, or when the
     * dialog is already showing.
     */
    private void showNoWifiDialog() {
        if (!isCanShowDialog || this == null || isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new PromptDialog(this);
        } else {
            if (dialog.isShowing()) {
                return;
            }
        }
        dialog.setCancelable(false);
        dialog.setMessage(R.string.pleaseConnectWIFI);
        dialog.show();
    }

    private QueryDialog queryDialog;
    /**
     * isAlwaysShow bypasses only the drawer-open check. Both buttons clear isCanShowDisconnect, so
     * the dialog stays suppressed until the drawer is opened or closed or result code 3 arrives.
     */
    private void showDisConnectDialog(boolean isAlwaysShow) {
        if ((!isAlwaysShow && isDrawerOpen()) || !isCanShowDisconnect || !isCanShowDialog || this == null || isFinishing()) {
            return;
        }
        if (queryDialog == null) {
            queryDialog = new QueryDialog(this);
        } else {
            if (queryDialog.isShowing()) {
                return;
            }
        }
        queryDialog.setCancelable(false);
        queryDialog.setMessage(R.string.tipDeviceDisConnect);
        queryDialog.setSubText(R.string.tipDeviceDisConnectMsg);
        queryDialog.setOnPositiveButtonClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void onClickListener(BaseDialog dialog) {
                ConfigureDeviceActivity.startActivityForResult(HomeActivity.this, 1);
                isCanShowDisconnect = false;
            }
        });
        queryDialog.setOnNegativeButtonClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void onClickListener(BaseDialog dialog) {
                isCanShowDisconnect = false;
            }
        });
        queryDialog.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Persists the selection so the next launch's readDeviceInformation can restore it in
        // initLoadDevice.
        saveCurDeviceInformation();
        if (dialog != null) {
            dialog.dismiss();
        }
        networkMonitor.removeOnNetworkChangedListener(onNetworkChangedListener);
        isCanShowDisconnect = true;
        LocationUtils.getInstance().stopLocation();
        // unbindService throws IllegalArgumentException if binding never happened, for example
        // when no location result arrived. The catch covers that case.
        if (conn != null) {
            try {
                unbindService(conn);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Created lazily and shared by the save and read methods, which use the same preferences name
     * and keys.
     */
    private SharePrefsHelper helper;
    /**
     * Stores the current device's strDev3rdId and strSN, the two fields initLoadDevice matches on.
     * A null selection is stored as empty strings.
     */
    private void saveCurDeviceInformation() {
        if (helper == null) {
            helper = new SharePrefsHelper("com.lantefen.intellimd");
        }
        helper.setString("str_dev_3rd_id", curDeviceInformation == null ? "" : curDeviceInformation.strDev3rdId);
        helper.setString("str_sn", curDeviceInformation == null ? "" : curDeviceInformation.strSN);
    }

    /**
     * Always returns a new non-null object. When nothing was saved, both fields hold the ""
     * default.
     */
    private DeviceInformation readDeviceInformation() {
        if (helper == null) {
            helper = new SharePrefsHelper("com.lantefen.intellimd");
        }
        String strDev3rdId = helper.getString("str_dev_3rd_id", "");
        String strSN = helper.getString("str_sn", "");
        DeviceInformation deviceInformation = new DeviceInformation();
        deviceInformation.strDev3rdId = strDev3rdId;
        deviceInformation.strSN = strSN;
        return deviceInformation;
    }
}
