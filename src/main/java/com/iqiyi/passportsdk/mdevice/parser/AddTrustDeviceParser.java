/*
 * Turns a JSON response into an OnlineDeviceInfo holding one Device per object in its "data"
 * array; convert is the untyped entry point and hands straight to parse. Any code other than
 * A00000, or a missing "data" array, gives null instead of an object.
 */
package com.iqiyi.passportsdk.mdevice.parser;

import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.network.BaseParser;
import com.iqiyi.passportsdk.util.LogBuffer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTrustDeviceParser extends BaseParser {

    public Object convert(JSONObject jsonObj) {
        return parse(jsonObj);
    }

    public OnlineDeviceInfo  parse(JSONObject jsonObj) {
        String code = readString(jsonObj, "code");
        JSONArray mList = readArray(jsonObj, "data");
        // Both checks must pass: a success code with no "data" array still returns null, so
        // callers get either null or an object whose deviceList is non-null.
        if ("A00000".equals(code)&&null!=mList) {
            OnlineDeviceInfo q = new OnlineDeviceInfo();
            q.deviceList = new ArrayList<>();
            for (int i = 0; i < mList.length(); i++) {
                JSONObject jsonobj = null;
                try {
                    jsonobj = mList.getJSONObject(i);
                } catch (JSONException e) {
                    LogBuffer.logFormat("AddTrustDeviceParser", "getJSONObject:%s", e.getMessage());
                }
                if (null != jsonobj) {
                    OnlineDeviceInfo.Device device =new OnlineDeviceInfo.Device();

                    device.deviceId = readString(jsonobj,"deviceId");
                    device.agentType = readString(jsonobj,"agenttype");
                    device.deviceName = readString(jsonobj,"deviceName");
                    device.deviceType = readString(jsonobj,"deviceType");
                    device.location = readString(jsonobj,"location");
                    device.platform = readString(jsonobj,"platform");
                    device.isSafe = readString(jsonobj,"isSafe");
                    device.isMaster = readString(jsonobj,"isMaster");
                    device.picType = readString(jsonobj,"picType");
                    device.isCurrent=readInt(jsonobj,"isCurrent");
                    q.deviceList.add(device);
                }
            }
            return q;
        } else {
            return null;
        }
    }
}
