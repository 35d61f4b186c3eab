/*
 * Drives fingerprint login and fingerprint setup for the account activities. It decides whether
 * fingerprint login may be offered, runs device and keystore verification through the SDK
 * FingerprintLoginHelper, RemoteCommunicator and the UI-level
 * com.iqiyi.pui.finger.FingerprintLoginHelper, and routes each server result code to SMS
 * verification, secure verification, an error dialog or finishing the page. Nearly every flow is a
 * chain of asynchronous callbacks: a DeviceCallback or Callback hands its result to the next
 * request, and fingerprint responses are sent wrapped as JSON under "uafResponse". Shared state is
 * held outside this class, in LoginHelper (challenge, uid, tokens, need-verify flag), LoginManager
 * (login entry, result listener, SMS pending flag) and the fingerprint flags set through the SDK
 * helper. Setup flows report their outcome through the LoginManager listener or a local broadcast,
 * not through return values.
 */
package com.iqiyi.pui.finger;

import android.annotation.SuppressLint;
import com.iqiyi.passport.util.PBUtils;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.iqiyi.login.sms.CountDownHandler;
import com.iqiyi.pui.deviceverify.PhoneVerifyCode;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.lite.LiteAccountInputDialog;
import com.iqiyi.pui.page.PhoneBasePageFragment;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.helper.SmsCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.thirdparty.keystore.FingerprintLoginHelper;
import com.iqiyi.passportsdk.thirdparty.keystore.KeystoreHelper;
import com.iqiyi.passportsdk.thirdparty.keystore.RemoteCommunicator;
import com.iqiyi.passportsdk.util.DeviceUtils;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.PassportPrefs;
import com.iqiyi.passportsdk.util.ToastUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AnimatableBaseActivity;
import org.velreren.android.video.ui.account.base.BaseAccountActivity;
import org.velreren.android.video.ui.account.base.PuiPresenterActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.login.finger.PassportFingerLoginActivity;
import org.velreren.video.module.icommunication.Callback;

/**
 * Only static methods and two static nested callback classes, with no instance state, so each flow
 * carries its context in the activity, page and handler arguments it passes down the callback
 * chain.
 */
public class FingerLoginHelper {

    /**
     * Prefix for LogBuffer entries; the trailing space separates it from the message text.
     */
    private static final String TAG = "FingerLoginHelper ";

    /**
     * Request code passed to activity.handleResultCode when the phone verification page is opened
     * after SMS code P00159, or after P00223 at check-env level 3.
     */
    private static final int REQUEST_CODE_PHONE = 6100;

    /**
     * 满足条件时展示指纹登录
     */
    public static void showFingerLoginIfAvailable(BaseAccountActivity activity, boolean showDialog) {
        // canShowFingerLoginDialog already returns false when a finger record exists, and
        // showFingerLoginDialog runs the same record check again before starting.
        if (canShowFingerLoginDialog()) {
            showFingerLoginDialog(activity, showDialog);
        }
    }

    /**
     * 未展示过时开始指纹登录
     */
    public static void showFingerLoginDialog(BaseAccountActivity activity, boolean showDialog) {
        // An existing finger record stops the flow here, so fingerprint login is started only for
        // a device with no record yet.
        if (FingerprintLoginHelper.hasFingerRecord()) {
            LogBuffer.log(TAG, "finger login dialog has show already ");
            return;
        } else {
            startFingerLogin(activity, showDialog);
        }
    }

    /**
     * 开启指纹验证
     */
    public static void startFingerLogin(BaseAccountActivity activity, boolean showErrorDialog) {
        // The showDialog flag arrives in startFingerVerify as keepPage, the primary cookie is
        // passed as the phone and the secondary cookie as the account. requestFingerVerify then
        // always gets showErrorDialog false on this path.
        startFingerVerify(activity, showErrorDialog, VipUtils.getCookie(), VipUtils.getCookieSecondary());
    }

    /**
     * 判断是否可以显示指纹登录弹窗
     */
    public static boolean canShowFingerLoginDialog() {
        // Same record check as showFingerLoginDialog; it is logged and returns false.
        if (FingerprintLoginHelper.hasFingerRecord()) {
            LogBuffer.log(TAG, "finger login dialog has show already ");
            return false;
        } else {
            // True only when no finger record exists and the SDK reports that fingerprint login is
            // possible.
            return FingerprintLoginHelper.canLoginByFingerprint();
        }
    }

