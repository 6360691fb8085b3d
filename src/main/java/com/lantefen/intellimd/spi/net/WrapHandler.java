/*
 * Adapts a handler of one data type to an inner handler of another. Failures and network errors
 * pass straight through, while subclasses implement onSuccess to convert the data and call
 * dispatchSuccess.
 */
package com.lantefen.intellimd.spi.net;

public abstract class WrapHandler<T1, T2> implements IHandler<T1> {
    /**
     * May be null, in which case every event is dropped.
     */
    private IHandler<T2> innerHandler;

    public WrapHandler(IHandler<T2> handler) {
        this.innerHandler = handler;
    }

    protected void dispatchSuccess(T2 data) {
        if (innerHandler != null) {
            innerHandler.onSuccess(data);
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        if (innerHandler != null) {
            innerHandler.onFailure(errorCode, errorMsg);
        }
    }

    @Override
    public void onNetError() {
        if (innerHandler != null) {
            innerHandler.onNetError();
        }
    }
}
