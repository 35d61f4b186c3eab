/*
 * Carries the result of an environment check as plain fields filled through setters: a code and
 * message, an integer level, secure-page and auth-type values, a token and a refresh token. The
 * token field is also public, so it can be read or written directly as well as through getToken
 * and setToken.
 */
package com.iqiyi.passportsdk.bean;

public class CheckEnvResult {
    private String code;
    private String msg;
    private int level;
    private int securePage;
    private int authType;
    public String token;

    private String sessionId;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSecurePage(int secure_page) {
        this.securePage = secure_page;
    }

    public int getAuthType() {
        return authType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        // Builds a one-line text form using the snake_case labels secure_page and auth_type;
        // refreshToken is not part of it.
        return "CheckEnvResult{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", level=" + level +
                ", secure_page=" + securePage +
                ", auth_type=" + authType +
                ", token='" + token + '\'' +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }

    private String refreshToken;

    /** The token env_check handed out for the next request. */
    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
