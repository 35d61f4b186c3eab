package com.iqiyi.passportsdk.thirdparty;

import android.app.Activity;
import android.content.Context;

/**
 * The contract of the account UI's third-party and carrier logins: the page callback of the lite
 * flow (Platform and its aliases), the view a login presenter drives (LoginView), the carrier
 * login page (ThirdLoginCallback) and the presenter the pages start logins through
 * (ThirdPartyLoginInfo / Presenter).
 */
public class ThirdPartyLogin {

    /**
     * What the lite account flow hears from a third-party login it started
     * (LiteThirdLoginCallback; AccountFlowListener.getPageCallback).
     */
    public interface Platform extends LoginView {
        void onLoginStart();

        void onLoginEnd();

        void onLoginFailed(int snsType);

        void onLoginSuccess(int snsType);

        void onSetupAccount();

        void onNavigateToSecurity();

        void onLoginGuard(String uid);

        void onSecureLoginRequired();

        void onLoginError(String code, String message);

        void onLoginDialogShow(String uname, String uid);

        // ---- a login presenter reports to the page callback as to its view ----

        @Override
        default void showLoading() {
            onLoginStart();
        }

        @Override
        default void hideLoading() {
            onLoginEnd();
        }

        /** Device verification (page action 9). */
        @Override
        default void onVerifyDevice() {
            onSetupAccount();
        }

        /** H5 device verification (page action 29). */
        @Override
        default void onVerifyDeviceH5() {
            onNavigateToSecurity();
        }

        @Override
        default void onDeviceLoginGuard(String data) {
            onLoginGuard(data);
        }

        /** Phone verification (page action 16). */
        @Override
        default void onVerificationPhone() {
            onSecureLoginRequired();
        }
    }

    /** The page callback as the login UI hands it around. */
    public interface LoginCallback extends Platform {
    }

    /** The page callback as its implementations declare it. */
    public interface Callback extends LoginCallback {
    }

    /** The view a login presenter (LoginDialogPresenter) reports to (OWV). */
    public interface LoginView {
        void showLoading();

        void hideLoading();

        void onLoginFailed(int type);

        void onLoginSuccess(int type);

        void onVerifyDevice();

        void onVerifyDeviceH5();

        void onDeviceLoginGuard(String data);

        void onVerificationPhone();
    }

    /** The carrier (one-key) login page (LoginByMobileUI). */
    public interface ThirdLoginCallback extends LoginView {
        void showLoading();

        void dismissLoading();

        void onThirdLoginFailed(int errorCode);

        void onLoginSuccess(int loginSource);

        void showVerifyDevice();

        void showVerifyDeviceH5();

        void showError(String msg);

        void gotoVerificationPhone();

        void showMessageDialog(String code, String content);

        void onPhoneNumberError(String msg, String rSeat);

        // ---- a login presenter reports to the carrier login page as to its view ----

        @Override
        default void hideLoading() {
            dismissLoading();
        }

        @Override
        default void onLoginFailed(int type) {
            onThirdLoginFailed(type);
        }

        @Override
        default void onVerifyDevice() {
            showVerifyDevice();
        }

        @Override
        default void onVerifyDeviceH5() {
            showVerifyDeviceH5();
        }

        @Override
        default void onDeviceLoginGuard(String data) {
            showError(data);
        }

        @Override
        default void onVerificationPhone() {
            gotoVerificationPhone();
        }
    }

    /** The logins a page can start (LoginDialogPresenter). */
    public interface ThirdPartyLoginInfo {
        void onThirdPartyAuth(int type, String token, String uid, String secureToken, String refreshToken);

        void wechatLogin(Activity act);

        void loginByApp(Context context);

        void loginByAuthPage(Context context);

        void quickLogin(String phone);

        void mobileLogin(Context context);

        // ---- the names the lite dialogs and the carrier login use ----

        default void startWechatLogin(Activity activity) {
            wechatLogin(activity);
        }

        /** QQ logs in through its authorization page. */
        default void startQqLogin(Activity activity) {
            loginByAuthPage(activity);
        }

        /** Weibo (Sina) logs in through its app. */
        default void startSinaLogin(Context context) {
            loginByApp(context);
        }

        /** The one-key (carrier) login's submit. */
        default void submitLogin(Activity activity) {
            mobileLogin(activity);
        }

        /** The carrier's authorization code (MobileLoginManager): the login goes on with it. */
        default void onResult(String authorizeCode) {
            quickLogin(authorizeCode);
        }
    }

    /** The presenter as LoginDialogPresenter implements it. */
    public interface Presenter extends ThirdPartyLoginInfo {
    }
}
