/*
 * Singleton that supplies AppKeys. It returns the client config's keys when they are set,
 * otherwise a default AppKeys built once with the holder.
 */
package com.iqiyi.passport.api;

import com.iqiyi.passportsdk.config.AppKeys;

public class AccountHolder {
    private static final AccountHolder INSTANCE = new AccountHolder();
    /**
     * Fallback returned whenever the client config has no AppKeys.
     */
    private AppKeys defaultInfo = new AppKeys();

    private AccountHolder() {
    }

    public static AccountHolder getInstance() {
        return INSTANCE;
    }

    public AppKeys getAccountInfo() {
        if (PassportClient.getSdkSettings().getClientConfig().getAppKeys() != null) {
            return PassportClient.getSdkSettings().getClientConfig().getAppKeys();
        } else {
            return defaultInfo;
        }
    }

}
