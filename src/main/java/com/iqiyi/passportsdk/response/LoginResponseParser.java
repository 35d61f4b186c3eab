/*
 * Builds a UserInfo.LoginResponse from a login reply, with side effects beyond the returned
 * object. Code and msg are copied and four empty VIP holders are attached. Token, phone and
 * similar flags come from data whenever it exists. Code P00223 saves a CheckEnvResult from
 * data.data into DeviceInfo. A00000 fills the user profile, guid texts and registration info,
 * saves per-uid edit flags into LoginPrefs and passes vip_list on. Any exception during parsing
 * yields null.
 */
package com.iqiyi.passportsdk.response;

import com.iqiyi.login.cookie.DeviceInfo;
import com.iqiyi.passport.util.LoginPrefs;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.network.BaseParser;
import com.iqiyi.passportsdk.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginResponseParser extends BaseParser {
    /**
     * Chooses where user data sits in a success reply. Value 1 means it is nested under
     * login_userinfo; any other value reads data directly.
     */
    private int loginType;

    public LoginResponseParser(int loginType) {
        this.loginType = loginType;
    }

    @Override
    public Object parse(JSONObject json) {
        return parseLoginResponse(json);
    }

    public UserInfo.LoginResponse parseLoginResponse(JSONObject json) {
        // only the code is logged, the response carries tokens and cookies
        Logger.log("AbsParser-->", String.valueOf(json != null ? json.optString("code") : null));
        // Everything runs inside this try, so a malformed field, such as a missing NICK flag,
        // turns the whole result into null instead of a partial response.
        try {
            UserInfo.LoginResponse response = new UserInfo.LoginResponse();
            String code = getString(json, "code");
            JSONObject responseData = getJSONObject(json, "data");

            // msg falls back to an empty string, while code has no default given.
            String responseMsg = getString(json, "msg", "");
            response.code = code;
            response.msg = responseMsg;

            // The VIP holders are attached before data is checked, so they are non-null in every
            // non-null result.
            UserInfo.Vip vip = new UserInfo.Vip();
            UserInfo.TennisVip tennisVip = new UserInfo.TennisVip();
            UserInfo.FunVip funVip = new UserInfo.FunVip();
            UserInfo.SportVip sportVip = new UserInfo.SportVip();
            response.vip = vip;
            response.tennisVip = tennisVip;
            response.funVip = funVip;
            response.sportVip = sportVip;

            // Without data, only code, msg and the empty VIP holders are set.
            if (responseData != null) {
                response.token = getString(responseData, "token", "");
                response.phone = getString(responseData, "phone", "");
                response.areaCode = getString(responseData, "area_code", "");
                response.guideToBindPhone = getBoolean(responseData, "guide_to_bind_phone", false);
                response.needUpMsg = getBoolean(responseData, "need_up_msg", false);
                response.recommendQrcode = getBoolean(responseData, "recommend_qrcode", false);
                response.masterDevice = getString(responseData, "master_device", "");
                // needcode defaults to 0 when absent, while imgtype below is read without an
                // explicit default.
                response.needCode = getInt(responseData, "needcode", 0);

                // img type
                response.imgType = getInt(responseData, "imgtype");

                // This branch reads no user profile. Level, token and auth_type from data.data are
                // saved to the DeviceInfo singleton, and the response returns with only the fields
                // above.
                if ("P00223".equals(code)) {
                    // 解析 data 中的 token 等信息并保存
                    JSONObject environmentData = JsonUtils.getJSONObject(responseData, "data");
                    if (environmentData != null) {
                        CheckEnvResult result = new CheckEnvResult();
                        result.setLevel(environmentData.optInt("level"));
                        result.setToken(environmentData.optString("token"));
                        result.setAuthType(environmentData.optInt("auth_type"));
                        DeviceInfo.getInstance().saveCheckEnvResult(result);
                    }
                } else if ("A00000".equals(code)) {
                    boolean isPop = loginType == 1;
                    if (isPop) {
                        responseData = getJSONObject(responseData, "login_userinfo");
                        // A success reply without login_userinfo gives null, not a response with
                        // an empty profile.
                        if (responseData == null)
                            return null;
                    }
                    JSONObject userResponseData = getJSONObject(responseData, "userinfo");

                    // guid
                    JSONObject guidDataObject = getJSONObject(responseData, "guid");
                    // update_items
                    JSONObject updateItemsObject = getJSONObject(responseData, "update_items");

                    JSONArray vipListArray = getJSONArray(responseData, "vip_list");

                    JSONObject regInfoObject = getJSONObject(responseData, "reginfo");

                    if (guidDataObject != null) {
                        // privilege_content
                        response.privilegeContent = getString(guidDataObject, "privilege_content");
                        // choose_content
                        response.chooseContent = getString(guidDataObject, "choose_content");
                        // accept_notice
                        response.acceptNotice = getString(guidDataObject, "accept_notice");
                        // bind_type
                        response.bindType = getString(guidDataObject, "bind_type");
                    }
                    // insecure_account and authcookie come from the same object as guid, which is
                    // login_userinfo when loginType is 1.
                    response.insecureAccount = getInt(responseData, "insecure_account");
                    response.cookieQencry = getString(responseData, "authcookie");

                    // uid also keys every LoginPrefs write below.
                    String userId = getString(userResponseData, "uid");
                    response.setUid(userId);
                    response.nickname = getString(userResponseData, "nickname");
                    // the name the SDK reads back (UserInfoHelper.getNickname), as the SNS parsers fill it
                    response.uname = response.nickname;
                    response.mobile = getString(userResponseData, "phone");
                    response.userAreaCode = getString(userResponseData, "area_code");
                    response.email = getString(userResponseData, "email");
                    response.userIcon = getString(userResponseData, "icon");
                    response.accountType = getString(userResponseData, "accountType");
                    response.email = getString(userResponseData, "email");
                    response.edu = getString(userResponseData, "edu");
                    response.birthday = getString(userResponseData, "birthday");
                    response.selfIntro = getString(userResponseData, "self_intro");

                    response.gender = getString(userResponseData, "gender");
                    response.province = getString(userResponseData, "province");
                    response.city = getString(userResponseData, "city");
                    response.realName = getString(userResponseData, "real_name");
                    response.work = getString(userResponseData, "work");
                    response.activated = getString(userResponseData, "activated");

                    if (regInfoObject != null) {
                        response.ptid = getString(regInfoObject, "ptid");
                        response.agentType = getString(regInfoObject, "agenttype");
                    }

                    if (updateItemsObject != null) {
                        // Once update_items exists, NICK, GENDER, ICON, SELF_INTRO and BIRTHDAY
                        // must be present, because getBoolean throws and the catch returns null.
                        // CITY and PROVINCE default to true.
                        boolean canChangeNick = updateItemsObject.getBoolean("NICK");
                        boolean canChangeSex = updateItemsObject.getBoolean("GENDER");
                        boolean canChangeHead = updateItemsObject.getBoolean("ICON");
                        boolean canChangeIntro = updateItemsObject.getBoolean("SELF_INTRO");
                        boolean canChangeBirth = updateItemsObject.getBoolean("BIRTHDAY");
                        boolean canChangeCity = updateItemsObject.optBoolean("CITY", true);
                        boolean canChangeProvince = updateItemsObject.optBoolean("PROVINCE", true);

                        // Each preference stores the negation of its server flag. For example,
                        // NICK true saves nick-enabled false, and an absent CITY (read as true)
                        // saves city-enabled false.
                        LoginPrefs.saveNickEnabled(!canChangeNick, userId);
                        LoginPrefs.saveIconEnabled(!canChangeHead, userId);
                        LoginPrefs.saveGenderEnabled(!canChangeSex, userId);
                        LoginPrefs.saveBirthdayEnabled(!canChangeBirth, userId);
                        LoginPrefs.saveSelfIntroEnabled(!canChangeIntro, userId);

                        LoginPrefs.saveCityEnabled(!canChangeCity, userId);
                        LoginPrefs.saveProvinceEnabled(!canChangeProvince, userId);
                    }

                    addVipList(vipListArray, response);
                }
            }
            // Returned for every code, success or not; callers tell them apart by response.code.
            return response;
        } catch (Exception e) {
            // Only the exception message is logged, keeping the reply's tokens and cookies out of
            // the log.
            Logger.log("AbsParser-->",e.getMessage());
            return null;
        }
    }
}
