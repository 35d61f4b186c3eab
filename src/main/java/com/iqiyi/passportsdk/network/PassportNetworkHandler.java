package com.iqiyi.passportsdk.network;

import android.app.Activity;

import com.iqiyi.passportsdk.http.callback.ResultCallback;

/** The host's network-side hooks the profile pages call (PassportCore.getNetworkHandler()). */
public interface PassportNetworkHandler {

    /** Asks the host's third-party auth (QQ) for an authorization; the callback gets a Bundle (uid, access_token, expires_in) or a failure. */
    interface Requester {
        void requestAuth(Activity activity, ResultCallback callback);
    }
}
