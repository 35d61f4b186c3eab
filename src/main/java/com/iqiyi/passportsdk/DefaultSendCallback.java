/*
 * Declares the passport module's abstract handlers and gives fixed answers to the rest of the
 * module's dispatch, reporting itself under the name "passport". Concrete reads either forward to
 * one abstract handler or return a constant false or null. Concrete requests either forward their
 * callback to a handler (login, relogin) or answer it directly (handleLoginError), and every other
 * request fails it through failUnhandled. Notifications have empty bodies, except refreshUserInfo.
 * The class keeps no fields, so nothing here has to be called in any order, and every answer comes
 * from the subclass or a constant.
 */
package com.iqiyi.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.iqiyi.passportsdk.external.PassportCallback;
import com.iqiyi.passportsdk.iface.PassportConfig;
import com.iqiyi.passportsdk.http.call.ApiCall;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.LinkedList;
import java.util.TreeMap;

import org.velreren.video.module.icommunication.BaseCommunication;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ModuleBean;

/**
 * Base of the passport module (PassportModuleImpl, then PassportModule). It declares the handlers
 * PassportModuleImpl implements with the SDK, and gives every other action of PassportModule's
 * dispatch its default answer, as BaseCommunication does for an unhandled request: a read answers
 * null (false for a yes/no question) and a sent request fails its callback.
 */
