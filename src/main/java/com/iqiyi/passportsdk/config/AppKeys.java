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

    /**
     * The carriers' one-key login keys (China Mobile, China Telecom, China Unicom), read by the
     * pui.mobile helpers on every request.
     */
    public String cmccAppId = "YOUR_CMCC_APP_ID";
    public String cmccAppKey = "YOUR_CMCC_APP_KEY";
    public String ctccAppId = "YOUR_CTCC_APP_ID";
    public String ctccAppKey = "YOUR_CTCC_APP_KEY";
    public String cuccAppId = "YOUR_CUCC_APP_ID";
    public String cuccAppKey = "YOUR_CUCC_APP_KEY";
}
