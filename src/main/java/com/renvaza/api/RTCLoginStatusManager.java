/*
 * Process-wide singleton that holds at most one login status listener. Other code fetches the
 * listener to report a login success, or a failure with a code and a reason; three failure codes
 * are defined here as strings. Setting a listener replaces the previous one, and unsetting clears
 * it.
 */
package com.renvaza.api;

public class RTCLoginStatusManager {
    private static volatile RTCLoginStatusManager mManager;
    public static final String ERR_CODE_NETWORK_ERR = "200";
    public static final String ERR_CODE_AUTHCOOKIE_ERR = "201";
    public static final String ERR_CODE_REG_FAILURE = "202";

    private RTCLoginStatusListener mLoginStatusListener = null;

    private RTCLoginStatusManager() {
        this.mLoginStatusListener = null;
    }

    /**
     * Creation is lazy, and the method is synchronized so concurrent first calls still create one
     * instance.
     */
    public static synchronized RTCLoginStatusManager getInstance() {
        if (mManager == null) {
            mManager = new RTCLoginStatusManager();
        }
        return mManager;
    }

    /**
     * Returns null until a listener is set and after unsetLoginStatusListener, so callers must
     * check for null.
     */
    public RTCLoginStatusListener getLoginStatusListener() {
        return mLoginStatusListener;
    }

    public void setLoginStatusListener(RTCLoginStatusListener mLoginStatusListener) {
        this.mLoginStatusListener = mLoginStatusListener;
    }

    public void unsetLoginStatusListener() {
        this.mLoginStatusListener = null;
    }

    /**
     * login callback
     */
    public interface RTCLoginStatusListener {

        void onRTCLoginSuccess();

        void onRTCLoginFailure(String code, String reason);
    }
}
