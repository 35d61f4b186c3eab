package com.iqiyi.passportsdk.multiaccount;

import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.login.LoginHelper;

/**
 * Logs in with another account of this device (PhoneVerifyCode, login type 4): the SMS code is
 * checked for that account (rec/verify_login), whose answer is the account's auth cookie, and
 * that cookie is then logged in.
 */
public class MultiAccountManager {

    /**
     * Success passes the account's auth cookie; a refusal passes the server's message, no answer
     * passes null.
     */
    public void loginByAccount(String accountToken, String verifyCode, String areaCode, String phoneNumber,
                               ResultCallback<String> callback) {
        LoginHelper.getInstance().requestVerifyCode(accountToken, verifyCode, areaCode, phoneNumber, callback);
    }

    public void loginWithToken(String authCookie, DeviceCallback callback) {
        PassportCore.verifyAuthToken(authCookie, callback);
    }
}
