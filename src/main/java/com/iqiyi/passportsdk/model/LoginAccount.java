/*
 * Serializable record of an account's name, token, session key and retry count, set only through
 * setters; UserInfo keeps these in its accountMap, which its Parcel carries by Java serialization.
 */
package com.iqiyi.passportsdk.model;

import java.io.Serializable;

public class LoginAccount implements Serializable {

    private String name;

    private String token;

    private String sessionKey;

    private int retryCount;

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
