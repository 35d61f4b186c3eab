/*
 * Declares passport and verify-center HTTP endpoints as annotated interface methods, each
 * returning an ApiCall typed to the response body it expects. On every method, @Tag holds the full
 * endpoint URL and @HttpMethod a request-method code. A few methods also carry @Priority with a
 * priority value. Each parameter's @Alias gives the request field name its argument is sent under,
 * so the wire contract is the alias strings, the URL and the argument order a caller must follow,
 * not the Java parameter names. The interface holds no state; whatever consumes these annotations
 * and the returned ApiCall builds and runs the requests.
 */
package com.iqiyi.passportsdk.callback2;

import com.iqiyi.passportsdk.account.MultiAccountInfo;
import com.iqiyi.passportsdk.bean.CardInfo;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.annotation.Alias;
import com.iqiyi.passportsdk.annotation.HttpMethod;
import com.iqiyi.passportsdk.annotation.Priority;
import com.iqiyi.passportsdk.annotation.Tag;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.http.call.ApiCall;

import org.json.JSONObject;

/**
 * Arguments bind by position, and many neighbouring parameters are plain Strings, so swapping two
 * of them compiles and silently sends each value under the other's field name. Renaming a Java
 * parameter changes nothing on the wire, but editing an alias changes the field the server
 * receives, so check each alias when adding or reordering parameters and update every call site.
 */
public interface PassportApi {

    /**
     * The same nine fields, in the same order and with the same aliases, appear in bindLogin,
     * switchLogin and thirdPartyRegister; only the URL differs, and all four parse into
     * UserInfo.LoginResponse. serviceId and requestType are ints here, whereas several other
     * endpoints take them as Strings.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/phone/verify_account.action")
    ApiCall<UserInfo.LoginResponse> verifyPhoneAccount(
            @Alias(alias = "token") String token,
            @Alias(alias = "serviceId") int serviceId,
            @Alias(alias = "area_code") String areaCode,
            @Alias(alias = "cellphoneNumber") String phoneNumber,
            @Alias(alias = "hiddenPhone") String hiddenPhoneNumber,
            @Alias(alias = "env_token") String envToken,
            @Alias(alias = "QC005") String QC005,
            @Alias(alias = "requestType") int requestType,
            @Alias(alias = "authcookie") String authCookie
    );

    /**
     * Differs from verifyPhoneAccount only in its reglogin URL; hiddenPhone and cellphoneNumber
     * are separate fields, each filled from its own argument.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/bind_login.action")
    ApiCall<UserInfo.LoginResponse> bindLogin(
            @Alias(alias = "token") String token,
            @Alias(alias = "serviceId") int serviceId,
            @Alias(alias = "area_code") String areaCode,
            @Alias(alias = "cellphoneNumber") String phoneNumber,
            @Alias(alias = "hiddenPhone") String hiddenPhoneNumber,
            @Alias(alias = "env_token") String envToken,
            @Alias(alias = "QC005") String QC005,
            @Alias(alias = "requestType") int requestType,
            @Alias(alias = "authcookie") String authCookie
    );

    @Priority(priority = 2)
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/thirdparty/silent_login.action")
    ApiCall<JSONObject> silentLogin(
            @Alias(alias = "atoken") String atoken,
            @Alias(alias = "operator") String operator,
            @Alias(alias = "QC005") String qc005,
            @Alias(alias = "envinfo") String envinfo,
            @Alias(alias = "is_reg_confirm") String regConfirm
    );

    /**
     * Takes silentLogin's fields minus operator, which there is the second argument, so a call
     * adapted from silentLogin must drop its second argument, not its last.
     */
    @Priority(priority = 2)
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/thirdparty/cmcc_silent_login.action")
    ApiCall<JSONObject> cmccSilentLogin(
            @Alias(alias = "atoken") String atoken,
            @Alias(alias = "QC005") String QC005,
            @Alias(alias = "envinfo") String envinfo,
            @Alias(alias = "is_reg_confirm") String regConfirm
    );

