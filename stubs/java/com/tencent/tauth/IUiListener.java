// Stand-in for the QQ Connect SDK's IUiListener (com.tencent.tauth.IUiListener): the answer of a
// Tencent login or open-API call.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
