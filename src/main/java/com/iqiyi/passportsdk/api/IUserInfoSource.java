package com.iqiyi.passportsdk.api;

import com.iqiyi.passportsdk.model.UserInfo;

/**
 * Persistent store of the current user (passport/cache/UserInfoSource in the app).
 */
public interface IUserInfoSource {
    UserInfo getUserInfo();

    void saveUserInfo(UserInfo userInfo);
}
