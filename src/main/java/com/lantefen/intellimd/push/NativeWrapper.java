/*
 * Bridges a native push library to Java. startPushJNI and endPushJNI run in native code, and the
 * static callback turns each event code and string array into a Handler Message. The handler is
 * static, so setting it on any instance redirects callbacks for all instances.
 */
package com.lantefen.intellimd.push;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lantefen.intellimd.utils.MDLog;

public class NativeWrapper {

    private static final String TAG = NativeWrapper.class.getSimpleName();

    /**
     * Slash-separated class name, the form JNI uses for class lookup; it is passed to native code
     * as pathStr.
     */
    public static final String NATIVE_CLASS_NAME = NativeWrapper.class.getName().replace('.', '/');

    public static final int MSG_TYPE_DYNAMIC_ADDRESS_OBTAINED = 0;
    public static final int MSG_TYPE_SERVER_CONNECTED = 1;
    public static final int MSG_TYPE_DISCONNECT = 2;
    public static final int MSG_TYPE_LOGIN_SUCCESS = 3;
    public static final int MSG_TYPE_LOGIN_FAILED = 4;
    public static final int MSG_TYPE_RECEIVED_PUSH = 5;

    private static Handler mHandler;

    public void setHandler(Handler handler) {
        NativeWrapper.mHandler = handler;
    }

    public native void startPushJNI(int uid, String uuid, String appId, String province,
                                    String city, String cityId,
                                    int regionCode, String pathStr);

    public native void endPushJNI();

    /**
     * msgCode becomes Message.what and matches the MSG_TYPE constants. A non-null msgData travels
     * in the bundle under "msgData". If no handler is set, the message is dropped.
     */
    public static void callback(int msgCode, String[] msgData) {
        MDLog.d(TAG, "msgCode=" + msgCode);
        Message message = new Message();
        message.what = msgCode;
        if (null != msgData) {
            Bundle bundle = new Bundle();
            bundle.putStringArray("msgData", msgData);
            message.setData(bundle);
        }
        if (mHandler != null) {
            MDLog.d(TAG, "mHandler.sendMessage(msg):" + msgCode);
            mHandler.sendMessage(message);
        }
    }

    static {
        // Loads libnative.so when the class is first initialized, before any native method can
        // run.
        System.loadLibrary("native");
    }
}