    /**
     * Sends only the two new_device_auth fields; neither an authcookie nor a token goes with this
     * request.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/qrcode/gen_login_token.action")
    ApiCall<JSONObject> generateQrLoginToken(
            @Alias(alias = "new_device_auth") String deviceAuth,
            @Alias(alias = "new_device_auth_phone") String deviceAuthPhone

    );

    @Priority(priority = 1)
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/qrcode/is_token_login.action")
    ApiCall<JSONObject> isTokenLogin(@Alias(alias = "token") String token);

    /**
     * Unlike the other rec endpoints, which return JSONObject, this one is typed to
     * MultiAccountInfo, so the reply is mapped onto that bean rather than read by hand.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/rec/multi_account.action")
    ApiCall<MultiAccountInfo> getMultiAccount(
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "envinfo") String envinfo
    );

    /**
     * serviceId and requestType are Strings here, though verifyPhoneAccount and similar login
     * calls take ints, so a caller passes for example "1" rather than 1. The Java name recToken
     * goes out as token.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/rec/verify_login.action")
    ApiCall<JSONObject> verifyRecLogin(
            @Alias(alias = "authcookie") String authCookie,
            @Alias(alias = "token") String recToken,
            @Alias(alias = "authCode") String authCode,
            @Alias(alias = "area_code") String areaCode,
            @Alias(alias = "cellphoneNumber") String cellphoneNumber,
            @Alias(alias = "serviceId") String serviceId,
            @Alias(alias = "requestType") String requestType,
            @Alias(alias = "envinfo") String envinfo
    );

    /**
     * Sends the current authcookie, a token and envinfo as three Strings in that order; passing
     * the token first would compile and send it as authcookie.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/rec/switch_account.action")
    ApiCall<JSONObject> switchRecAccount(
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "token") String token,
            @Alias(alias = "envinfo") String envinfo
    );

    /**
     * Sends the same two fields as getMultiAccount, authcookie then envinfo, but the answer is
     * read as a raw JSONObject.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/rec/disable_tips.action")
    ApiCall<JSONObject> disableRecTips(
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "envinfo") String envinfo
    );

    @Priority(priority = 1)
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/mobile_login.action")
    ApiCall<UserInfo.LoginResponse> loginByMobile(
            @Alias(alias = "area_code") String areaCode,
            @Alias(alias = "email") String phoneNumber,
            @Alias(alias = "passwd") String password,
            @Alias(alias = "checkExist") int checkExist,
            @Alias(alias = "fields") String fields,
            @Alias(alias = "verifyPhone") int verifyPhone,
            @Alias(alias = "env_token") String envToken
    );

    /**
     * Shares verifyPhoneAccount's nine-field signature; only the switch_login URL sets it apart.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/switch_login.action")
    ApiCall<UserInfo.LoginResponse> switchLogin(
            @Alias(alias = "token") String token,
            @Alias(alias = "serviceId") int serviceId,
            @Alias(alias = "area_code") String areaCode,
            @Alias(alias = "cellphoneNumber") String phoneNumber,
            @Alias(alias = "hiddenPhone") String hiddenPhoneNumber,
            @Alias(alias = "env_token") String envToken,
            @Alias(alias = "QC005") String QC005,
            @Alias(alias = "requestType") int requestType,
            @Alias(alias = "authcookie") String authCookie
    );

    /**
     * Carries the same nine fields as verifyPhoneAccount in a different order: env_token and
     * hiddenPhone follow token directly, and serviceId comes after requestType, so an argument
     * list cannot be copied positionally from that method. The reply is a JSONObject rather than
     * LoginResponse.
     */
    @Priority(priority = 2)
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/phone/verify.action")
    ApiCall<JSONObject> verifyPhone(
            @Alias(alias = "token") String token,
            @Alias(alias = "env_token") String envToken,
            @Alias(alias = "hiddenPhone") String hiddenPhoneNumber,
            @Alias(alias = "area_code") String areaCode,
            @Alias(alias = "cellphoneNumber") String phoneNumber,
            @Alias(alias = "requestType") int requestType,
            @Alias(alias = "serviceId") int serviceId,
            @Alias(alias = "QC005") String QC005,
            @Alias(alias = "authcookie") String authcookie
    );

