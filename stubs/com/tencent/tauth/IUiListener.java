// Stand-in for the QQ open SDK (com.tencent.tauth, not served by any registry): the result listener.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