public abstract class DefaultSendCallback extends BaseCommunication<ModuleBean> {
    /**
     * Seven concrete reads below forward to these handlers: isLogin to isLoggedIn, getUserName to
     * getLoginId, getUserIcon to getAvatarUrl, getUserEmail to getEmail, getUserPhone to
     * getMobile, isValidVip to hasAnyVipTier, getVipType to getActiveVipKeys. Changing what a
     * subclass returns for one of these changes what the dispatch answers.
     */
    public abstract boolean isLoggedIn();
    public abstract UserInfo getUserInfo();
    public abstract String getUserId();
    public abstract String getLoginId();
    public abstract String getNickname();
    public abstract String getAvatarUrl();
    public abstract String getEmail();
    public abstract boolean isCurrentUserVerified();
    public abstract boolean hasAnyVipTier();
    public abstract boolean isSixVip();
    public abstract boolean isBasicVip();
    public abstract boolean isThreeVip();
    public abstract boolean isFourVip();
    public abstract boolean isSixteenVip();
    public abstract boolean hasBasicSubscription();
    public abstract boolean hasBasicOff();
    public abstract boolean hasBasicStatusTwo();
    public abstract boolean hasBasicVipThree();
    public abstract boolean isAccountVerified();
    public abstract boolean isEmailActivated();
    public abstract String getLegacyToken(boolean isBasicVip);
    public abstract String getBasicVipInfo();
    public abstract String getSecureToken(boolean isBasicVip);
    public abstract String getLegacyTokenAlt(boolean isBasicVip);
    public abstract String getSecureTokenAlt(boolean isBasicVip);
    public abstract int getVipStatusCode();
    public abstract boolean isSessionValid();
    public abstract int getLoginState();
    public abstract UserInfo getCurrentUserInfo();
    public abstract int getLoginStatus();
    public abstract boolean isAccepted(String key);
    public abstract boolean isLoginMarked();
    public abstract String getCachedToken();
    public abstract String buildTauthUrl(String url);
    public abstract String dumpLog();
    public abstract LinkedList<String> getLogEntries();
    public abstract String getUserIdFromHelper();
    public abstract boolean isTennisVip();
    public abstract boolean isVipCode13();
    public abstract boolean isVipCode14();
    public abstract boolean hasTennisVipThree();
    public abstract boolean hasSportVipThree();
    public abstract boolean hasFourthVipThree();
    public abstract String getTennisVipInfo();
    public abstract String getSportVipInfo();
    public abstract String getFourthVipInfo();
    public abstract String getCachedUserId();
    public abstract String getLastLoginAccount();
    public abstract boolean hasTennisSubscription();
    public abstract boolean hasSportSubscription();
    public abstract boolean hasFourthSubscription();
    public abstract boolean hasTennisOff();
    public abstract boolean hasSportOff();
    public abstract boolean hasFourthOff();
    public abstract boolean hasTennisStatusTwo();
    public abstract boolean hasSportStatusTwo();
    public abstract boolean hasFourthStatusTwo();
    public abstract boolean isTablet();
    public abstract boolean hasCertifiedVip();
    public abstract String getUserAvatar();
    public abstract String getAccountAlias();
    public abstract String getSportVipId();
    public abstract boolean hasSportVipFlagOne();
    public abstract String getActiveVipKeys();
    public abstract void setLoginEnabled(boolean disabled);
    /**
     * Also reached through refreshUserInfo, the one notification in this class whose body does
     * something.
     */
    public abstract void refreshUserSession();
    public abstract void syncUserInfo(UserInfo userInfo);
    public abstract void reloadVipInfo();
    public abstract void updateLoginFlag();
    public abstract void resetPwdCall();
    public abstract void flushStats();
    public abstract void refreshCookie(String userId);
    /**
     * The login request hands its token and callback here unchanged, so its outcome is whatever
     * the subclass reports on that callback.
     */
    public abstract void verifyToken(String token, final Callback listener);
    public abstract void syncLogin(final Callback<PassportExBean> listener);
    public abstract void refreshLogin(final Callback<PassportExBean> listener);
    public abstract void checkSession(final Callback listener);
    public abstract void verifyStrangeLogin(final Callback listener);
    public abstract void namedResult(String key, Callback callback);
    public abstract void fetchBindInfo(final Callback listener);
    public abstract void checkVerifyCode(String code, final Callback listener);
    public abstract void bundleResult(Bundle data, Callback callback);
    public abstract void namedUpdate(String key, Callback callback);
    public abstract void refreshController();
    public abstract void showLogoutDialog(Context context, Callback callback);
    public abstract void checkAccountStatus(final Callback listener);
    public abstract void keyResult(String key, Callback callback);
    public abstract void valueResult(String value, Callback callback);
    public abstract void codeResult(int code, Callback callback);
    public abstract void executeThrottled(final Callback listener);
    public abstract void executeOnce(final Callback listener);
    public abstract void runLoginCallback(final Callback<Void> listener);
    public abstract void setLoginState(int state);
    public abstract void checkLoginStatus(final boolean noLoginAction, final Callback listener);
    public abstract void initListener();
    public abstract void requestAllConfigs();
    public abstract void clearLocalData();
    public abstract void setInterflowEnabled();
    public abstract void result(Callback listener);
    public abstract void openReLogin(Context context, String tv_id, String fc);
    public abstract void silentLogin();
    public abstract void requestAccessToken(final Callback listener);
    public abstract void bundleUpdate(Bundle data, Callback callback);
    public abstract void queryResult(String key, Callback callback);
    public abstract void countResult(Callback callback);
    public abstract void prefetchPhoneNumber(Context context, Callback callback);
    /**
     * The parameter is a TreeMap, so any keys a subclass adds are kept sorted by key.
     */
    public abstract void addCommonParams(TreeMap<String, String> params);
    public abstract void appendLog(String dumpLine);
    public abstract void executeApiCall(ApiCall call);
    public abstract void sendStatEvent(String block, String rSeat, String rest, String r, String atv);
    public abstract void cancelQrAuth(String token);
    public abstract void clearThirdPartyLogin();
    public abstract void refreshFingerStatus();
    public abstract void checkFingerprintAuth(final Callback callback);
    public abstract void launchFingerLoginIfNeeded();
    public abstract void beanResult(PassportExBean data, Callback callback);
    public abstract void loginWithOtherWay(Context context, Callback callback);
    public abstract void showGuideIfNeeded(Context context);
    public abstract void startAutoLogin(Context context, Callback callback);
    public abstract void openWebView(String from, String url);
    public abstract void runOnHandler();
    public abstract void launchAccountPage(Context context, final Callback<String> listener);
    public abstract void keysResult(Callback<String> callback);
    public abstract boolean isFingerFidoChecked();
    public abstract void fetchFingerprintToken(final Callback<String> listener);
    public abstract void verifyFingerprintCode(String token, final Callback<String> listener);
    public abstract void setAccountName(String name);
    public abstract void setPrefetching(boolean prefetching);
    public abstract void setLoginToken(String token);
    public abstract void sendStatistic(String rClass, String rPage);
    public abstract boolean isFirstLaunch();
    public abstract boolean isAutoLoginEnabled();
    public abstract String getUserAlias();
    public abstract void init(Context context, PassportConfig config, PassportCallback callback);
    public abstract void beanUpdate(PassportExBean data, Callback<String> callback);
    public abstract void onFlowEvent(Context context, int flowId, String iccid, String smsCode);
    public abstract void onSmsEvent(Context pContext, String sc, String code, int carrierId, String toPort);
    public abstract void sessionResult(String key, Callback<String> callback);
    public abstract void tokenResult(String key, Callback<String> callback);
    public abstract void valuesResult(Callback<String> callback);
    public abstract void regionResult(Callback<String> callback);
    public abstract UserInfo.VipListBean getVipBean(String type);
    public abstract String getVipType(String typeId);
    public abstract boolean isVipFlagOne(String typeId);
    public abstract String getVipInfo(String typeId);
    public abstract String getVipId(String typeId);
    public abstract boolean isActiveVip(String typeId);
    public abstract boolean isCancelableVip(String typeId);
    public abstract boolean isVipTypeThree(String typeId);
    public abstract String getMobile();
    public abstract void handleLogout();
    public abstract String getH5Cookie(String url);
    /**
     * handleLoginError reads this each time the confirm action arrives, so it answers with the
     * token current at that moment; a null here reaches its onSuccess as null.
     */
    public abstract String getLoginToken();
    public abstract String getVipName(String typeId);
    public abstract String getAuthCookie();

