/*
 * Serves as the account module's entry point. Most methods are thin adapters over shared
 * singletons and static helpers that hold login, VIP, cookie, log and fingerprint state, and the
 * class declares no fields of its own. User and VIP reads return straight from those helpers.
 * Asynchronous operations wrap the caller's Callback in a DeviceCallback, ResultCallback or
 * LoginResultCallback and map success, failure and cancel onto onSuccess or onFail. A large group
 * of methods forwards to a separately registered extra module that is looked up by name;
 * fingerprint flows register a result callback on the login manager before starting the page or
 * check that completes it.
 */
package com.iqiyi.passportsdk;

import com.iqiyi.passport.util.PBUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.webkit.CookieManager;

import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.api.UserInfoHelper;
import com.iqiyi.passport.util.LoginPrefs;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passportsdk.external.PassportCallback;
import com.iqiyi.passportsdk.iface.PassportConfig;
import com.iqiyi.passportsdk.http.call.ApiCall;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.interflow.InterflowSdk;
import com.iqiyi.passportsdk.interflow.core.InterflowEntry;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.LoginResultCallback;
import com.iqiyi.passportsdk.login.ThrottledTask;
import com.iqiyi.passportsdk.mdevice.ModifyPwdCall;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.network.CommonParams;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin2;
import com.iqiyi.passportsdk.thirdparty.keystore.FingerprintLoginHelper;
import com.iqiyi.passportsdk.util.BackgroundTask;
import com.iqiyi.passportsdk.util.DeviceUtils;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.PassportPrefs;
import com.iqiyi.passportsdk.util.StatPingback;
import com.iqiyi.pui.finger.FingerLoginHelper;
import com.iqiyi.pui.outer.helper.LoginTypeOuterHelper;

import java.util.LinkedList;
import java.util.TreeMap;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.dialog.GuideReLoginActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.login.finger.PassportFingerLoginActivity;
import org.velreren.video.module.api.passport.PassportListener;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.v2.ModuleManager;

/**
 * Default implementation, SDK based
 */
public class PassportModuleImpl extends DefaultSendCallback {

    @Override
    public boolean isLoggedIn() {
        return PassportCore.isLoggedIn();
    }

    @Override
    public UserInfo getUserInfo() {
        return PassportCore.getUserInfo();
    }

    @Override
    public String getUserId() {
        return VipUtils.getUserId();
    }

    @Override
    public String getLoginId() {
        return VipUtils.getLoginId();
    }

    @Override
    public String getNickname() {
        return VipUtils.getNickname();
    }

    @Override
    public String getAvatarUrl() {
        return VipUtils.getAvatarUrl();
    }

    @Override
    public String getEmail() {
        return VipUtils.getEmail();
    }

    @Override
    public boolean isCurrentUserVerified() {
        return VipUtils.isCurrentUserVerified();
    }

    @Override
    public boolean hasAnyVipTier() {
        return VipUtils.hasAnyVipTier();
    }

    @Override
    public boolean isSixVip() {
        return VipUtils.isSixVip();
    }

    @Override
    public boolean isBasicVip() {
        return VipUtils.isBasicVip();
    }

    @Override
    public boolean isThreeVip() {
        return VipUtils.isThreeVip();
    }

    @Override
    public boolean isFourVip() {
        return VipUtils.isFourVip();
    }

    @Override
    public boolean isSixteenVip() {
        return VipUtils.isSixteenVip();
    }

    @Override
    public boolean hasBasicSubscription() {
        return VipUtils.hasBasicSubscription();
    }

    @Override
    public boolean hasBasicOff() {
        return VipUtils.hasBasicOff();
    }

    @Override
    public boolean hasBasicStatusTwo() {
        return VipUtils.hasBasicStatusTwo();
    }

    @Override
    public boolean hasBasicVipThree() {
        return VipUtils.hasBasicVipThree();
    }

    @Override
    public boolean isAccountVerified() {
        return VipUtils.isSecurityVerified();
    }

    @Override
    public boolean isEmailActivated() {
        return VipUtils.isEmailActivated();
    }

    @Override
    public String getLegacyToken(boolean isBasicVip) {
        return VipUtils.getLegacyToken(isBasicVip);
    }

    @Override
    public String getBasicVipInfo() {
        return VipUtils.getBasicVipInfo();
    }

    @Override
    public String getSecureToken(boolean isBasicVip) {
        return VipUtils.getSecureToken(isBasicVip);
    }

    @Override
    public String getLegacyTokenAlt(boolean isBasicVip) {
        return VipUtils.getLegacyTokenAlt(isBasicVip);
    }

