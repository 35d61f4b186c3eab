package com.iqiyi.passportsdk.multiaccount;

import com.iqiyi.passportsdk.account.MultiAccountInfo;

/**
 * Callbacks of the multi-account requests (login.LoginHelper.fetchAuthInfo and
 * exchangeAuthCookie).
 */
public class AccountCallbacks {

    public interface Listener {
        /** The account list's answer; null when the request failed. */
        void onMultiAccountInfo(MultiAccountInfo info);

        /** Success passes only the cookie; a refusal its code (and message). */
        void onAuthCookie(String code, String msg, String authCookie);
    }
}
