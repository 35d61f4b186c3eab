package com.iqiyi.passport.util;

import android.content.Context;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.api.UserInfoHelper;

/**
 * The two values AuthChecker hands to the host's fetchConfig besides the config URL: the
 * platform code and the logged-in user's auth cookie.
 */
public class UrlBuilder {
    public static String getBaseUrl() {
        return PassportClient.getSdkConfig().getPlatformCode();
    }

    public static String getUrl(Context context) {
        return UserInfoHelper.getUserId();
    }
}
