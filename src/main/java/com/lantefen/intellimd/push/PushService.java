/*
 * Android service that owns one PushManager, gives it to binding clients with a handler attached,
 * and turns native push events into app behaviour. After a disconnect it restarts the native
 * session up to AUTO_LINK_TIMES times. A connectivity broadcast also restarts it when Wi-Fi
 * returns while the server is not logged in. Received messages are parsed into PushObjects and
 * shown as a dialog, except in the background. The handler, the receiver and resolvePushData share
 * isServerConnected, linkTimes and the pushObjects list.
 */
package com.lantefen.intellimd.push;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.lantefen.intellimd.App;
import com.lantefen.intellimd.model.vo.PushObject;
import com.lantefen.intellimd.ui.activity.PushDialogActivity;
import com.lantefen.intellimd.utils.AppUtils;
import com.lantefen.intellimd.utils.MDLog;
import com.branoro.mdlink.WifiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service {

    private static final String TAG = PushService.class.getSimpleName();
    private PushManager pushManager;
    /**
     * Cap on automatic restarts after a disconnect; see the MSG_TYPE_DISCONNECT case.
     */
    private static final int AUTO_LINK_TIMES = 2;

    private List<PushObject> pushObjects = new ArrayList<>();
    /**
     * Starts true, so a first broadcast with Wi-Fi already up does not count as a reconnection;
     * only a change from false to true does.
     */
    private boolean isNetWorkConnected = true;
    private boolean isServerConnected = false;

    private int linkTimes = 0;  // 重新自动链接次数

    @Override
    public IBinder onBind(Intent intent) {
        // The handler is attached before the binder is returned, so the client's later
        // startPushJNI call passes it on to NativeWrapper.
        pushManager.setHandler(new MyHandler());
        return pushManager;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 如果相等的话就说明网络状态发生了变化
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean net = false;
                // Only Wi-Fi counts as connected here; a mobile-data connection leaves net false.
                if (WifiUtils.isWifiConnected(getApplicationContext())) {
                    net = true;
                }
                // Restarts only on a change to connected while not logged in. For example, net
                // going from false to true with isServerConnected false restarts; true to true, or
                // a logged-in server, does nothing.
                if (!(isNetWorkConnected == net) && net && !isServerConnected) {
                    MDLog.d(TAG, "重新连接网络，重新与服务器建立连接");
                    // The bound manager keeps its handler and the parameters from initParam; its
                    // earlier native session ends before the new one starts.
                    pushManager.endPushJNI();
                    pushManager.startPushJNI();
                }
                isNetWorkConnected = net;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        pushManager = new PushManager();
        // 注册广播，使用代码方式注册
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Stays registered until onUnbind or onDestroy, whichever runs first; the null check there
        // stops a second unregister.
        registerReceiver(mReceiver, mFilter);

    }

    private void resolvePushData(String[] msgData) {
        // The list is reused, so each batch replaces the previous one.
        pushObjects.clear();
        if (msgData != null) {
            // Null entries are skipped. A malformed entry throws JSONException, which ends the
            // loop, but objects parsed before it are still handled below.
            try {
                for (int i = 0; i < msgData.length; i++) {
                    MDLog.d(TAG, "msgData[i]=" + msgData[i]);
                    if (msgData[i] != null) {
                        JSONObject object = new JSONObject(msgData[i]);
                        pushObjects.add(PushObject.resolveJsonObject(object));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (pushObjects != null && pushObjects.size() > 0) {
                for (PushObject it : pushObjects) {
                    // 标识接受到推送消息
                    MDLog.d(TAG, "从服务器收到消息：" + it.content.body);

                    // Background state overrides the server's show type, so no dialog starts while
                    // the app is in the background.
                    if (AppUtils.isBackground(getApplicationContext())) {
                        it.content.showType = PushObject.ContentShowType.E_RED_FLAG;
                    }
                    if (it.content.showType == PushObject.ContentShowType.E_POP_DIALOG) {
                        PushDialogActivity.startActivity(this, it);
                    } else if (it.content.showType == PushObject.ContentShowType.E_RED_FLAG) {
                    }
                    // Records a receipt time once for each message.
                    App.getInstance().getModel().writeUpdateTime(System.currentTimeMillis(), 1);
                }
            }
        } else {
            MDLog.d(TAG, "msgData is null");
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // MyHandler is created in onBind with the no-argument constructor, so it runs on the
            // service's main looper.
            switch (msg.what) {
                case NativeWrapper.MSG_TYPE_DISCONNECT:
                    MDLog.d(TAG, "断开服务器连接");
                    isServerConnected = false;
                    if (pushManager != null) {
                        // Ends the old native session before restarting it.
                        pushManager.endPushJNI();
                        // Every disconnect is counted. With AUTO_LINK_TIMES at 2, the first and
                        // second disconnects restart (linkTimes 1 and 2); the third and later ones
                        // only end the session.
                        linkTimes++;
                        if (linkTimes <= AUTO_LINK_TIMES) {
                            // The bound manager retries with its handler and the parameters from
                            // initParam.
                            pushManager.startPushJNI();
                        }
                    }
                    break;
                case NativeWrapper.MSG_TYPE_DYNAMIC_ADDRESS_OBTAINED:
                    MDLog.d(TAG, "onDynamicAddressObtained()");
                    break;
                case NativeWrapper.MSG_TYPE_LOGIN_SUCCESS:
                    MDLog.d(TAG, "已与Push消息服务器建立连接");
                    // While this is true, the connectivity receiver does not restart the session;
                    // a disconnect sets it back to false.
                    isServerConnected = true;
                    break;
                case NativeWrapper.MSG_TYPE_LOGIN_FAILED:
                    MDLog.d(TAG, "登录Push消息服务器失败");
                    break;
                case NativeWrapper.MSG_TYPE_RECEIVED_PUSH:
                    MDLog.d(TAG, "从服务器收到消息");
                    String[] msgData = null;
                    Bundle bundle = msg.getData();
                    if (null != bundle) {
                        // A missing bundle or key leaves msgData null; resolvePushData then clears
                        // the list and logs.
                        msgData = bundle.getStringArray("msgData");
                    }
                    resolvePushData(msgData);
                    break;
                case NativeWrapper.MSG_TYPE_SERVER_CONNECTED:
                    MDLog.d(TAG, "连接服务器");
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MDLog.i(TAG, "onDestroy()");
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    Handler toastHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts to the main looper, so it can be called from any thread.
     */
    private void showToast(final String text) {
        toastHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onUnbind(Intent intent) {
        MDLog.i(TAG, "onUnbind()");

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        if (null != pushManager) {
            // onUnbind runs once all clients have unbound; the native session ends here and the
            // manager is released.
            pushManager.endPushJNI();
            pushManager = null;
        }

        return super.onUnbind(intent);
    }

}