    /**
     * Every argument is a String, serviceId included, unlike the int serviceId of the reglogin
     * calls above.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/user/info.action?")
    ApiCall<JSONObject> getUserInfo(
            @Alias(alias = "fields") String fields,
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "serviceId") String serviceId,
            @Alias(alias = "imei") String imei,
            @Alias(alias = "mac") String mac
    );

    /**
     * Identifies the verification through captchaToken and passportToken, the same adjacent pair
     * saveNewPasswordByCaptcha sends; both are Strings, so their order must be kept by hand.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/phone/replace_phone_by_captcha.action")
    ApiCall<JSONObject> replacePhoneByCaptcha(
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "area_code") String areaCode,
            @Alias(alias = "cellphoneNumber") String phoneNumber,
            @Alias(alias = "captchaToken") String captchaToken,
            @Alias(alias = "passportToken") String passportToken
    );

    /**
     * Ten fields mixing env_token and hiddenPhone with session_id and a trailing api_version;
     * requestType and serviceId are ints, placed just before apiVersion.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/phone/chphone.action")
    ApiCall<JSONObject> changePhone(
            @Alias(alias = "env_token") String envToken,
            @Alias(alias = "hiddenPhone") String hiddenPhoneNumber,
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "cellphoneNumber") String phoneNumber,
            @Alias(alias = "area_code") String areaCode,
            @Alias(alias = "session_id") String sessionId,
            @Alias(alias = "QC005") String QC005,
            @Alias(alias = "requestType") int requestType,
            @Alias(alias = "serviceId") int serviceId,
            @Alias(alias = "api_version") String apiVersion
    );

    /**
     * serviceId is an int and comes first, followed by api_version, reg_confirm_token and token as
     * Strings.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/user_reg_confirm.action")
    ApiCall<JSONObject> confirmUserRegistration(
            @Alias(alias = "serviceId") int serviceId,
            @Alias(alias = "api_version") String apiVersion,
            @Alias(alias = "reg_confirm_token") String regConfirmToken,
            @Alias(alias = "token") String token
    );

    /**
     * The new password travels in the field password, whereas changePassword, saveNewPassword and
     * findPassword send theirs as newpass.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/pages/secure/password/set_pwd.action")
    ApiCall<JSONObject> setPassword(
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "password") String password,
            @Alias(alias = "token") String token,
            @Alias(alias = "imei") String imei,
            @Alias(alias = "mac") String mac,
            @Alias(alias = "envinfo") String envinfo
    );

    /**
     * Eleven fields, with hiddenPhoneNumber as the first argument and authcookie second;
     * requestType and serviceId are ints placed between the phone fields and QC005.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/pages/secure/password/chpasswd.action")
    ApiCall<JSONObject> changePassword(
            @Alias(alias = "hiddenPhone") String hiddenPhoneNumber,
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "api_version") String apiVersion,
            @Alias(alias = "env_token") String envToken,
            @Alias(alias = "newpass") String newPassword,
            @Alias(alias = "area_code") String areaCode,
            @Alias(alias = "cellphoneNumber") String phoneNumber,
            @Alias(alias = "requestType") int requestType,
            @Alias(alias = "serviceId") int serviceId,
            @Alias(alias = "QC005") String QC005,
            @Alias(alias = "envinfo") String envinfo
    );

    /**
     * Four Strings, with newpass third, after authcookie and token, and envinfo last.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/pages/secure/password/new_save_pwd.action")
    ApiCall<JSONObject> saveNewPassword(
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "token") String token,
            @Alias(alias = "newpass") String newPassword,
            @Alias(alias = "envinfo") String envinfo
    );

    /**
     * The captcha variant of saveNewPassword: captchaToken and passportToken take the place of
     * token, and no envinfo is sent.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/pages/secure/password/new_save_pwd_by_captcha.action")
    ApiCall<JSONObject> saveNewPasswordByCaptcha(
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "captchaToken") String captchaToken,
            @Alias(alias = "passportToken") String passportToken,
            @Alias(alias = "newpass") String newPassword
    );

    @HttpMethod(0)
    @Tag(tag = "https://passport.example/apis/phone/token_login.action")
    ApiCall<JSONObject> loginByToken(
            @Alias(alias = "requestType") String requestType,
            @Alias(alias = "area_code") String areaCode,
            @Alias(alias = "cellphoneNumber") String phoneNumber,
            @Alias(alias = "authCode") String authCode,
            @Alias(alias = "serviceId") String serviceId,
            @Alias(alias = "new_device_login") String newDeviceLogin,
            @Alias(alias = "token") String token,
            @Alias(alias = "fields") String fields,
            @Alias(alias = "appVersion") String appVersion,
            @Alias(alias = "v") String v
    );

    /**
     * Sends the authcookie alone and returns the raw JSON reply.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/user/verify_status.action")
    ApiCall<JSONObject> getVerifyStatus(@Alias(alias = "authcookie") String authcookie);

    /**
     * The first argument, named email in Java, is sent in the field account. Unlike
     * changePassword, no authcookie is sent; requestType and serviceId are ints.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/pages/secure/password/find_passwd.action")
    ApiCall<JSONObject> findPassword(
            @Alias(alias = "account") String email,
            @Alias(alias = "hiddenPhone") String hiddenPhoneNumber,
            @Alias(alias = "env_token") String envToken,
            @Alias(alias = "newpass") String newPassword,
            @Alias(alias = "requestType") int requestType,
            @Alias(alias = "serviceId") int serviceId,
            @Alias(alias = "QC005") String QC005,
            @Alias(alias = "api_version") String apiVersion
    );

    /**
     * Shares verifyPhoneAccount's nine-field signature and LoginResponse type, at the
     * thirdparty_reg URL.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/thirdparty_reg.action")
    ApiCall<UserInfo.LoginResponse> thirdPartyRegister(
            @Alias(alias = "token") String token,
            @Alias(alias = "serviceId") int serviceId,
            @Alias(alias = "area_code") String areaCode,
            @Alias(alias = "cellphoneNumber") String phoneNumber,
            @Alias(alias = "hiddenPhone") String hiddenPhoneNumber,
            @Alias(alias = "env_token") String envToken,
            @Alias(alias = "QC005") String QC005,
            @Alias(alias = "requestType") int requestType,
            @Alias(alias = "authcookie") String authCookie
    );

    /**
     * Opens the reglogin/ks group. init and turn_on send authcookie with authcode, set sends
     * authcookie with pk and certchain, request and response identify the user by uid, and
     * turn_off and del_key send the authcookie alone.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/ks/init.action")
    ApiCall<JSONObject> initSecurityKey(
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "authcode") String authcode
    );

    /**
     * publicCert goes out as pk; both it and certchain are plain Strings, so any encoding of the
     * certificate data is done before the call.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/ks/set.action")
    ApiCall<JSONObject> setSecurityKey(
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "pk") String publicCert,
            @Alias(alias = "certchain") String certchain
    );

    /**
     * Identifies the user by uid only; no authcookie field is part of this request.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/ks/request.action")
    ApiCall<JSONObject> requestSecurityKey(@Alias(alias = "uid") String uid);

    /**
     * Sends uid, response and authcode in that order; requestUaf also puts uid before authcode,
     * but respondUaf reverses them.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/ks/response.action")
    ApiCall<JSONObject> respondSecurityKey(
            @Alias(alias = "uid") String uid,
            @Alias(alias = "response") String response,
            @Alias(alias = "authcode") String authcode
    );

    /**
     * Sends the same two fields as initSecurityKey, authcookie and authcode, at the turn_on URL.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/ks/turn_on.action")
    ApiCall<JSONObject> turnOnSecurityKey(
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "authcode") String authcode
    );

    /**
     * Sends only the authcookie, the same shape as deleteSecurityKey.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/ks/turn_off.action")
    ApiCall<JSONObject> turnOffSecurityKey(@Alias(alias = "authcookie") String authcookie);

    /**
     * Only the authcookie is sent; the request names no particular key.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/ks/del_key.action")
    ApiCall<JSONObject> deleteSecurityKey(@Alias(alias = "authcookie") String authcookie);

    /**
     * Opens the uaf group. auth_type is an int in every uaf method that takes it, and biz_type is
     * an int on the two registration calls.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/uaf/status.action")
    ApiCall<JSONObject> getUafStatus(
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "auth_type") int authType
    );

    /**
     * The only uaf call without authcookie, uid or auth_type. Its timestamp is a String, unlike
     * the long t and ts of the captcha and env-check endpoints.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/uaf/policy.action")
    ApiCall<JSONObject> getUafPolicy(@Alias(alias = "timestamp") String timestamp);

    /**
     * Sends authcookie and authcode, then the two ints auth_type and biz_type; setUaf places
     * uaf_resp between those two ints.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/uaf/reg_init.action")
    ApiCall<JSONObject> initUafRegistration(
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "authcode") String authcode,
            @Alias(alias = "auth_type") int authType,
            @Alias(alias = "biz_type") int bizType
    );

    /**
     * auth_type comes second and biz_type last, with uaf_resp between them; both are ints, so
     * swapping them still compiles.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/uaf/set.action")
    ApiCall<JSONObject> setUaf(
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "auth_type") int authType,
            @Alias(alias = "uaf_resp") String uafResp,
            @Alias(alias = "biz_type") int bizType
    );

    /**
     * Sends the authcookie plus the int auth_type only.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/uaf/unset.action")
    ApiCall<JSONObject> unsetUaf(
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "auth_type") int authType
    );

    /**
     * Sends uid, authcode and auth_type in this order.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/uaf/request.action")
    ApiCall<JSONObject> requestUaf(
            @Alias(alias = "uid") String uid,
            @Alias(alias = "authcode") String authcode,
            @Alias(alias = "auth_type") int authType
    );

    /**
     * authcode comes before uid here, the reverse of requestUaf; both are Strings, so a swap
     * compiles and sends each value under the other's name.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/uaf/response.action")
    ApiCall<JSONObject> respondUaf(
            @Alias(alias = "authcode") String authcode,
            @Alias(alias = "uid") String uid,
            @Alias(alias = "auth_type") int authType,
            @Alias(alias = "uaf_resp") String uafResp
    );

    /**
     * The Java parameter authCookie is sent as tauthcookie, while authcookie is sent as
     * authcookie; the Java names differ only in case, so check which value goes to which argument.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/upgrade_authcookie.action")
    ApiCall<JSONObject> upgradeAuthCookie(
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "tauthcookie") String authCookie
    );

    /**
     * Sends agenttype and a token under the same field name, token, that isTokenLogin uses.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/qrcode/token_login_cancel.action ")
    ApiCall<JSONObject> cancelTokenLogin(
            @Alias(alias = "agenttype") String agenttype,
            @Alias(alias = "token") String token
    );

    @HttpMethod(0)
    @Tag(tag = "https://passport.example/apis/phone/direct_bind_phone.action")
    ApiCall<JSONObject> directBindPhone(
            @Alias(alias = "area_code") String areaCode,
            @Alias(alias = "cellphoneNumber") String phoneNumber,
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "authCode") String authCode,
            @Alias(alias = "serviceId") String serviceId,
            @Alias(alias = "passwd") String password,
            @Alias(alias = "envinfo") String envinfo,
            @Alias(alias = "acceptNotice") String acceptNotice,
            @Alias(alias = "requestType") String requestType,
            @Alias(alias = "token") String token
    );

    /**
     * Eleven String fields. hiddenPhone is inserted before authcookie and env_token takes
     * authCode's place; every other field keeps directBindPhone's order.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/phone/direct_bind_phone.action")
    ApiCall<JSONObject> directBindPhoneWithEnvToken(
            @Alias(alias = "area_code") String areaCode,
            @Alias(alias = "cellphoneNumber") String phoneNumber,
            @Alias(alias = "hiddenPhone") String hiddenPhoneNumber,
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "env_token") String envToken,
            @Alias(alias = "serviceId") String serviceId,
            @Alias(alias = "passwd") String password,
            @Alias(alias = "envinfo") String envinfo,
            @Alias(alias = "acceptNotice") String acceptNotice,
            @Alias(alias = "requestType") String requestType,
            @Alias(alias = "token") String token
    );

    @HttpMethod(0)
    @Tag(tag = "https://passport.example/apis/user/bind_type.action?")
    ApiCall<UserBindInfo> getBindType(@Alias(alias = "authcookie") String authcookie);

    /**
     * Opens the verify-center group on a separate captcha host. These calls take the timestamp as
     * a long named t and identify the client through deviceId, agentType, platform and
     * clientVersion; this one's reply maps onto CardInfo.
     */
    @HttpMethod(1)
    @Tag(tag = "https://captcha.example/api/outer/verifycenter/initpage")
    ApiCall<CardInfo> initCaptchaPage(
            @Alias(alias = "t") long timestamp,
            @Alias(alias = "extend") String extend,
            @Alias(alias = "deviceId") String deviceId,
            @Alias(alias = "agentType") String agentType,
            @Alias(alias = "platform") String platform,
            @Alias(alias = "token") String token,
            @Alias(alias = "clientVersion") String clientVersion
    );

