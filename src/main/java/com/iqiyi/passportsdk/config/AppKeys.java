package com.iqiyi.passportsdk.config;

/**
 * 接口秘钥集合
 */
public class AppKeys {

    /**
     * Plain public fields with no validation; callers assign each key directly.
     */
    public String appId = "YOUR_APP_ID";
    public String appSecret = "YOUR_APP_SECRET";
    public String partnerId = "YOUR_PARTNER_ID";
    public String hashKey = "YOUR_HASH_KEY";

    public String channelId = "YOUR_CHANNEL_ID";
    public String accessKey = "YOUR_ACCESS_KEY";
}
