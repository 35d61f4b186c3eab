/*
 * Carries the credentials and options for one login. Account, token and login type are fixed at
 * construction, while client id and extra are set by chained setters. The SASL type, session id
 * and realm are not stored; they are read from the ImSdk singleton on each call, so they reflect
 * its current config and app context.
 */
package com.iqiyi.hcim.entity;

import com.iqiyi.hcim.client.ImSdk;
import com.iqiyi.hcim.utils.ContextUtils;
import com.iqiyi.hcim.connector.ImConnector;

/**
 * 登录参数
 */
public class LoginInfo {
    public enum LoginType{
        manual,
        auto,
        other
    }

    private String account;
    private String token;
    private LoginType loginType;
    private String clientId;
    private String extra;
    private LoginOption option;


    public LoginInfo(String account,String token,LoginType loginType){
        this.account = account;
        this.token = token;
        this.loginType = loginType;
    }


    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    /**
     * Requires ImSdk.INSTANCE to have a config. toString calls this too, so logging a LoginInfo
     * also reads the SDK config.
     */
    public ImConnector.AuthType getSaslType(){
        return ImSdk.INSTANCE.getConfig().getAuthType();
    }


    public String getSessionId() {
        return ContextUtils.readSessionId(ImSdk.INSTANCE.getAppContext());
    }



    public String getRealm() {
        return ImSdk.INSTANCE.getConfig().getQypid();
    }

    @Override
    public String toString() {
        return "account: " + this.account + " token: " + this.token + " loginBy: " + this.loginType + " saslType: " + getSaslType() + " extra: " + this.extra + " option: " + this.option;
    }



    public LoginType getLoginType() {
        return loginType;
    }



    public String getExtra() {
        return extra;
    }

    /**
     * Returns this so calls chain, as in new LoginInfo(a, t,
     * LoginType.manual).setExtra(x).setClientId(c).
     */
    public LoginInfo setExtra(String extra) {
        this.extra = extra;
        return this;
    }


    public LoginOption getOption() {
        return option;
    }

    public String getClientId() {
        return clientId;
    }

    public LoginInfo setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public static class LoginOption{
        public int mode;
        public String label;
        public int level;
    }

}
