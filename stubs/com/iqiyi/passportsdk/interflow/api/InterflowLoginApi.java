// Stand-in for the interflow SDK's login with a token handed over by the other app. That app is
// not installed here, so no such token exists and the login is refused.
package com.iqiyi.passportsdk.interflow.api;

import com.iqiyi.passportsdk.helper.DeviceCallback;

public class InterflowLoginApi {

    public static void login(String token, DeviceCallback callback) {
        if (callback != null) {
            callback.onFailure("INTERFLOW_UNAVAILABLE", "the other app is not installed");
        }
    }
}
