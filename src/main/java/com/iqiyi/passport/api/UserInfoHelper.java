/*
 * Static accessors for the current user, built on PassportClient.getUserInfo. The profile getters
 * return one field of the login response, or null when the user is not logged in. The VIP checks
 * read the vip record; isVerified does so under UserInfoHolder's read lock, and resetPendingFlag
 * writes the record back through PassportClient.updateUserInfo.
 */
package com.iqiyi.passport.api;

import android.text.TextUtils;

import com.iqiyi.login.cookie.LoginManager;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passportsdk.internal.UserInfoHolder;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class UserInfoHelper {
    /**
     * Returns the login response's cookieQencry, the same value as getAuthCookie.
     */
    public static String getUserId() {
        UserInfo userInfo = PassportClient.getUserInfo();
        return isLoggedIn(userInfo) ? userInfo.getLoginResponse().cookieQencry : null;
    }

    public static String getLoginId() {
        UserInfo userInfo = PassportClient.getUserInfo();
        return isLoggedIn(userInfo) ? userInfo.getLoginResponse().getUid() : null;
    }

    public static String getNickname() {
        UserInfo userInfo = PassportClient.getUserInfo();
        return isLoggedIn(userInfo) ? userInfo.getLoginResponse().uname : null;
    }

    public static String getAvatarUrl() {
        UserInfo userInfo = PassportClient.getUserInfo();
        return isLoggedIn(userInfo) ? userInfo.getLoginResponse().userIcon : null;
    }

    public static String getEmail() {
        UserInfo userInfo = PassportClient.getUserInfo();
        return isLoggedIn(userInfo) ? userInfo.getLoginResponse().email : null;
    }

    public static String getMobile() {
        UserInfo userInfo = PassportClient.getUserInfo();
        return isLoggedIn(userInfo) ? userInfo.getLoginResponse().mobile : null;
    }

    /**
     * Returns the login response's nickname field.
     */
    public static String getSecurityKey() {
        UserInfo userInfo = PassportClient.getUserInfo();
        return isLoggedIn(userInfo) ? userInfo.getLoginResponse().nickname : null;
    }

    public static String getAuthCookie() {
        UserInfo userInfo = PassportClient.getUserInfo();
        return isLoggedIn(userInfo) ? userInfo.getLoginResponse().cookieQencry : null;
    }

    public static boolean isCurrentUserVerified() {
        UserInfo userInfo = PassportClient.getUserInfo();
        return isVerified(userInfo);
    }

    /**
     * The vip fields are copied to locals under the read lock, and the check runs after unlocking.
     * The result is true only for status 1, pending flag 1 and an expiry that passes
     * isPositiveNumber. A missing login response or vip record gives false.
     */
    public static boolean isVerified(UserInfo userInfo) {
        ReentrantReadWriteLock.ReadLock readLock = UserInfoHolder.getInstance().getReadLock();
        readLock.lock();
        String userType = null, vipStatus = null, pendingFlag = null, expireCache = null;
        try {
            if (userInfo.getLoginResponse() != null && userInfo.getLoginResponse().vip != null) {
                userType    = userInfo.getLoginResponse().vip.type;
                vipStatus   = userInfo.getLoginResponse().vip.status;
                pendingFlag = userInfo.getLoginResponse().vip.pendingFlag;
                expireCache = userInfo.getLoginResponse().vip.expireCache;
            }
        } finally {
            readLock.unlock();
        }

        return "1".equals(vipStatus) && "1".equals(pendingFlag)
                && isPositiveNumber(expireCache);
    }

    /**
     * Null or empty counts as positive. Otherwise the text must parse as an int above 0: "5" gives
     * true, while "0", "-3", non-numeric text or a value beyond int range give false.
     */
    public static boolean isPositiveNumber(String number) {
        if(PBUtils.isNullOrEmpty(number)) {
            return true;
        }
        boolean result = true;
        try{
            if(Integer.parseInt(number) > 0) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    /**
     * userInfo must not be null, and its status must be exactly LOGIN.
     */
    public static boolean isLoggedIn(UserInfo userInfo) {
        return userInfo.getUserStatus() == UserInfo.UserStatus.LOGIN;
    }

    /**
     * Stores the type in LoginManager, where getEmailActivateState reads it back.
     */
    public static void setStatus(int snsLoginType) {
        LoginManager.getInstance().setSnsLoginType(snsLoginType);
    }

    /**
     * Returns -1 outside the main process or when the read fails; otherwise it returns
     * LoginManager's stored sns login type.
     */
    public static int getEmailActivateState() {
        int result = -1;
        try {
            if(!PassportClient.isMainProcess()) {
                Logger.debug("isEmailActivite", "this IPassportAction can only access in main process");
                return result;
            }
            result = LoginManager.getInstance().getSnsLoginType();
        }catch (Exception e){
        }
        return result;
    }

    public static boolean isEmailEmpty() {
        // Throws instead of returning when no user is logged in; emptiness is judged on the login
        // response's token.
        if (!PassportClient.isLoggedIn()) throw new RuntimeException("please login first");
        return TextUtils.isEmpty(PassportClient.getUserInfo().getLoginResponse().token);
    }

    public static String getSharedPrefsName() {
        if (PassportClient.isLoggedIn()) {
            // Appends the login id to the base name, so each account gets its own preferences name
            // while logged-out use shares the base one.
            return "com.iqiyi.passportsdk.SharedPreferences" + getLoginId();
        } else {
            return "com.iqiyi.passportsdk.SharedPreferences";
        }
    }

    /**
     * Turns a pending flag of "0" into "1" and saves it through updateUserInfo, which skips the
     * cookie step. Nothing changes when isPendingFlag is false.
     */
    public static void resetPendingFlag() {
        UserInfo userInfo = PassportClient.getUserInfo();
        if (isPendingFlag()) {
            userInfo.getLoginResponse().vip.pendingFlag = "1";
            PassportClient.updateUserInfo(userInfo);
        }
    }

    public static boolean isPendingFlag() {
        UserInfo userInfo = PassportClient.getUserInfo();
        return isLoggedIn(userInfo) && userInfo.getLoginResponse().vip != null
                && "0".equals(userInfo.getLoginResponse().vip.pendingFlag);
    }

    /**
     * 根据后台code进行判断是否允许访问
     */
    public static boolean isAllowedByCode() {
        UserInfo userInfo = PassportClient.getUserInfo();
        boolean isLogin = isLoggedIn(userInfo);
        if (!isLogin) {// 未登陆，允许访问
            return true;
        }

        String remark = userInfo.getLoginResponse().remark;
        if(PBUtils.isNullOrEmpty(remark)) {// 后台未下发code，禁止访问
            return false;
        }
        // Takes the characters at indices 12 and 13, so remark must be at least 14 characters long
        // or substring throws.
        String code = remark.substring(12, 14);
        // Only the codes 00 and 10 deny access; any other pair allows it.
        switch (code) {
            case "00":
            case "10":
                // 禁止访问
                return false;
            default:
                break;
        }

        return true;
    }
}
