/*
 * Fetches a room's user list from a URL. The HTTP request runs on AsyncTask's shared thread pool,
 * and onPostExecute parses the JSON array into MCUUserInfo objects and hands them to the callback.
 * Only onSuccess is ever called: a failed request or bad JSON arrives as an empty or shorter list.
 */
package com.renvaza.api;

import android.os.AsyncTask;

import com.renvaza.bean.MCUUserInfo;
import com.renvaza.http.HttpRequester;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RTCRestFulApiManager {


    /**
     * Returns at once; the result reaches the callback later through onPostExecute.
     */
    public static void getRoomUsers(final String url, final RTCActionCallback<List<MCUUserInfo>> callback) {
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                // params[0] is the url passed to executeOnExecutor below.
                String result = HttpRequester.request(params[0]);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Parsing happens in onPostExecute, which AsyncTask runs on the main thread.
                List<MCUUserInfo> participants = parseMCUUserInfo(result);
                // With a null callback the parsed list is thrown away.
                if (callback != null)
                    callback.onSuccess(participants);

            }
        };
        // THREAD_POOL_EXECUTOR lets several requests run at the same time instead of queuing on
        // the serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

    }

    /**
     * Maps name to uid, id to socketId, and deviceId and role to the fields of the same names.
     * optString gives an empty string for a missing key. Any Throwable, including one from a
     * response that is not a JSON array, is printed and ends the loop, and the entries built so
     * far are still returned.
     */
    private static List<MCUUserInfo> parseMCUUserInfo(String result) {
        List<MCUUserInfo> participants = new ArrayList<MCUUserInfo>();
        try {
            JSONArray jsonArray = new JSONArray(result);

            for (int i = 0; i < jsonArray.length(); i++) {
                // An element that is not an object makes the cast throw; if the third element is a
                // string, the result holds only the first two users.
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                MCUUserInfo item = new MCUUserInfo();
                item.setUid(jsonObject.optString("name"));
                item.setSocketId(jsonObject.optString("id"));
                item.setDeviceId(jsonObject.optString("deviceId"));
                item.setRole(jsonObject.optString("role"));
                participants.add(item);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return participants;
    }
}