    /**
     * 指纹登录不可用时，在后台检查指纹状态
     */
    public static void resetFingerState() {
        // Runs on the passport executor instead of the calling thread. The enabled check is made
        // when the task runs, so checkFingerStatus is skipped if fingerprint login has been
        // enabled by then.
        PassportCore.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (!FingerprintLoginHelper.isFingerLoginEnabled()) {
                    FingerprintLoginHelper.checkFingerStatus();
                }
            }
        });
    }

    /**
     * 引导设置指纹，不结束当前页面
     */
    public static void tryFingerLogin(AnimatableBaseActivity activity) {
        // needFinish is false, so the current activity stays open whichever branch
        // registerFingerGuide takes.
        registerFingerGuide(activity, false);
    }

    /**
     * 请求指纹登录校验
     */
    public static void requestFingerVerify(final BaseAccountActivity activity, final boolean keepPage,
                                           final String phone, final String account, final boolean showErrorDialog) {
        // The loading dialog stays up for the whole asynchronous call; each of the three callback
        // branches dismisses it before doing anything else.
        activity.showLoading(activity.getString(R.string.psdk_loading_wait));
        // The phone goes to the SDK with an empty second argument. The outcome decides between
        // continuing on this page and moving to SMS login.
        FingerprintLoginHelper.loginFingerWithPhone(phone, "", new DeviceCallback() {
            @Override
            public void onSuccess() {
                activity.dismissLoadingDialog();
                // keepPage true goes on to fingerprint login with the account; false switches to
                // the SMS login page, which itself does nothing when the secondary cookie is
                // empty.
                if (keepPage) {
                    loginWithFinger(activity, account);
                } else {
                    jumpToSmsLogin(activity);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                activity.dismissLoadingDialog();
                // With showErrorDialog the finish waits until the user dismisses the dialog;
                // without it the page is finished at once, but only when logged in.
                if (showErrorDialog) {
                    ConfirmDialog.showErrorDialog(activity, msg, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finishAfterFingerLogin(activity);
                        }
                    });
                } else {
                    finishAfterFingerLogin(activity);
                }
            }

            // A network-level error shows nothing and only finishes the page when the user is
            // already logged in.
            @Override
            public void onError() {
                activity.dismissLoadingDialog();
                finishAfterFingerLogin(activity);
            }
        });
    }

    /**
     * 已登录时结束当前页面
     */
    private static void finishAfterFingerLogin(Activity activity) {
        // Finishes only when a user is logged in; a failed attempt leaves the page open so another
        // login method can still be used.
        if (LoginManager.getInstance().isLoggedIn()) {
            finishActivity(activity, true);
        }
    }

    /**
     * 开启指纹验证
     */
    private static void startFingerVerify(BaseAccountActivity activity, boolean keepPage,
                                          String phone, String account) {
        // showErrorDialog is fixed to false here, so failures on this path never show the error
        // dialog.
        requestFingerVerify(activity, keepPage, phone, account, false);
    }

    /**
     * 使用指纹登录
     */
    public static void loginWithFinger(BaseAccountActivity activity, String account) {
        // With a stored finger record the login is verified on the device by beginFingerLogin;
        // without one, authenticateFinger fetches a remote result for the current challenge.
        if (FingerprintLoginHelper.hasFingerRecord()) {
            beginFingerLogin(activity);
        } else {
            authenticateFinger(activity, account);
        }
    }

    /**
     * 开始指纹认证
     */
    private static void authenticateFinger(BaseAccountActivity activity, String account) {
        if(activity instanceof LiteAccountActivity) {
            // Pingback is sent only when the flow runs inside LiteAccountActivity.
            PassportPingback.sendPingback("pssdkhf-f");
        }
        // Keystore use is switched on before the remote fetch, so the fetch runs with fingerprint
        // keystore enabled.
        FingerprintLoginHelper.setFingerKeystoreEnabled(true);
        LoginHelper iLogin = LoginHelper.getInstance();
        // The result is a string: null or empty means failure, "cancel" and "no_match" are fixed
        // markers, and any other value is taken as the uid.
        RemoteCommunicator.fetchRemoteWithParams(LoginHelper.getInstance().getChallenge(),
                LoginHelper.getInstance().isFingerprintEnabled(), new Callback() {
            @Override
            public void onSuccess(Object o) {
                // The result is cast to String, so a non-String result throws ClassCastException
                // before any branch runs.
                handleResult((String) o);
            }

            void handleResult(String result) {
                // A null or empty result shows the auth-failed toast and logs a cancel pingback
                // for finger_login.
                if (PBUtils.isNullOrEmpty(result)) {
                    activity.dismissLoadingDialog();
                    ToastUtils.showToastRes(activity, R.string.psdk_finger_auth_failed);
                    PassportPingback.sendEvent("psprt_cncl", "finger_login");
                    finishAfterFingerLogin(activity);
                } else if ("cancel".equals(result)) {
                    activity.dismissLoadingDialog();
                    PassportPingback.sendEvent("psprt_cncl", "check_finger");
                    PassportPingback.sendEvent("psprt_cncl", "finger_login");
                    finishAfterFingerLogin(activity);
                } else if ("no_match".equals(result)) {
                    activity.dismissLoadingDialog();
                    clearFingerSession();
                    ToastUtils.showToastRes(activity, R.string.psdk_finger_invalid);
                    finishAfterFingerLogin(activity);
                } else {
                    // The uid is stored before branching so the SMS and login requests that follow
                    // can use it. iLogin is the same singleton as LoginHelper.getInstance().
                    LoginHelper.getInstance().setUid(result);
                    if (iLogin.isNeedVerify()) {
                        PassportPingback.sendEvent("get_sms", "sms_fingerchack");
                        // pageAction 33 with no special flow: on success SmsVcodeCallback opens
                        // the verify page with page_action_vcode 14, and on P00223 it starts
                        // secure verification with action 30001. The account is sent as the phone.
                        requestVcode(activity, account, 33, "");
                    } else {
                        // The remote result is used as the UAF response, and the account is passed
                        // as an empty string.
                        loginByFinger(activity, result, "");
                    }
                }
            }
        });
    }

    /**
     * 跳转到短信登录页
     */
    private static void jumpToSmsLogin(BaseAccountActivity activity) {
        // Does nothing when the secondary cookie is empty. Activities other than
        // PhoneAccountActivity and LiteAccountActivity also get no page.
        if (!PBUtils.isNullOrEmpty(VipUtils.getCookieSecondary())) {
            Bundle bundle = new Bundle();
            // 30002 in KEY_FINGER_FROM tells the SMS page that it was opened from the fingerprint
            // flow.
            bundle.putInt("KEY_FINGER_FROM", 30002);
            if (activity instanceof PhoneAccountActivity) {
                ((PhoneAccountActivity) activity).showPageWithDataMode(AccountPage.LOGIN_RESMS.ordinal(), true, bundle);
            } else if (activity instanceof LiteAccountActivity) {
                LiteAccountInputDialog.showWithArguments(activity, bundle);
            }
        }
    }

    /**
     * 指纹登录
     */
    public static void loginByFinger(final BaseAccountActivity activity, String response, String account) {
        // Null page and handler mean the P00405 branch can never match on this path; that code
        // falls through to the error dialog.
        loginByFingerResponse(activity, response, account, null, null);
    }

    /**
     * 指纹登录
     */
    public static void loginByFingerResponse(final BaseAccountActivity activity, String response, final String account, final PhoneBasePageFragment page, final CountDownHandler handler) {
        // The response goes to the server as a JSON object with a single "uafResponse" field.
        Map map = new HashMap();
        map.put("uafResponse", response);
        FingerprintLoginHelper.bindFingerWithUid(account, new JSONObject(map).toString(), new DeviceCallback() {
            @Override
            public void onSuccess() {
                // Success records fingerprint as the last login method and marks the fingerprint
                // as registered before closing the page.
                PassportPingback.sendEvent("", "finger_login0k");
                DeviceUtils.recordLastLogin("login_last_by_finger");
                FingerprintLoginHelper.setFingerRegistered(true);
                activity.dismissLoadingDialog();
                activity.finish();
                LogBuffer.log(TAG, "login by finger success");
            }

            @Override
            public void onFailure(String code, String msg) {
                activity.dismissLoadingDialog();
                // P00908 shows the device login guard dialog and leaves the activity open.
                if ("P00908".equals(code)) {
                    ConfirmDialog.showDeviceLoginGuard(activity, msg, "accguard_unprodevlogin");
                } else if ("P00405".equals(code) && (page instanceof PhoneVerifyCode) && handler != null) {
                    handler.sendEmptyMessage(2);
                    ((PhoneVerifyCode) page).resetAfterError(msg, code);
                } else {
                    // Any other failure shows an error dialog; dismissing it finishes the page
                    // only when a user is logged in.
                    ConfirmDialog.showErrorDialog(activity, msg, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finishAfterFingerLogin(activity);
                        }
                    });
                }
            }


            @Override
            public void onError() {
                // A network error shows the retry toast and finishes only when logged in.
                activity.dismissLoadingDialog();
                ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                finishAfterFingerLogin(activity);
            }
        });
    }

    /**
     * 引导设置指纹并结束当前页面
     */
    public static void registerFingerAndFinish(Activity activity) {
        // needFinish is true, so the activity finishes on every branch of registerFingerGuide.
        registerFingerGuide(activity, true);
    }

    /**
     * 引导设置指纹
     */
    public static void registerFingerGuide(Activity activity, boolean needFinish) {
        // Three outcomes, each honoring needFinish. Only the last launches
        // PassportFingerLoginActivity with request 1000, and it does so before the current
        // activity is finished.
        if (isFingerLoginFlow(activity)) {
            finishActivity(activity, needFinish);
            LogBuffer.log(TAG, "login has callback so not register finger");
        } else if (!FingerprintLoginHelper.canAutoFingerLogin()) {
            finishActivity(activity, needFinish);
            LogBuffer.log(TAG, "login not macth finger, so not guide");
        } else {
            PassportFingerLoginActivity.launch(activity, 1000);
            finishActivity(activity, needFinish);
        }
    }

    /**
     * Null-safe; with needFinish false it does nothing.
     */
    private static void finishActivity(Activity activity, boolean needFinish) {
        if (needFinish && activity != null) {
            activity.finish();
        }
    }

    /**
     * 是否为不需要引导设置指纹的登录流程
     */
    private static boolean isFingerLoginFlow(Activity activity) {
        // Login entries 7, 17 and 30 skip the guide whatever the activity is.
        if (LoginManager.getInstance().getLoginEntry() == 7
                || LoginManager.getInstance().getLoginEntry() == 17
                || LoginManager.getInstance().getLoginEntry() == 30) {
            return true;
        }

        if (activity instanceof LiteAccountActivity) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                // A missing actionid extra defaults to 1, so only an explicit 17 in a
                // LiteAccountActivity intent counts as this flow.
                return PBUtils.getIntExtra(intent, "actionid", 1) == 17;
            }
        }
        return false;
    }

    /**
     * 通知登录回调
     */
    private static void notifyLoginCallback(String result) {
        // Without a registered listener the success result is dropped silently.
        LoginManager.LoginResultListener listener = LoginManager.getInstance().getLoginListener();
        if (listener != null) {
            listener.onLoginSuccess(result);
        }
    }

    /**
     * 通知登录结果回调
     */
    public static void notifyLoginResult(String code, String msg) {
        // Failures, user cancels ("cancel", "cancel") and results with empty code and message all
        // reach the listener's onLoginFailure.
        LoginManager.LoginResultListener listener = LoginManager.getInstance().getLoginListener();
        if (listener != null) {
            listener.onLoginFailure(code, msg);
        }
    }

    /**
     * 注册指纹，结果通过登录回调返回
     */
    public static void verifyFingerForSet(final AnimatableBaseActivity activity, String response) {
        // Passes no page or handler, so P00405 cannot be handled in place and goes to the generic
        // failure branch.
        registerFingerWithResponse(activity, response, null, null);
    }

    /**
     * 注册指纹，结果通过登录回调返回
     */
    public static void registerFingerWithResponse(final AnimatableBaseActivity activity, String response, final PhoneBasePageFragment page, final CountDownHandler handler) {
        // Registers with the SDK first; only on success does it fetch the register response for
        // the current challenge, which setFingerWithResponse then submits.
        FingerprintLoginHelper.registerFinger(response, new DeviceCallback() {
            @Override
            public void onSuccess() {
                RemoteCommunicator.fetchRegisterResponse(LoginHelper.getInstance().getChallenge(),
                        LoginHelper.getInstance().isFingerprintEnabled(), new Callback() {
                    @Override
                    public void onSuccess(Object o) {
                        // The remote result is cast to String; empty means failure, "cancel" is
                        // the user cancel, and anything else is the response to submit.
                        handleResult((String) o);
                    }

                    void handleResult(String result) {
                        if (!PBUtils.isNullOrEmpty(result)) {
                            if ("cancel".equals(result)) {
                                PassportPingback.sendEvent("psprt_cncl", "check_finger");
                                activity.finish();
                                notifyLoginResult("cancel", "cancel");
                            } else {
                                setFingerWithResponse(activity, result);
                            }
                        } else {
                            // An empty result finishes the page and reports a failure with empty
                            // code and message.
                            activity.finish();
                            notifyLoginResult("", "");
                        }
                    }
                });
            }

            @Override
            public void onFailure(String code, String msg) {
                // P01100 asks for SMS verification: an SMS is sent to the user's phone with
                // pageAction 32 in the finger flow, so on success the verify page opens with
                // page_action_vcode 130. The loading dialog is left for SmsVcodeCallback to
                // dismiss.
                if ("P01100".equals(code)) {
                    String phone = VipUtils.getUserPhone();
                    PassportPingback.sendEvent("get_sms", "sms_fingerchack");
                    sendVcodeForAccount(activity, phone, 32);
                } else if ("P00405".equals(code) && (page instanceof PhoneVerifyCode) && handler != null) {
                    activity.dismissLoadingDialog();
                    handler.sendEmptyMessage(2);
                    ((PhoneVerifyCode) page).resetAfterError(msg, code);
                } else {
                    // Any other code finishes the page and passes the server code and message to
                    // the listener.
                    activity.dismissLoadingDialog();
                    activity.finish();
                    notifyLoginResult(code, msg);
                }
            }

            @Override
            public void onError() {
                // A network error finishes the page and reports an empty failure without
                // dismissing the loading dialog.
                activity.finish();
                notifyLoginResult("", "");
            }
        });
    }

    /**
     * 指纹校验，结果通过登录回调返回
     */
    public static void checkFingerResponse(String challenge) {
        // Uses the challenge from the caller with fingerprint forced on, and works without an
        // activity: every outcome goes only to the LoginManager listener.
        RemoteCommunicator.fetchRemoteWithParams(challenge, true, new Callback() {
            @Override
            public void onSuccess(Object o) {
                handleResult((String) o);
            }

            private void handleResult(String result) {
                if (PBUtils.isNullOrEmpty(result)) {
                    notifyLoginResult("", "");
                } else if ("cancel".equals(result)) {
                    PassportPingback.sendEvent("psprt_cncl", "check_finger");
                    PassportPingback.sendEvent("psprt_cncl", "finger_login");
                    notifyLoginResult("cancel", "cancel");
                } else if ("no_match".equals(result)) {
                    // No match clears the stored fingerprint login, then reports an empty failure.
                    clearFingerSession();
                    notifyLoginResult("", "");
                } else {
                    // A successful result reaches onLoginSuccess as JSON with the single field
                    // "uafResponse".
                    Map map = new HashMap();
                    map.put("uafResponse", result);
                    notifyLoginCallback(new JSONObject(map).toString());
                }
            }
        });
    }

    /**
     * Single entry point this class uses to clear the SDK fingerprint login after a no-match
     * result.
     */
    private static void clearFingerSession() {
        FingerprintLoginHelper.clearFingerLogin();
    }

    /**
     * 校验帐号后设置指纹
     */
    public static void verifyFingerAccount(final AnimatableBaseActivity activity, String response) {
        // The cast throws ClassCastException at run time if the activity is not a
        // BaseAccountActivity.
        bindFingerAccount((BaseAccountActivity) activity, response, null, null);
    }

    /**
     * 校验帐号后设置指纹
     */
    public static void bindFingerAccount(final BaseAccountActivity activity, String response, final PhoneBasePageFragment page, final CountDownHandler handler) {
        // Verifies with the SDK, then fetches the register response for the current challenge,
        // then openFingerSetup submits it as type 1.
        FingerprintLoginHelper.verifyFinger(response, new DeviceCallback() {
            @Override
            public void onSuccess() {
                activity.dismissLoadingDialog();
                RemoteCommunicator.fetchRegisterResponse(LoginHelper.getInstance().getChallenge(),
                        LoginHelper.getInstance().isFingerprintEnabled(), new Callback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResult((String) o);
                    }

                    void handleResult(String result) {
                        if (!PBUtils.isNullOrEmpty(result)) {
                            if ("cancel".equals(result)) {
                                PassportPingback.sendEvent("psprt_cncl", "check_finger");
                                // A user cancel closes the page without a result toast.
                                activity.dismissLoadingDialog();
                                activity.finish();
                            } else {
                                openFingerSetup(activity, result);
                            }
                        } else {
                            // An empty result shows the setup-failed toast and finishes.
                            activity.dismissLoadingDialog();
                            ToastUtils.showToastRes(activity, R.string.psdk_finger_set_failed);
                            activity.finish();
                        }
                    }
                });
            }

            @Override
            public void onFailure(String code, String msg) {
                // Failures use the variant without resend: P01100 sends a fresh SMS through
                // sendVcodeForFingerLogin.
                handleFingerError(activity, code, msg, page, handler);
            }

            @Override
            public void onError() {
                activity.dismissLoadingDialog();
                ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                activity.finish();
            }
        });
    }

    /**
     * Callback for every SMS code request in this class. It stores the request context so a
     * success can pick the verify-code page action and a failure can choose between verification
     * routes. In every construction here areaCode receives the VipUtils.getMobile() token, not an
     * area label.
     */
    private static class SmsVcodeCallback implements SmsCallback {
        BaseAccountActivity activity;
        String phone;
        String areaCode;
        /**
         * 32 or 33 picks the page action mapping; other values add no page_action_vcode on success
         * and action 0 on P00223.
         */
        int pageAction;
        /**
         * Passed to the dismissable error dialog and the over-limit pingback.
         */
        String source;
        /**
         * When true, failure paths also report to the LoginManager listener, so callers of the
         * fingerprint setup flow get a result.
         */
        boolean fingerFlow;
        /**
         * Selects the alternate page and verification actions (131, 141, 29999, 30005).
         */
        boolean specialFlow;

        private SmsVcodeCallback(BaseAccountActivity activity,
                                 String phone, String areaCode, int pageAction, String source) {
            // fingerFlow and specialFlow both default to false.
            this(activity, phone, areaCode, pageAction, false, source);
        }

        private SmsVcodeCallback(BaseAccountActivity activity,
                                 String phone, String areaCode, int pageAction, boolean fingerFlow, String source) {
            // specialFlow defaults to false.
            this(activity, phone, areaCode, pageAction, fingerFlow, false, source);
        }

        private SmsVcodeCallback(BaseAccountActivity activity,
                                 String phone, String areaCode, int pageAction,
                                 boolean fingerFlow, boolean specialFlow, String source) {
            this.activity = activity;
            this.phone = phone;
            this.areaCode = areaCode;
            this.pageAction = pageAction;
            this.source = source;
            this.fingerFlow = fingerFlow;
            this.specialFlow = specialFlow;
        }

        @Override
        public void onSuccess() {
            activity.dismissLoadingDialog();
            ToastUtils.showToastRes(activity, R.string.psdk_phone_email_register_vcodesuccess);
            // Called before the page is built; its return value is not used here.
            PassportHelper.isFacebookInstalled(activity);
            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", phone);
            bundle.putString("areaCode", areaCode);
            // Example: requestSmsVcodeForRegister uses 32 with specialFlow, giving 131;
            // sendVcodeForAccount uses 32 with fingerFlow, giving 130; requestVcode from
            // authenticateFinger uses 33 with neither, giving 14. specialFlow is checked before
            // fingerFlow, so it wins when both are set.
            if (pageAction == 32) {
                if (specialFlow) {
                    bundle.putInt("page_action_vcode", 131);
                } else if (fingerFlow) {
                    bundle.putInt("page_action_vcode", 130);
                } else {
                    bundle.putInt("page_action_vcode", 13);
                }
            } else if (pageAction == 33) {
                if (specialFlow) {
                    bundle.putInt("page_action_vcode", 141);
                } else {
                    bundle.putInt("page_action_vcode", 14);
                }
            }
            // The pending-SMS flag is cleared before page 36 is launched with the bundle;
            // afterwards the finger login activity, if that is the host, is closed.
            LoginManager.getInstance().setSmsPending(false);
            activity.launchPage(activity, 36, true, bundle);
            closeFingerLoginPage(activity);
        }

        @Override
        public void onFailure(String code, String msg) {
            activity.dismissLoadingDialog();
            // P00159 always opens phone verification. P00223 reads the check-env result from
            // LoginManager with no null check, so this path relies on a result being present
            // whenever that code arrives.
            if ("P00159".equals(code) || "P00223".equals(code)) {
                if ("P00159".equals(code)) {
                    openPhoneVerifyPage(activity, phone, areaCode);
                } else if ("P00223".equals(code)) {
                    CheckEnvResult result = LoginManager.getInstance().getCheckEnvResult();
                    // Level 3 sends the user to phone verification instead of secure verification.
                    if (result.getLevel() == 3) {
                        openPhoneVerifyPage(activity, phone, areaCode);
                    } else {
                        // Example: pageAction 32 with fingerFlow and without specialFlow gives
                        // 30006; 33 with specialFlow gives 30005; any pageAction other than 32 or
                        // 33 leaves 0.
                        int action = 0;
                        if (pageAction == 33) {
                            action = specialFlow ? 30005 : 30001;
                        } else if (pageAction == 32) {
                            action = specialFlow ? 29999 : fingerFlow ? 30006 : 30000;
                        }
                        PassportHelper.startSecureVerification(activity, null, action, result.getToken(), pageAction);
                    }
                }
            } else {
                // Any other code shows a dismissable dialog tagged with source. On dismiss, finger
                // flows report the code to the listener, then the finger login page closes.
                ConfirmDialog.showDismissableDialog(activity, msg, code, source, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (fingerFlow) {
                                    notifyLoginResult(code, msg);
                                }
                                closeFingerLoginPage(activity);
                            }
                        });
            }
        }

        @Override
        public void onNetworkError() {
            activity.dismissLoadingDialog();
            ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
            // Only finger flows report the network failure, with empty code and message, to the
            // listener.
            if (fingerFlow) {
                notifyLoginResult("", "");
            }
            closeFingerLoginPage(activity);
        }

        @Override
        public void onOverLimit() {
            activity.dismissLoadingDialog();
            // The over-limit pingback carries the source, so empty-source callers send an empty
            // value.
            PassportPingback.sendEvent("psprt_P00174", source);
            ToastUtils.showToastRes(activity, R.string.psdk_sms_over_limit_tips);
            if (fingerFlow) {
                notifyLoginResult("", "");
            }
            closeFingerLoginPage(activity);
        }
    }

    private static void sendVcodeForAccount(AnimatableBaseActivity activity, String account, int pageAction) {
        // Uses requestLogin without an area label, and flags the callback as a finger flow with
        // empty source.
        String token = VipUtils.getMobile();
        LoginHelper.getInstance().requestLogin(pageAction, account, token, new SmsVcodeCallback(activity, account, token, pageAction, true, ""));
    }

    /**
     * 发送短信验证码
     */
    public static void requestSmsVcode(BaseAccountActivity activity, String phone, String areaLabel, int pageAction, String qookie) {
        String token = VipUtils.getMobile();
        // Despite its general name this sets fingerFlow, so failures reach the login listener;
        // qookie becomes the callback's source.
        LoginHelper.getInstance().requestLoginWithExtra(pageAction, phone, token, areaLabel, new SmsVcodeCallback(activity, phone, token, pageAction, true, qookie));
    }

    public static void requestSmsVcodeForRegister(BaseAccountActivity activity, String phone, String areaLabel, String qookie) {
        // Fixed pageAction 32 with specialFlow: success opens the verify page with 131, P00223
        // below level 3 starts secure verification with 29999.
        String token = VipUtils.getMobile();
        LoginHelper.getInstance().requestLoginWithExtra(32, phone, token, areaLabel, new SmsVcodeCallback(activity, phone, token, 32, false, true, qookie));
    }

    /**
     * 用于账号验证
     */
    public static void requestSmsVcodeForSet(BaseAccountActivity activity, String areaLabel) {
        String token = VipUtils.getMobile();
        // The account comes from the secondary cookie. pageAction 33 with specialFlow gives 141 on
        // success and 30005 on P00223.
        String account = VipUtils.getCookieSecondary();
        LoginHelper.getInstance().requestLoginWithExtra(33, account, token, areaLabel, new SmsVcodeCallback(activity, account, token, 33, false, true, ""));
    }

    /**
     * 发送短信验证码
     */
    public static void requestVcodeWithArea(BaseAccountActivity activity, String phone, String areaCode, int pageAction, String source) {
        String token = VipUtils.getMobile();
        // No finger or special flags: the plain 13/14 page actions and 30000/30001 verification
        // actions apply.
        LoginHelper.getInstance().requestLoginWithExtra(pageAction, phone, token, areaCode, new SmsVcodeCallback(activity, phone, token, pageAction, source));
    }


    private static void requestVcode(BaseAccountActivity activity, String phone, int pageAction, String source) {
        // Same as requestVcodeWithArea but through requestLogin, so no area label is sent.
        String token = VipUtils.getMobile();
        LoginHelper.getInstance().requestLogin(pageAction, phone, token, new SmsVcodeCallback(activity, phone, token, pageAction, source));
    }

    public static void sendVcodeForFingerLogin(BaseAccountActivity activity, String areaLabel) {
        // Sends to the user's phone with pageAction 32 and no flags (page action 13);
        // resendVcodeForFinger below issues exactly the same request.
        String phone = VipUtils.getUserPhone();
        String token = VipUtils.getMobile();
        LoginHelper.getInstance().requestLoginWithExtra(32, phone, token, areaLabel, new SmsVcodeCallback(activity, phone, token, 32, false, ""));
    }

    public static void resendVcodeForFinger(BaseAccountActivity activity, String areaLabel) {
        String phone = VipUtils.getUserPhone();
        String token = VipUtils.getMobile();
        LoginHelper.getInstance().requestLoginWithExtra(32, phone, token, areaLabel, new SmsVcodeCallback(activity, phone, token, 32, false, ""));
    }

    /**
     * 设备是否支持
     */
    public static boolean isFingerSupported() {
        // Delegates entirely to KeystoreHelper's readiness check.
        return KeystoreHelper.isFingerprintReady();
    }

    private static void openPhoneVerifyPage(BaseAccountActivity activity, String phone, String areaCode) {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phone);
        bundle.putString("areaCode", areaCode);
        bundle.putString("areaName", "");
        // security true with an empty areaName; note that areaCode here is the token
        // SmsVcodeCallback was built with.
        bundle.putBoolean("security", true);
        activity.handleResultCode(REQUEST_CODE_PHONE, false, false, bundle);
    }

    private static void closeFingerLoginPage(Activity activity) {
        // Only a PassportFingerLoginActivity is finished; any other host activity stays open.
        if (activity instanceof PassportFingerLoginActivity) {
            activity.finish();
        }
    }

    private static void handleFingerError(BaseAccountActivity activity, String code, String msg, final PhoneBasePageFragment page, final CountDownHandler handler) {
        // resend false means P01100 uses sendVcodeForFingerLogin; the two wrappers differ only in
        // that call.
        handleFingerFailure(activity, code, msg, false, page, handler);
    }

    private static void handleFingerErrorAndSms(BaseAccountActivity activity, String code, String msg, final PhoneBasePageFragment page, final CountDownHandler handler) {
        handleFingerFailure(activity, code, msg, true, page, handler);
    }

    private static void handleFingerFailure(final BaseAccountActivity activity, final String code, final String msg,
                                            boolean resend, final PhoneBasePageFragment page, final CountDownHandler handler) {
        // P01100 starts SMS verification without dismissing the loading dialog, which
        // SmsVcodeCallback dismisses later. P00405 is handled in place when the host is
        // LiteAccountActivity or the page is PhoneVerifyCode, and a handler exists; only a
        // PhoneVerifyCode page is reset. Everything else shows a dialog that closes the finger
        // page on dismiss.
        if ("P01100".equals(code)) {
            PassportPingback.sendEvent("get_sms", "sms_fingerchack");
            if (resend) {
                resendVcodeForFinger(activity, "");
            } else {
                sendVcodeForFingerLogin(activity, "");
            }
        } else if ("P00405".equals(code) && (activity instanceof LiteAccountActivity || page instanceof PhoneVerifyCode) && handler != null) {
            activity.dismissLoadingDialog();
            handler.sendEmptyMessage(2);
            if (page instanceof PhoneVerifyCode) {
                ((PhoneVerifyCode) page).resetAfterError(msg, code);
            }
        } else {
            activity.dismissLoadingDialog();
            ConfirmDialog.showErrorDialog(activity, msg, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    closeFingerLoginPage(activity);
                }
            });
        }
    }

    private static void handleFingerFailureDialog(final BaseAccountActivity activity, final String code, final String msg,
                                                  final PhoneBasePageFragment page, final CountDownHandler handler) {
        // Same P00405 rule as handleFingerFailure, with no P01100 branch; on dialog dismiss it
        // first finishes when logged in, then closes the finger page.
        if ("P00405".equals(code) && (activity instanceof LiteAccountActivity || page instanceof PhoneVerifyCode) && handler != null) {
            activity.dismissLoadingDialog();
            handler.sendEmptyMessage(2);
            if (page instanceof PhoneVerifyCode) {
                ((PhoneVerifyCode) page).resetAfterError(msg, code);
            }
        } else {
            activity.dismissLoadingDialog();
            ConfirmDialog.showErrorDialog(activity, msg, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finishAfterFingerLogin(activity);
                    closeFingerLoginPage(activity);
                }
            });
        }
    }

    /**
     * 提交指纹数据，结果通过登录回调返回
     */
    private static void setFingerWithResponse(final AnimatableBaseActivity activity, String response) {
        // Submits as type 2. Success reports the string "success" to the listener's
        // onLoginSuccess, and failure reports only after the dialog is dismissed.
        activity.showLoading(activity.getString(R.string.psdk_loading_wait));
        Map map = new HashMap();
        map.put("uafResponse", response);
        FingerprintLoginHelper.loginFingerWithType(new JSONObject(map).toString(), 2, new DeviceCallback() {
            @Override
            public void onSuccess() {
                activity.dismissLoadingDialog();
                PassportPingback.sendEvent("", "open_fingerok");
                String nick = activity.getString(R.string.psdk_finger_set_success);
                ToastUtils.showToast(activity, nick);
                notifyLoginCallback("success");
                activity.finish();
            }

            @Override
            public void onFailure(final String code, final String msg) {
                activity.dismissLoadingDialog();
                ConfirmDialog.showErrorDialog(activity, msg, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The listener hears the failure only once the user closes the dialog,
                        // then the page finishes.
                        notifyLoginResult(code, msg);
                        activity.finish();
                    }
                });
            }

            @Override
            public void onError() {
                activity.dismissLoadingDialog();
                // The failure is reported before the toast and finish, with empty code and
                // message.
                notifyLoginResult("", "");
                ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                activity.finish();
            }
        });
    }

    /**
     * 设置帐号指纹
     */
    private static void openFingerSetup(BaseAccountActivity activity, String response) {
        activity.showLoading(activity.getString(R.string.psdk_loading_wait));
        Map map = new HashMap();
        map.put("uafResponse", response);
        // Submits as type 1. WeakFingerCallback holds the activity by soft reference, so its
        // result is dropped if the activity has been reclaimed.
        FingerprintLoginHelper.loginFingerWithType(new JSONObject(map).toString(), 1, new WeakFingerCallback(activity));
    }

    /**
     * 指纹设置结果广播
     */
    public static void sendFingerResultBroadcast(Context context, String result) {
        Intent intent = new Intent();
        // Sent through LocalBroadcastManager, so only receivers registered for this action in the
        // same process get KEY_FINGER_RESULT.
        intent.setAction("IPassport.BroadCast.Finger.Register");
        intent.putExtra("KEY_FINGER_RESULT", result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 确认设置指纹，成功后发送设置结果广播
     */
    public static void confirmFingerSetting(final AnimatableBaseActivity activity, String response, final PhoneBasePageFragment page, final CountDownHandler handler) {
        // Null loading text.
        activity.showLoading((String) null);
        FingerprintLoginHelper.registerFinger(response, new DeviceCallback() {
            @Override
            public void onSuccess() {
                activity.dismissLoadingDialog();
                String userName = VipUtils.getNickname();
                String nick = activity.getString(R.string.psdk_set_finger_success, userName);
                ToastUtils.showToast(activity, nick);
                // After a successful registration: registered flag, success broadcast, and the
                // PuiPresenterActivity hook, which runs only when the page is a PhoneVerifyCode.
                FingerprintLoginHelper.setFingerRegistered(true);
                sendFingerResultBroadcast(activity, "FINGER_SET_RESULT_SUCCESS");
                if (page instanceof PhoneVerifyCode) {
                    if (activity instanceof PuiPresenterActivity) {
                        ((PuiPresenterActivity) activity).onFingerSetSuccess();
                    }
                }
                closeFingerLoginPage(activity);
            }

            @Override
            public void onFailure(String code, String msg) {
                if ("P01100".equals(code)) {
                    String phone = VipUtils.getUserPhone();
                    // P01100 starts SMS verification for the user's phone with pageAction 32 in
                    // the special flow, so success opens page action 131.
                    requestSmsVcodeForRegister(activity, phone, "", "");
                } else if ("P00405".equals(code) && (page instanceof PhoneVerifyCode) && handler != null) {
                    activity.dismissLoadingDialog();
                    handler.sendEmptyMessage(2);
                    ((PhoneVerifyCode) page).resetAfterError(msg, code);
                } else {
                    activity.dismissLoadingDialog();
                    ConfirmDialog.showErrorDialog(activity, msg, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            closeFingerLoginPage(activity);
                        }
                    });
                }
            }

            @Override
            public void onError() {
                activity.dismissLoadingDialog();
                ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                closeFingerLoginPage(activity);
            }
        });
    }

    /**
     * 开始指纹设置
     */
    public static void enableFingerLogin(BaseAccountActivity activity, String account, final PhoneBasePageFragment page, final CountDownHandler handler) {
        //7.0 以下系统不支持指纹登录
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Below API 24 setup stops before any flag or request: the finger page closes and the
            // setup-failed toast shows.
            closeFingerLoginPage(activity);
            ToastUtils.showToastRes(activity, R.string.psdk_finger_set_failed);
            LogBuffer.log(TAG, "sdk version is lower than android N");
            return;
        }
        // The setting flag is set in LoginManager before the unbind request starts.
        LoginManager.getInstance().setFingerSetting(true);
        activity.showLoading((String) null);
        // The existing binding for the account is removed first; only after that succeeds is a new
        // key generated and the prompt shown.
        FingerprintLoginHelper.unbindFinger(account, new DeviceCallback() {
            @Override
            @SuppressLint("NewApi")
            public void onSuccess() {
                activity.dismissLoadingDialog();
                startFingerAuth(activity);
            }

            @Override
            public void onFailure(String code, String msg) {
                // Uses the resend variant, so P01100 sends the SMS through resendVcodeForFinger.
                handleFingerErrorAndSms(activity, code, msg, page, handler);
            }

            @Override
            public void onError() {
                activity.dismissLoadingDialog();
                ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                closeFingerLoginPage(activity);
            }
        });
    }

    private static void startFingerAuth(final BaseAccountActivity activity) {
        LoginHelper iLogin = LoginHelper.getInstance();
        // A key for the register token must exist before the mode 0 prompt starts.
        KeystoreHelper.generateKey(iLogin.getRegisterToken());
        com.iqiyi.pui.finger.FingerprintLoginHelper.create(0, new com.iqiyi.pui.finger.FingerprintLoginHelper.LoginListener() {
            @Override
            public void onVerified() {
                // In setup mode onVerified is treated the same as a fallback and shows the
                // setup-failed toast.
                onFallback();
            }

            @Override
            public void onFallback() {
                activity.dismissLoadingDialog();
                closeFingerLoginPage(activity);
                ToastUtils.showToastRes(activity, R.string.psdk_finger_set_failed);
                LogBuffer.log(TAG, "finger auth failed");
            }

            @Override
            public void onCancelled() {
                activity.dismissLoadingDialog();
                closeFingerLoginPage(activity);
                ToastUtils.showToastRes(activity, R.string.psdk_finger_set_cancel);
                LogBuffer.log(TAG, "finger auth cancel");
            }

            @Override
            public void onCredentials(String response, String account) {
                activity.dismissLoadingDialog();
                LogBuffer.log(TAG, "finger auth success");
                // Credentials go to unbindFingerWithUid with WeakFingerCallback, whose success
                // sends the FINGER_SET_RESULT_SUCCESS broadcast.
                submitFingerLogin(activity, response, account);
            }

        }).startLogin(activity);
    }

    private static void submitFingerLogin(BaseAccountActivity activity, String response, String account) {
        activity.showLoading((String) null);
        FingerprintLoginHelper.unbindFingerWithUid(response, account, new WeakFingerCallback(activity));
    }

    /**
     * 开始指纹登录
     */
    public static void beginFingerLogin(final BaseAccountActivity activity) {
        // Unlike authenticateFinger, this pingback is sent whatever the host activity is.
        PassportPingback.sendPingback("pssdkhf-f");
        FingerprintLoginHelper.setFingerKeystoreEnabled(true);
        // Mode 1 prompt for an existing record. Here onVerified means the record no longer
        // matches: the stored login is cleared and the invalid toast shown.
        com.iqiyi.pui.finger.FingerprintLoginHelper.create(1, new com.iqiyi.pui.finger.FingerprintLoginHelper.LoginListener() {
            @Override
            public void onVerified() {
                FingerprintLoginHelper.clearFingerLogin();
                activity.dismissLoadingDialog();
                finishAfterFingerLogin(activity);
                ToastUtils.showToastRes(activity, R.string.psdk_finger_invalid);
                LogBuffer.log(TAG, "finger auth failed");
            }

            @Override
            public void onFallback() {
                activity.dismissLoadingDialog();
                finishAfterFingerLogin(activity);
                ToastUtils.showToastRes(activity, R.string.psdk_finger_auth_failed);
                LogBuffer.log(TAG, "finger auth failed");
            }

            @Override
            public void onCancelled() {
                activity.dismissLoadingDialog();
                finishAfterFingerLogin(activity);
                ToastUtils.showToastRes(activity, R.string.psdk_finger_auth_cancel);
                LogBuffer.log(TAG, "finger auth cancel");
            }

            @Override
            public void onCredentials(String response, String account) {
                // With need-verify set, SMS for the secondary-cookie account runs in special flow
                // 33; otherwise registration completes at once with an empty response and no page
                // or handler.
                if (LoginHelper.getInstance().isNeedVerify()) {
                    requestSmsVcodeForSet(activity, "");
                } else {
                    completeFingerLogin(activity, "", null, null);
                }
            }
        }).startLogin(activity);
    }

    /**
     * 指纹登录，完成登录
     */
    public static void completeFingerLogin(final BaseAccountActivity activity, String response,
                                           final PhoneBasePageFragment page, final CountDownHandler handler) {
        // Registers using the response together with the current user token from LoginHelper.
        FingerprintLoginHelper.registerFingerWithUid(response, LoginHelper.getInstance().getUserToken(), new DeviceCallback() {
            @Override
            public void onSuccess() {
                if (activity instanceof LiteAccountActivity) {
                    PassportPingback.sendPingback("pssdkhf-fscs");
                }
                DeviceUtils.recordLastLogin("login_last_by_finger");
                FingerprintLoginHelper.setFingerRegistered(true);
                // Login mode 3 is saved along with the last-login marker and registered flag
                // before the page finishes.
                PassportPrefs.setLoginMode(3);
                activity.dismissLoadingDialog();
                String userName = VipUtils.getNickname();
                String nick = activity.getString(R.string.psdk_set_finger_success, userName);
                ToastUtils.showToast(activity, nick);
                FingerprintLoginHelper.setFingerRegistered(true);
                activity.finish();
                LogBuffer.log(TAG, "login by finger success");
            }

            @Override
            public void onFailure(String code, String msg) {
                activity.dismissLoadingDialog();
                // No page or handler when called from beginFingerLogin, so P00405 then falls to
                // the dialog, which on dismiss finishes when logged in and closes the finger page.
                handleFingerFailureDialog(activity, code, msg, page, handler);
            }

            @Override
            public void onError() {
                activity.dismissLoadingDialog();
                ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                // A network error finishes only when logged in.
                finishAfterFingerLogin(activity);
            }
        });
    }

    /**
     * Holds the activity through a SoftReference, so a pending request does not keep it alive.
     * Each callback returns without action once the reference has been cleared.
     */
    private static class WeakFingerCallback implements DeviceCallback {
        SoftReference<BaseAccountActivity> activityRef;

        public WeakFingerCallback(BaseAccountActivity activity) {
            this.activityRef = new SoftReference<>(activity);
        }

        @Override
        public void onSuccess() {
            BaseAccountActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.dismissLoadingDialog();
            PassportPingback.sendEvent("", "open_fingerok");
            String userName = VipUtils.getNickname();
            String nick = activity.getString(R.string.psdk_set_finger_success, userName);
            ToastUtils.showToast(activity, nick);
            FingerprintLoginHelper.setFingerRegistered(true);
            // The same success broadcast as confirmFingerSetting, sent before the activity
            // finishes.
            sendFingerResultBroadcast(activity, "FINGER_SET_RESULT_SUCCESS");
            activity.finish();
        }

        @Override
        public void onFailure(String code, String msg) {
            final BaseAccountActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.dismissLoadingDialog();
            // The activity is captured as final so the dismiss listener can finish it after the
            // dialog closes.
            ConfirmDialog.showErrorDialog(activity, msg, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });
        }

        @Override
        public void onError() {
            BaseAccountActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.dismissLoadingDialog();
            // Network errors show the retry toast and finish without any broadcast.
            ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
            activity.finish();
        }
    }


}
