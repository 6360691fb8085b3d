// Stand-in for the QQ SDK's UiError (com.tencent.tauth): why a login or a share failed.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorDetail;

    public UiError(int errorCode, String errorDetail) {
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }
}
