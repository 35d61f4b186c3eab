// Stand-in for the host app's third-party login handler (PassportCore.getClient().getLoginHandler()):
// the host carries no third-party login SDK here, so its SDK logins start nothing, and mobile
// (one-key) login is left to the SDK's built-in MobileLoginManager.
package com.iqiyi.passportsdk.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;

public class HostLoginHandler {

    public void startLogin(ThirdPartyLogin.LoginView view, ThirdPartyLogin.Presenter presenter) {
    }

    public void loginWithFragment(Fragment fragment) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void loginByApp(Context context, ThirdPartyLogin.LoginView view, ThirdPartyLogin.Presenter presenter) {
    }

    public void loginByAuthPage(Context context, ThirdPartyLogin.LoginView view, ThirdPartyLogin.Presenter presenter) {
    }

    public boolean useBuiltInMobileLogin() {
        return true;
    }

    public void mobileLogin(Context context, int pageType, String paccode, int from,
                            ThirdPartyLogin.Presenter presenter, Object extra) {
    }

    // for LoginByMobileUI: the host has no login SDK to prepare for the one-key page.
    public void prepareLogin(android.app.Activity activity, int actionId, String loginToken, int from,
                             Object presenter, Object extra) {
    }
}