    @Override
    public String getSecureTokenAlt(boolean isBasicVip) {
        return VipUtils.getSecureTokenAlt(isBasicVip);
    }

    @Override
    public int getVipStatusCode() {
        return VipUtils.getVipStatusCode();
    }

    /**
     * Answers from the login controller held by the extra helper, not from the stored user info
     * that isLoggedIn consults.
     */
    @Override
    public boolean isSessionValid() {
        return PassportCore.getExtraHelper().getLoginController().isLoginAllowed();
    }

    /**
     * Reads the status kept by LoginManager. getLoginStatus below reads a separate value from
     * VipUtils, and checkLoginStatus compares that VipUtils value with 1.
     */
    @Override
    public int getLoginState() {
        return LoginManager.getInstance().getLoginStatus();
    }

    @Override
    public UserInfo getCurrentUserInfo() {
        return PassportCore.getCurrentUserInfo();
    }

    @Override
    public int getLoginStatus() {
        return VipUtils.getLoginStatus();
    }

    /**
     * Like every extra-module forward in this class, this resolves the module through
     * getExtraModule at call time, so it depends on that module being registered when it runs.
     */
    @Override
    public boolean isAccepted(String key) {
        return getExtraModule().isAccepted(key);
    }

    @Override
    public boolean isLoginMarked() {
        return LoginManager.getInstance().isLoginSuccess();
    }

    @Override
    public String getCachedToken() {
        return LoginManager.getInstance().getToken();
    }

    @Override
    public String buildTauthUrl(String url) {
        return CommonParams.buildTauthUrl(url);
    }

    @Override
    public String dumpLog() {
        return LogBuffer.getInstance().dump();
    }

    @Override
    public LinkedList<String> getLogEntries() {
        // Returns the buffer's entries as a list in reversed order, whereas dumpLog returns them
        // as a single string.
        return LogBuffer.getInstance().getEntriesReversed();
    }

    @Override
    public String getUserIdFromHelper() {
        return UserInfoHelper.getUserId();
    }

    @Override
    public boolean isTennisVip() {
        return VipUtils.isTennisVip();
    }

    @Override
    public boolean isVipCode13() {
        return VipUtils.isVipCode13();
    }

    @Override
    public boolean isVipCode14() {
        return VipUtils.isVipCode14();
    }

    @Override
    public boolean hasTennisVipThree() {
        return VipUtils.hasTennisVipThree();
    }

    @Override
    public boolean hasSportVipThree() {
        return VipUtils.hasSportVipThree();
    }

    @Override
    public boolean hasFourthVipThree() {
        return VipUtils.hasFourthVipThree();
    }

    @Override
    public String getTennisVipInfo() {
        return VipUtils.getTennisVipInfo();
    }

    @Override
    public String getSportVipInfo() {
        return VipUtils.getSportVipInfo();
    }

    @Override
    public String getFourthVipInfo() {
        return VipUtils.getFourthVipInfo();
    }

    @Override
    public String getCachedUserId() {
        // Uses the login-package LoginHelper, written fully qualified because the imported
        // LoginHelper is a different class from the helper package. Calls on the two classes are
        // not interchangeable.
        return com.iqiyi.passportsdk.login.LoginHelper.getInstance().getCachedUserId();
    }

    @Override
    public String getLastLoginAccount() {
        return LoginManager.getInstance().getAccount();
    }

    @Override
    public boolean hasTennisSubscription() {
        return VipUtils.hasTennisSubscription();
    }

    @Override
    public boolean hasSportSubscription() {
        return VipUtils.hasSportSubscription();
    }

    @Override
    public boolean hasFourthSubscription() {
        return VipUtils.hasFourthSubscription();
    }

    @Override
    public boolean hasTennisOff() {
        return VipUtils.hasTennisOff();
    }

    @Override
    public boolean hasSportOff() {
        return VipUtils.hasSportOff();
    }

    @Override
    public boolean hasFourthOff() {
        return VipUtils.hasFourthOff();
    }

    @Override
    public boolean hasTennisStatusTwo() {
        return VipUtils.hasTennisStatusTwo();
    }

    @Override
    public boolean hasSportStatusTwo() {
        return VipUtils.hasSportStatusTwo();
    }

    @Override
    public boolean hasFourthStatusTwo() {
        return VipUtils.hasFourthStatusTwo();
    }

    @Override
    public boolean isTablet() {
        return DeviceUtils.isTablet();
    }

    @Override
    public boolean hasCertifiedVip() {
        return VipUtils.hasCertifiedVip();
    }

    @Override
    public String getUserAvatar() {
        return VipUtils.getUserAvatar();
    }

