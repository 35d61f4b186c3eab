// Stand-in for the interflow SDK's token callback (a login token handed over by the other app).
package com.iqiyi.passportsdk.interflow.callback;

public interface InterflowCallback {
    void onToken(String token);

    void onError();
}
