package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's IUiListener: the answer to a QQ login (the login JSON, an error or a
 * cancel).
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
