/*
 * Routes login requests from a ThirdPartyLogin view to the passport SDK and reports each outcome
 * back through that view. Several entry points first record a login type with LoginLogger, then
 * hand off to the client's login handler, MobileLoginManager, PassportHelper or QQAuthActivity.
 * Third-party tokens, including those from QQ, end up in onThirdPartyAuth, whose listener hides
 * the loading indicator and then makes one view call for each SDK outcome. The view field is the
 * only state, and every callback checks it for null. A quick login by phone is retried once on
 * "P01119".
 */
package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.iqiyi.cola.passport.sdklogin.LoginCallback;
import com.iqiyi.cola.passport.sdklogin.LoginResultHolder;
import com.iqiyi.cola.passport.sdklogin.QQAuthActivity;
import com.iqiyi.passport.util.LoginLogger;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLoginListener;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyResponseHandler;
import com.iqiyi.passportsdk.util.DeviceUtils;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.pui.mobile.MobileLoginManager;

import org.velreren.android.video.ui.account.helper.PassportHelper;

public class LoginDialogPresenter implements ThirdPartyLogin.Presenter {

    /**
     * Receives the loading and result calls and may be null, so every callback checks it;
     * startLogin, loginByApp and loginByAuthPage also pass it to the login handler.
     */
    private ThirdPartyLogin.LoginView view;

    public LoginDialogPresenter(ThirdPartyLogin.LoginView view) {
        this.view = view;
    }

    public void doNothing() {
        // do nothing
    }

    public void onActivityAttached(Activity activity) {
        //do nothing
    }

    public void startLogin() {
        // Hands both the view and this presenter to the host client's login handler, which drives
        // the rest of the flow.
        PassportCore.getClient().getLoginHandler().startLogin(view, this);
    }

    public void loginWithFragment(Fragment fragment) {
        PassportCore.getClient().getLoginHandler().loginWithFragment(fragment);
    }

