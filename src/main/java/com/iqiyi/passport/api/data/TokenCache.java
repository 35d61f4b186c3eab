package com.iqiyi.passport.api.data;

/**
 * Keeps the token the last verification page returned (its "token" result extra), so the steps
 * that follow the page can read it.
 */
public class TokenCache {
    private static final TokenCache INSTANCE = new TokenCache();

    private volatile String token;

    public static TokenCache getInstance() {
        return INSTANCE;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
