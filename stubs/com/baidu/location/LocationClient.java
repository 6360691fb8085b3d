/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), which no registry here
 * serves, in place of the phone's location service: the location of this machine is set by the
 * JVM properties location.latitude, location.longitude, location.province, location.city and
 * location.district. Without latitude and longitude there is no fix, and listeners hear nothing.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * This only marks the client as started. The Baidu SDK begins locating on start, but here no
     * fix arrives until requestLocation.
     */
    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Posts the fix to the main thread for the listeners registered then, while the client is
     * still started. Returns 0 when asked, 1 when the client is not started.
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        String latitude = System.getProperty("location.latitude");
        String longitude = System.getProperty("location.longitude");
        if (latitude == null || longitude == null) {
            return 0;
        }
        final BDLocation location = new BDLocation(Double.parseDouble(latitude), Double.parseDouble(longitude),
                System.getProperty("location.province"), System.getProperty("location.city"),
                System.getProperty("location.district"));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    for (BDLocationListener listener : listeners) {
                        listener.onReceiveLocation(location);
                    }
                }
            }
        });
        return 0;
    }
}
