/*
 * Serves IPushInterface binder calls. initParam stores the connection parameters, and startPushJNI
 * passes them to a NativeWrapper. Call initParam before startPushJNI, or the native side gets uid
 * 0, empty strings and region code 0. No method changes mAppId, so it keeps its field value.
 */
package com.lantefen.intellimd.push;

import android.os.Handler;

public class PushManager extends IPushInterface.Stub {

    private static final String TAG = PushManager.class.getSimpleName();

    private NativeWrapper nativeWrapper;
    private int mUid;
    private String mSubKey = "";
    private String mAppId = "6";
    private String mProvince = "";
    private String mCity = "";
    private String mDeviceArea = "";
    private int mRegionCode;
    private Handler mHandler;

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    public void initParam(int uid, String subkey, String province, String city, String deviceArea,
                          int regionCode) {
        this.mUid = uid;
        this.mSubKey = subkey;
        this.mProvince = province;
        this.mCity = city;
        this.mDeviceArea = deviceArea;
        this.mRegionCode = regionCode;
    }

    /**
     * Reuses one wrapper per manager and sets the handler before starting, so early callbacks are
     * not lost; a manager without a handler keeps the one already set.
     */
    @Override
    public void startPushJNI() {
        if (nativeWrapper == null) {
            nativeWrapper = new NativeWrapper();
        }
        if (mHandler != null) {
            nativeWrapper.setHandler(mHandler);
        }
        // The stored subkey fills the native uuid argument, and the device area fills cityId.
        nativeWrapper.startPushJNI(mUid, mSubKey, mAppId, mProvince, mCity, mDeviceArea,
                mRegionCode, NativeWrapper.NATIVE_CLASS_NAME);
    }

    @Override
    public void endPushJNI() {
        // Does nothing until startPushJNI has created the wrapper.
        if (nativeWrapper != null)
            nativeWrapper.endPushJNI();
    }

}
