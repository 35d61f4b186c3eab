/*
 * Both public methods build a JSON body and pass it to post, which returns null on a non-2xx
 * status and throws on network errors; getToken and createRoom catch and log those errors and
 * return null. createRoom then parses the reply into a RoomInfo, so a malformed reply also ends as
 * null.
 */
package com.renvaza.http;

import com.intel.webrtc.conference.RoomInfo;
import com.renvaza.api.RTCConfig;
import com.renvaza.common.log4j.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The MCU server's HTTP calls: a join token for a user in a room ("createToken/") and a new room
 * ("createRoom/"), both POSTed as JSON to RTCConfig's MCU server URL. Each blocks; null when the call fails.
 */
public class HttpRequester {
    private static final String TAG = "HttpRequester";
    private static final int TIMEOUT_MS = 10000;

    public static String getToken(String roomId, String userId, String deviceId) {
        try {
            JSONObject body = new JSONObject();
            body.put("room", roomId);
            body.put("username", userId);
            body.put("deviceId", deviceId);
            // Every token is requested with the fixed role "presenter", whoever the user is.
            body.put("role", "presenter");
            return post("createToken/", body);
        } catch (Exception e) {
            LogUtil.e("VideoConf", TAG, "getToken failed: " + e.getMessage());
            return null;
        }
    }

    public static RoomInfo createRoom(String roomId, Map<String, Object> options) {
        try {
            JSONObject body = new JSONObject();
            body.put("name", roomId);
            body.put("options", new JSONObject(options));
            String response = post("createRoom/", body);
            return response == null ? null : new RoomInfo(new JSONObject(response));
        } catch (Exception e) {
            LogUtil.e("VideoConf", TAG, "createRoom failed: " + e.getMessage());
            return null;
        }
    }

    private static String post(String path, JSONObject body) throws Exception {
        String base = RTCConfig.getInstance().getMcuServerUrl();
        HttpURLConnection conn = (HttpURLConnection) new URL(base.endsWith("/") ? base + path : base + "/" + path)
                .openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // The body is written and its stream closed before getResponseCode, which sends the
            // request and waits for the status.
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            // Runs on every path, including the early null return and any exception.
            conn.disconnect();
        }
    }
}
