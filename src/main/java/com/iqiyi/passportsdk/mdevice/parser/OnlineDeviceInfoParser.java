/*
 * Builds an OnlineDeviceInfo from a device-management response. parse reads limit settings, two
 * optional count objects and the "device_list" array from the "data" object, and convert returns
 * the same result untyped. A result exists only for code A00000 with a "data" object; otherwise it
 * is null.
 */
package com.iqiyi.passportsdk.mdevice.parser;

import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.network.BaseParser;
import com.iqiyi.passportsdk.util.LogBuffer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineDeviceInfoParser extends BaseParser {

    public Object convert(JSONObject jsonObj) {
        return parse(jsonObj);
    }
    public OnlineDeviceInfo parse(JSONObject jsonObj) {
        String code = readString(jsonObj, "code");
        JSONObject mData = readObject(jsonObj, "data");

        if ("A00000".equals(code)&&null!=mData) {
            OnlineDeviceInfo q=new OnlineDeviceInfo();

            // open_protect falls back to false when absent; the three limit values that follow are
            // read with readInt, which is given no fallback here.
            q.openProtect=readBoolean(mData,"open_protect",false);
            q.maxSafeNum=readInt(mData,"max_safe_num");
            q.maxNum=readInt(mData,"max_num");
            q.alertMsg=readString(mData,"alert_msg");

            JSONArray mlist=readArray(mData,"device_list");

            // maxNumItem holds separate limits under the keys all, mba, pad and pca, and is left
            // unset when max_num_item is missing.
            JSONObject max_num_item=readObject(mData,"max_num_item");
            if(null!=max_num_item){
                OnlineDeviceInfo.NumItem qnumItem=new OnlineDeviceInfo.NumItem();
                qnumItem.all=readInt(max_num_item,"all");
                qnumItem.mba=readInt(max_num_item,"mba");
                qnumItem.pad=readInt(max_num_item,"pad");
                qnumItem.pca=readInt(max_num_item,"pca");
                q.maxNumItem=qnumItem;
            }

            // for TrustDeviceUI: the device counts, unset when "num_item" is absent.
            JSONObject numItem=readObject(mData,"num_item");
            if(null!=numItem){
                OnlineDeviceInfo.DeviceCounts counts=new OnlineDeviceInfo.DeviceCounts();
                counts.onlineNum=readInt(numItem,"online_num");
                counts.trustNum=readInt(numItem,"trust_num");
                counts.maxNum=readInt(numItem,"max_num");
                q.numItem=counts;
            }

            // The list is created before the array check, so a response without device_list gives
            // an empty deviceList rather than null, unlike AddTrustDeviceParser.
            q.deviceList=new ArrayList<>();

            if (null!=mlist) {
                for (int i = 0; i < mlist.length(); i++) {
                    JSONObject jsonobj = null;
                    try {
                        jsonobj = mlist.getJSONObject(i);
                    } catch (JSONException e) {
                        LogBuffer.log("OnlineDeviceInfoParser--->", e.getMessage());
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
                        // addTime is read as an int, unlike the string fields around it; this
                        // parser also fills isPlaying and loginTime, which AddTrustDeviceParser
                        // leaves unread, while isCurrent is not read here.
                        device.addTime = readInt(jsonobj,"addTime");
                        device.isPlaying = readString(jsonobj,"isPlaying");
                        // for OnlineDeviceAdapter, TrustDeviceAdapter
                        device.loginTime = readString(jsonobj,"loginTime");

                        q.deviceList.add(device);
                    }
                }
            }
            return q;
        } else {
            return null;
        }
    }

}
