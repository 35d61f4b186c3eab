// Stand-in for the Baidu passport SDK's (SAPI) account manager: the Baidu sign-in service is not part of
// this build, so there is never a session and account requests fail ("not available").
package com.baidu.sapi2;

public class SapiAccountManager {
    private static final SapiAccountManager INSTANCE = new SapiAccountManager();

    private final SapiAccountService accountService = new SapiAccountService();

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    /** No Baidu account is ever signed in here. */
    public SapiAccount getSession() {
        return null;
    }

    public SapiAccountService getAccountService() {
        return accountService;
    }
}
