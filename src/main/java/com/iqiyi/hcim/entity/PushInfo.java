/*
 * Carries push-registration details for one device, read from JSON by parse and sent back by
 * toJson. The constructor seeds the numeric fields with sentinels, and parse overwrites only keys
 * that are present and not JSON null. toJson skips any field still holding its sentinel or null,
 * so absent values stay absent across a parse and toJson round trip.
 */
package com.iqiyi.hcim.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushInfo {
    /**
     * push info params
     */
    private String deviceId;
    private String pushToken;
    private int protocolVersion;
    private int platform;
    private String channel;
    private int silencePush;
    private long accessTime;
    private int pushCount;
    private String version;



    /**
     * The sentinels are -1 for platform, pushCount and accessTime and -2 for silencePush.
     * protocolVersion starts at 1 rather than its -1 sentinel, so toJson includes it even when it
     * was never set.
     */
    public PushInfo () {
        protocolVersion = 1;
        platform = -1;
        silencePush = -2;
        pushCount = -1;
        accessTime = -1;
    }


    public static PushInfo parse(JSONObject json) {
        PushInfo item = new PushInfo();

        if (!json.isNull("")) {
            item.setProtocolVersion(json.optInt(""));
        }

        if (!json.isNull("platform")) {
            item.setPlatform(json.optInt("platform"));
        }

        if (!json.isNull("silencePush")) {
            item.setSilencePush(json.optInt("silencePush"));
        }

        if (!json.isNull("pushCount")) {
            item.setPushCount(json.optInt("pushCount"));
        }

        if (!json.isNull("accessTime")) {
            // accessTime alone is read as a long, so values past the int range fit; the other
            // numbers use optInt.
            item.setAccessTime(json.optLong("accessTime"));
        }

        if (!json.isNull("deviceId")) {
            item.setDeviceId(json.optString("deviceId"));
        }
        if (!json.isNull("pushToken")) {
            item.setPushToken(json.optString("pushToken"));
        }
        if (!json.isNull("channel")) {
            item.setChannel(json.optString("channel"));
        }

        if (!json.isNull("version")) {
            item.setVersion(json.optString("version"));
        }
        return item;
    }






    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    /**
     * Private, so after construction only parse changes protocolVersion.
     */
    private void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSilencePush(int silencePush) {
        this.silencePush = silencePush;
    }

    public void setAccessTime(long accessTime) {
        this.accessTime = accessTime;
    }

    public void setPushCount(int pushCount) {
        this.pushCount = pushCount;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    /**
     * Returns null if building the JSON throws.
     */
    public String toJson() {

        try {
            JSONObject json = new JSONObject();
            if (deviceId != null) {
                json.put("deviceId", deviceId);
            }

            if (pushToken != null) {
                json.put("pushToken", pushToken);
            }

            if (protocolVersion != -1) {
                json.put("", protocolVersion);
            }

            if (platform != -1) {
                json.put("platform", platform);
            }

            if (channel != null) {
                json.put("channel", channel);
            }

            // silencePush uses -2 as its unset marker, so -1 counts as a real value: a silencePush
            // of -1 appears in the JSON, while -2 does not.
            if (silencePush != -2) {
                json.put("silencePush", silencePush);
            }

            // An accessTime of 0 is sent; only -1 is left out.
            if (accessTime != -1) {
                json.put("accessTime", accessTime);
            }

            if (pushCount != -1) {
                json.put("pushCount", pushCount);
            }

            if (version != null) {
                json.put("version", version);
            }

            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }


}
