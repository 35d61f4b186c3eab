package com.iqiyi.passportsdk.account;

/**
 * The other accounts found for this device (rec/multi_account): whether to offer them (show),
 * the account the user may switch to (AccountInfo) and one listed account (AccountItem).
 */
public class MultiAccountInfo {
    public boolean show;

    public static class AccountInfo {
        public String account;
        public String phoneNumber;
    }

    public static class AccountItem {
        public String name;
        // for PhoneVerifyCode: the token rec/verify_login takes to log this account in
        public String userId;
    }
}
