/*
 * Declares the passport account endpoints as one interface whose methods return ApiCall objects
 * rather than performing requests themselves. Each method is bound by its @Tag annotation to an
 * endpoint URL and carries an @HttpMethod code. Each argument names in @Alias the key it is sent
 * under, so the Java parameter names play no part in the request. Most calls identify the user
 * through an authcookie argument, while the two methods on the openapi host take a client id and
 * secret instead. Every method yields a JSONObject result except updateUserInfo, which yields a
 * String.
 */
package org.velreren.android.video.ui.account.api;

import com.iqiyi.passportsdk.annotation.Alias;
import com.iqiyi.passportsdk.annotation.HttpMethod;
import com.iqiyi.passportsdk.annotation.Priority;
import com.iqiyi.passportsdk.annotation.Tag;
import com.iqiyi.passportsdk.http.call.ApiCall;

import org.json.JSONObject;

/**
 * @description 个人中心模块相关接口
 */
public interface AccountApi {

    /**
     * Needs only the authcookie; getSettingConf and getPendantConf below have the same
     * single-argument shape.
     */
    @Tag(tag = "https://passport.example/apis/thirdparty/bind_info.action")
    @HttpMethod(1)
    ApiCall<JSONObject> getBindInfo(@Alias(alias = "authcookie") String auth);


    /**
     * The type argument goes under the key type, which thirdPartyDo also uses, while the binding
     * calls further down name the third party under source instead.
     */
    @Tag(tag = "https://passport.example/apis/thirdparty/unbind_third.action")
    @HttpMethod(1)
    ApiCall<JSONObject> unbindThirdParty(
            @Alias(alias = "authcookie") String auth,
            @Alias(alias = "type") String type);

    @Tag(tag = "https://passport.example/apis/user/modify_icon.action")
    @HttpMethod(1)
    @Priority(priority = 1)
    ApiCall<JSONObject> modifyIcon(@Alias(alias = "authcookie") String auth,
                                   @Alias(alias = "icon") String icon,
                                   @Alias(alias = "original_icon") String oriIcon,
                                   @Alias(alias = "type") int type,
                                   @Alias(alias = "pendant") String pendant);

    /**
     * Yields ApiCall<String> rather than ApiCall<JSONObject>, so callers receive the result as a
     * String, not a parsed object.
     */
    @Tag(tag = "https://passport.example/apis/user/update_info.action")
    @HttpMethod(1)
    @Priority(priority = 1)
    ApiCall<String> updateUserInfo(@Alias(alias = "authcookie") String authCookie,
                                   @Alias(alias = "nickname") String nickname,
                                   @Alias(alias = "gender") String gender,
                                   @Alias(alias = "birthday") String birthday,
                                   @Alias(alias = "province") String province,
                                   @Alias(alias = "city") String city,
                                   @Alias(alias = "self_intro") String selfIntro);

    /**
     * The keys mix camel case (authCode, cellphoneNumber, serviceId) and snake case (area_code,
     * is_direct), so each alias has to keep exactly the spelling shown.
     */
    @Tag(tag = "https://passport.example/apis/phone/replace_phone.action")
    @HttpMethod(1)
    ApiCall<JSONObject> replacePhone(@Alias(alias = "authcookie") String auth,
                                     @Alias(alias = "authCode") String authCode,
                                     @Alias(alias = "area_code") String areaCode,
                                     @Alias(alias = "cellphoneNumber") String cellphone,
                                     @Alias(alias = "serviceId") String serviceId,
                                     @Alias(alias = "token") String token,
                                     @Alias(alias = "is_direct") String isDirect,
                                     @Alias(alias = "envinfo") String envinfo);


    /**
     * Shares the authCode, area_code, cellphoneNumber, serviceId and token keys with replacePhone
     * and adds type and requestType, but the Java parameter order differs from replacePhone's, so
     * an argument list cannot be reused between them.
     */
    @Tag(tag = "https://passport.example/apis/phone/third_do.action")
    @HttpMethod(1)
    ApiCall<JSONObject> thirdPartyDo(@Alias(alias = "authcookie") String auth,
                                     @Alias(alias = "type") String type,
                                     @Alias(alias = "cellphoneNumber") String cellphoneNumber,
                                     @Alias(alias = "requestType") String requestType,
                                     @Alias(alias = "serviceId") String serviceId,
                                     @Alias(alias = "area_code") String areaCode,
                                     @Alias(alias = "authCode") String authCode,
                                     @Alias(alias = "token") String token);

    @Tag(tag = "https://passport.example/apis/user/setting_conf.action")
    @HttpMethod(1)
    ApiCall<JSONObject> getSettingConf(@Alias(alias = "authcookie") String auth);

    @Tag(tag = "https://passport.example/ext/icon/pendant_conf.action")
    @HttpMethod(1)
    ApiCall<JSONObject> getPendantConf(@Alias(alias = "authcookie") String auth);

    /**
     * The only method with no parameters, so this declaration attaches no authcookie.
     */
    @Tag(tag = "https://passport.example/ext/icon/pendant_list.action")
    @HttpMethod(1)
    ApiCall<JSONObject> getPendantList();

    /**
     * The Java parameter openId is sent as ouid, the same key doBind uses.
     */
    @Tag(tag = "https://passport.example/apis/thirdparty/third_ext_info.action")
    @HttpMethod(1)
    ApiCall<JSONObject> getThirdExtInfo(@Alias(alias = "authcookie") String auth,
                                          @Alias(alias = "source") String source,
                                          @Alias(alias = "isapp") String isapp,
                                          @Alias(alias = "ouid") String openId,
                                          @Alias(alias = "atoken") String atoken,
                                          @Alias(alias = "code") String code,
                                          @Alias(alias = "union_app") String unionApp);

    /**
     * Uses the same keys as getThirdExtInfo except that isapp is dropped and expire is added.
     */
    @Tag(tag = "https://passport.example/apis/thirdparty/doBind.action")
    @HttpMethod(1)
    ApiCall<JSONObject> doBind(@Alias(alias = "authcookie") String auth,
                               @Alias(alias = "source") String source,
                               @Alias(alias = "ouid") String ouid,
                               @Alias(alias = "atoken") String atoken,
                               @Alias(alias = "expire") String expire,
                               @Alias(alias = "code") String code,
                               @Alias(alias = "union_app") String unionApp);

    @Tag(tag = "https://openapi.example/api/qipa/authorize")
    @HttpMethod(0)
    ApiCall<JSONObject> authorizeQipa(@Alias(alias = "client_id") String clientId,
                                      @Alias(alias = "client_secret") String clientSecret,
                                      @Alias(alias = "uid") String uid,
                                      @Alias(alias = "authtoken") String authtoken);

    /**
     * Parameters follow the OAuth 2.0 refresh form of grant_type plus refresh_token, and the Java
     * names keep the snake case of their aliases.
     */
    @Tag(tag = "https://openapi.example/api/oauth2/token")
    @HttpMethod(0)
    ApiCall<JSONObject> refreshOpenToken(@Alias(alias = "client_id") String clientId,
                                         @Alias(alias = "client_secret") String clientSecret,
                                         @Alias(alias = "grant_type") String grant_type,
                                         @Alias(alias = "refresh_token") String refresh_token);
}
