/*
 * Receives a request's outcome: parsed data, a server error code with its message, or a
 * network-level error.
 */
package com.lantefen.intellimd.spi.net;

public interface IHandler<T> {
    void onSuccess(T data);

    void onFailure(int errorCode, String errorMsg);

    void onNetError();
}
