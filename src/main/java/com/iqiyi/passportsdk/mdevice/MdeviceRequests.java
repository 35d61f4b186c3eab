/*
 * Static wrappers, one per multi-device endpoint of MdeviceService: device info, binding,
 * protection on/off, online and trusted device lists, kicking devices and adding or removing
 * trusted ones. Each builds an ApiCall with the current authcookie from VipUtils, usually plus
 * DeviceIdentity's environment info, attaches a parser and/or callback, and queues it on
 * PassportCore's HTTP client; results come back asynchronously. Typed endpoints use a parser so
 * the callback receives a model, while raw JSON replies are adapted by VoidResultCallback,
 * ArrayResultCallback or an inline check of the "code" field. Methods returning String give the
 * call's key; the void ones give the caller no handle. Nothing is cached here; storing results is
 * left to callers.
 */
package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passport.util.DeviceIdentity;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.http.call.ApiCall;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.callback2.ArrayResultCallback;
import com.iqiyi.passportsdk.callback2.VoidResultCallback;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.mdevice.parser.AddTrustDeviceParser;
import com.iqiyi.passportsdk.mdevice.parser.MdeviceInfoParser;
import com.iqiyi.passportsdk.mdevice.parser.OnlineDeviceInfoParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class MdeviceRequests {

    /**
     * 获取多设备信息
     */
    public static String getMdeviceInfo(ResultCallback<MdeviceInfo> callback) {
        MdeviceService mdeviceService = PassportCore.getService(MdeviceService.class);
        ApiCall<MdeviceInfo> apiCall = mdeviceService.getMdeviceInfo(VipUtils.getAuthCookie());
        // The parser turns the response into an MdeviceInfo before the caller's callback sees it.
        apiCall.parser(new MdeviceInfoParser()).callback(callback);
        PassportCore.getHttpClient().request(apiCall);
        return apiCall.getKey();
    }

    /**
     * 绑定设备
     */
    public static String setDevice(String authCode, String areaCode, String cellphoneNumber, ResultCallback<Void> callback) {
        MdeviceService mdeviceService = PassportCore.getService(MdeviceService.class);
        // Same account rule as setMasterDevice: account "1" gives request type 25, any other value
        // 24, sent here as a string.
        String type = "1".equals(LoginHelper.getInstance().getAccount()) ? "25" : "24";
        // The service code is fixed at 1 and the area code and phone number come from the caller,
        // together with the verification code.
        ApiCall<JSONObject> apiCall = mdeviceService.setDevice(VipUtils.getAuthCookie(),
                type, 1, authCode, areaCode, cellphoneNumber,
                DeviceIdentity.getEnvInfo());
        // The only call in this class that asks for a retry; the others leave ApiCall's retry
        // setting untouched.
        apiCall.retry(1).callback(new VoidResultCallback(callback));
        PassportCore.getHttpClient().request(apiCall);
        return apiCall.getKey();
    }

    /**
     * 解绑设备
     */
    public static String unbindDevice(ResultCallback<Void> callback) {
        MdeviceService mdeviceService = PassportCore.getService(MdeviceService.class);
        ApiCall<JSONObject> apiCall = mdeviceService.unbindDevice(VipUtils.getAuthCookie(),
                DeviceIdentity.getEnvInfo());
        // VoidResultCallback adapts the raw JSON reply to the caller's ResultCallback<Void>, so no
        // payload reaches the caller.
        apiCall.callback(new VoidResultCallback(callback));
        PassportCore.getHttpClient().request(apiCall);
        return apiCall.getKey();
    }

    /**
     * 撤销修改设备
     */
    public static String undoModifyDevice(ResultCallback<Void> callback) {
        MdeviceService mdeviceService = PassportCore.getService(MdeviceService.class);
        ApiCall<JSONObject> apiCall = mdeviceService.undoModifyDevice(VipUtils.getAuthCookie(),
                DeviceIdentity.getEnvInfo());
        apiCall.callback(new VoidResultCallback(callback));
        PassportCore.getHttpClient().request(apiCall);
        return apiCall.getKey();
    }

    /**
     * Gets online devices.
     */
    public static String getOnlineDevices(ResultCallback<OnlineDeviceInfo> callback) {
        MdeviceService mdeviceService = PassportCore.getService(MdeviceService.class);
        // The constant 1 is sent as show_playing_device.
        ApiCall<OnlineDeviceInfo> apiCall = mdeviceService.getOnlineDevices(VipUtils.getAuthCookie(), 1);
        apiCall.parser(new OnlineDeviceInfoParser()).callback(callback);
        PassportCore.getHttpClient().request(apiCall);
        return apiCall.getKey();
    }

    /**
     * 关闭设备保护
     */
    public static String closeDeviceProtect(ResultCallback<Void> callback) {
        MdeviceService mdeviceService = PassportCore.getService(MdeviceService.class);
        ApiCall<JSONObject> apiCall = mdeviceService.closeDeviceProtect(VipUtils.getAuthCookie(),
                DeviceIdentity.getEnvInfo());
        apiCall.callback(new VoidResultCallback(callback));
        PassportCore.getHttpClient().request(apiCall);
        return apiCall.getKey();
    }

    public static void listTrustDevices(ResultCallback<OnlineDeviceInfo> callback) {
        MdeviceService mdeviceService = PassportCore.getService(MdeviceService.class);
        ApiCall<OnlineDeviceInfo> apiCall = mdeviceService.listTrustDevices(VipUtils.getAuthCookie());
        // Shares OnlineDeviceInfoParser with getOnlineDevices, so trusted and online lists arrive
        // as the same model type.
        apiCall.parser(new OnlineDeviceInfoParser()).callback(callback);
        PassportCore.getHttpClient().request(apiCall);
    }

    /**
     * device and callback are dereferenced without null checks, so both must be non-null; the
     * verification code, service id and request type are passed through unchanged.
     */
    public static void kickDevice(final DeviceCallback callback, OnlineDeviceInfo.Device device, String userPhone, String authCode, String serviceId, String requestType) {
        MdeviceService mdeviceService = PassportCore.getService(MdeviceService.class);
        ApiCall<JSONObject> apiCall = mdeviceService.kickDevice(VipUtils.getAuthCookie(),
                DeviceIdentity.getEnvInfo(), device.deviceId, device.agentType, userPhone, authCode, serviceId, requestType);
        apiCall.callback(new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                dispatchResponse((JSONObject) obj);
            }

            public void dispatchResponse(JSONObject jsonObject) {
                String code = jsonObject.optString("code");
                // Only "A00000" reports success; any other code, including "" when the field is
                // missing, reaches onFailure with the server's msg.
                if ("A00000".equals(code)) {
                    callback.onSuccess();
                } else {
                    String msg = jsonObject.optString("msg");
                    callback.onFailure(code, msg);
                }
            }

            @Override
            public void onFailed(Object obj) {
                // A request that fails without a usable response is reported as onError, with no
                // code or message.
                callback.onError();
            }
        });
        PassportCore.getHttpClient().request(apiCall);
    }

    /**
     * Same flow as kickDevice, but the target is identified by device id alone, with no agent
     * type.
     */
    public static void deleteTrustDevice(final DeviceCallback callback, OnlineDeviceInfo.Device device, String userPhone, String authCode, String serviceId, String requestType) {
        MdeviceService mdeviceService = PassportCore.getService(MdeviceService.class);
        ApiCall<JSONObject> apiCall = mdeviceService.deleteTrustDevice(VipUtils.getAuthCookie(),
                DeviceIdentity.getEnvInfo(), device.deviceId, userPhone, authCode, serviceId, requestType);
        apiCall.callback(new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                dispatchResponse((JSONObject) obj);
            }

            public void dispatchResponse(JSONObject jsonObject) {
                String code = jsonObject.optString("code");
                if ("A00000".equals(code)) {
                    callback.onSuccess();
                } else {
                    String msg = jsonObject.optString("msg");
                    callback.onFailure(code, msg);
                }
            }

            @Override
            public void onFailed(Object obj) {
                callback.onError();
            }
        });
        PassportCore.getHttpClient().request(apiCall);
    }

    /**
     * 开启设备保护
     */
    public static String openDeviceProtect(ResultCallback<Void> callback) {
        MdeviceService mdeviceService = PassportCore.getService(MdeviceService.class);
        ApiCall<JSONObject> apiCall = mdeviceService.openDeviceProtect(VipUtils.getAuthCookie(),
                DeviceIdentity.getEnvInfo());
        apiCall.callback(new VoidResultCallback(callback));
        PassportCore.getHttpClient().request(apiCall);
        return apiCall.getKey();
    }

    /**
     * 获取可添加为可信设备的在线设备列表
     *
     */
    public static void getOnlineDevicesForAddTrustList(ResultCallback<OnlineDeviceInfo> callback) {
        MdeviceService mdeviceService = PassportCore.getService(MdeviceService.class);
        ApiCall<OnlineDeviceInfo> apiCall = mdeviceService.getOnlineDevicesForAddTrustList(VipUtils.getAuthCookie(),
                DeviceIdentity.getEnvInfo());
        // Uses AddTrustDeviceParser rather than the online-device parser, though the result is
        // still an OnlineDeviceInfo.
        apiCall.parser(new AddTrustDeviceParser()).callback(callback);
        PassportCore.getHttpClient().request(apiCall);
    }

    /**
     * The device id and agent type identify the online device to promote; the caller receives a
     * JSONArray through ArrayResultCallback.
     */
    public static void addTrustDevice(ResultCallback<JSONArray> callback, String add_device_id, String add_agenttype) {
        MdeviceService mdeviceService = PassportCore.getService(MdeviceService.class);
        ApiCall<JSONObject> apiCall = mdeviceService.addTrustDevice(VipUtils.getAuthCookie(),
                DeviceIdentity.getEnvInfo(), add_device_id, add_agenttype);
        apiCall.callback(new ArrayResultCallback(callback));
        PassportCore.getHttpClient().request(apiCall);
    }
}
