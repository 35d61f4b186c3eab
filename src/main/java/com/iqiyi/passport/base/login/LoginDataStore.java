/*
 * Keeps one login attempt's values in a single process-wide instance. Every getter, setter and
 * reset() is synchronized on that instance, so each call is atomic but a series of calls is not.
 * All twelve fields start as null or false, and reset() puts each one back, so nothing carries
 * into the next flow.
 */
package com.iqiyi.passport.base.login;

import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.bean.Metrics;
import com.iqiyi.passportsdk.login.ThrottledTask;

/**
 * The state of the login flow in progress (passportsdk.login.LoginManager keeps it here): the
 * token the flow got, the account typed, the device verification and the queued login request.
 * reset() clears it all.
 */
public class LoginDataStore {
    /**
     * Created eagerly at class load, so getInstance needs no lock and never returns null.
     */
    private static final LoginDataStore INSTANCE = new LoginDataStore();

    private String authToken;
    private String secretKey;
    private String phoneNumber;
    private String refreshToken;
    private String suid;
    private Metrics loginAccount;
    private ThrottledTask loginRequest;
    private boolean remembered;
    private boolean deviceVerified;
    private String deviceToken;
    private String loginTicket;
    private CheckEnvResult loginConfig;

    public static LoginDataStore getInstance() {
        return INSTANCE;
    }

    /**
     * Without this call, a token from an earlier attempt would keep isLoggedIn true, and a queued
     * loginRequest would still be returned.
     */
    public synchronized void reset() {
        authToken = null;
        secretKey = null;
        phoneNumber = null;
        refreshToken = null;
        suid = null;
        loginAccount = null;
        loginRequest = null;
        remembered = false;
        deviceVerified = false;
        deviceToken = null;
        loginTicket = null;
        loginConfig = null;
    }

    /**
     * Any string is accepted here; isLoggedIn decides what counts as holding a token.
     */
    public synchronized void setAuthToken(String token) {
        authToken = token;
    }

    /** The token the login flow got (setAuthToken). */
    public synchronized String getAccessToken() {
        return authToken;
    }

    /** True once the flow holds a token. */
    public synchronized boolean isLoggedIn() {
        // Null and "" both count as logged out; for example, after setAuthToken("") this returns
        // false while getAccessToken returns "".
        return authToken != null && !authToken.isEmpty();
    }

    public synchronized void setSecretKey(String key) {
        secretKey = key;
    }

    public synchronized void setPhoneNumber(String number) {
        phoneNumber = number;
    }

    /** The account name the user logs in with: the phone number typed. */
    public synchronized String getUserName() {
        // Null until setPhoneNumber runs, and null again after reset.
        return phoneNumber;
    }

    public synchronized void setRefreshToken(String token) {
        refreshToken = token;
    }

    public synchronized void setSuid(String value) {
        suid = value;
    }

    public synchronized Metrics getLoginAccount() {
        return loginAccount;
    }

    public synchronized void setLoginAccount(Metrics metrics) {
        loginAccount = metrics;
    }

    public synchronized ThrottledTask getLoginRequest() {
        return loginRequest;
    }

    public synchronized void setLoginRequest(ThrottledTask request) {
        loginRequest = request;
    }

    public synchronized boolean isRemembered() {
        return remembered;
    }

    public synchronized void setRemembered(boolean value) {
        remembered = value;
    }

    public synchronized boolean isDeviceVerified() {
        return deviceVerified;
    }

    public synchronized void setDeviceVerified(boolean value) {
        deviceVerified = value;
    }

    /**
     * Unlike DeviceInfo.getDeviceToken, which falls back to "", this returns null when no token
     * was set.
     */
    public synchronized String getDeviceToken() {
        return deviceToken;
    }

    public synchronized void setDeviceToken(String token) {
        deviceToken = token;
    }

    public synchronized String getLoginTicket() {
        return loginTicket;
    }

    public synchronized void setLoginTicket(String ticket) {
        loginTicket = ticket;
    }

    public synchronized CheckEnvResult getLoginConfig() {
        return loginConfig;
    }

    /**
     * Holds a CheckEnvResult for this flow only, stored apart from the one DeviceInfo keeps.
     */
    public synchronized void setLoginConfig(CheckEnvResult config) {
        loginConfig = config;
    }
}
