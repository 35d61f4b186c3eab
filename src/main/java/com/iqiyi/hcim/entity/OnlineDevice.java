/*
 * Describes one device logged into the account, parsed field by field from JSON. Absent or
 * JSON-null keys leave null strings and a zero lastActiveTime. Identity is the device id alone:
 * equals and hashCode ignore every other field, so hash-based collections treat two records with
 * the same id as one device. The class implements Serializable.
 */
package com.iqiyi.hcim.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class OnlineDevice implements Serializable {

    private String deviceId;
    private String deviceName;
    private String deviceModel;
    private String devicePlatform;
    private String deviceOs;
    private int lastActiveTime;

    public static OnlineDevice parse(JSONObject json) {
        OnlineDevice item = new OnlineDevice();

        if (!json.isNull("deviceId")) {
            item.setDeviceId(json.optString("deviceId"));
        }

        if (!json.isNull("deviceName")) {
            item.setDeviceName(json.optString("deviceName"));
        }

        if (!json.isNull("deviceModel")) {
            item.setDeviceModel(json.optString("deviceModel"));
        }

        if (!json.isNull("devicePlatform")) {
            item.setDevicePlatform(json.optString("devicePlatform"));
        }

        if (!json.isNull("deviceOs")) {
            item.setDeviceOs(json.optString("deviceOs"));
        }

        if (!json.isNull("lastActiveTime")) {
            // Read with optInt, so the value must fit in an int, and a fractional number such as
            // 12.7 is truncated to 12.
            item.setLastActiveTime(json.optInt("lastActiveTime"));
        }

        return item;
    }


    public OnlineDevice setDeviceOs(String deviceOs) {
        this.deviceOs = deviceOs;
        return this;
    }

    public OnlineDevice setDevicePlatform(String devicePlatform) {
        this.devicePlatform = devicePlatform;
        return this;
    }



    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setLastActiveTime(int lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    @Override
    public String toString() {
        return "OnlineDevice{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", devicePlatform='" + devicePlatform + '\'' +
                ", deviceOs='" + deviceOs + '\'' +
                ", lastActiveTime=" + lastActiveTime +

                '}';
    }


    /**
     * Two devices with id "d1" are equal even if their names differ, and two devices that both
     * lack an id are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OnlineDevice that = (OnlineDevice) o;

        return deviceId != null ? deviceId.equals(that.deviceId) : that.deviceId == null;

    }

    @Override
    public int hashCode() {
        // Matches equals: a null id hashes to 0 and any other id uses its own hash, so equal
        // devices always share a hash.
        return deviceId != null ? deviceId.hashCode() : 0;
    }
}