    public abstract void checkBlocked(final Callback listener);

    public abstract void onActivityCreated(Activity activity);

    @Override
    public String getModuleName() {
        // A constant, so every instance and every subclass reports the same name whatever its
        // state.
        return "passport";
    }

    // ---- reads of PassportModule.resolveData answered from the handlers above ----

    public boolean isLogin() {
        return isLoggedIn();
    }

    /** Action 103: the app reads it as the user's passport id (PassportCallbackProxy). */
    public String getUserName() {
        return getLoginId();
    }

    public String getUserIcon() {
        return getAvatarUrl();
    }

    public String getUserEmail() {
        return getEmail();
    }

    public String getUserPhone() {
        return getMobile();
    }

    public boolean isValidVip() {
        return hasAnyVipTier();
    }

    public String getVipType() {
        return getActiveVipKeys();
    }

    // ---- reads this SDK does not answer: null / false, as BaseCommunication.getDataFromModule ----

    public boolean isNewPaymentSystem() {
        // Each read in this group returns a constant and reads no state, so the answer is false
        // whatever the login or VIP status is.
        return false;
    }

    public boolean hasValidVipInCurrentTimeZone() {
        return false;
    }

    public boolean isVipExpiredSinceLastLogin() {
        return false;
    }

    public boolean isNewUserByArea() {
        return false;
    }

    public boolean isWetermPlatValid() {
        return false;
    }

    public boolean isWetermRedPacketValid() {
        return false;
    }

    public boolean isBdussMissing() {
        return false;
    }

    public boolean isPtidMissing() {
        return false;
    }

    public boolean isChinaMobileNum() {
        return false;
    }

    /**
     * The Object reads return null, so a caller has to check for null before using the value; none
     * of them calls into the subclass.
     */
    public Object getUserAuth() {
        return null;
    }

    public Object getRenewType() {
        return null;
    }

    public Object getVipLevel() {
        return null;
    }

    public Object getCashierType() {
        return null;
    }

    public Object getVipDueDate() {
        return null;
    }

    public Object getUserLevel() {
        return null;
    }

    public Object getSnsBindInfo() {
        return null;
    }

    public Object getWeixinBindInfo() {
        return null;
    }

    public Object getWeiboBindInfo() {
        return null;
    }

    public Object getAccountType() {
        return null;
    }

    public Object getVipExpireTime() {
        return null;
    }

    public Object getVipExpireTimeByVipType() {
        return null;
    }

