/*
 * A mutable bean for the credentials a SIP stack receives in login(); the getters and setters only
 * store and return values, with no checks.
 */
package com.renvaza.common.sip;

/**
 * The account a SIP stack logs in with: the user, the tokens the server checks and when they expire.
 */
public class SipAccount {
    private String uid;
    private String nickname;
    /**
     * token and serverToken are two separate values, each stored unchanged.
     */
    private String token;
    private String serverToken;
    private String deviceId;
    /**
     * Nothing here compares expireTime with the clock; deciding whether the account has expired is
     * left to whoever reads it.
     */
    private long expireTime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getServerToken() {
        return serverToken;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
