package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.model.UserInfo;

/**
 * @Package: com.iqiyi.passportsdk.login
 * @Description: 登录回调接口
 */

public interface LoginCallback {
    /**
     * 登录成功
     */
    void onLoginSuccess();

    /**
     * 弹出toast提示框
     * @param msg
     */
    void onToast(String msg);

    /**
     * 进行二次验证
     */
    void onVerifyRequired();
    /**
     * 登录失败
     * @param bean
     */
    void onLoginFailed(UserInfo.LoginResponse bean);

    /**
     * 进行手机绑定
     */
    void onBindRequired();
    /**
     * 特定错误码
     * @param code
     */
    void onErrorCode(String code);

    /**
     * Called only after the follow-up check on an "A00000" login succeeds.
     */
    void onAuthPassed(UserInfo.LoginResponse response);

    /**
     * Receives the login status stored in LoginManager, not data from the response.
     */
    void onError(CheckEnvResult checkEnvResult);

    /**
     * The request failed before any response arrived.
     */
    void onNetworkError();
}
