// Stand-in for the QQ SDK's IUiListener (com.tencent.tauth): receives the answer to a login or a share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
