package com.iqiyi.passportsdk.multiaccount;

import com.iqiyi.passportsdk.account.MultiAccountInfo;
import com.iqiyi.passportsdk.helper.DeviceCallback;

/**
 * The device-login step after an overseas login (OWV.finishLogin): the presenter asks for the
 * other accounts of this device and switches to one; the view hears the answers.
 */
public interface DeviceLogin {

    interface Callback {
        /** The account list's answer; null when the request failed. */
        void onMultiAccountInfo(MultiAccountInfo accountInfo);

        /** The switch answer: the new auth cookie (token), or the refusal's code and message. */
        void onPhoneLoginResult(String code, String error, String token);

        void onDeviceLoginNotice(String cipherData, String data);

        void onDeviceLoginCancel(String status, String data);
    }

    interface Presenter {
        void start();

        /** Logs in with the auth cookie the switch handed back. */
        void verifyDevice(String token, DeviceCallback callback);
    }
}
