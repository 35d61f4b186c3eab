/*
 * Builds one "hyice" pingback. The constructor copies the device details from SdkOptions and the
 * call context arguments into a fresh map of short keys, then hands it to PingBackBase with
 * setParams. Each value goes in exactly as given, with no parsing or defaults.
 */
package com.renvaza.pingback;

import com.renvaza.utils.SdkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：ICE连接相关的数据 (type "hyice"): how the connection of a call was set up and how long it lasted.
 **/
public class IcePingBack extends PingBackBase {

    public IcePingBack(SdkUtils.SdkOptions options, String callType, String network, String resolution,
                       String useTime, String clientType, String userId, String roomId, String callTime,
                       String sessionTime, String networkDetail, String sessionId) {
        super("hyice");
        Map<String, String> params = new HashMap<>();
        params.put("p1", options.platform);
        params.put("u", userId);
        params.put("v", options.clientVersion);
        params.put("dev", options.devModel);
        params.put("sv", options.sdkVersion);
        params.put("dev_id", options.deviceId);
        params.put("ctype", clientType);
        params.put("type", callType);
        params.put("net", network);
        // Each slot takes whatever the caller passes; GroupCallPingBack puts its result code in
        // res and its step name in sid.
        params.put("res", resolution);
        params.put("ut", useTime);
        params.put("rid", roomId);
        params.put("ctime", callTime);
        params.put("st", sessionTime);
        params.put("net_d", networkDetail);
        params.put("sid", sessionId);
        setParams(params);
    }
}