    @Override
    public String getAccountAlias() {
        return LoginManager.getInstance().getAccountAlias();
    }

    @Override
    public String getSportVipId() {
        return VipUtils.getSportVipId();
    }

    @Override
    public boolean hasSportVipFlagOne() {
        return VipUtils.hasSportVipFlagOne();
    }

    @Override
    public String getActiveVipKeys() {
        return VipUtils.getActiveVipKeys();
    }

    @Override
    public void setLoginEnabled(boolean disabled) {
        // The parameter is a disable flag, so it is negated before being passed on.
        // setLoginEnabled(true) turns auto login off, and setLoginEnabled(false) turns it on.
        PassportCore.setAutoLogin(!disabled);
    }

    @Override
    public void refreshUserSession() {
        // Passes the current user id from VipUtils as the verify argument, with a null callback,
        // so the outcome is not reported to anyone here.
        PassportCore.verifyAuthToken(VipUtils.getUserId(), null);
    }

    @Override
    public void syncUserInfo(UserInfo userInfo) {
        PassportCore.updateUserInfo(userInfo);
    }

    @Override
    public void reloadVipInfo() {
        VipUtils.reloadVipInfo();
    }

    @Override
    public void updateLoginFlag() {
        if (PassportCore.isLoggedIn()) {
            // The VIP flag becomes true only when vipStatus is exactly 1; any other value, such as
            // 0 or 2, sets it to false. The isLoggedIn guard ensures the login response is read
            // only for a logged-in user.
            LoginManager.getInstance().setVipStatus(PassportCore.getUserInfo().getLoginResponse().vipStatus == 1);
        }
    }

    @Override
    public void resetPwdCall() {
        LoginHelper.getInstance().setModifyPwdCall(ModifyPwdCall.withValue(5));
    }

    @Override
    public void flushStats() {
        // Pending stat events are flushed only while a user is logged in; otherwise the call does
        // nothing.
        if (PassportCore.isLoggedIn()) {
            StatPingback.flush();
        }
    }

    @Override
    public void refreshCookie(String userId) {
        LoginHelper.getInstance().refreshAuthCookie(userId);
    }

    /**
     * With no listener, verification still runs, with a null callback. With a listener, each
     * outcome is translated: success hands over the current login response, and failure and cancel
     * both arrive as onFail with a PassportExBean.
     */
    @Override
    public void verifyToken(String token, final Callback listener) {
        if (listener == null) {
            PassportCore.verifyAuthToken(token, null);
        } else {
            PassportCore.verifyAuthToken(token, new DeviceCallback(){
                @Override
                public void onFailure(String errCode, String errMsg) {
                    // The failure message travels to the listener in the passportId field of a new
                    // LoginResponse inside the bean; errCode is not passed on.
                    PassportExBean  passportExBean =  PassportExBean.obtain();
                    UserInfo.LoginResponse response = new UserInfo.LoginResponse();
                    response.passportId = errMsg;
                    passportExBean.loginResponse = response;
                    listener.onFail(passportExBean);
                }

                @Override
                public void onSuccess() {
                    // The response is read after verification has completed, so the listener gets
                    // the login response as it stands at that point.
                    listener.onSuccess(PassportCore.getUserInfo().getLoginResponse());
                }

                @Override
                public void onCancel() {
                    // Cancel also arrives as onFail, but this bean gets no login response set
                    // here. A listener can tell it apart from failure only by that missing
                    // response.
                    PassportExBean  passportExBean =  PassportExBean.obtain();
                    listener.onFail(passportExBean);
                }
            });
        }
    }

