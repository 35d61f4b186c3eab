package com.iqiyi.passportsdk;

import android.net.Uri;
import android.text.TextUtils;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.api.UserInfoHelper;
import com.iqiyi.passport.cache.PreferenceUtils;
import com.iqiyi.passport.util.DeviceIdentity;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passportsdk.internal.PassportUrls;
import com.iqiyi.passportsdk.internal.UserInfoHolder;
import com.iqiyi.passportsdk.login.LoginHelper;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPrefs;

import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Helpers for the VIP state of the current logged-in user.
 */
public class VipUtils extends UserInfoHelper {

    /**
     * @return true if the VIP value for this user is 1, 6 or one of the related codes
     */
    public static boolean hasAnyVipTier() {
        // The current user is read here without the holder's read lock; only the list lookups and
        // the per-kind active checks below take it.
        UserInfo userInfo = PassportCore.getUserInfo();
        if (!isVerified(userInfo)) {
            return false;
        }
        // This set and the one in isFourVip share no code, so for any user at most one of the two
        // returns true.
        switch (userInfo.getLoginResponse().vip.vType) {
            case "1":
            case "6":
            case "19":
            case "22":
            case "24":
            case "26":
            case "28":
            case "30":
            case "32":
            case "34":
            case "36":
            case "38":
            case "40":
            case "42":
            case "44":
                return true;
        }
        return false;
    }

    /**
     * @return true if the VIP value for this user is 6
     */
    public static boolean isSixVip() {
        UserInfo userInfo = PassportCore.getUserInfo();
        return isVerified(userInfo) && "6".equals(userInfo.getLoginResponse().vip.vType);
    }

    /**
     * @return true if the VIP value for this user is 1,3,4 or 16
     */
    public static boolean isBasicVip() {
        UserInfo userInfo = PassportCore.getUserInfo();
        if (!isVerified(userInfo)) {
            return false;
        }
        // Because "3" and "16" are included, isThreeVip and isSixteenVip imply this. isFourVip
        // implies it only for code "4", not for its other codes.
        String vipType = userInfo.getLoginResponse().vip.vType;
        return "1".equals(vipType) || "3".equals(vipType) || "4".equals(vipType) || "16".equals(vipType);
    }

    /**
     * @return true if the VIP value for this user is 3
     */
    public static boolean isThreeVip() {
        UserInfo userInfo = PassportCore.getUserInfo();
        return isVerified(userInfo) && "3".equals(userInfo.getLoginResponse().vip.vType);
    }

    /**
     * @return true if the VIP value for this user is 4 or one of the related codes
     */
    public static boolean isFourVip() {
        UserInfo userInfo = PassportCore.getUserInfo();
        if (!isVerified(userInfo)) {
            return false;
        }
        switch (userInfo.getLoginResponse().vip.vType) {
            case "4":
            case "20":
            case "21":
            case "23":
            case "25":
            case "27":
            case "29":
            case "31":
            case "33":
            case "35":
            case "37":
            case "39":
            case "41":
            case "43":
                return true;
        }
        return false;
    }

    /**
     * @return true if the VIP value for this user is 16
     */
    public static boolean isSixteenVip() {
        UserInfo userInfo = PassportCore.getUserInfo();
        return isVerified(userInfo) && "16".equals(userInfo.getLoginResponse().vip.vType);
    }

    /**
     * @return true if the tennis VIP is active and its value is 7
     */
    public static boolean isTennisVip() {
        UserInfo userInfo = PassportCore.getUserInfo();
        // Both must hold: an inactive tennisVip entry gives false even when its code is "7".
        return isTennisActive(userInfo) && "7".equals(userInfo.getLoginResponse().tennisVip.vType);
    }

    /**
     * @return true if the fun VIP is active and its value is 13
     */
    public static boolean isVipCode13() {
        UserInfo userInfo = PassportCore.getUserInfo();
        // The active check goes through isSportActive, which reads funVip, the same field whose
        // code is compared here.
        return isSportActive(userInfo) && "13".equals(userInfo.getLoginResponse().funVip.vType);
    }