    /**
     * Sends a secondToken besides token; extend is the last argument here but the second in
     * initCaptchaPage.
     */
    @HttpMethod(1)
    @Tag(tag = "https://captcha.example/api/outer/verifycenter/sendSmsV2")
    ApiCall<JSONObject> sendSmsCaptcha(
            @Alias(alias = "t") long timestamp,
            @Alias(alias = "deviceId") String deviceId,
            @Alias(alias = "agentType") String agentType,
            @Alias(alias = "token") String token,
            @Alias(alias = "secondToken") String secondToken,
            @Alias(alias = "clientVersion") String clientVersion,
            @Alias(alias = "platform") String platform,
            @Alias(alias = "extend") String extend
    );

    /**
     * Sends the same fields as sendSmsCaptcha, in the same order, minus extend.
     */
    @HttpMethod(1)
    @Tag(tag = "https://captcha.example/api/outer/verifycenter/sendMail")
    ApiCall<JSONObject> sendMailCaptcha(
            @Alias(alias = "t") long timestamp,
            @Alias(alias = "deviceId") String deviceId,
            @Alias(alias = "agentType") String agentType,
            @Alias(alias = "token") String token,
            @Alias(alias = "secondToken") String secondToken,
            @Alias(alias = "clientVersion") String clientVersion,
            @Alias(alias = "platform") String platform
    );