    /**
     * Results of activities started through the login handler are passed back to it unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PassportCore.getClient().getLoginHandler().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onThirdPartyAuth(final int type, String token, String uid, String secureToken, String refreshToken) {
        // The argument order here differs from this method's own: uid comes before token, and
        // refreshToken comes before secureToken.
        ThirdPartyResponseHandler.saveThirdPartyLogin(type, uid, token, refreshToken, secureToken,
                "", new ThirdPartyLoginListener() {

            @Override
            public void onStart() {
                // Only onStart shows the loading indicator; each outcome below hides it first and
                // then makes exactly one view call.
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onSuccess() {
                if (view != null) {
                    view.hideLoading();
                    view.onLoginSuccess(type);
                }
            }

            @Override
            public void onFailure() {
                if (view != null) {
                    view.hideLoading();
                    view.onLoginFailed(type);
                }
            }

            // A password requirement is handled as device verification through onVerifyDevice.
            @Override
            public void onPasswordRequired() {
                if (view != null) {
                    view.hideLoading();
                    view.onVerifyDevice();
                }
            }

            @Override
            public void onMobileRequired() {
                if (view != null) {
                    view.hideLoading();
                    view.onVerificationPhone();
                }
            }

            @Override
            public void onPendingAction(String msg) {
                if (view != null) {
                    view.hideLoading();
                    view.onDeviceLoginGuard(msg);
                }
            }

            @Override
            public void onVerifyRequired() {
                if (view != null) {
                    view.hideLoading();
                    view.onVerifyDeviceH5();
                }
            }

            // onError shows the error text through the login-guard view, as onPendingAction does,
            // while onWarning goes to phone verification, as onMobileRequired does.
            @Override
            public void onError(String token, String errorMsg) {
                if (view != null) {
                    view.hideLoading();
                    view.onDeviceLoginGuard(errorMsg);
                }
            }

            @Override
            public void onWarning(String token, String errorMsg) {
                if (view != null) {
                    view.hideLoading();
                    view.onVerificationPhone();
                }
            }
        });
    }

    @Override
    public void wechatLogin(Activity act) {
        // Records type 29, then leaves the whole sign-in to PassportHelper, with the activity as
        // its context.
        LoginLogger.recordLoginType(String.valueOf(29));
        PassportHelper.loginWithWechat((Context) act);
    }

    @Override
    public void loginByApp(Context context) {
        LoginLogger.recordLoginType(String.valueOf(2));
        PassportCore.getClient().getLoginHandler().loginByApp(context, view, this);
    }

    @Override
    public void loginByAuthPage(Context context) {
        // Records type 4, the same value that startQqSdkLogin records.
        LoginLogger.recordLoginType(String.valueOf(4));
        PassportCore.getClient().getLoginHandler().loginByAuthPage(context, view, this);
    }

    @Override
    public void quickLogin(final String phone) {
        // A public call always starts as not yet retried; the private overload carries the retry
        // flag.
        quickLogin(phone, false);
    }

    private void quickLogin(final String phone, final boolean retried) {
        // The phone must pass NetworkUtils.isDigits; anything else fails as type 15 without any
        // token exchange.
        if (NetworkUtils.isDigits(phone)) {
            ThirdPartyResponseHandler.exchangeToken(phone, new ResultCallback() {

                @Override
                public void onSuccess(Object data) {
                    // An error count of exactly 3 sends "quick_regok" and any other count sends
                    // "quick_logok"; in both cases the view gets success type 15.
                    if (LoginManager.getInstance().getErrorCount() == 3) {
                        PassportPingback.sendPingback("quick_regok");
                    } else {
                        PassportPingback.sendPingback("quick_logok");
                    }
                    if (view != null) {
                        view.hideLoading();
                        view.onLoginSuccess(15);
                    }
                }

                @Override
                public void onFailed(Object data) {
                    // "P01118" (bind required) opens phone verification.
                    // "P01119" calls quickLogin once more with the same phone and leaves the loading
                    // indicator up; a second "P01119" is reported as a failure.
                    if ("P01118".equals(data)) {
                        if (view != null) {
                            view.hideLoading();
                            view.onVerificationPhone();
                        }
                    } else if ("P01119".equals(data) && !retried) {
                        // retry the same login
                        quickLogin(phone, true);
                    } else {
                        if (view != null) {
                            view.hideLoading();
                            view.onLoginFailed(15);
                        }
                    }

                    // Sent on every failure, including the one that triggers the retry, so a
                    // retried login that fails again sends this statistic twice.
                    PassportPingback.sendStatistic(String.valueOf(LoginManager.getInstance().getPageType()), "A9");
                }
            });
        } else {
            // Posted to the main handler so that the invalid-phone failure reaches the view on the
            // main thread.
            PBUtils.mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (view != null) {
                        view.hideLoading();
                        view.onLoginFailed(15);
                    }
                }
            });
        }
    }

    @Override
    public void mobileLogin(Context context) {
        // The loading indicator is shown before the login starts, and this method never hides it
        // itself.
        if (view != null) {
            view.showLoading();
        }
        DeviceUtils.recordLastLogin("login_last_by_mobile");
        int pageType = LoginManager.getInstance().getPageType();
        String paccode = LoginManager.getInstance().getAuthCode();
        // The handler chooses the flow: the built-in MobileLoginManager or the client's own
        // mobileLogin, each given the page type, the auth code, 0 and this presenter.
        if (PassportCore.getClient().getLoginHandler().useBuiltInMobileLogin()) {
            new MobileLoginManager().authorizeMobile(context, pageType, paccode, 0, this, null);
        } else {
            PassportCore.getClient().getLoginHandler().mobileLogin(context, pageType, paccode, 0, this, null);
        }
    }

    /**
     * QQ SDK login (type 4): the app's QQAuthActivity signs in with the QQ SDK and hands back the
     * open id and token, which are saved like any third-party token. No result (an error or a
     * cancel) is reported as a failed QQ login.
     */
    public void startQqSdkLogin(Activity activity) {
        LoginLogger.recordLoginType(String.valueOf(4));
        // The callback sits in the shared LoginResultHolder singleton, so a later call replaces
        // it, and it has to be set before QQAuthActivity starts.
        LoginResultHolder.getInstance().callback = new LoginCallback() {
            @Override
            public void onLoginResult(Bundle bundle) {
                if (bundle != null) {
                    // The bundle's "access_token" and "uid" become the token and the uid, with
                    // empty secure and refresh tokens, so the result follows the same
                    // save-and-report path as other third-party logins.
                    onThirdPartyAuth(4, bundle.getString("access_token"), bundle.getString("uid"), "", "");
                } else if (view != null) {
                    // Without a bundle the failure is reported as type 4, and hideLoading is not
                    // called.
                    view.onLoginFailed(4);
                }
            }
        };
        activity.startActivity(new Intent(activity, QQAuthActivity.class));
    }

    /** Huawei's account SDK is not part of this build, so a Huawei login (type 22) is refused at once. */
    public void startHuaweiLogin() {
        LoginLogger.recordLoginType(String.valueOf(22));
        if (view != null) {
            view.onLoginFailed(22);
        }
    }
}