    /**
     * @return true if the sport VIP is active and its value is 14
     */
    public static boolean isVipCode14() {
        UserInfo userInfo = PassportCore.getUserInfo();
        // The active check goes through isFourthActive, which reads sportVip, the same field whose
        // code is compared here.
        return isFourthActive(userInfo) && "14".equals(userInfo.getLoginResponse().sportVip.vType);
    }

    /**
     * @param vipKey the VIP key to look up
     * @return true if the corresponding VIP is active: type == 1, status == 1 and a positive vipTag.
     */
    public static boolean isActiveVip(String vipKey){
        // A null or empty key returns false before any lookup. Active needs all three: type "1",
        // status "1" and a vipTag accepted by isPositiveNumber. A bean with type "1" and status
        // "2" is never active.
        if(PBUtils.isNullOrEmpty(vipKey)){
            return false;
        }else{
            UserInfo.VipListBean listBean = findVipBean(vipKey);
            if(listBean == null){
                return false;
            }else{
                return "1".equals(listBean.type) && "1".equals(listBean.status) && isPositiveNumber(listBean.vipTag);
            }
        }
    }

    /**
     * Same test as isActiveVip, but run against the given userInfo. A caller already walking that
     * user's list can then judge every key against the same object instead of fetching the current
     * user again.
     */
    private static boolean isActiveVipFor(UserInfo userInfo, String vipKey) {
        if (PBUtils.isNullOrEmpty(vipKey)) {
            return false;
        } else {
            UserInfo.VipListBean listBean = findVipBeanFor(userInfo, vipKey);
            if (listBean == null) {
                return false;
            } else {
                return "1".equals(listBean.type) && "1".equals(listBean.status) && isPositiveNumber(listBean.vipTag);
            }
        }
    }

