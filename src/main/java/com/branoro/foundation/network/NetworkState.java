/*
 * Describes connectivity as a State plus a DetailedNetType, and derives the coarser NetType from
 * the detailed one through a fixed map. The two-argument constructor forces the detailed type to
 * Unknown unless the state is Connected. equals compares only the state and the detailed type.
 */
package com.branoro.foundation.network;

import java.util.EnumMap;

public class NetworkState {
    public enum State {
        Unknown,
        Connected,
        Disconnected
    }

    public enum NetType {
        Unknown,
        Mobile,
        Wifi
    }

    public enum DetailedNetType {
        Unknown,
        Mobile2G,
        Mobile3G,
        Mobile4G,
        Wifi
    }

    /**
     * Covers all five DetailedNetType values, so a lookup with any non-null key finds a NetType.
     */
    private static final EnumMap<DetailedNetType, NetType> netTypeMap;

    static {
        netTypeMap = new EnumMap<DetailedNetType, NetType>(DetailedNetType.class);
        netTypeMap.put(DetailedNetType.Unknown, NetType.Unknown);
        netTypeMap.put(DetailedNetType.Mobile2G, NetType.Mobile);
        netTypeMap.put(DetailedNetType.Mobile3G, NetType.Mobile);
        netTypeMap.put(DetailedNetType.Mobile4G, NetType.Mobile);
        netTypeMap.put(DetailedNetType.Wifi, NetType.Wifi);
    }

    protected State state;
    protected NetType netType;
    protected DetailedNetType detailedNetType;

    protected NetworkState() {
        this.state = State.Unknown;
        this.netType = NetType.Unknown;
        this.detailedNetType = DetailedNetType.Unknown;
    }

    /**
     * Example: (Disconnected, Wifi) stores Unknown/Unknown, so it equals NetworkMonitor's shared
     * disconnected value.
     */
    protected NetworkState(State state, DetailedNetType detailedNetType) {
        this.state = state;
        if (this.state == State.Connected)
            setDetailedNetType(detailedNetType);
        else
            setDetailedNetType(DetailedNetType.Unknown);
    }

    /**
     * Sets both fields together so netType always matches detailedNetType, and subclasses should
     * change the type only through here.
     */
    protected void setDetailedNetType(DetailedNetType detailedNetType) {
        this.detailedNetType = detailedNetType;
        this.netType = netTypeMap.get(this.detailedNetType);
    }

    public State getState() {
        return state;
    }

    public NetType getNetType() {
        return netType;
    }

    public DetailedNetType getDetailedNetType() {
        return detailedNetType;
    }

    public boolean isConnected() {
        return this.state == State.Connected;
    }

    public boolean isWifi() {
        return this.netType == NetType.Wifi;
    }

    /**
     * True only for a Connected state whose detailed type is Wifi.
     */
    public boolean isWifiConnected() {
        return this.isWifi() && this.isConnected();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;

        if (!(other instanceof NetworkState))
            return false;

        NetworkState otherState = (NetworkState)other;
        if (this.state != otherState.state)
            return false;
        if (this.detailedNetType != otherState.detailedNetType)
            return false;

        return true;
    }
}
