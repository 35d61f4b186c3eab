/*
 * Uploads a local image file to the avatar upload endpoint, reads the picture URL out of the JSON
 * reply, then hands that URL to PassportAccountApi.requestWithDefaults and reports the outcome to
 * a caller-supplied Handler. Message what=1 carries the picture URL on success, while what=2 marks
 * failure at either stage. The handler field is read inside the asynchronous callbacks, so
 * setHandler has to be called before uploadAvatar for messages to arrive.
 */
package com.iqiyi.avatar;

import android.os.Handler;
import android.os.Message;

import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.http.call.ApiCall;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passport.util.PBUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.api.PassportAccountApi;

/**
 * 负责实现头像的上传，获取图片的URL
 */

public class AvatarUploader {

    /**
     * Runs the two-step chain: upload the file at path arg, parse picurl from the reply, then
     * saveAvatar with that URL.
     */
    public void uploadAvatar(String arg,String authcookie){
        postAvatar(arg, authcookie, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                handleResponse(data);
            }

            @Override
            public void onFailed(Object data) {
                // With no handler set, an upload failure is dropped without notice.
                if (handler != null) {
                    handler.sendEmptyMessage(2);
                }
            }

            private void handleResponse(JSONObject data){
                if (data != null) {
                    String picUrl = parsePicUrl(data.toString());
                    if(handler != null){
                        // A missing or empty picurl, for example when code is not "A00000", counts
                        // as a failure and sends an empty message 2.
                        if(picUrl != null && !PBUtils.isNullOrEmpty(picUrl)){
                            saveAvatar(picUrl);
                        }else{
                            handler.sendEmptyMessage(2);
                        }
                    }

                } else {
                    // A null reply body is handled exactly like a transport failure.
                    onFailed(null);
                }
            }
        });
    }

    public static void postAvatar(String path, String authcookie, ResultCallback<JSONObject> callback) {
        HashMap<String, Object> body = new HashMap<>();
        // The File is passed through setFileParams together with the other entries, and agenttype
        // and ptid are URL-encoded from the SDK config.
        body.put("icon", new File(path));
        body.put("authcookie", authcookie);
        body.put("agenttype", PBUtils.urlEncode(PassportCore.getSdkConfig().getAgentType()));
        body.put("ptid", PBUtils.urlEncode(PassportCore.getSdkConfig().getPtid()));
        body.put("resultType", "json");
        ApiCall<JSONObject> apiCall = ApiCall.create(JSONObject.class)
                .method(1)
                .url("https://upload.example/passport_headpic_upload")
                .setFileParams(body)
                .callback(callback);
        PassportCore.getHttpClient().request(apiCall);
    }

    private Handler handler = null;
    /**
     * Second stage. Success sends what=1 with picUrl as obj. Failure sends what=2 with the failure
     * data as obj, unlike upload-stage failures, which send an empty message 2.
     */
    private void saveAvatar(final String picUrl){
        PassportAccountApi.requestWithDefaults(picUrl,new ResultCallback<Void>() {
            @Override
            public void onFailed(Object data) {
                Message message = Message.obtain();
                message.what = 2;
                message.obj = data;
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(Void data) {
                handleSuccess(data);
            }

            public void handleSuccess(Void result){
                handler.obtainMessage(1, picUrl).sendToTarget();
            }
        });
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Returns data.picurl only when code equals "A00000". For example
     * {"code":"A00000","data":{"picurl":"u"}} gives "u". A null or empty response, any other code,
     * a missing data object or malformed JSON gives null, and a parse error is logged.
     */
    public static String parsePicUrl(String response) {
        if (response == null || PBUtils.isNullOrEmpty(response))
            return null;
        String url = null;

        try {
            JSONObject json = new JSONObject(response);
            if (json.has("code") && "A00000".equals(json.optString("code"))) {
                if (json.has("data")) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null && data.has("picurl")) {
                        url = data.optString("picurl");
                    }
                }
            }
        } catch (JSONException e) {
            LogBuffer.logFormat("AvatarUploadThread-->", "parsePic:%s", e.getMessage());
        }
        return url;
    }
}
