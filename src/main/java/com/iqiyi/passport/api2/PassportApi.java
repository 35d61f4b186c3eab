/*
 * Declares the passport HTTP endpoints as annotated interface methods, each returning an ApiCall
 * typed by how its response is read: a raw JSONObject, a parsed area-code map or a
 * UserInfo.LoginResponse. On every method, @Tag holds the endpoint URL and @Alias gives the
 * request parameter name for each Java argument, so the Java names need not match what is sent.
 * @Priority carries a value of 0 or 1 on each method. Calling a method only builds an ApiCall; as
 * PassportRequests shows, a caller gets an implementation from PassportClient, attaches a callback
 * and sometimes a parser, then enqueues it.
 */
package com.iqiyi.passport.api2;

import com.iqiyi.passportsdk.annotation.Alias;
import com.iqiyi.passportsdk.annotation.Priority;
import com.iqiyi.passportsdk.api.annotation.RequestFlag;
import com.iqiyi.passportsdk.annotation.Tag;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.http.call.ApiCall;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface PassportApi {
    /**
     * The Map-of-Region result is produced by a parser that the caller must attach;
     * PassportRequests.loadAreaCodes calls this with smart and local both fixed at 1 and sets a
     * RegionParser.
     */
    @Priority(priority = 0)
    @Tag(tag = "https://passport.example/apis/phone/get_support_areacode.action")
    ApiCall<Map<String, List<Region>>> getSupportAreaCodes(
            @Alias(alias = "smart") int smart,
            @Alias(alias = "local") int local,
            @Alias(alias = "use_case") int useCase);

    /**
     * Java names and sent names differ here: winSwitch goes out as serviceId, token as authcookie,
     * and t as token, so renaming an argument must keep its alias.
     */
    @Priority(priority = 1)
    @Tag(tag = "https://passport.example/apis/phone/secure_send_cellphone_authcode.action")
    ApiCall<JSONObject> sendAuthCode(
            @Alias(alias = "requestType") int requestType,
            @Alias(alias = "cellphoneNumber") String cellphoneNumber,
            @Alias(alias = "area_code") String area_code,
            @Alias(alias = "serviceId") String winSwitch,
            @Alias(alias = "authcookie") String token,
            @Alias(alias = "env_token") String env_token,
            @Alias(alias = "token") String t);

    @Priority(priority = 1)
    @Tag(tag = "https://passport.example/apis/user/logout.action")
    ApiCall<JSONObject> logout(@Alias(alias = "authcookie") String authCookie);

    /**
     * Uses the same URL as getUserInfoFields, but its result is typed as UserInfo.LoginResponse
     * rather than raw JSON, and it sends device and version fields as well.
     */
    @Priority(priority = 0)
    @Tag(tag = "https://passport.example/apis/user/info.action")
    ApiCall<UserInfo.LoginResponse> getUserInfo(@Alias(alias = "authcookie") String authCookie,
                                       @Alias(alias = "business") int business,
                                       @Alias(alias = "mac") String macAddr,
                                       @Alias(alias = "imei") String imei,
                                       @Alias(alias = "verifyPhone") int verifyPhone,
                                       @Alias(alias = "fields") String fields,
                                       @Alias(alias = "appVersion") String appVersion,
                                       @Alias(alias = "v") String v);

    @Priority(priority = 1)
    @Tag(tag = "https://passport.example/apis/reglogin/renew_authcookie.action")
    ApiCall<JSONObject> renewAuthCookie(@Alias(alias = "authcookie") String authCookie,
                                        @Alias(alias = "envinfo") String envinfo);

    /**
     * The only method in this interface that carries RequestFlag, with flag 1; serviceId is an int
     * here, while sendAuthCode and verifyAuthCode send it as a String.
     */
    @Priority(priority = 1)
    @RequestFlag(flag = 1)
    @Tag(tag = "https://passport.example/apis/reglogin/cellphone_authcode_login.action")
    ApiCall<JSONObject> loginByAuthCode(
            @Alias(alias = "area_code") String areaCode,
            @Alias(alias = "cellphoneNumber") String number,
            @Alias(alias = "authCode") String authCode,
            @Alias(alias = "requestType") int requestType,
            @Alias(alias = "serviceId") int serviceId,
            @Alias(alias = "imei") String imei,
            @Alias(alias = "mac") String mac,
            @Alias(alias = "envinfo") String envinfo);

    /**
     * requestType is sent as a String here, whereas sendAuthCode and loginByAuthCode send it as an
     * int; tmpCookie travels under the authcookie name.
     */
    @Priority(priority = 0)
    @Tag(tag = "https://passport.example/apis/phone/verify_mobile_authcode.action")
    ApiCall<JSONObject> verifyAuthCode(
            @Alias(alias = "area_code") String area_code,
            @Alias(alias = "authCode") String code,
            @Alias(alias = "cellphoneNumber") String number,
            @Alias(alias = "requestType") String reqType,
            @Alias(alias = "authcookie") String tmpCookie,
            @Alias(alias = "serviceId") String serviceId,
            @Alias(alias = "token") String token
    );

    /**
     * The only endpoint here with a boolean argument, sent under with_login_cookie.
     */
    @Priority(priority = 1)
    @Tag(tag = "https://passport.example/apis/user/sso/gen_auth.action")
    ApiCall<JSONObject> genSsoAuth(@Alias(alias = "authcookie") String cookie,
                                   @Alias(alias = "envinfo") String envinfo,
                                   @Alias(alias = "to_agenttype") String agentType,
                                   @Alias(alias = "to_device_id") String deviceId,
                                   @Alias(alias = "with_login_cookie") boolean withLoginCookie);

    @Priority(priority = 0)
    @Tag(tag = "https://passport.example/apis/user/info.action")
    ApiCall<JSONObject> getUserInfoFields(@Alias(alias = "authcookie") String authCookie,
                                          @Alias(alias = "fields") String fields);

    /**
     * Sends two cookies, the current one as authcookie and tmpCookie as tauthcookie.
     */
    @Priority(priority = 1)
    @Tag(tag = "https://passport.example/apis/reglogin/upgrade_authcookie.action")
    ApiCall<JSONObject> upgradeAuthCookie(@Alias(alias = "authcookie") String authcookie,
                                          @Alias(alias = "tauthcookie") String tmpCookie);

    /**
     * PassportRequests.checkAccountExists reads the code and the boolean data field from this JSON
     * result.
     */
    @Priority(priority = 1)
    @Tag(tag = "https://passport.example/apis/user/check_account.action")
    ApiCall<JSONObject> checkAccount(
            @Alias(alias = "area_code") String areaCode,
            @Alias(alias = "account") String account
    );
}
