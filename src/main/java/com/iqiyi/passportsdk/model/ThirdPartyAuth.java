/*
 * Serializable record of a third-party authorization, with an int auth type, an access token and
 * an int expire time, plus an enum that lists the login platforms.
 */
package com.iqiyi.passportsdk.model;

import java.io.Serializable;

public class ThirdPartyAuth implements Serializable {

    public enum ThirdPartyPlatform {
        QIYI,
        /** 新浪微博 */
        SINA,
        /** QQ空间 */
        QZONE,
        /** 腾讯微博 */
        QWEIBO,
        /** 人人网 */
        RENREN,
        /** 开心网 */
        KAIXIN,
        /** 百度 */
        BAIDU,
    };

    public int authType;

    public String accessToken;

    public int expireTime;
}
