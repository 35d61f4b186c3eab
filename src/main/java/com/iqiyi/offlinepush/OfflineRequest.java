/*
 * Builds and sends the two form POSTs of the offline push protocol: channel negotiation and token
 * upload. Each method fills a map of device and app fields, signs the map with the app key through
 * SignUtil and MessageHasher, posts it with HttpIpv6Utils to a path on the given host, and reads a
 * JSON reply whose code field must be A00000. Both calls block, and the shown callers run them off
 * the main thread. Every failure comes back as a plain return value, -1 or false, rather than as
 * an exception.
 */
package com.iqiyi.offlinepush;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.iqiyi.push.http.HttpIpv6Utils;
import com.iqiyi.push.log.PushLog;
import com.iqiyi.push.sign.MessageHasher;
import com.iqiyi.push.sign.SignUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineRequest {
    private static final String TAG = "KOfflineRequest";

    /**
     * 获取可以支持的离线消息 channel
     *
     * @return the negotiate type
     */
    public static int negotiateChannel(String host, String deviceId, int pushTypeCodes, int platform, String appVer, int appId, String appKey) {
        // OfflinePushManager passes the config's type, key, value and secret here as platform,
        // appVer, appId and appKey, in that order.
        Map<String, String> requestMap = new HashMap<>();
        // Only the hash of the device id goes into the form.
        requestMap.put("device_id", MessageHasher.hash(deviceId));
        requestMap.put("push_type_codes", String.valueOf(pushTypeCodes));
        requestMap.put("brand", Build.BRAND);
        requestMap.put("mft", Build.MANUFACTURER);
        requestMap.put("platform", String.valueOf(platform));
        requestMap.put("os_version", Build.VERSION.RELEASE);
        requestMap.put("app_version", appVer);
        requestMap.put("app_id", String.valueOf(appId));

        // The signature covers every field put so far and is added last, so it does not sign
        // itself; with no app key the method returns -1 before any network call, which toChannel
        // reads as ERROR_PUSH_TYPE.
        if (!TextUtils.isEmpty(appKey)) {
            requestMap.put("sign", MessageHasher.hash(SignUtil.sign(requestMap, appKey)));
        } else {
            PushLog.error("无该appid对应的key，无法请求.");
            return -1;
        }

        FormBody.Builder formBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : requestMap.entrySet()) {
            formBuilder.add(entry.getKey(), entry.getValue());
        }
        String url = String.format("http://%s/kepler/apis/device/channel_negotiation.action", host);
        Log.e(TAG, "negotiate channel url = " + url);
        // Blocking call; a null or empty body is treated the same as a failed request.
        String responseBody = HttpIpv6Utils.postForString(url, formBuilder.build());
        Log.e(TAG, "negotiate channel result = " + responseBody);
        if (TextUtils.isEmpty(responseBody)) {
            Log.d(TAG, "negotiate channel result null type = -1");
            return -1;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                String code = jsonObject.optString("code");
                // On success the type inside data is the answer; optInt gives 0 when type is
                // absent, which also maps to ERROR_PUSH_TYPE, and a missing data object makes
                // getJSONObject throw a JSONException that is caught below.
                if (TextUtils.equals(code, "A00000")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data != null) {
                        return data.optInt("type");
                    }
                } else {
                    String msg = jsonObject.optString("msg");
                    PushLog.debugTagged(TAG, "code: " + code + " message: " + msg);
                }
            } catch (JSONException e) {
                PushLog.debugTagged(TAG, "uploadToken JSONException error");
                e.printStackTrace();
            } catch (Exception e) {
                PushLog.debugTagged(TAG, "uploadToken e = " + e);
                e.printStackTrace();
            }
        }

        // Reached for any code other than A00000, a parse error, or any other exception.
        return -1;
    }

    /**
     * return upload status.
     */
    public static boolean uploadToken(String host, String deviceId, int pushType, String pushToken, int platform, String appVersion, int appId, boolean switchClosed, String appKey) {
        // pushType here is the one-bit mask of the negotiated channel, and the remaining
        // parameters follow the same config mapping as in negotiateChannel.
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("device_id", MessageHasher.hash(deviceId));
        requestMap.put("push_type", String.valueOf(pushType));
        requestMap.put("push_token", pushToken);
        requestMap.put("platform", String.valueOf(platform));
        requestMap.put("app_version", appVersion);
        requestMap.put("os_version", Build.VERSION.RELEASE); // 系统版本
        requestMap.put("network", "1"); // 网络类型
        requestMap.put("local", "1"); // 地理位置信息
        requestMap.put("brand", Build.BRAND);
        requestMap.put("mft", Build.MANUFACTURER);
        requestMap.put("app_id", String.valueOf(appId));
        requestMap.put("sdk_version", "v2.5.29");
        // Sent as "1" when the boolean argument is true; both shown callers pass the result of
        // isNotificationAllowed.
        requestMap.put("sys_switch", switchClosed ? "1" : "0");
        // As in negotiateChannel, the sign field is computed over every other field and added
        // last; with no key nothing is sent and false is returned.
        if (!TextUtils.isEmpty(appKey)) {
            requestMap.put("sign", MessageHasher.hash(SignUtil.sign(requestMap, appKey)));
        } else {
            PushLog.error("无该appid对应的key，无法请求.");
            return false;
        }

        FormBody.Builder formBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : requestMap.entrySet()) {
            formBuilder.add(entry.getKey(), entry.getValue());
        }

        String url = String.format("http://%s/kepler/apis/device/upload.action", host);

        String responseBody = HttpIpv6Utils.postForString(url, formBuilder.build());
        PushLog.debugTagged(TAG, "uploadToken result = " + responseBody);
        // Only a reply whose code is A00000 counts as an upload; an empty body, any other code or
        // unparseable JSON all end in false.
        if (TextUtils.isEmpty(responseBody)) {
            PushLog.debugTagged(TAG, "uploadToken result null");
            return false;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                String code = jsonObject.optString("code");
                if (!TextUtils.equals(code, "A00000")) {
                    PushLog.debugTagged(TAG, "uploadToken code error");
                    String msg = "code: " + code + " message: " + jsonObject.optString("msg");
                } else {
                    PushLog.debugTagged(TAG, "Upload token successfully.");
                    return true;
                }
            } catch (JSONException e) {
                PushLog.debugTagged(TAG, "uploadToken JSONException error");
                e.printStackTrace();
            } catch (Exception e) {
                PushLog.debugTagged(TAG, "uploadToken e = " + e);
                e.printStackTrace();
            }
        }

        return false;
    }

}
