/*
 * Lists the push-connection events a listener can receive: address lookup, server connection,
 * login result, received messages and disconnect.
 */
package com.lantefen.intellimd.push;

import com.lantefen.intellimd.model.vo.PushObject;

import java.util.List;

public interface IPushCallback {
    void onDynamicAddressObtained();

    void onServerConnected();

    void onReceivedPush(List<PushObject> pushObjects);

    void onDisconnect();

    void onLoginSuccess();

    void onLoginFailed();
}
