/*
 * Declares the passport service contract that module code calls for account state, login, session,
 * token, VIP and binding operations. Plain getters and flags answer synchronously. Methods that
 * take a Callback deliver their result through it, typed by what they produce: Void for bare
 * completion, and String, Integer, JSONObject or passport SDK beans for data. Passport SDK types
 * appear throughout for user info, request objects and login configuration, so implementers and
 * callers both depend on that SDK.
 */
package org.velreren.video.module.api.passport;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.iqiyi.passportsdk.external.PassportCallback;
import com.iqiyi.passportsdk.iface.PassportConfig;
import com.iqiyi.passportsdk.http.call.ApiCall;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.LinkedList;
import java.util.TreeMap;

import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;

public interface PassportApi {
    int getLoginType();
    boolean isLoggedIn();
    String getUserId();
    String getUserName();
    /**
     * Returned as a concrete LinkedList, so callers can rely on its ordering and deque operations
     * and are not limited to List.
     */
    LinkedList<String> getHistoryList();
    String getNickname();
    boolean isVerified();
    boolean isChild();
    boolean isMaster();
    boolean isEnabled();
    boolean isBound();
    boolean isRemembered();
    String getAvatarUrl();
    String getEmail();
    String getPhone();
    String getRegion();
    String getToken();
    boolean isPasswordSet();
    boolean isExpired();
    boolean isRegistered();
    boolean isAgreed();
    boolean isVisible();
    boolean isNotified();
    boolean isSynced();
    boolean isBlocked();
    boolean isSmsLogin();
    String getStatusText(boolean verbose);
    void setLoginType(int type);
    void requestCode(int type, Callback<String> callback);
    void openLoginPage(Activity activity);
    void init(Context context);
    void openPage(Context context, int page, String from, String extra);
    /**
     * Unlike the other asynchronous methods, this one reports through the SDK's PassportCallback
     * and takes an SDK PassportConfig, not the module Callback.
     */
    void startLoginFlow(Context context, PassportConfig config, PassportCallback callback);
    void saveCredentials(Context context, String userId, String token);
    void sendVerification(Context context, String userId, String token, int type, String extra);
    void checkLogin(Context context, Callback<Void> callback);
    /**
     * Takes an Android Bundle of inputs and answers with a PassportExBean, and queryWithBundle has
     * the same shape.
     */
    void requestWithBundle(Bundle bundle, Callback<PassportExBean> callback);
    /**
     * Accepts an already built SDK ApiCall and returns nothing, so no result comes back through
     * this interface.
     */
    void execute(ApiCall call);
    void setUserInfo(UserInfo userInfo);
    void putValue(String key, String value);
    void report(String type, String block, String seat, String page, String extra);
    void loginByToken(String token, Callback<UserInfo.LoginResponse> callback);
    /**
     * The method is void, so any effect on the key-sorted TreeMap it receives happens in place on
     * the caller's map.
     */
    void appendParams(TreeMap<String, String> params);
    void refresh(Callback<PassportExBean> callback);
    /**
     * A Callback typed Void signals only completion, and the boolean is the only option passed in.
     */
    void signOut(boolean clearAll, Callback<Void> callback);
    boolean isVipOf(String vipType);
    String getRegionCode();
    void notifyChange();
    String getLocale();
    String getChannel();
    boolean isTablet();
    boolean isDebug();
    String getVersionName();
    String getDeviceId();
    String getAppKey();
    boolean isOffline();
    String getSessionId();
    /**
     * This run of argument-less void commands, through release, takes no input and reports no
     * result, so their effects show only through other members.
     */
    void retry();
    void cancel();
    void finish();
    void reset();
    void logout();
    void onResume();
    void onPause();
    void onStart();
    void onStop();
    void clearCache();
    void flush();
    void reloadUserInfo();
    void syncVipInfo();
    void clearLoginRecords();
    void release();
    boolean isVip();
    boolean isVipSuspended();
    boolean isVipAutoRenew();
    String getVipLevel();
    String getValue(String key);
    /**
     * The boolean here, as in getEmailText and getNameText, selects a masked or unmasked form,
     * while getPhone, getEmail and getUserName take no such flag.
     */
    String getPhoneText(boolean masked);
    void updateSettings(Context context, Callback<String> callback);
    void queryWithBundle(Bundle bundle, Callback<PassportExBean> callback);
    void submitBean(PassportExBean bean, Callback<Void> callback);
    void putExtra(String key, String value);
    void submitUserStatus(String status, Callback<String> callback);
    void refreshExtra(Callback<PassportExBean> callback);
    boolean isEmailActivated();
    /**
     * Three members deal with the whole UserInfo: this getter, getCachedUserInfo and setUserInfo,
     * and the interface does not define how the two getters differ.
     */
    UserInfo getUserInfo();
    String getEmailText(boolean masked);
    void loadProfile(Context context, Callback<JSONObject> callback);
    void queryBean(PassportExBean bean, Callback<String> callback);
    void setToken(String token);
    void verifyToken(String token, Callback<Void> callback);
    void refreshToken(Callback<Void> callback);
    /**
     * Cookie access comes in three shapes: this no-argument getter, getCookie keyed by domain, and
     * fetchCookie, which delivers through a callback.
     */
    String getAuthCookie();
    String getNameText(boolean masked);
    void loadTokenInfo(Context context, Callback<JSONObject> callback);
    void setNickname(String nickname);
    void queryByName(String name, Callback<PassportExBean> callback);
    void renewSession(Callback<Void> callback);
    String getVipDeadline();
    void syncSession(Context context, Callback<String> callback);
    void setAvatarUrl(String avatarUrl);
    void updateNickname(String nickname, Callback<Void> callback);
    void getBindInfo(Callback<UserBindInfo> callback);
    void setAutoLogin(boolean enabled);
    String getVipType();
    void setEmail(String email);
    void updateEmail(String email, Callback<Void> callback);
    void refreshVip(Callback<Void> callback);
    void setDebug(boolean debug);
    String getGender();
    void setPhone(String phone);
    void updatePhone(String phone, Callback<Void> callback);
    void checkSecurity(Callback<Void> callback);
    /**
     * The vipType string is the lookup key here and in getVipExpireDate and isVipOf, whereas
     * getVipType returns one type string and takes no key.
     */
    UserInfo.VipListBean getVipBean(String vipType);
    String getCountryCode();
    void updateUserStatus(String status, Callback<String> callback);
    void bindPhone(Callback<Void> callback);
    String getVipExpireDate(String vipType);
    void queryStatus(String key, Callback<String> callback);
    void unbind(Callback<Void> callback);
    boolean isPhoneBound();
    void requestUrl(String url, Callback<String> callback);
    void fetchUserStatus(Callback<String> callback);
    boolean isThirdPartyBound();
    boolean hasBinding(String platform);
    String getConfig(String key);
    void authorize(Callback<Void> callback);
    boolean isGuest();
    String encodeParam(String value);
    void loadConfig(Callback<JSONObject> callback);
    boolean isNewUser();
    /**
     * The count arrives as a boxed Integer through the callback, not as a return value.
     */
    void getUnreadCount(Callback<Integer> callback);
    boolean isFirstLogin();
    boolean isSupported(String feature);
    void syncUserStatus(Callback<String> callback);
    boolean isLoginPending();
    boolean isAllowed(String action);
    boolean isTokenValid();
    boolean isCached(String key);
    String getCookie(String domain);
    boolean isProfileComplete();
    String getExtra(String key);
    void fetchToken(Callback<String> callback);
    boolean isRealNameVerified();
    void fetchCookie(Callback<String> callback);
    boolean isSecurityCheckNeeded();
    void fetchAuthCode(Callback<String> callback);
    boolean isAutoLoginEnabled();
    void fetchRegion(Callback<String> callback);
    boolean isFingerprintEnabled();
    boolean isInitialized();
    String getLoginAction();
    int getVipStatus();
    boolean isMainProcess();
    int getUserType();
    /**
     * Same return type as getUserInfo, and which instance each one returns is left to the
     * implementation.
     */
    UserInfo getCachedUserInfo();
}
