/*
 * Adapts the account requests' listener to the view. start fires the account-list request with the
 * listener, whose two answers are forwarded unchanged. The auth-cookie answer reaches the view as
 * onPhoneLoginResult. verifyDevice hands the token straight to PassportCore.
 */
package com.iqiyi.passportsdk.multiaccount;

import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.account.MultiAccountInfo;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.login.LoginHelper;

/**
 * DeviceLogin.Presenter over login.LoginHelper's multi-account requests (rec/multi_account and
 * the account switch, whose answer reaches onPhoneLoginResult); their answers go to the view.
 */
public class DeviceLoginPresenter implements DeviceLogin.Presenter {

    private final DeviceLogin.Callback view;

    private final AccountCallbacks.Listener listener = new AccountCallbacks.Listener() {
        @Override
        public void onMultiAccountInfo(MultiAccountInfo info) {
            view.onMultiAccountInfo(info);
        }

        @Override
        public void onAuthCookie(String code, String msg, String authCookie) {
            // The arguments keep their order: the code, the message, then the cookie, which the
            // view receives as its token.
            view.onPhoneLoginResult(code, msg, authCookie);
        }
    };

    public DeviceLoginPresenter(DeviceLogin.Callback view) {
        this.view = view;
    }

    @Override
    public void start() {
        LoginHelper.getInstance().fetchAuthInfo(listener);
    }

    @Override
    public void verifyDevice(String token, DeviceCallback callback) {
        PassportCore.verifyAuthToken(token, callback);
    }
}
