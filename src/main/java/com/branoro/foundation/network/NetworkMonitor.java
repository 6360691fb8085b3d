/*
 * Watches Android connectivity broadcasts, keeps the latest NetworkState and tells registered
 * listeners when it changes. startMonitor gets the ConnectivityManager lazily and registers an
 * inner receiver. Each CONNECTIVITY_ACTION broadcast calls checkNetworkChanged. That method reads
 * the active NetworkInfo and turns it into a NetworkState through resolveNetworkInfo and the type
 * helpers. It stores and announces the result only when it differs from the stored state.
 * stopMonitor unregisters the receiver and resets the state to disconnected. The stored state and
 * the listener list are shared between callers and the receiver callback, and only start and stop
 * take the lock.
 */
package com.branoro.foundation.network;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_MOBILE_DUN;
import static android.net.ConnectivityManager.TYPE_MOBILE_HIPRI;
import static android.net.ConnectivityManager.TYPE_MOBILE_MMS;
import static android.net.ConnectivityManager.TYPE_MOBILE_SUPL;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT;
import static android.telephony.TelephonyManager.NETWORK_TYPE_CDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GPRS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_IDEN;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UMTS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UNKNOWN;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.branoro.foundation.Config;
import com.branoro.foundation.network.NetworkState.DetailedNetType;
import com.branoro.foundation.network.NetworkState.State;

import java.util.ArrayList;
import java.util.List;

public class NetworkMonitor {
    private static final String TAG = NetworkMonitor.class.getSimpleName();

    /**
     * One shared disconnected value. It is used initially, after stop, and whenever no connected
     * network is active, so repeated disconnects compare equal and cause no callback.
     */
    private static final NetworkState StateDisconnected = new NetworkState(State.Disconnected, DetailedNetType.Unknown);

    private Context context;
    private ConnectivityManager connectivityManager;
    private boolean isRunning = false;
    private NetworkState networkState;
    private InnerBroadcastReceiver broadcastReceiver;

    /**
     * Listeners are called in the order they were added. Adding the same listener twice makes it
     * run twice per change, and null entries are skipped at notification time.
     */
    private final List<OnNetworkChangedListener> networkChangedListeners;

