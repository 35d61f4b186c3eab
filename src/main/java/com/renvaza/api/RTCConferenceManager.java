/*
 * Static helpers for two HTTP-backed requests: creating a conference room and checking whether the
 * current user is idle. Both do their network work off the main thread and report through
 * UIResponseCallback on the main thread. createRoom does this through AsyncTask's onPostExecute;
 * getSelfStatus uses a plain thread plus postResult and postError. Failures reach the callback as
 * string codes: the local parameter, JSON and network codes defined here, or the server's numeric
 * code turned into a string. getSelfStatus reads uid and authcookie from RTCConfig, so both must
 * be set before it is called.
 */
package com.renvaza.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.renvaza.common.utils.HttpUtils;
import com.renvaza.http.HttpRequester;
import com.renvaza.utils.SdkUtils;
import com.intel.webrtc.conference.RoomInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RTCConferenceManager {

    /**
     * Local error codes reported when a request fails before or outside the server's own response
     * code.
     */
    private static final String ERR_CODE_PARAMS_ERROR = "HYDRA_PARAM001";
    private static final String ERR_MSG_PARAMS_ERROR = "params error";

    private static final String ERR_CODE_JSON_ERROR = "HYDRA_JSON001";
    private static final String ERR_MSG_JSON_ERROR = "json parse error";

    private static final String ERR_CODE_NETWORK_ERROR = "HYDRA_NET001";
    private static final String ERR_MSG_NETWORK_ERROR = "network error";

    public static final String TAG = "RTCConferenceManager";

    /**
     * <功能详细描述> 创建会议室。
     * UIResponseCallback
     * roomId 房间id
     * callback 回调
     */
    public static void createRoom(Context context, String roomId, final UIResponseCallback<String> callback) {
        Map<String, Object> options = new HashMap<String, Object>();
        // Uses a fresh options map holding only a reserveDuration of 86400 and passes it on to the
        // full overload.
        options.put("reserveDuration", 86400);
        createRoom(context, roomId, options, callback);
    }

    /**
     * <功能详细描述>创建会议室
     * UIResponseCallback
     * roomId 房间id
     * options 创建房间时配置的参数
     * callback 回调
     */
    public static void createRoom(final Context context,
                                  String roomId,
                                  final Map<String, Object> options,
                                  final UIResponseCallback<String> callback) {

        // roomId is handed to the task as its single parameter and read back as params[0]; options
        // is captured by the anonymous class.
        new AsyncTask<String, Void, RoomInfo>() {
            @Override
            protected RoomInfo doInBackground(String... params) {
                return HttpRequester.createRoom(params[0], options);
            }

            @Override
            protected void onPostExecute(RoomInfo roomInfo) {
                // Any failure inside HttpRequester.createRoom that yields null is reported as the
                // network error; a non-null RoomInfo supplies the room id the server returned.
                if (roomInfo == null) {
                    callback.uiCallbackError(context, ERR_CODE_NETWORK_ERROR, ERR_MSG_NETWORK_ERROR);
                } else {
                    String newRoomId = roomInfo.getId();
                    callback.uiCallback(context, newRoomId);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, roomId);
    }

    /**
     * <功能详细描述> 获取自身设备状态
     *
     * UIResponseCallback
     * callback 回调
     */
    public static void getSelfStatus(final Context context, final UIResponseCallback<Boolean> callback){
        final Map<String, String> params = new HashMap<String, String>();
        final String uid = RTCConfig.getInstance().getUid();
        final String authcookie = RTCConfig.getInstance().getAuthcookie();
        // This check runs on the caller's thread, so in this case the error callback fires
        // synchronously and not through the main-thread Handler.
        if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(authcookie)){
            callback.uiCallbackError(context, ERR_CODE_PARAMS_ERROR, ERR_MSG_PARAMS_ERROR);
            return;
        }
        params.put("id", uid);
        params.put("authcookie", authcookie);
        final String url = HttpUtils.appendParams(RTCConfig.getInstance().getSelfStatusFetchUrl(), params);
        // Logs only the base URL, not the one carrying id and authcookie.
        Log.i(TAG, "[HTTP] getSelfStatus, URL: " + RTCConfig.getInstance().getSelfStatusFetchUrl());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String responseStr = HttpUtils.getSync(url);
                // A null or empty response is reported as the network error without any parsing.
                if (!TextUtils.isEmpty(responseStr)) {
                    try {
                        Log.i(TAG, "[HTTP] getSelfStatus, response: " + responseStr);
                        JSONObject jobj = new JSONObject(responseStr);
                        // optInt yields 0 when code is missing, so such a response takes the error
                        // branch and reports code "0".
                        int code = jobj.optInt("code");
                        String message = jobj.optString("message");
                        if(code == 200){
                            // data is read with optString and parsed again: a nested object comes
                            // back as its JSON text, while a missing field gives an empty string
                            // that makes the JSONObject constructor throw and report the JSON
                            // error.
                            JSONObject dataObj = new JSONObject(jobj.optString("data"));
                            int status = dataObj.optInt("status");
                            boolean isIdle;
                            // Status 0 or 1 means idle; any other status, including a missing one
                            // read as 0, is decided by the busy-device list.
                            if(status == 1 || status == 0){
                                isIdle = true;
                            }
                            else{
                                JSONArray busyDeviceIdArr = dataObj.optJSONArray("busyDeviceIdList");
                                String selfDeviceId = SdkUtils.getDeviceId(context);
                                // only this device being busy counts as idle
                                if(busyDeviceIdArr != null && busyDeviceIdArr.length() == 1
                                        && selfDeviceId.equals(busyDeviceIdArr.get(0))){
                                    Log.i(TAG, "[HTTP] getSelfStatus, busy device is self, ignore");
                                    isIdle = true;
                                }
                                else{
                                    isIdle = false;
                                }
                            }
                            postResult(context, callback, isIdle);
                        }
                        else{
                            // For 206 or 210 the login status listener, if any, is also told of a
                            // login failure with code "201"; the request callback still gets the
                            // server code afterwards.
                            if ((code == 206) || (code == 210)) {
                                if (RTCLoginStatusManager.getInstance().getLoginStatusListener() != null) {
                                    RTCLoginStatusManager.getInstance().getLoginStatusListener().onRTCLoginFailure("201", message);
                                }
                            }
                            postError(context, callback, String.valueOf(code), message);
                        }
                    } catch (JSONException e) {
                        postError(context, callback, ERR_CODE_JSON_ERROR, ERR_MSG_JSON_ERROR);
                    }
                } else {
                    postError(context, callback, ERR_CODE_NETWORK_ERROR, ERR_MSG_NETWORK_ERROR);
                }
            }
        }).start();
    }

    /**
     * Creates a new Handler on the main looper for each post, so it can be called from any worker
     * thread.
     */
    private static <R> void postResult(final Context context, final UIResponseCallback<R> callback, final R value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.uiCallback(context, value);
            }
        });
    }

    private static void postError(final Context context, final UIResponseCallback<?> callback,
                                  final String code, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.uiCallbackError(context, code, msg);
            }
        });
    }

    /**
     * Callbacks for the helpers above; every path that reaches the Handler posts exactly one of
     * the two methods on the main thread.
     */
    public interface UIResponseCallback<Result> {

        /**
         * 错误回调
         *
         * @param code 错误码
         * @param msg  错误信息
         */
        void uiCallbackError(final Context context, String code, String msg);

        /**
         * 成功回调
         */
        void uiCallback(final Context context, Result retValue);
    }
}
