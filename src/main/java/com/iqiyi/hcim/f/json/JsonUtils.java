/*
 * Parses JSON text: parseTimestamp reads the "t" field of a heartbeat object, converted with
 * IdUtil.toLong, and multiplies it by 1000, while parseJson picks JSONObject or JSONArray from the
 * first character.
 */
package com.iqiyi.hcim.f.json;

import android.text.TextUtils;

import com.iqiyi.hcim.utils.IdUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * @param heartbeatString
     * @return timestamp in milliseconds
     * @throws NullPointerException
     */
    public static long parseTimestamp(String heartbeatString) throws NullPointerException {
        // Stays 0 when the text is not valid JSON, so malformed input returns 0.
        long timestamp = 0;
        try {
            JSONObject jsonObject = new JSONObject(heartbeatString);
            String tStr = jsonObject.optString("t");
            timestamp = IdUtil.toLong(tStr);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // Rethrown as a new exception that carries neither the original message nor its cause.
            throw new NullPointerException();
        }
        // Treats "t" as seconds: "t":"1500" gives 1500000.
        return timestamp * 1000;
    }

    public static Object parseJson(String jsonStr) {
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}
    	Object result = null;
    	try {
			// Text starting with any other character, leading whitespace included, returns null.
			if (jsonStr.startsWith("{")) {
				result = new JSONObject(jsonStr);
			} else if (jsonStr.startsWith("[")) {
				result = new JSONArray(jsonStr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return result;
	}
}