    /**
     * Construction does not start monitoring, so the state stays Disconnected until startMonitor
     * runs and a connectivity broadcast arrives.
     */
    public NetworkMonitor(Context context) {
        this.networkState = StateDisconnected;
        this.networkChangedListeners = new ArrayList<OnNetworkChangedListener>();
        this.context = context;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public NetworkState getNetworkState() {
        return networkState;
    }

    public void addOnNetworkChangedListener(OnNetworkChangedListener listener) {
        networkChangedListeners.add(listener);
    }

    public void removeOnNetworkChangedListener(OnNetworkChangedListener listener) {
        networkChangedListeners.remove(listener);
    }

    /**
     * Double-checked start. The unlocked test skips locking when the monitor is already running.
     * The locked test stops two threads from both registering the receiver. The manager and the
     * receiver are created once and reused across stop/start cycles.
     */
    public void startMonitor() {
        if (isRunning)
            return;

        synchronized (this) {
            if (isRunning)
                return;

            isRunning = true;

            if (Config.LOGGABLE)
                Log.i(TAG, "network monitor starting...");

            if (connectivityManager == null)
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (broadcastReceiver == null)
                broadcastReceiver = new InnerBroadcastReceiver();

            // After registration, every connectivity broadcast reaches onReceive and so
            // checkNetworkChanged, which needs connectivityManager to be set just above.
            broadcastReceiver.registerSelf();

            if (Config.LOGGABLE)
                Log.i(TAG, "network monitor started...");
        }
    }

    /**
     * Mirrors startMonitor. The locked recheck ensures the receiver is unregistered exactly once
     * for each registration.
     */
    public void stopMonitor() {
        if (!isRunning)
            return;

        synchronized (this) {
            if (!isRunning)
                return;

            // isRunning being true here means startMonitor created and registered this receiver,
            // so unregistering it matches that registration.
            broadcastReceiver.unregisterSelf();
            // Reports disconnected until a broadcast arrives after a restart, as after construction.
            networkState = StateDisconnected;
            isRunning = false;

            if (Config.LOGGABLE)
                Log.i(TAG, "network monitor stopped...");
        }
    }

    /**
     * Maps a NetworkInfo to a state. A null or not-connected info gives the shared disconnected
     * value. Otherwise the result is Connected, with Wifi checked first, then mobile with its
     * subtype mapped to a generation, else Unknown. Example: type 0 with subtype 13 gives
     * Connected and Mobile4G, whose NetType is Mobile.
     */
    private NetworkState resolveNetworkInfo(NetworkInfo networkInfo) {
        NetworkState networkState;

        if (networkInfo == null || !networkInfo.isConnected()) {
            if (Config.LOGGABLE)
                Log.i(TAG, "NetworkInfo: null");

            networkState = StateDisconnected;
        } else {
            if (Config.LOGGABLE) {
                // State => CONNECTED / CONNECTING / DISCONNECTED / DISCONNECTING / SUSPENDED / UNKNOWN
                // Type => 0=>mobile, 1=>WIFI
                // SubType =>Mobile  0=>[UNKNOWN] 1,2,4,7,11=>[2G] 3,5,6,8,9,10,12,14,15=>[3G] 13=>[4G]
                String text = String.format("NetworkInfo: [state=%s] [type=%s, %s] [subtype=%s, %s]",
                        networkInfo.getState(),
                        networkInfo.getType(), networkInfo.getTypeName(),
                        networkInfo.getSubtype(), networkInfo.getSubtypeName());
                Log.i(TAG, text);
            }

            int type = networkInfo.getType();
            // Lowercasing makes the name fallbacks below case-insensitive, so a name such as
            // "WIFI" still matches "wifi".
            String typeName = networkInfo.getTypeName().toLowerCase();

            DetailedNetType detailedNetType;

            // The name checks catch types outside the listed constants when the platform's type
            // name mentions wifi or mobile.
            if (isNetworkTypeWifi(type) || (typeName != null && typeName.contains("wifi"))) {
                detailedNetType = DetailedNetType.Wifi;
            } else if (isNetworkTypeMobile(type) || (typeName != null && typeName.contains("mobile"))) {
                int subType = networkInfo.getSubtype();
                detailedNetType = convertToDetailedNetType(subType);
            } else {
                detailedNetType = DetailedNetType.Unknown;
            }

            networkState = new NetworkState(State.Connected, detailedNetType);
        }

        return networkState;
    }

    /**
     * Runs on every broadcast, and most broadcasts repeat the current network. Equality covers
     * only the state and the detailed type, so a switch from 3G to 4G notifies listeners while a
     * second LTE broadcast does not.
     */
    private void checkNetworkChanged() {
        NetworkState lastNetworkState = this.networkState;

        // connectivityManager is assigned in startMonitor before the receiver is registered, so it
        // is set whenever this runs.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        NetworkState newNetworkState = resolveNetworkInfo(networkInfo);

        if (newNetworkState.equals(lastNetworkState))
            return;

        // Stored before notifying, so a listener that calls getNetworkState sees the new value.
        networkState = newNetworkState;

        if (Config.LOGGABLE)
            Log.i(TAG, String.format("network change to [%s, %s, %s] from [%s, %s, %s]",
                    networkState.getState(), networkState.getNetType(), networkState.getDetailedNetType(),
                    lastNetworkState.getState(), lastNetworkState.getNetType(), lastNetworkState.getDetailedNetType()));

        // Listeners run synchronously on the thread that delivers the broadcast, one after
        // another.
        for (OnNetworkChangedListener listener : networkChangedListeners) {
            if (listener != null) {
                listener.onNetworkChanged(this, networkState);
            }
        }
    }

    // check network type
    private static boolean isNetworkTypeMobile(int networkType) {
        // The five mobile connection types count as mobile. Every other type falls through to the
        // name check in resolveNetworkInfo.
        switch (networkType) {
            case TYPE_MOBILE: // 0
            case TYPE_MOBILE_MMS: // 2
            case TYPE_MOBILE_SUPL: // 3
            case TYPE_MOBILE_DUN: // 4
            case TYPE_MOBILE_HIPRI: // 5
                return true;
            default:
                return false;
        }
    }

    private static boolean isNetworkTypeWifi(int networkType) {
        // Only TYPE_WIFI matches. Other wireless types rely on the type-name fallback.
        switch (networkType) {
            case TYPE_WIFI: // 1
                return true;
            default:
                return false;
        }
    }

    /**
     * SubType =>Mobile 0=>[UNKNOWN] 1,2,4,7,11=>[2G] 3,5,6,8,9,10,12,14,15=>[3G] 13=>[4G]
     */
    private static DetailedNetType convertToDetailedNetType(int mobileNetworkType) {
        // Any subtype not listed, including NETWORK_TYPE_UNKNOWN, yields Unknown, so such a
        // network is reported as Connected with NetType Unknown rather than as Mobile.
        DetailedNetType detailedNetType;

        switch (mobileNetworkType) {
            case NETWORK_TYPE_GPRS: // 1
            case NETWORK_TYPE_EDGE: // 2
            case NETWORK_TYPE_CDMA: // 4
            case NETWORK_TYPE_1xRTT: // 7
            case NETWORK_TYPE_IDEN: // 11
                detailedNetType = DetailedNetType.Mobile2G;
                break;
            case NETWORK_TYPE_UMTS: // 3
            case NETWORK_TYPE_EVDO_0: // 5
            case NETWORK_TYPE_EVDO_A: // 6
            case NETWORK_TYPE_HSPA: // 10
            case NETWORK_TYPE_HSDPA: // 8
            case NETWORK_TYPE_HSUPA: // 9
            case NETWORK_TYPE_EVDO_B: // 12
            case NETWORK_TYPE_EHRPD: // 14
            case NETWORK_TYPE_HSPAP: // 15
                detailedNetType = DetailedNetType.Mobile3G;
                break;
            case NETWORK_TYPE_LTE: // 13
                detailedNetType = DetailedNetType.Mobile4G;
                break;
            case NETWORK_TYPE_UNKNOWN:
            default:
                detailedNetType = DetailedNetType.Unknown;
                break;
        }

        return detailedNetType;
    }

    /**
     * A non-static inner class, so it can use the monitor's context for register/unregister and
     * call checkNetworkChanged directly.
     */
    private class InnerBroadcastReceiver extends BroadcastReceiver {
        public void registerSelf() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            // It is registered on the monitor's context, and unregisterSelf uses the same context,
            // so the two calls pair up.
            context.registerReceiver(this, filter);
        }

        public void unregisterSelf() {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter already admits only CONNECTIVITY_ACTION. This check makes any other
            // action a no-op.
            if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
                return;

            checkNetworkChanged();
        }
    }

    /**
     * 判断手机是否连接到任何网络
     *
     * @param context Context
     * @return 是否连接；出错或未连接时返回false
     */
    public static boolean isNetworkAvailable(Context context) {
        // get ConnectivityManager,用来获得当前网络状态的所有相关信息
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Static and independent of any monitor instance. It asks the system directly and returns
        // isAvailable, which is a different test from the isConnected check used in
        // resolveNetworkInfo.
        if (cm == null || cm.getActiveNetworkInfo() == null)
            return false;

        return cm.getActiveNetworkInfo().isAvailable();
    }
}
