/*
 * Connects IUserInfoSource to UserTable. Reads return the stored user only while logged in, and
 * otherwise a reduced copy. Writes are queued on DbTaskExecutor, first moving to the main thread
 * when the caller has no Looper.
 */
package com.iqiyi.passport.cache;

import android.os.Looper;

import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passportsdk.api.IUserInfoSource;
import com.iqiyi.passportsdk.model.UserInfo;
import org.velreren.basecore.db.AsyncDbTask;
import org.velreren.basecore.db.DbTaskExecutor;

/**
 * 用户信息存储类
 */
public class UserInfoSource implements IUserInfoSource {

    @Override
    public UserInfo getUserInfo() {
        UserInfo info = UserTable.loadCurrentUser();
        // A logged-in user is returned as loaded, with its cookie reset from the login response's
        // cookieQencry when that response exists.
        if (info.getUserStatus() == UserInfo.UserStatus.LOGIN) {
            if (info.getLoginResponse() != null) {
                info.setCookie(info.getLoginResponse().cookieQencry);
            }
            return info;
        } else {
            // For any other status, only last name, avatar, name, uid and token are copied, so the
            // status and login response are left at the fresh object's values.
            UserInfo resultInfo = new UserInfo();
            resultInfo.setLastUname(info.getLastUname());
            resultInfo.setAvatarUrl(info.getAvatarUrl());
            resultInfo.setUname(info.getUname());
            resultInfo.setUid(info.getUid());
            resultInfo.setToken(info.getToken());
            return resultInfo;
        }
    }

    @Override
    public void saveUserInfo(final UserInfo userInfo) {
        // 没有Looper的线程切到主线程执行
        if (Looper.myLooper() == null) {
            PBUtils.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    saveToDatabase(userInfo);
                }
            });
        } else {
            saveToDatabase(userInfo);
        }
    }

    private void saveToDatabase(final UserInfo userInfo) {
        // UserTable.saveUser runs inside the executor's task, so saveUserInfo returns before the
        // user is written.
        DbTaskExecutor.execute(new AsyncDbTask(null) {
            @Override
            protected void doTask() {
                UserTable.saveUser(userInfo);
            }
        });
    }

}
