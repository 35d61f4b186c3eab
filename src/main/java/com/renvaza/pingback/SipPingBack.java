/*
 * Builds a SIP pingback: the constructor copies device details from SdkOptions plus the call
 * fields, maps them to short query keys and passes that map to PingBackBase, along with the name
 * "hysip".
 */
package com.renvaza.pingback;

import com.renvaza.utils.SdkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：SIP相关的数据
 **/
public class SipPingBack extends PingBackBase {

    private String platform;
    private String deviceId;
    private String clientVersion;
    private String deviceModel;
    private String network;
    private String resolution;
    private String action;
    private String clientTypeParam;
    private String sdkVersion;
    private String userIdParam;
    private String callTime;
    private String networkDetail;
    private Map<String, String> params;

    /**
     *  => SIP
     */
    public SipPingBack(SdkUtils.SdkOptions options,String network, String resolution, String action, String clientType, String userId, String domainId, String networkDetail) {
        super("hysip");

        this.platform = options.platform;
        this.deviceId = options.deviceId;
        this.clientVersion = options.clientVersion;
        this.deviceModel = options.devModel;
        this.network = network;
        this.resolution = resolution;
        this.action = action;
        this.clientTypeParam = clientType;
        this.sdkVersion = options.sdkVersion;
        this.userIdParam = userId;
        // The domainId argument holds the call time and is sent under ctime; PeerStatsReporter
        // passes the timestamp in seconds there.
        this.callTime = domainId;
        this.networkDetail = networkDetail;

        // buildParams reads the fields, so it must run after all of them are assigned.
        params = buildParams();
        super.setParams(params);
    }


    /**
     *  => SIP
     */
    private Map<String, String> buildParams() {
        // HashMap accepts null values, so unset options or arguments are kept as null entries
        // rather than dropped.
        Map<String, String> params = new HashMap<>();
        params.put("p1", platform);
        params.put("u", userIdParam);
        params.put("v", clientVersion);
        params.put("dev", deviceModel);
        params.put("net", network);
        params.put("res", resolution);
        params.put("act", action);
        params.put("ctype", clientTypeParam);
        params.put("sv", sdkVersion);
        params.put("dev_id", deviceId);
        params.put("ctime", callTime);
        params.put("net_d", networkDetail);
        return params;
    }
}
