/*
 * Connects a login view to PassportCore. Each login method first shows the loading indicator, then
 * starts the request with one LoginCallback that the presenter keeps. Every method of that
 * callback hides the loading indicator before it forwards to the matching view method. The view is
 * stored at construction and must not be null, since every path uses it.
 */
package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.model.UserInfo;

/**
 * @Package: com.iqiyi.passportsdk.login
 * @Description: presenter的具体实现
 */

public class LoginPresenter implements LoginContract.Presenter {

    private LoginContract.View2 view;

    /**
     * Created once per presenter and reused by both login methods, so every result ends up on the
     * same view.
     */
    private LoginCallback callback = new LoginCallback() {
        @Override
        public void onLoginSuccess() {
            view.hideLoading();
            view.onLoginSuccess();
        }

        @Override
        public void onToast(String errMsg) {
            view.hideLoading();
            view.showToast(errMsg);
        }

        @Override
        public void onVerifyRequired() {
            view.hideLoading();
            view.onVerifyRequired();
        }

        @Override
        public void onLoginFailed(UserInfo.LoginResponse response) {
            view.hideLoading();
            // A null response, from a null reply or an error in the second check, becomes
            // showFailure(null, null).
            if (response != null) {
                view.showFailure(response.code, response.passportId);
            }else{
                view.showFailure(null, null);
            }
        }

        @Override
        public void onBindRequired() {
            view.hideLoading();
            view.onBindRequired();
        }

        @Override
        public void onErrorCode(String code) {
            view.hideLoading();
            view.showCodeError(code);
        }

        @Override
        public void onAuthPassed(UserInfo.LoginResponse response) {
            // The response passed to onAuthPassed is not forwarded; the view only learns that the
            // check passed.
            view.hideLoading();
            view.onCheckPassed();
        }

        @Override
        public void onError(CheckEnvResult checkEnvResult) {
            view.hideLoading();
            view.showError(checkEnvResult);
        }

        @Override
        public void onNetworkError() {
            view.hideLoading();
            view.onNetworkError();
        }
    };


    public LoginPresenter(LoginContract.View2 view) {
        this.view = view;
    }

    /***
     * 发送登录请求
     * @param areaCode
     * @param phoneNumber
     * @param password
     */
    @Override
    public void login(String areaCode, String phoneNumber, String password) {
        view.showLoading();
        // showLoading comes first, so the hideLoading in each callback method balances it.
        PassportCore.loginWithPassword(areaCode, phoneNumber, password, callback);
    }

    /**
     * 携带附加参数的登录请求
     * @param areaCode
     * @param phoneNumber
     * @param password
     * @param extra
     */
    @Override
    public void loginWithExtra(String areaCode, String phoneNumber, String password, String extra) {
        view.showLoading();
        // Unlike login, this goes through loginWithCredentials with an empty string argument and
        // the caller's extra.
        PassportCore.loginWithCredentials(areaCode, phoneNumber, password, "", extra, callback);
    }
}
