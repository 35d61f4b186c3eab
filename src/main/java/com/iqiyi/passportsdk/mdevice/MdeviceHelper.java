/*
 * Static helpers for the multi-device feature: two requests (set master device, replace phone) and
 * two flag checks read from the cached multi-device info. Each request gets a service proxy from
 * PassportCore, builds an ApiCall from the login state held by LoginHelper and VipUtils, attaches
 * a callback and queues it on the shared HTTP client, so results arrive asynchronously through
 * that callback. The flag checks only read MdeviceState, so they report false until something has
 * stored an MdeviceInfo there.
 */
package com.iqiyi.passportsdk.mdevice;

import android.text.TextUtils;

import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.http.call.ApiCall;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.helper.PhoneReplaceCallback;
import com.iqiyi.passport.util.DeviceIdentity;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.login.LoginManager;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.api.AccountApi;

public class MdeviceHelper {

    /**
     * 设置主设备
     */
    public static void setMasterDevice(String hiddenPhone, final DeviceCallback callback) {
        // The service id is fixed at "1"; only the request type below varies with the account.
        String serviceId  = "1";
        MdeviceService service = PassportCore.getService(MdeviceService.class);
        // The refresh token is sent under the service's env_token alias and the device id under
        // QC005, so argument order must match the interface exactly.
        String refreshToken = LoginHelper.getInstance().getRefreshToken();
        String deviceId = DeviceIdentity.getDeviceId();
        String authcookie = VipUtils.getAuthCookie();
        // The account string "1" selects type 25 and anything else, including null, selects 24;
        // since only these two literals are possible, the parseInt below cannot throw.
        String requestType = "1".equals(LoginHelper.getInstance().getAccount()) ? "25" : "24";
        ApiCall<JSONObject> apiCall = service.setMasterDevice(refreshToken, hiddenPhone, deviceId, authcookie,Integer.parseInt(requestType), serviceId);
        // One short attempt: a 5000 timeout and no retries, so a failed send goes straight to the
        // callback's failure path.
        apiCall.timeout(5000);
        apiCall.retry(0);
        // The caller's DeviceCallback is wrapped in LoginHelper.SimpleCallback, which receives the
        // raw JSON result.
        apiCall.callback(new LoginHelper.SimpleCallback(callback));
        PassportCore.getHttpClient().request(apiCall);
    }

    /**
     * 获取多设备接口返回是否是主设备
     */
    public static boolean isMasterDeviceEnabled() {
        MdeviceInfo mdeviceInfo = MdeviceState.getInstance().getMdeviceInfo();
        if (mdeviceInfo == null) {
            return false;
        }
        // Both gates must pass, e.g. a cached deviceState of 0 gives false even when VipUtils
        // reports support.
        return VipUtils.isMasterDeviceSupported() && MdeviceState.getInstance().getMdeviceInfo().deviceState == 1;
    }


    /**
     * 根据多设备信息判断是否开启设备保护
     */
    public static boolean isDeviceProtectionEnabled() {

        MdeviceInfo mdeviceInfo = MdeviceState.getInstance().getMdeviceInfo();

        if (mdeviceInfo == null) {
            return false;
        }
        // Same cached deviceState == 1 test as the master-device check, but gated by the
        // device-protection support flag instead.
        return VipUtils.isDeviceProtectSupported() && MdeviceState.getInstance().getMdeviceInfo().deviceState == 1;
    }

    /**
     * 手机换号
     *
     * @param phone     手机号
     * @param authCode  验证码
     * @param userId       用户id
     * @param callback  回调
     * @return 请求ID
     */
    public static String replacePhone(boolean isLogin, String phone, String authCode, String userId, final PhoneReplaceCallback callback) {
        String token = LoginHelper.getInstance().getUserToken();
        String isParentMode;
        // The user token is sent only when not logged in and a token is stored; e.g. isLogin true
        // blanks the token and sends isParentMode "1" even if a token exists.
        if (!isLogin && !TextUtils.isEmpty(token)) {
            isParentMode = "";
        } else {
            token = "";
            isParentMode = "1";
        }
        String requestType = "1";
        AccountApi accountApi = PassportCore.getService(AccountApi.class);
        // requestType is always "1" here, and the environment info from DeviceIdentity rides along
        // with the authcookie.
        ApiCall<JSONObject> apiCall = accountApi.replacePhone(VipUtils.getAuthCookie(), phone, authCode, userId, requestType, token, isParentMode, DeviceIdentity.getEnvInfo());
        apiCall.callback(new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The callback is raw, so the result arrives as Object and is cast to the JSON
                // body.
                dispatchResponse((JSONObject) obj);
            }

            public void dispatchResponse(JSONObject jsonObject) {
                // "A00000" is the only code treated as success; every other code falls through to
                // the checks below.
                String code = jsonObject.optString("code");
                if ("A00000".equals(code)) {
                    // On success the stored user's phone (what getUserPhone reads) becomes the new
                    // number (the userId argument carries the cellphone number) and is saved back.
                    UserInfo userInfo = PassportCore.getUserInfoDetail();
                    userInfo.getLoginResponse().mobile = userId;
                    PassportCore.updateUserInfo(userInfo);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if ("P00913".equals(jsonObject.opt("code"))) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        // The token inside data is handed to setPwdHash before navigation; if data
                        // is absent nothing is stored but navigation still happens.
                        String token = data.optString("token");
                        LoginHelper.getInstance().setPwdHash(token);
                    }
                    if (callback != null) {
                        // Navigation and onPhoneReplace both depend on a callback being present,
                        // so a null callback skips the navigation too.
                        LoginManager.getInstance().navigateTo("/apis/phone/replace_phone.action");
                        callback.onPhoneReplace();
                    }
                } else {
                    if (callback != null) {
                        String errorMessage = jsonObject.optString("msg");
                        // Any other code, including a missing one (optString yields ""), goes to
                        // onFailure with the server's code and msg.
                        callback.onFailure(jsonObject.optString("code"), errorMessage);
                    }
                }
            }

            @Override
            public void onFailed(Object obj) {
                // onFailed covers requests that produced no usable response; it reports onError
                // with no code.
                if (callback != null) {
                    callback.onError();
                }
            }
        });
        PassportCore.getHttpClient().request(apiCall);
        // The returned key identifies the queued request for the caller.
        return apiCall.getKey();
    }
}