    public Object getLastVipType() {
        return null;
    }

    /**
     * The phone, email, voice and SMS reads also just return null; none of them starts a request
     * or reaches a handler.
     */
    public Object sendPhoneMsg() {
        return null;
    }

    public Object phoneMsgLogin() {
        return null;
    }

    public Object phoneMsgRegister() {
        return null;
    }

    public Object phoneMsgFast() {
        return null;
    }

    public Object phoneMsgRetrieve() {
        return null;
    }

    public Object phoneMsgEnroll() {
        return null;
    }

    public Object checkPhoneNum() {
        return null;
    }

    public Object sendEmailMsg() {
        return null;
    }

    public Object emailMsgLogin() {
        return null;
    }

    public Object checkEmailNum() {
        return null;
    }

    public Object emailMsgRetrieve() {
        return null;
    }

    public Object emailMsgEnroll() {
        return null;
    }

    public Object emailMsgFast() {
        return null;
    }

    public Object modifyEmail() {
        return null;
    }

    public Object sendVoiceMsg() {
        return null;
    }

    public Object voiceMsgLogin() {
        return null;
    }

    public Object voiceMsgRegister() {
        return null;
    }

    public Object voiceMsgFast() {
        return null;
    }

    public Object voiceMsgRetrieve() {
        return null;
    }

    public Object voiceMsgEnroll() {
        return null;
    }

    public Object sendSmsMsg() {
        return null;
    }

    public Object sendSmsMsgEx() {
        return null;
    }

    public Object getWeixinLoginResult() {
        return null;
    }

    public Object getWeixinBindResult() {
        return null;
    }

    public Object getBindReward() {
        return null;
    }

    public Object uploadUserInfo() {
        return null;
    }

    public Object getDevAuthStatus() {
        return null;
    }

    /**
     * The flag is ignored: the answer is false for both true and false, and the same holds for the
     * three reads after it.
     */
    public boolean hasValidVipInCurrentTimeZoneEx(boolean enabled) {
        return false;
    }

    public boolean hasValidAutomaticPaymentProduct(boolean enabled) {
        return false;
    }

    public boolean queryStatus(boolean enabled) {
        return false;
    }

    public boolean queryExtraStatus(boolean enabled) {
        return false;
    }

    /**
     * The argument is ignored, here and in getUserLevelIcon: the answer is null for every input,
     * null included.
     */
    public Object getAccountTypeByVipType(String action) {
        return null;
    }

    public Object getUserLevelIcon(String url) {
        return null;
    }

    // ---- requests this SDK does not handle: the callback fails, as BaseCommunication.sendDataToModule ----

    public <V> void login(String token, Callback<V> callback) {
        // Unlike the requests after it, login does not fail: token and callback go to verifyToken
        // as they are, and a null callback is passed on without being checked here.
        verifyToken(token, callback);
    }

    public <V> void logout(Callback<V> callback) {
        // failUnhandled calls onFail(null) only when the callback is non-null, so a request made
        // with a null callback returns without any effect.
        failUnhandled(callback);
    }

    public <V> void relogin(Callback<V> callback) {
        // The raw cast lets a Callback of any V reach refreshLogin, whose parameter is a
        // Callback<PassportExBean>; whatever value the subclass reports is handed on to this
        // caller without a type check.
        refreshLogin((Callback) callback);
    }

    public <V> void checkSsoLogin(String userName, Callback<V> callback) {
        failUnhandled(callback);
    }

    public <V> void updateAutomaticProtocol(Callback<V> callback) {
        failUnhandled(callback);
    }

    public <V> void updateAutomaticProtocolEx(String token, Callback<V> callback) {
        failUnhandled(callback);
    }

    public <V> void registerCommonParams(Bundle extras, Callback<V> callback) {
        failUnhandled(callback);
    }

    /**
     * The token is never read; only the callback is used, to report the failure, and the two
     * thirdParty requests below do the same.
     */
    public <V> void phonePartLogin(String token, Callback<V> callback) {
        failUnhandled(callback);
    }

    public <V> void updateLocalVipInfo(Context context, Callback<V> callback) {
        failUnhandled(callback);
    }

