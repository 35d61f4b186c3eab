// Stand-in for the interflow SDK's token callback (a token or opt key handed over between the apps).
package com.iqiyi.passportsdk.interflow.callback;

public interface InterflowCallback {
    void onSuccess(String token);

    void onFail();
}