    /**
     * Runs the sync with true as the first argument; refreshLogin below is the same except that it
     * passes false. On failure the error code is stored in LoginManager before the message goes to
     * the listener. Cancel is ignored.
     */
    @Override
    public void syncLogin(final Callback<PassportExBean> listener) {
        PassportCore.syncLogin(true, new DeviceCallback(){
            @Override
            public void onSuccess() {
                listener.onSuccess(null);
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                LoginManager.getInstance().setLastFailCode(errCode);
                listener.onFail(errMsg);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void refreshLogin(final Callback<PassportExBean> listener) {
        // Differs from syncLogin only in passing false; the result mapping and the stored fail
        // code are the same.
        PassportCore.syncLogin(false, new DeviceCallback() {
            @Override
            public void onSuccess() {
                listener.onSuccess(null);
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                LoginManager.getInstance().setLastFailCode(errCode);
                listener.onFail(errMsg);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void checkSession(final Callback listener) {
        // Null-safe adapter: success gives onSuccess(null) and failure gives onFail with the
        // message only. Cancel produces no call.
        PassportCore.checkSession(new DeviceCallback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                if (listener != null) {
                    listener.onFail(errMsg);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void verifyStrangeLogin(final Callback listener) {
        // On success a listener, if present, receives null.
        PassportNetApi.verifyStrangeLogin(new DeviceCallback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void namedResult(String key, Callback callback) {
        getExtraModule().onNamedResult(key, callback);
    }

    @Override
    public void fetchBindInfo(final Callback listener) {
        PassportNetApi.fetchUserBindInfo(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // The success data is cast to UserBindInfo before forwarding, so any other type
                // here throws ClassCastException. Failure data is forwarded unchanged.
                handleBindInfo((UserBindInfo) data);
            }

            void handleBindInfo(UserBindInfo info) {
                if (listener != null) {
                    listener.onSuccess(info);
                }
            }

            @Override
            public void onFailure(Object data) {
                if (listener != null) {
                    listener.onFail(data);
                }
            }
        });
    }

    @Override
    public void checkVerifyCode(String code, final Callback listener) {
        PassportCore.verifyCode(code, new DeviceCallback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                if (listener != null) {
                    // Failure passes both parts as one Pair(errCode, errMsg), where the other
                    // adapters in this class pass only the message.
                    listener.onFail(Pair.create(errCode, errMsg));
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void bundleResult(Bundle data, Callback callback) {
        getExtraModule().onBundleResult(data, callback);
    }

    @Override
    public void namedUpdate(String key, Callback callback) {
        getExtraModule().onNamedUpdate(key, callback);
    }

    @Override
    public void refreshController() {
        PassportCore.getExtraHelper().getLoginController().refreshState();
    }

    @Override
    public void showLogoutDialog(Context context, Callback callback) {
        PassportHelper.showLogoutDialog(context, callback);
    }

    @Override
    public void checkAccountStatus(final Callback listener) {
        // Cancel is mapped to onFail(null), so callers see a cancel as a failure with no message.
        com.iqiyi.passportsdk.login.LoginHelper.getInstance().checkAccountStatus(new DeviceCallback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                if (listener != null) {
                    listener.onFail(errMsg);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onFail(null);
                }
            }
        });
    }

    @Override
    public void keyResult(String key, Callback callback) {
        getExtraModule().onKeyResult(key, callback);
    }

    @Override
    public void valueResult(String value, Callback callback) {
        getExtraModule().onValueResult(value, callback);
    }

    @Override
    public void codeResult(int code, Callback callback) {
        getExtraModule().onCodeResult(code, callback);
    }

    /*
    在LoginManager 上加任务
     */
    @Override
    public void executeThrottled(final Callback listener) {
        // The task's doExecute reports null success whenever LoginManager runs it. The 50000L
        // constructor argument is the only difference from executeOnce, and what it controls is
        // defined by ThrottledTask.
        LoginManager.getInstance().setLoginRequest(new ThrottledTask<Object>(null, 50000L) {
            @Override
            public void doExecute() {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }
        });
    }

    /*
    在LoginManager 上加任务
     */
    @Override
    public void executeOnce(final Callback listener) {
        // Same task as executeThrottled, built with only the null argument.
        LoginManager.getInstance().setLoginRequest(new ThrottledTask<Object>(null) {
            @Override
            public void doExecute() {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }
        });
    }

    @Override
    public void runLoginCallback(final Callback<Void> listener) {
        // The listener is not called now. It is queued on LoginManager and receives null on a
        // later login success. loginWithCallback below registers the same kind of callback.
        LoginManager.getInstance().addLoginCallback(new LoginResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }
        });
    }

    @Override
    public void setLoginState(int state) {
        // Any value other than 1 is stored as 0; for example, setLoginState(2) and
        // setLoginState(-1) both store 0.
        if (state == 1) {
            com.iqiyi.passportsdk.login.LoginHelper.getInstance().setLoginState(1);
        } else {
            com.iqiyi.passportsdk.login.LoginHelper.getInstance().setLoginState(0);
        }
    }

    /**
     * Resolves login in two stages. If VipUtils already reports status 1, the listener succeeds at
     * once with no account check. Otherwise the account status is fetched and the status is read
     * again. Progress is reported to PassportHelper.handleTask through the step numbers passed
     * below.
     */
    @Override
    public void checkLoginStatus(final boolean noLoginAction, final Callback listener) {
        if (VipUtils.getLoginStatus() == 1) {
            if (listener != null) {
                listener.onSuccess(null);
            }
        } else {
            // Step 0 is signalled before the account request starts, and each of the three
            // outcomes below signals step 1 first.
            PassportHelper.handleTask(0, null);

            com.iqiyi.passportsdk.login.LoginHelper.getInstance().checkAccountStatus(new DeviceCallback() {
                @Override
                public void onSuccess() {
                    PassportHelper.handleTask(1, null);
                    // The status is read again after the account check completes, and only this
                    // new value decides between success and failure.
                    if (VipUtils.getLoginStatus() == 1) {
                        PassportHelper.handleTask(5, null);
                        if (listener != null) {
                            listener.onSuccess(null);
                        }
                    } else {
                        // noLoginAction changes only the step sent after the failure: 2 when true,
                        // 6 when false. In both cases the listener gets onFail(null) before the
                        // step is signalled.
                        if (noLoginAction) {
                            if (listener != null) {
                                listener.onFail(null);
                            }
                            PassportHelper.handleTask(2, null);
                        } else {
                            if (listener != null) {
                                listener.onFail(null);
                            }
                            PassportHelper.handleTask(6, null);
                        }
                    }
                }

                @Override
                public void onFailure(String errCode, String errMsg) {
                    PassportHelper.handleTask(1, null);
                    // Only the exact code string A00101 selects step 3. Any other code, including
                    // null (since the literal is the receiver of equals), selects step 4 and
                    // carries the message.
                    if ("A00101".equals(errCode)) {
                        PassportHelper.handleTask(3, null);
                    } else {
                        PassportHelper.handleTask(4, errMsg);
                    }
                }

                @Override
                public void onCancel() {
                    PassportHelper.handleTask(1, null);
                    // Cancel signals step 4, like an ordinary failure, but with a null message.
                    PassportHelper.handleTask(4, null);
                }
            });
        }
    }

    @Override
    public void initListener() {
        getExtraModule().onInit();
    }

    @Override
    public void requestAllConfigs() {
        // Issues the four config requests one after another in this order, with no callback
        // observed here.
        PassportNetApi.requestDnsConfig();

        PassportNetApi.requestStrategy();

        PassportNetApi.requestMsgConfig();

        PassportNetApi.requestAuthlist();
    }

    @Override
    public void clearLocalData() {
        com.iqiyi.passportsdk.login.LoginHelper.getInstance().clearLocalData();
    }

    @Override
    public void setInterflowEnabled() {
        InterflowEntry.setEnabled(true);
    }

    @Override
    public void result(Callback listener) {
        getExtraModule().onResult(listener);
    }

    @Override
    public void openReLogin(Context context, String tv_id, String fc) {
        GuideReLoginActivity.start(context, tv_id, fc);
    }

    /**
     * Persists the current login response again, then checks its vip and tennisVip codes for the
     * string A00301. If either matches, the listener fails with that string; otherwise it succeeds
     * with null. When no user is logged in, it fails with null immediately.
     */
    @Override
    @Deprecated
    public void checkBlocked(final Callback listener) {
        if (!PassportCore.isLoggedIn()) {
            listener.onFail(null);
            return;
        }

        // The response is captured before the asynchronous persist, so onSuccess checks the same
        // object that was passed in.
        final UserInfo.LoginResponse response = PassportCore.getUserInfo().getLoginResponse();
        com.iqiyi.passportsdk.login.LoginHelper.getInstance().persistLoginResponse(response, true, null, new DeviceCallback() {
            @Override
            public void onSuccess() {
                if ("A00301".equals(response.vip.code) || "A00301".equals(response.tennisVip.code)) {
                    listener.onFail("A00301");
                } else {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                //nothing here
            }

            @Override
            public void onCancel() {
                //nothing here
            }
        });
    }

    @Override
    public void silentLogin() {
        InterflowSdk.silentLogin();
    }

    @Override
    public void requestAccessToken(final Callback listener) {
        // The success data is treated as a JSONObject that must carry both an access_token and a
        // phone value. Failures, whether remote or local, are logged and forwarded through
        // onFailure.
        ThirdPartyLogin2.fetchAuthCookie(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                handleSuccess((JSONObject) data);
            }

            private void handleSuccess(JSONObject res) {
                String token = res.optString("access_token");
                String phone = res.optString("phone");

                // optString returns an empty string for a missing key. For example, a response
                // with an access_token but no phone yields an empty phone, and onFailure("null")
                // runs with the literal text null. The listener then gets onFail("null"), and
                // onSuccess is not called.
                if (PBUtils.isNullOrEmpty(token) || PBUtils.isNullOrEmpty(phone)) {
                    onFailure("null");
                    return;
                }

                listener.onSuccess(res);
            }

            @Override
            public void onFailure(Object data) {
                // String.valueOf lets a null data value be logged as the text null instead of
                // throwing.
                LogBuffer.log("ACTION_GEN_ATOKEN_PHONE", String.valueOf(data));
                listener.onFail(data);
            }
        });
    }

    @Override
    public void bundleUpdate(Bundle data, Callback callback) {
        getExtraModule().onBundleUpdate(data, callback);
    }

    @Override
    public void queryResult(String key, Callback callback) {
        getExtraModule().onQueryResult(key, callback);
    }

    @Override
    public void countResult(Callback callback) {
        getExtraModule().onCountResult(callback);
    }

    @Override
    public void prefetchPhoneNumber(Context context, Callback callback) {
        PassportHelper.prefetchPhoneNumber(context, callback);
    }

    @Override
    public void addCommonParams(TreeMap<String, String> params) {
        CommonParams.addCommonParams(params);
    }

    @Override
    public void appendLog(String dumpLine) {
        LogBuffer.getInstance().append(dumpLine);
    }

    @Override
    public void executeApiCall(ApiCall call) {
        PassportCore.getCoreStorage().execute(call);
    }

    @Override
    public void sendStatEvent(String block, String rSeat, String rest, String r, String atv) {
        StatPingback.send(block, rSeat, rest, r, atv);
    }

    @Override
    public void cancelQrAuth(String token) {
        // The cancel request is sent before the log entry is written. The log line is written
        // regardless of the request's outcome, which is not observed here.
        PassportNetApi.cancelAuthFromScan(token);
        LogBuffer.log("passportModule", "cancel auth from QR scan");
    }

    @Override
    public void clearThirdPartyLogin() {
        PassportCore.clearThirdPartyLogin();
    }

    @Override
    public void refreshFingerStatus() {
        // Stores 1 when fingerprint login is enabled and 2 when it is not. On devices without
        // fingerprint support the stored status is left as it was.
        if (FingerprintLoginHelper.isFingerSupportedOnDevice()) {
            int ret = LoginHelper.getInstance().isFingerprintEnabled() ? 1 : 2;
            PassportPrefs.setFingerStatus(ret);
        }
    }

    @Override
    public void checkFingerprintAuth(final Callback callback) {
        // If the FIDO check does not pass, the caller gets onSuccess(null) without any
        // verification. Otherwise the result arrives later as "1", "2" or "3" from
        // verifyFingerprintAuth.
        if (FingerprintLoginHelper.checkFingerFido()) {
            verifyFingerprintAuth(callback);
        } else if (callback != null) {
            callback.onSuccess(null);
        }
    }

    // Reports "1" on success, "2" on failure and "3" on cancel
    protected <V> void verifyFingerprintAuth(final Callback<V> listener) {
        // Every outcome, including failure and cancel, goes through onSuccess, so callers must
        // branch on the string and never receive onFail. The auth cookie from VipUtils is read at
        // call time.
        FingerprintLoginHelper.verifyFinger(VipUtils.getAuthCookie(), new DeviceCallback() {
            @Override
            public void onSuccess() {
                Callback callback = listener;
                if (callback != null) {
                    callback.onSuccess("1");
                }
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                Callback callback = listener;
                if (callback != null) {
                    callback.onSuccess("2");
                }
            }

            @Override
            public void onCancel() {
                Callback callback = listener;
                if (callback != null) {
                    callback.onSuccess("3");
                }
            }
        });
    }

    @Override
    public void launchFingerLoginIfNeeded() {
        // The fingerprint activity starts, with the SDK's stored context and the value 1001, only
        // when auto finger login is allowed; otherwise nothing happens.
        if (!FingerprintLoginHelper.canAutoFingerLogin()) {
            return;
        }

        PassportFingerLoginActivity.launch(PassportCore.getContext(), 1001);
    }

    @Override
    public void beanResult(PassportExBean data, Callback callback) {
        getExtraModule().onBeanResult(data, callback);
    }

    /**
     * Same registration as runLoginCallback: nothing is reported now, and a listener, if present,
     * gets null on a later login success.
     */
    protected void loginWithCallback(final Callback listener) {
        LoginManager.getInstance().addLoginCallback(new LoginResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }
        });
    }

    @Override
    public void loginWithOtherWay(Context context, Callback callback) {
        LoginTypeOuterHelper.getInstance().loginWithOtherWay(context, callback);
    }

    @Override
    public void showGuideIfNeeded(Context context) {
        if (PassportCore.isLoggedIn()) {
            LoginTypeOuterHelper.getInstance().checkGuide(context);
        } else {
            LoginTypeOuterHelper.getInstance().checkGuide(context);
        }
    }

    @Override
    public void startAutoLogin(Context context, Callback callback) {
        // An already logged-in user gets onFail(null), and auto login is started only from a
        // logged-out state.
        if (PassportCore.isLoggedIn()) {
            if (callback != null) {
                callback.onFail(null);
            }
        } else {
            LoginTypeOuterHelper.getInstance().startAutoLogin(context, callback);
        }
    }

    @Override
    public void openWebView(String from, String url) {
        // Packs a generic action request with action webview, a null title and the url. What
        // actually opens is decided by the extra helper's handleAction.
        Bundle bundle = new Bundle();
        bundle.putString("action", "webview");
        bundle.putString("title", null);
        bundle.putString("url", url);

        PassportCore.getExtraHelper().handleAction(bundle);
    }

    @Override
    public void runOnHandler() {
        // Posts the work instead of calling it, so BackgroundTask.run executes when the account
        // store runs posted work, not inside this call.
        PassportCore.getSdkAccountStore().post(new Runnable() {
            @Override
            public void run() {
                BackgroundTask.run(PassportCore.getContext());
            }
        });
    }

    /**
     * With a listener, action 17 is used and a task is queued on LoginManager: doExecute reports
     * onSuccess("") and onFinish reports onFail(null). Without a listener, action 1 opens the page
     * and nothing is queued. A null context falls back to the SDK context.
     */
    @Override
    public void launchAccountPage(Context context, final Callback<String> listener) {
        int action;
        if (listener != null) {
            action = 17;
            LoginManager.getInstance().setLoginRequest(new ThrottledTask() {
                @Override
                public void doExecute() {
                    listener.onSuccess("");
                }

                @Override
                public void onFinish() {
                    listener.onFail(null);
                }
            });
        } else {
            action = 1;
        }

        PassportHelper.toAccountActivity(context == null ? PassportCore.getContext() : context, action);
    }

    @Override
    public void keysResult(Callback<String> callback) {
        getExtraModule().onKeysResult(callback);
    }

    @Override
    public boolean isFingerFidoChecked() {
        return com.iqiyi.passport.base.finger.FingerVerifyState.getInstance().isVerifying();
    }

    /**
     * Fails fast with onFail("") when fingerprint login is unavailable. Otherwise the auth cookie
     * callback is registered first, then the fingerprint page is launched with 1002, so the
     * callback is already in place when the page starts.
     */
    @Override
    public void fetchFingerprintToken(final Callback<String> listener) {
        if (!PassportPrefs.isFingerAvailable()) {
            if (listener != null) {
                listener.onFail("");
            }
            return;
        }

        LoginManager.getInstance().setAuthCookieCallback(new LoginManager.AuthCookieCallback() {
            @Override
            public void onSuccess(String result) {
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }

            // AuthCookieCallback.onFailure takes the message first and the code second, and only
            // the message is forwarded.
            @Override
            public void onFailure(String errMsg, String errCode) {
                if (listener != null) {
                    listener.onFail(errMsg);
                }
            }
        });

        //唤起指纹页面
        PassportFingerLoginActivity.launch(PassportCore.getContext(), 1002);
    }

    /**
     * Uses the same availability check and callback wiring as fetchFingerprintToken. The
     * difference is that the result comes from FingerLoginHelper checking the given token instead
     * of from opening the fingerprint page.
     */
    @Override
    public void verifyFingerprintCode(String token, final Callback<String> listener) {
        if (!PassportPrefs.isFingerAvailable()) {
            if (listener != null) {
                listener.onFail("");
            }
            return;
        }

        LoginManager.getInstance().setAuthCookieCallback(new LoginManager.AuthCookieCallback() {
            @Override
            public void onSuccess(String result) {
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onFailure(String errMsg, String errCode) {
                if (listener != null) {
                    listener.onFail(errMsg);
                }
            }
        });

        FingerLoginHelper.checkFingerResponse(token);
    }

    @Override
    public void setAccountName(String name) {
        LoginManager.getInstance().setAccount(name);
    }

    @Override
    public void setPrefetching(boolean prefetching) {
        PassportHelper.setPrefetching(prefetching);
    }

    @Override
    public void setLoginToken(String token) {
        LoginManager.getInstance().setLoginToken(token);
    }

    @Override
    public void sendStatistic(String rClass, String rPage) {
        PassportPingback.sendStatistic(rClass, rPage);
    }

    @Override
    public boolean isFirstLaunch() {
        return PassportPrefs.isFirstLaunch();
    }

    @Override
    public boolean isAutoLoginEnabled() {
        return PassportPrefs.isAutoLoginEnabled();
    }

    @Override
    public String getUserAlias() {
        return VipUtils.getUserAlias();
    }

    @Override
    public void init(Context context, PassportConfig config, PassportCallback callback) {

    }

    @Override
    @Deprecated
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void beanUpdate(PassportExBean data, Callback<String> callback) {
        getExtraModule().onBeanUpdate(data, callback);
    }

    @Override
    public void onFlowEvent(Context context, int flowId, String iccid, String smsCode) {

    }

    @Override
    public void onSmsEvent(Context pContext, String sc, String code, int carrierId, String toPort) {

    }

    @Override
    public void sessionResult(String key, Callback<String> callback) {
        getExtraModule().onSessionResult(key, callback);
    }

    @Override
    public void tokenResult(String key, Callback<String> callback) {
        getExtraModule().onTokenResult(key, callback);
    }

    @Override
    public void valuesResult(Callback<String> callback) {
        getExtraModule().onValuesResult(callback);
    }

    @Override
    public void regionResult(Callback<String> callback) {
        getExtraModule().onRegionResult(callback);
    }

    /**
     * This and the following typeId-based queries pass the type string to VipUtils unchanged;
     * lookup and matching happen there.
     */
    @Override
    public UserInfo.VipListBean getVipBean(String type) {
        return VipUtils.findVipBean(type);
    }

    @Override
    public String getVipType(String typeId) {
        return VipUtils.getVipType(typeId);
    }

    @Override
    public boolean isVipFlagOne(String typeId) {
        return VipUtils.isVipFlagOne(typeId);
    }

    @Override
    public String getVipInfo(String typeId) {
        return VipUtils.getVipInfo(typeId);
    }

    @Override
    public String getVipId(String typeId) {
        return VipUtils.getVipId(typeId);
    }

    @Override
    public boolean isActiveVip(String typeId) {
        return VipUtils.isActiveVip(typeId);
    }

    @Override
    public boolean isCancelableVip(String typeId) {
        return VipUtils.isCancelableVip(typeId);
    }

    @Override
    public boolean isVipTypeThree(String typeId) {
        return VipUtils.isVipTypeThree(typeId);
    }

    @Override
    public String getMobile() {
        return VipUtils.getMobile();
    }

    @Override
    public void handleLogout() {
        // When refresh-on-logout is set, the login controller is notified with state 3 and nothing
        // else happens here. Otherwise auto login is turned off and pages are finished with the
        // value 1. This path uses PassportClient rather than PassportCore.
        if (LoginPrefs.isRefreshOnLogout()) {
            PassportClient.getExtraHelper().getLoginController().notifyState(3, null);
        } else {
            PassportClient.setAutoLogin(false);
            LoginUiHelper.finishPages(PassportClient.getContext(), 1);
        }
    }

    @Override
    public String getH5Cookie(String url) {
        // A logged-out state returns an empty string without touching the WebView CookieManager.
        if (!PassportClient.isLoggedIn()) {
            Logger.log("PassportModuleV2-->", "logout, so return");
            return "";
        } else {
            CookieManager manager = CookieManager.getInstance();
            String cookie = manager.getCookie(url);
            // If the WebView store has nothing for this url, login cookies are written from the
            // current login response through the cookie-package LoginManager, and the store is
            // read once more. That second read is returned as it is, even if it is still empty.
            if (PBUtils.isNullOrEmpty(cookie)) {
                com.iqiyi.login.cookie.LoginManager.getInstance().setLoginCookies(PassportClient.getUserInfo().getLoginResponse());
                Logger.log("PassportModuleV2-->", "write default h5 cookie");
                cookie = manager.getCookie(url);
            }
            return cookie;
        }
    }

    @Override
    public String getLoginToken() {
        return VipUtils.getLoginToken();
    }

    @Override
    public String getVipName(String typeId) {
        return VipUtils.getVipName(typeId);
    }

    @Override
    public String getAuthCookie() {
        return UserInfoHelper.getAuthCookie();
    }

    private PassportListener getExtraModule() {
        // Looks up the module registered under passport_extra on every call and keeps no
        // reference, so each forwarding method depends on that registration at the moment it runs.
        return ModuleManager.getModule("passport_extra", PassportListener.class);
    }

    // for EditPersonalInfoFragment: importing the WeChat or QQ profile needs a token from that
    // app's SDK authorization, which this app does not carry: the import fails and the page
    // offers the nickname editor instead.
    public void importWechatInfo(Callback callback) {
        if (callback != null) {
            callback.onFail(null);
        }
    }

    public void importQqInfo(Callback callback) {
        // Mirrors importWechatInfo: a given callback always fails with null.
        if (callback != null) {
            callback.onFail(null);
        }
    }
}