    /**
     * Adds uid and staticVerifyValue after deviceId, and the remaining fields follow yet another
     * order, so each captcha call should be built from its own signature.
     */
    @HttpMethod(1)
    @Tag(tag = "https://captcha.example/api/outer/verifycenter/verify")
    ApiCall<JSONObject> verifyCaptcha(
            @Alias(alias = "t") long timestamp,
            @Alias(alias = "deviceId") String deviceId,
            @Alias(alias = "uid") String uid,
            @Alias(alias = "staticVerifyValue") String staticVerifyValue,
            @Alias(alias = "agentType") String agentType,
            @Alias(alias = "platform") String platform,
            @Alias(alias = "token") String token,
            @Alias(alias = "secondToken") String secondToken,
            @Alias(alias = "clientVersion") String clientVersion
    );

    /**
     * Sends serviceID and areaCode, spelled differently from the serviceId and area_code of the
     * passport endpoints; the server receives exactly these aliases. ts is a long, and
     * checkEnvFallback repeats this signature on another host, so the two stay interchangeable
     * only while both lists match.
     */
    @HttpMethod(1)
    @Tag(tag = "https://verify.example/apis/eye/env_check.action")
    ApiCall<CheckEnvResult> checkEnv(
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "api_version") String apiVersion,
            @Alias(alias = "cellphoneNumber") String phoneNumber,
            @Alias(alias = "hiddenPhone") String hiddenPhoneNumber,
            @Alias(alias = "serviceID") int serviceId,
            @Alias(alias = "areaCode") String areaCode,
            @Alias(alias = "ts") long requestTime,
            @Alias(alias = "requestType") int requestType,
            @Alias(alias = "agentType") String agentType,
            @Alias(alias = "deviceId") String deviceId
    );

    @Priority(priority = 2)
    @HttpMethod(1)
    @Tag(tag = "https://verify.example/apis/eye/accesstoken/refresh.action")
    ApiCall<JSONObject> refreshAccessToken(
            @Alias(alias = "accessToken") String accessToken,
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "operator") String operator,
            @Alias(alias = "qc005") String qc005,
            @Alias(alias = "requestType") int requestType,
            @Alias(alias = "agentType") String agentType,
            @Alias(alias = "deviceId") String deviceId,
            @Alias(alias = "envinfo") String envinfo,
            @Alias(alias = "ts") String ts,
            @Alias(alias = "api_verison") String apiVersion
    );

    /**
     * Identical to checkEnv apart from the host in its URL, and typed to the same CheckEnvResult.
     */
    @HttpMethod(1)
    @Tag(tag = "https://verifybk.example/apis/eye/env_check.action")
    ApiCall<CheckEnvResult> checkEnvFallback(
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "api_version") String apiVersion,
            @Alias(alias = "cellphoneNumber") String phoneNumber,
            @Alias(alias = "hiddenPhone") String hiddenPhoneNumber,
            @Alias(alias = "serviceID") int serviceId,
            @Alias(alias = "areaCode") String areaCode,
            @Alias(alias = "ts") long requestTime,
            @Alias(alias = "requestType") int requestType,
            @Alias(alias = "agentType") String agentType,
            @Alias(alias = "deviceId") String deviceId
    );

    /**
     * type is an int sent first, and the Java parameter cookie goes out as authcookie.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/secure/send_verify_email.action")
    ApiCall<JSONObject> sendVerifyEmail(
            @Alias(alias = "type") int type,
            @Alias(alias = "authcookie") String cookie,
            @Alias(alias = "email") String email
    );

    // ---- requests helper.LoginHelper makes ----

    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/third_party_login.action")
    ApiCall<JSONObject> requestSocialLogin(
            @Alias(alias = "source_type") String sourceType,
            @Alias(alias = "authcode") String authcode,
            @Alias(alias = "source") String source,
            @Alias(alias = "secret") String secret,
            @Alias(alias = "isapp") String isapp,
            @Alias(alias = "verifyPhone") String verifyPhone,
            @Alias(alias = "token") String token,
            @Alias(alias = "fields") String fields,
            @Alias(alias = "register_token") String registerToken,
            @Alias(alias = "is_reg_confirm") String isRegConfirm
    );

    /**
     * Ten String fields; requestUpdateUserInfoWithCode replaces account with account_token and
     * account_code and keeps the other nine in this order.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/user/update_info.action")
    ApiCall<JSONObject> requestUpdateUserInfo(
            @Alias(alias = "account") String account,
            @Alias(alias = "authCode") String authCode,
            @Alias(alias = "uid") String uid,
            @Alias(alias = "account_info") String accountInfo,
            @Alias(alias = "serviceId") String serviceId,
            @Alias(alias = "device_name") String deviceName,
            @Alias(alias = "device_id") String deviceId,
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "product_type") String productType,
            @Alias(alias = "token") String token
    );

    /**
     * account_token and account_code lead in place of account; from authCode onward, the argument
     * list matches requestUpdateUserInfo.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/user/update_info_by_code.action")
    ApiCall<JSONObject> requestUpdateUserInfoWithCode(
            @Alias(alias = "account_token") String accountToken,
            @Alias(alias = "account_code") String accountCode,
            @Alias(alias = "authCode") String authCode,
            @Alias(alias = "uid") String uid,
            @Alias(alias = "account_info") String accountInfo,
            @Alias(alias = "serviceId") String serviceId,
            @Alias(alias = "device_name") String deviceName,
            @Alias(alias = "device_id") String deviceId,
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "product_type") String productType,
            @Alias(alias = "token") String token
    );

    /**
     * Sends the password as passwd together with uid and authcookie, plus device_name, device_type
     * and device_id; all six are Strings.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/user/check_password.action")
    ApiCall<JSONObject> requestCheckPassword(
            @Alias(alias = "uid") String uid,
            @Alias(alias = "passwd") String passwd,
            @Alias(alias = "authcookie") String authcookie,
            @Alias(alias = "device_name") String deviceName,
            @Alias(alias = "device_type") String deviceType,
            @Alias(alias = "device_id") String deviceId
    );

    /**
     * Sends uid, authCode, account_info, device_name and token, and no authcookie.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/user/bind_account.action")
    ApiCall<JSONObject> requestBindAccount(
            @Alias(alias = "uid") String uid,
            @Alias(alias = "authCode") String authCode,
            @Alias(alias = "account_info") String accountInfo,
            @Alias(alias = "device_name") String deviceName,
            @Alias(alias = "token") String token
    );

    /**
     * Sends uid, device_token, passwd and device_id to device_auth; requestDeviceAuthApi targets
     * device_auth_api with a different field set.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/device_auth.action")
    ApiCall<JSONObject> requestAuthentication(
            @Alias(alias = "uid") String uid,
            @Alias(alias = "device_token") String deviceToken,
            @Alias(alias = "passwd") String passwd,
            @Alias(alias = "device_id") String deviceId
    );

    /**
     * Mixes Strings with two ints, requestType and serviceId, and sends area_code and area as
     * separate fields.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/device_auth_api.action")
    ApiCall<JSONObject> requestDeviceAuthApi(
            @Alias(alias = "area_code") String areaCode,
            @Alias(alias = "account") String account,
            @Alias(alias = "device_key") String deviceKey,
            @Alias(alias = "area") String area,
            @Alias(alias = "requestType") int requestType,
            @Alias(alias = "serviceId") int serviceId,
            @Alias(alias = "agenttype") String agenttype,
            @Alias(alias = "api_version") String apiVersion
    );

    /**
     * account_info, uid and device_name match field names used by requestBindAccount; requestType
     * and serviceId are ints here, followed by api_version.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/device_login.action")
    ApiCall<JSONObject> requestDeviceLogin(
            @Alias(alias = "authcode") String authcode,
            @Alias(alias = "account_info") String accountInfo,
            @Alias(alias = "uid") String uid,
            @Alias(alias = "device_name") String deviceName,
            @Alias(alias = "login_type") String loginType,
            @Alias(alias = "token") String token,
            @Alias(alias = "agenttype") String agenttype,
            @Alias(alias = "requestType") int requestType,
            @Alias(alias = "serviceId") int serviceId,
            @Alias(alias = "api_version") String apiVersion
    );

    /**
     * auth_type is a String here, unlike the int auth_type of the uaf calls; serviceId is an int
     * and comes first.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/token_auth_login.action")
    ApiCall<JSONObject> requestTokenLogin(
            @Alias(alias = "serviceId") int serviceId,
            @Alias(alias = "api_version") String apiVersion,
            @Alias(alias = "token") String token,
            @Alias(alias = "auth_type") String authType
    );

    /**
     * Sends a single report field as a String, whose content is built entirely by the caller.
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.example/apis/reglogin/upload_report.action")
    ApiCall<JSONObject> requestUploadReport(
            @Alias(alias = "report") String report
    );

    /** The verify center's code check (PassportNetApi.verifyCenterCheck). */
    @HttpMethod(1)
    @Tag(tag = "https://captcha.example/api/outer/verifycenter/check")
    ApiCall<JSONObject> verifyCenterCheck(
            @Alias(alias = "t") long t,
            @Alias(alias = "deviceId") String deviceId,
            @Alias(alias = "agentType") String agentType,
            @Alias(alias = "token") String token,
            @Alias(alias = "verifyCode") String verifyCode,
            @Alias(alias = "clientVersion") String clientVersion,
            @Alias(alias = "platform") String platform
    );
}