    /**
     * Finds the VIP bean with the given key in the current user's VIP list, whether it is valid or not.
     * @return the bean, or null if there is none
     */
    public static UserInfo.VipListBean findVipBean(String vipKey) {
        if (PBUtils.isNullOrEmpty(vipKey)) {
            return null;
        }
        // The read lock spans both fetching the user and walking vipList, so the list cannot be
        // replaced by a write-lock holder mid-search. The first bean whose vType matches wins, and
        // later duplicates are never returned.
        ReentrantReadWriteLock.ReadLock readLock = UserInfoHolder.getInstance().getReadLock();
        readLock.lock();
        try {
            UserInfo userInfo = PassportCore.getUserInfo();
            if (!isLoggedIn(userInfo)) {
                return null;
            }
            List<UserInfo.VipListBean> vipBeans = userInfo.getLoginResponse().vipList;
            if (vipBeans == null) {
                return null;
            }
            for (int i = 0; i < vipBeans.size(); i++) {
                UserInfo.VipListBean vip = vipBeans.get(i);
                if (vipKey.equals(vip.vType)) {
                    return vip;
                }
            }
            return null;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * This lock-free twin of findVipBean takes no lock itself. Callers that need a consistent list
     * must hold the read lock, as getActiveVipKeys does.
     */
    private static UserInfo.VipListBean findVipBeanFor(UserInfo userInfo, String vipKey) {
        if (userInfo == null || PBUtils.isNullOrEmpty(vipKey)) {
            return null;
        }
        if (!isLoggedIn(userInfo)) {
            return null;
        }
        List<UserInfo.VipListBean> vipBeans = userInfo.getLoginResponse().vipList;
        if (vipBeans == null) {
            return null;
        }
        for (int i = 0; i < vipBeans.size(); i++) {
            UserInfo.VipListBean vip = vipBeans.get(i);
            if (vipKey.equals(vip.vType)) {
                return vip;
            }
        }
        return null;
    }

    /**
     * @return the keys of all active VIPs joined by ",", or "" if the user has none
     */
    public static String getActiveVipKeys() {
        UserInfo userInfo = PassportCore.getUserInfo();
        // When nobody is logged in, this returns "" before the lock is taken.
        if (!isLoggedIn(userInfo)) return "";
        StringBuilder sb = new StringBuilder();
        ReentrantReadWriteLock.ReadLock readLock = UserInfoHolder.getInstance().getReadLock();
        // The lock covers the whole loop, and isActiveVipFor reuses this userInfo without locking.
        // A null vipList or null element throws inside the try; it is logged, and any keys
        // gathered so far are still returned.
        readLock.lock();
        try {
            List<UserInfo.VipListBean> vipList = userInfo.getLoginResponse().vipList;
            for (UserInfo.VipListBean vip : vipList) {
                if (isActiveVipFor(userInfo, vip.vType)) {
                    sb.append(vip.vType).append(",");
                }
            }
        } catch (Exception e) {
            Logger.d("PassportUtil-->", e.getMessage());
        } finally {
            readLock.unlock();
        }
        // The trailing comma is dropped, so "1,6," becomes "1,6". An empty builder gives "".
        return PBUtils.isNullOrEmpty(sb.toString()) ? "" : sb.toString().substring(0, sb.length() - 1);
    }

    /**
     * @return true if the basic VIP status is 0 or 2
     * */
    public static boolean hasBasicSubscription() {
        UserInfo mUser = PassportCore.getUserInfo();
        // Status "0" or "2" is the union of hasBasicOff and hasBasicStatusTwo. The tennis, fun and
        // sport variants follow the same pattern on their own fields.
        return isLoggedIn(mUser) &&
                mUser.getLoginResponse().vip != null
                && ("0".equals(mUser.getLoginResponse().vip.status)
                || "2".equals(mUser.getLoginResponse().vip.status));
    }

    /**
     * @return true if the tennis VIP status is 0 or 2
     * */
    public static boolean hasTennisSubscription() {
        UserInfo mUser = PassportCore.getUserInfo();
        return isLoggedIn(mUser) &&
                mUser.getLoginResponse().tennisVip != null
                && ("0".equals(mUser.getLoginResponse().tennisVip.status)
                || "2".equals(mUser.getLoginResponse().tennisVip.status));
    }

    /**
     * @return true if the fun VIP status is 0 or 2
     * */
    public static boolean hasSportSubscription() {
        UserInfo mUser = PassportCore.getUserInfo();
        return isLoggedIn(mUser) &&
                mUser.getLoginResponse().funVip != null
                && ("0".equals(mUser.getLoginResponse().funVip.status)
                || "2".equals(mUser.getLoginResponse().funVip.status));
    }

    /**
     * @return true if the sport VIP status is 0 or 2
     * */
    public static boolean hasFourthSubscription() {
        UserInfo mUser = PassportCore.getUserInfo();
        return isLoggedIn(mUser) &&
                mUser.getLoginResponse().sportVip != null
                && ("0".equals(mUser.getLoginResponse().sportVip.status)
                || "2".equals(mUser.getLoginResponse().sportVip.status));
    }
    /**
     * @param vipKey the VIP key to look up
     * @return true if the status of that VIP is 0 or 2
     */
    public static boolean isCancelableVip(String vipKey) {
        // findVipBean returns null for a null or empty key, so vipKey is never dereferenced as
        // null below. Any bean it returns already has vType equal to vipKey, so the result turns
        // on status alone.
        UserInfo.VipListBean listBean = VipUtils.findVipBean(vipKey);
        if(listBean==null)return false;
        if (vipKey.equals(listBean.vType)) {
            if ("0".equals(listBean.status) || "2".equals(listBean.status)) {
                return true;
            }
        }
        return false;
    }

    public static String getLoginToken(){
        // Unlike the other getters here, this reads the user from PassportClient. It returns the
        // login's auth cookie (its callers send it as "authcookie"), or "" when there is no login response.
        UserInfo userInfo = PassportClient.getUserInfo();
        ReentrantReadWriteLock.ReadLock readLock = UserInfoHolder.getInstance().getReadLock();
        readLock.lock();
        try {
            UserInfo.LoginResponse loginResponse = userInfo.getLoginResponse();
            if (loginResponse != null) {
                return loginResponse.cookieQencry;
            }
        } finally {
            readLock.unlock();
        }
        return "";
    }

    /**
     * @param vipKey the VIP key to look up
     * @return the level of that VIP, or "" if there is none
     */
    public static String getVipName(String vipKey) {
        // A found bean can still yield a null level; "" only marks a missing bean. getVipType,
        // getVipId and getVipInfo behave the same way for their fields.
        UserInfo.VipListBean listBean = VipUtils.findVipBean(vipKey);
        if(listBean==null){
            return "";
        }else{
            return listBean.level;
        }
    }

    /**
     * @return true if the basic VIP status is 0
     * */
    public static boolean hasBasicOff(){
        UserInfo mUser = PassportCore.getUserInfo();
        return isLoggedIn(mUser) &&
                mUser.getLoginResponse().vip != null
                && "0".equals(mUser.getLoginResponse().vip.status);
    }
    /**
     * @return true if the tennis VIP status is 0
     * */
    public static boolean hasTennisOff(){
        UserInfo mUser = PassportCore.getUserInfo();
        return isLoggedIn(mUser) &&
                mUser.getLoginResponse().tennisVip != null
                && "0".equals(mUser.getLoginResponse().tennisVip.status);
    }
    /**
     * @return true if the fun VIP status is 0
     * */
    public static boolean hasSportOff(){
        UserInfo mUser = PassportCore.getUserInfo();
        return isLoggedIn(mUser) &&
                mUser.getLoginResponse().funVip != null
                && "0".equals(mUser.getLoginResponse().funVip.status);
    }
    /**
     * @return true if the sport VIP status is 0
     * */
    public static boolean hasFourthOff(){
        UserInfo mUser = PassportCore.getUserInfo();
        return isLoggedIn(mUser) &&
                mUser.getLoginResponse().sportVip != null
                && "0".equals(mUser.getLoginResponse().sportVip.status);
    }
    /**
     * @param vipKey the VIP key to look up
     * @return the status of that VIP, or "" if there is none
     */
    public static String getVipType(String vipKey) {
        UserInfo.VipListBean listBean = VipUtils.findVipBean(vipKey);
        if(listBean==null){
            return "";
        }else{
            return listBean.status;
        }
    }

    /**
     * @return true if the basic VIP status is 2
     * */
    public static boolean hasBasicStatusTwo(){
        UserInfo mUser = PassportCore.getUserInfo();
        return isLoggedIn(mUser) && mUser.getLoginResponse().vip != null
                && "2".equals(mUser.getLoginResponse().vip.status);
    }

    /**
     * @return true if the tennis VIP status is 2
     * */
    public static boolean hasTennisStatusTwo(){
        UserInfo mUser = PassportCore.getUserInfo();
        return isLoggedIn(mUser) && mUser.getLoginResponse().tennisVip != null
                && "2".equals(mUser.getLoginResponse().tennisVip.status);
    }
    /**
     * @return true if the fun VIP status is 2
     * */
    public static boolean hasSportStatusTwo(){
        UserInfo mUser = PassportCore.getUserInfo();
        return isLoggedIn(mUser) && mUser.getLoginResponse().funVip != null
                && "2".equals(mUser.getLoginResponse().funVip.status);
    }
    /**
     * @return true if the sport VIP status is 2
     * */
    public static boolean hasFourthStatusTwo(){
        UserInfo mUser = PassportCore.getUserInfo();
        return isLoggedIn(mUser) && mUser.getLoginResponse().sportVip != null
                && "2".equals(mUser.getLoginResponse().sportVip.status);

    }

    /**
     * @return sportVip vipTag;
     * */
    public static String getSportVipId() {
        // Returns null, not "", when the user is not logged in or sportVip is missing, unlike
        // getVipId.
        UserInfo mUser = PassportCore.getUserInfo();
        if (isLoggedIn(mUser)) {
            UserInfo.SportVip mFourVip = mUser.getLoginResponse().sportVip;
            if (mFourVip != null) {
                return mFourVip.vipTag;
            }
        }
        return null;
    }

    /**
     * @param vipKey the VIP key to look up
     * @return vipTag
     */
    public static String getVipId(String vipKey) {
        UserInfo.VipListBean listBean = VipUtils.findVipBean(vipKey);
        if(listBean==null){
            return "";
        }else{
            return listBean.vipTag;
        }
    }
    /**
     * @return true if the sport VIP autoRenew value is 1
     * */
    public static boolean hasSportVipFlagOne(){
        UserInfo mUser = PassportCore.getUserInfo();
        return isLoggedIn(mUser) && mUser.getLoginResponse().sportVip != null
                && "1".equals(mUser.getLoginResponse().sportVip.autoRenew);
    }
    /**
     * @param vipKey the VIP key to look up
     * @return true if the autoRenew value of that VIP is 1
     */
    public static boolean isVipFlagOne(String vipKey) {
        UserInfo.VipListBean listBean = VipUtils.findVipBean(vipKey);
        if(listBean==null){
            return false;
        }else{
            return "1".equals(listBean.autoRenew);
        }
    }
    /**
     * @param vipKey the VIP key to look up
     * @return true if the status of that VIP is 3
     */
    public static boolean isVipTypeThree(String vipKey) {
        UserInfo.VipListBean listBean = VipUtils.findVipBean(vipKey);
        if(listBean==null){
            return false;
        }else{
            return "3".equals(listBean.status);
        }
    }
    /**
     * @return true if the basic VIP status is 3
     * */
    public static boolean hasBasicVipThree(){
        UserInfo mUser = PassportCore.getUserInfo();
        return isLoggedIn(mUser) && mUser.getLoginResponse().vip != null &&
                "3".equals(mUser.getLoginResponse().vip.status);
    }
    /**
     * @return true if the tennis VIP status is 3
     * */
    public static boolean hasTennisVipThree(){
        UserInfo mUser = PassportCore.getUserInfo();
        // Unlike hasBasicVipThree, this and the two variants below also check the login response
        // for null.
        return isLoggedIn(mUser) && mUser.getLoginResponse() != null && mUser.getLoginResponse().tennisVip != null &&
                "3".equals(mUser.getLoginResponse().tennisVip.status);
    }
    /**
     * @return true if the fun VIP status is 3
     * */
    public static boolean hasSportVipThree(){
        UserInfo mUser = PassportCore.getUserInfo();
        return isLoggedIn(mUser) && mUser.getLoginResponse() != null && mUser.getLoginResponse().funVip != null &&
                "3".equals(mUser.getLoginResponse().funVip.status);
    }
    /**
     * @return true if the sport VIP status is 3
     * */
    public static boolean hasFourthVipThree(){
        UserInfo mUser = PassportCore.getUserInfo();
        return isLoggedIn(mUser) && mUser.getLoginResponse() != null && mUser.getLoginResponse().sportVip != null &&
                "3".equals(mUser.getLoginResponse().sportVip.status);
    }
    /**
     * @return the deadline of the basic VIP, or null
     */
    public static String getBasicVipInfo() {
        // These four deadline getters return null when the user is not logged in or the entry is
        // missing. getVipInfo returns "" for a missing bean instead.
        UserInfo mUser = PassportCore.getUserInfo();
        if(isLoggedIn(mUser)){
            if(mUser.getLoginResponse().vip != null){
                return mUser.getLoginResponse().vip.deadline;
            }
        }
        return null;
    }

    /**
     * @return the deadline of the tennis VIP, or null
     */
    public static String getTennisVipInfo() {
        UserInfo mUser = PassportCore.getUserInfo();
        if(isLoggedIn(mUser)){
            if(mUser.getLoginResponse().tennisVip != null){
                return mUser.getLoginResponse().tennisVip.deadline;
            }
        }
        return null;
    }

    /**
     * @return the deadline of the fun VIP, or null
     */
    public static String getSportVipInfo() {
        UserInfo mUser = PassportCore.getUserInfo();
        if(isLoggedIn(mUser)){
            if(mUser.getLoginResponse().funVip != null){
                return mUser.getLoginResponse().funVip.deadline;
            }
        }
        return null;
    }

    /**
     * @return the deadline of the sport VIP, or null
     */
    public static String getFourthVipInfo() {
        UserInfo mUser = PassportCore.getUserInfo();
        if(isLoggedIn(mUser)){
            if(mUser.getLoginResponse().sportVip != null){
                return mUser.getLoginResponse().sportVip.deadline;
            }
        }
        return null;
    }
    /**
     * @param vipKey the VIP key to look up
     * @return the deadline of that VIP, or "" if there is none
     */
    public static String getVipInfo(String vipKey) {
        UserInfo.VipListBean listBean = VipUtils.findVipBean(vipKey);
        if(listBean==null){
            return "";
        }else{
            return listBean.deadline;
        }
    }

    public static void reloadVipInfo() {
        // Delegates entirely to resetPendingFlag, inherited from UserInfoHelper.
        resetPendingFlag();
    }

    /**
     * The four fields are copied under the read lock and tested after it is released, so the lock
     * is held only for the reads. A missing login response or tennisVip leaves every value null,
     * and the result is false.
     */
    private static boolean isTennisActive(UserInfo userInfo) {
        String tennisCode = null;
        String tennisType = null;
        String tennisStatus = null;
        String tennisVipTag = null;
        ReentrantReadWriteLock.ReadLock readLock = UserInfoHolder.getInstance().getReadLock();
        readLock.lock();
        try {
            if (userInfo.getLoginResponse() != null && userInfo.getLoginResponse().tennisVip != null) {
                tennisCode = userInfo.getLoginResponse().tennisVip.code;
                tennisType = userInfo.getLoginResponse().tennisVip.type;
                tennisStatus = userInfo.getLoginResponse().tennisVip.status;
                tennisVipTag = userInfo.getLoginResponse().tennisVip.vipTag;
            }
        } finally {
            readLock.unlock();
        }
        return "1".equals(tennisType) && "1".equals(tennisStatus) && isPositiveNumber(tennisVipTag);
    }

    /**
     * Same pattern as isTennisActive, over funVip.
     */
    private static boolean isSportActive(UserInfo userInfo) {
        String sportCode = null;
        String sportType = null;
        String sportStatus = null;
        String sportVipTag = null;
        ReentrantReadWriteLock.ReadLock readLock = UserInfoHolder.getInstance().getReadLock();
        readLock.lock();
        try {
            if (userInfo.getLoginResponse() != null && userInfo.getLoginResponse().funVip != null) {
                sportCode = userInfo.getLoginResponse().funVip.code;
                sportType = userInfo.getLoginResponse().funVip.type;
                sportStatus = userInfo.getLoginResponse().funVip.status;
                sportVipTag = userInfo.getLoginResponse().funVip.vipTag;
            }
        } finally {
            readLock.unlock();
        }
        return "1".equals(sportType) && "1".equals(sportStatus) && isPositiveNumber(sportVipTag);
    }

    /**
     * Same pattern as isTennisActive, over sportVip.
     */
    private static boolean isFourthActive(UserInfo userInfo) {
        String fourCode = null;
        String fourType = null;
        String fourStatus = null;
        String fourVipTag = null;
        ReentrantReadWriteLock.ReadLock readLock = UserInfoHolder.getInstance().getReadLock();
        readLock.lock();
        try {
            if (userInfo.getLoginResponse() != null && userInfo.getLoginResponse().sportVip != null) {
                fourCode = userInfo.getLoginResponse().sportVip.code;
                fourType = userInfo.getLoginResponse().sportVip.type;
                fourStatus = userInfo.getLoginResponse().sportVip.status;
                fourVipTag = userInfo.getLoginResponse().sportVip.vipTag;
            }
        } finally {
            readLock.unlock();
        }
        return "1".equals(fourType) && "1".equals(fourStatus) && isPositiveNumber(fourVipTag);
    }

    /**
     * All four token getters return PassportUrls.buildVcodeUrl for the same flag, so they give
     * identical results.
     */
    public static String getSecureToken(boolean isFourth) {
        return PassportUrls.buildVcodeUrl(isFourth);
    }

    public static String getSecureTokenAlt(boolean isFourth) {
        return PassportUrls.buildVcodeUrl(isFourth);
    }

    @Deprecated
    public static String getLegacyToken(boolean isFourth) {
        return PassportUrls.buildVcodeUrl(isFourth);
    }

    @Deprecated
    public static String getLegacyTokenAlt(boolean isFourth) {
        return PassportUrls.buildVcodeUrl(isFourth);
    }

    /**
     * @return the url for verifying email.
     * */
    public static String getVerifyMailUrl(){
        String verifyMailToken = LoginManager.getInstance().getToken();
        String adaptedToken = PBUtils.urlEncode(verifyMailToken);
        return "https://m.videoportal.example/m5/security/verifyMail.html?isHideNav=1&f=NEWDEVICE_VIAMAIL&token="+adaptedToken
                +"&deviceID="+ PassportCore.getSdkConfig().getDeviceId()+"&email="+LoginManager.getInstance().getEmail();
    }
    /**
     * @return the url for binding a phone, through mail verification if the email is activated.
     * */
    public static String getBindPhoneUrl(){
        String baseUrl;
        // Outside the main process isEmailActivated is always false, so there this always picks
        // the setPhone page.
        if(VipUtils.isEmailActivated()){
            baseUrl = "https://m.videoportal.example/m5/security/verifyMail.html?isHideNav=1&f=MAIL_BINDPHONE_AUTHCOOKIE&authcookie=" + VipUtils.getLoginToken();
        }else{
            baseUrl = "https://m.videoportal.example/m5/security/setPhone.html?isHideNav=1&f=MAIL_BINDPHONE_AUTHCOOKIE&authcookie=" + VipUtils.getLoginToken();
        }
        return baseUrl;
    }

    /**
     * @return true if user (email) has been activated; only available in the main process.
     * */
    public static boolean isEmailActivated(){
        // Other processes get false whatever the stored preference holds, and the call is logged.
        if (!PassportCore.isMainProcess()) {
            LogBuffer.log("isEmailActivite", "this IPassportAction can only access in main process");
            return false;
        }else{
            return PreferenceUtils.getBoolean("LOGIN_MAIL_ACTIVATED", false, "com.iqiyi.passportsdk.SharedPreferences");
        }
    }

    /**
     * @return the login state kept by LoginHelper
     * */
    public static int getLoginStatus(){
        return LoginHelper.getInstance().getLoginState();
    }

    /**
     * @return the uri for logging in with a QR code token
     * */
    public static Uri buildQrLoginUrl(String tokenType, String token, int action){
        StringBuilder sb = new StringBuilder("https://passport.videoportal.example/apis/qrcode/token_login.action");
        // Code_type is fixed at 0. The action parameter is added only for a nonzero action, so 0
        // means no action in the URI.
        sb.append("?agenttype=").append(PassportCore.getSdkConfig().getAgentType());
        sb.append("&Code_type=0");
        sb.append("&token=").append(token);
        if(action!=0){
            sb.append("&action=").append(action);
        }
        return PassportUrls.buildQrCodeUri(sb.toString(), tokenType);
    }
    /**
     * @return true if the basic or tennis VIP code is A00301, otherwise false (also when not logged in)
     * */
    public static boolean hasCertifiedVip(){
        UserInfo userInfo = PassportCore.getUserInfo();
        if(!isLoggedIn(userInfo)){
            return false;
        }
        UserInfo.Vip vip = userInfo.getLoginResponse().vip;
        UserInfo.TennisVip tennisVip = userInfo.getLoginResponse().tennisVip;

        // The basic vip is checked first; either entry carrying A00301 is enough.
        if(vip!=null && "A00301".equals(vip.code)){
            return true;
        }
        return tennisVip != null && "A00301".equals(tennisVip.code);
    }
    /**
     * @return the expireTime of the login response, or "" if the user is not logged in.
     * */
    public static String getUserAvatar(){
        UserInfo userInfo = PassportCore.getUserInfo();
        String unknownResult = "";

        if(userInfo == null || !isLoggedIn(userInfo)){
            return unknownResult;
        }else{
            UserInfo.LoginResponse mResponse = userInfo.getLoginResponse();
            if(mResponse != null && mResponse.expireTime != null){
                return mResponse.expireTime;
            }
        }
        return unknownResult;
    }
    /**
     * @return the province of the login response, or "" if the user is not logged in.
     * */
    public static String getUserAlias(){
        UserInfo userInfo = PassportCore.getUserInfo();
        String unknownResult = "";

        if(userInfo == null || !isLoggedIn(userInfo)){
            return unknownResult;
        }else{
            UserInfo.LoginResponse mResponse = userInfo.getLoginResponse();
            if(mResponse != null && mResponse.province != null){
                return mResponse.province;
            }
        }
        return unknownResult;
    }

    public static String getCookie() {
        return PassportPrefs.readCookie();
    }

    public static String getCookieSecondary() {
        return PassportPrefs.readCookieSecondary();
    }

    public static boolean hasDeviceSession() {
        // Both a non-empty device id and a stored session are required. The three checks below all
        // build on this one.
        return !TextUtils.isEmpty(DeviceIdentity.getDeviceId()) && PassportPrefs.hasSession(PassportCore.getContext());
    }

    public static boolean isPhoneBound() {
        return hasDeviceSession() && PassportPrefs.hasBoundPhone(PassportCore.getContext());
    }

    public static boolean isEmailBound() {
        return hasDeviceSession() && PassportPrefs.hasAutoLoginFlag(PassportCore.getContext()) && !isAllowedByCode();
    }

    public static boolean isSecurityVerified() {
        return hasDeviceSession() && PassportPrefs.hasSecureFlag(PassportCore.getContext());
    }

    /** The login response's VIP status (1 = VIP login); 0 when logged out. */
    public static int getVipStatusCode() {
        if (!PassportCore.isLoggedIn()) {
            return 0;
        }
        return PassportCore.getUserInfo().getLoginResponse().vipStatus;
    }

    /** Whether the login response offers the master-device feature (master_device "1"). */
    public static boolean isMasterDeviceSupported() {
        return PassportCore.isLoggedIn()
                && "1".equals(PassportCore.getUserInfo().getLoginResponse().masterDevice);
    }

    /**
     * Device protection is offered to every logged-in account; whether it is on is the master
     * device state (MdeviceHelper.isDeviceProtectionEnabled).
     */
    public static boolean isDeviceProtectSupported() {
        return PassportCore.isLoggedIn();
    }

    // ---- names the account pages call ----

    public static String getUserPhone() {
        return getMobile();
    }

    public static String getPhoneNumber() {
        return getMobile();
    }

    public static String getUserEmail() {
        return getEmail();
    }

    /** The area code of the bound phone; "" when logged out. */
    public static String getUserAreaCode() {
        if (!PassportCore.isLoggedIn()) {
            return "";
        }
        String areaCode = PassportCore.getUserInfo().getLoginResponse().userAreaCode;
        return areaCode == null ? "" : areaCode;
    }

    public static String getAreaCode() {
        return getUserAreaCode();
    }

    // for LiteThirdLoginCallback, PhoneSnsLoginPage, LiteReSnsLoginDialog: the third-party type
    // (29 WeChat, 4 QQ, 2 Weibo...) of the last successful third-party login, kept as a number in
    // the store of DeviceUtils.saveLoginType; 0 when none.
    public static void setLoginType(int type) {
        com.iqiyi.passportsdk.util.DeviceUtils.saveLoginType(String.valueOf(type));
    }

    public static int getLoginType() {
        String type = com.iqiyi.passportsdk.util.DeviceUtils.getDeviceType();
        try {
            return type == null || type.isEmpty() ? 0 : Integer.parseInt(type.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // for PhoneSnsLoginPage: the logged-in user's bind_type as a number (1: no phone binding is
    // asked for); 0 when logged out or not numeric.
    public static int getBindPhoneMode() {
        if (!PassportCore.isLoggedIn()) {
            return 0;
        }
        String bindType = PassportCore.getUserInfo().getLoginResponse().bindType;
        try {
            return bindType == null ? 0 : Integer.parseInt(bindType.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // for PhoneUnderLoginUI: the bound phone can be replaced when the user has one (the
    // change-phone flow verifies it first).
    public static boolean canChangePhone() {
        return PassportCore.isLoggedIn() && NetworkUtils.isValidPhone(getUserPhone());
    }

    // for PhoneVerifyCode: the secure flag isSecurityVerified reads (1 verified, 0 not)
    public static void setSecureState(int state) {
        PreferenceUtils.saveBoolean("SECURE_FLAG", state == 1, "com.iqiyi.passportsdk.SharedPreferences");
    }
}
