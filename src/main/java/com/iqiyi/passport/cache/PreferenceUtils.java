/*
 * Static helpers that read and write simple typed key/value pairs through SpUtils, each call
 * supplying the context held by PassportClient so callers pass only a key, a value and a
 * namespace. Every save has a matching get with the same key and namespace.
 */
package com.iqiyi.passport.cache;

import com.iqiyi.passport.api.PassportClient;
import org.velreren.basecore.storage.SpUtils;

/**
 * 轻量级数据持久化工具，用于存储简单数据，在内部进行了封装
 */
public class PreferenceUtils {
    /**
     * The same namespace string must be given to the matching get call to read this value back.
     */
    public static void saveString(String key, String value, String namespace) {
        SpUtils.put(PassportClient.getContext(), key, value, namespace);
    }

    public static void saveInt(String key, int value, String namespace) {
        SpUtils.put(PassportClient.getContext(), key, value, namespace);
    }

    public static void saveBoolean(String key, boolean value, String namespace) {
        SpUtils.put(PassportClient.getContext(), key, value, namespace);
    }

    public static void saveLong(String key, long value, String namespace) {
        SpUtils.put(PassportClient.getContext(), key, value, namespace);
    }

    /**
     * The caller's default and the declared return type decide what each get method hands back.
     */
    public static String getString(String key, String defaultValue, String namespace) {
        return SpUtils.get(PassportClient.getContext(), key, defaultValue, namespace);
    }

    public static int getInt(String key, int defaultValue, String namespace) {
        return SpUtils.get(PassportClient.getContext(), key, defaultValue, namespace);
    }

    public static boolean getBoolean(String key, boolean defaultValue, String namespace) {
        return SpUtils.get(PassportClient.getContext(), key, defaultValue, namespace);
    }

    public static long getLong(String key, long defaultValue, String namespace) {
        return SpUtils.get(PassportClient.getContext(), key, defaultValue, namespace);
    }

    /**
     * Unlike the other helpers, this takes no namespace and goes through SpUtils.saveWithKey.
     */
    public static void saveStringWithKey(String key, String value) {
        SpUtils.saveWithKey(PassportClient.getContext(), key, value);
    }
}
