/*
 * Names every account screen. PuiPresenterActivity shows its default page by
 * LOGIN_PHONE.ordinal(), so these ordinals act as page ids: adding a constant before LOGIN_PHONE
 * changes that id.
 */
package org.velreren.android.video.ui.account;

public enum AccountPage {
    /**
     * Ordinal 0. It is the default page id, and getCurrentPage in PuiPresenterActivity also
     * returns 0 when no presenter exists.
     */
    LOGIN_PHONE,
    LOGIN_SMS,//手机登陆验证码
    LOGIN_MAIL,
    LOGIN_REPWD, // 手机号登录，重置密码
    LOGIN_RESMS, // 手机号登录，重置密码验证短信
    LOGIN_RESNS,

    LOGIN_QR_CODE, //扫码登录

    LOGIN_MOBILE,
    VERIFY_QR_CODE,       //扫码确认登录
    VERIFY_SMS_CODE,
    VERIFY_SMS_CODE2,
    VERIFY_UP_SMS,
    VERIFY_DEVICE,

    VERIFY_DEVICE_H5, //验证设备H5弹框

    UNDERLOGIN,
    SNSBIND, // 社交登录绑定账号页面
    SNSLOGIN, // 第三方登录页面
    SNSBINDLIST, // 已绑定帐号列表页面

    REGISTER,
    BIND_PHONE_NUMBER,//绑定手机号
    PRIMARYDEVICE, //设备是否设置为信任设备
    PHONENUMBER, //手机号码输入

    EDIT_PERSONAL_INFO, //编辑个人信息页面
    SETTING_PWD,

    BAIDU_LOGIN,
    BIND_PHONE_H5,//绑定手机号H5页面
    CHANGE_PHONE, //更换手机号
    ACCOUNT_PROTECT,
    MODIFY_PWD_ENTRANCE,
    MODIFY_PWD_PHONE,
    MODIFY_PWD_EMAIL,
    MODIFY_PWD_SENT,
    VERIFY_EMAIL_CODE,

    // modify password
    MODIFY_PWD_APPLY,

    // phone number verification
    VERIFICATION_PHONE_ENTRANCE,
    VERIFICATION_PHONE_SETPWD,

    TRUST_DEVICE,

    VERIFY_PHONE_NUM,

    INSPECT_SAFE_PAGE,

    //跳转挂件设置
    PENDANT_UI_PAGE,
    EDIT_NICKNAME_INFO_PAGE,
    EDIT_SELFINTRO_PAGE
}
