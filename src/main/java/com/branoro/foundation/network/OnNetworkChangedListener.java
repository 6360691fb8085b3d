/*
 * Callback that NetworkMonitor calls with itself and the new state after a detected change.
 */
package com.branoro.foundation.network;

public interface OnNetworkChangedListener {
    void onNetworkChanged(NetworkMonitor monitor, NetworkState newNetworkState);
}