    public <V> void thirdPartyOauth(Callback<V> callback) {
        failUnhandled(callback);
    }

    public <V> void thirdPartyUnbind(String token, Callback<V> callback) {
        failUnhandled(callback);
    }

    public <V> void thirdPartyBind(String token, Callback<V> callback) {
        failUnhandled(callback);
    }

    /** Action 219 (AuthorizationActivity's confirm): answers the login token the authorized party logs in with (216). */
    @SuppressWarnings("unchecked")
    public <V> void handleLoginError(int resultCode, Callback<V> callback) {
        // resultCode is not read, so every code gets the same token. The unchecked cast compiles
        // for any V, so the String from getLoginToken reaches the caller typed as its declared V.
        callback.onSuccess((V) getLoginToken());
    }

    public <V> void clearAppData(Callback<V> callback) {
        failUnhandled(callback);
    }

    /**
     * enabled is not read; the request fails in the same way for true and false.
     */
    public <V> void setCut(boolean enabled, Callback<V> callback) {
        failUnhandled(callback);
    }

    public <V> void modifyPassword(Callback<V> callback) {
        failUnhandled(callback);
    }

    public <V> void modifyPhone(Callback<V> callback) {
        failUnhandled(callback);
    }

    public <V> void clearPhone(Callback<V> callback) {
        failUnhandled(callback);
    }

    public <V> void addClearCacheKey(Bundle extras, Callback<V> callback) {
        failUnhandled(callback);
    }

    public <V> void thirdPartySingleBindResult(String token, Callback<V> callback) {
        failUnhandled(callback);
    }

    public <V> void initUserInfoByRegister(Callback<V> callback) {
        failUnhandled(callback);
    }

    public <V> void getChongboUuid(Callback<V> callback) {
        failUnhandled(callback);
    }

    /**
     * The bean is not read; as with the other requests in this group, only the callback is used.
     */
    public <V> void registerCommonParamsDelay(PassportExBean bean, Callback<V> callback) {
        failUnhandled(callback);
    }

    public <V> void getCommonParamsObj(Context context, Callback<V> callback) {
        failUnhandled(callback);
    }

    public <V> void loadCacheUserInfo(Context context, Callback<V> callback) {
        failUnhandled(callback);
    }

    public <V> void getInterflowBindGuide(Context context, Callback<V> callback) {
        failUnhandled(callback);
    }

    public <V> void sendG113Pingback(Callback<V> callback) {
        failUnhandled(callback);
    }

    public <V> void loadCacheFriendList(Callback<V> callback) {
        failUnhandled(callback);
    }

    // ---- notifications this SDK has nothing to do for ----

    public void clearCacheData() {
    }

    /**
     * From here on the notifications have empty bodies: each returns at once, leaves its arguments
     * unread, changes nothing and reports nothing.
     */
    public void enableDolbyForce() {
    }

    public void showSvipTab() {
    }

    public void setOldInterflow() {
    }

    public void startInitAppInstallListTask() {
    }

    public void cancelChongboHomeTimer() {
    }

    public void deleteCacheAccount(Context context) {
    }

    public void modifyName(UserInfo userInfo) {
    }

    public void modifyIcon() {
    }

    public void refreshUserInfo() {
        // The one notification that acts: it forwards to refreshUserSession, so a refresh of user
        // info reaches the subclass.
        refreshUserSession();
    }

    public void refreshUserHeadInfo(String token) {
    }

    public void updateVerifyStatus(int verifyStatus) {
    }

    public void enableUserIcon() {
    }

    public void sendLogWithoutFlag(String log) {
    }

    /**
     * All five error values are dropped here; this method sends no pingback and logs nothing.
     */
    public void authErrorPingback(String uri, String fc, String sc, String ec, String emsg) {
    }

    public void refreshRpage() {
    }

    /**
     * Shared by the unhandled requests above. onFail always receives null, so a callback must not
     * rely on an error object being present.
     */
    private static <V> void failUnhandled(Callback<V> callback) {
        // A null callback is skipped rather than dereferenced, so a caller that passes none gets
        // no answer and no exception.
        if (callback != null) {
            callback.onFail(null);
        }
    }
}
