package com.renvaza.utils;

import org.json.JSONArray;

import java.util.List;

public class StringUtils {
    /** The device ids as a JSON array text (the invite's device filter); null for no list. */
    public static String formatDeviceListString(List<String> deviceList) {
        if (deviceList == null) {
            return null;
        }
        return new JSONArray(deviceList).toString();
    }
}
