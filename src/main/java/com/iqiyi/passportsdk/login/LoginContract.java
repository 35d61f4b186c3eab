package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.bean.CheckEnvResult;

/**
 * @Package: com.iqiyi.passportsdk.login
 * @Description: 接口定义
 */

public interface LoginContract {

    /**
     * Every result method is called after the presenter has already hidden the loading indicator.
     */
    interface View2{
        /**
         * 登录成功
         */
        void onLoginSuccess();

        /**
         * 弹出toast提示条
         * @param errMsg
         */
        void showToast(String errMsg);

        /**
         * 需要二次验证
         */
        void onVerifyRequired();

        /**
         * 需要手机绑定
         */
        void onBindRequired();

        /**
         * 登录错误弹出错误提示
         * @param code
         */
        void showCodeError(String code);

        /**
         * 显示失败提示
         * @param code
         * @param passportId
         */
        void showFailure(String code, String passportId);

        /**
         * 显示错误提示
         * @param result
         */
        void showError(CheckEnvResult result);

        /**
         * 网络异常提示
         */
        void onNetworkError();

        /**
         * 显示登录进度条
         */
        void showLoading();

        /**
         * 隐藏登录进度条
         */
        void hideLoading();

        /**
         * 检查鉴权通过
         */
        void onCheckPassed();
    }

    /**
     * Both calls show loading before the request is sent.
     */
    interface Presenter{
        void login(String areaCode, String phoneNumber, String password);

        /**
         * extra is forwarded as the extra login parameter.
         */
        void loginWithExtra(String areaCode, String phoneNumber, String password, String extra);
    }
}
