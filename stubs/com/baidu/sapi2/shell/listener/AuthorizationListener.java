// Stand-in for the Baidu passport SDK's (SAPI) authorization listener (the Baidu sign-in service is not
// part of this build; the stand-in SapiWebView only ever calls onFailed).
package com.baidu.sapi2.shell.listener;

public abstract class AuthorizationListener {
    public abstract void onSuccess();

    public abstract void onFailed(int resultCode, String resultMsg);
}
