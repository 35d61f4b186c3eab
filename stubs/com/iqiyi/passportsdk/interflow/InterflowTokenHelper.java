// Stand-in for the interflow SDK's provider-side token helper: the opt key this app would hand to
// a calling app comes from the interflow service, which this build does not carry, so fetching it
// fails and a token is not delivered anywhere.
package com.iqiyi.passportsdk.interflow;

import android.app.Activity;

import com.iqiyi.passportsdk.interflow.callback.InterflowCallback;
import com.iqiyi.passportsdk.util.LogBuffer;

public class InterflowTokenHelper {

    public static void fetchOptKey(InterflowCallback callback) {
        if (callback != null) {
            callback.onFail();
        }
    }

    /** A null token reports a cancel; either way no calling app waits for it here. */
    public static void sendInterflowToken(Activity activity, String token) {
        LogBuffer.log("InterflowTokenHelper", token == null ? "interflow cancelled" : "interflow token not delivered");
    }
}
