// Stand-in for React Native's WritableNativeMap (react-native is not served as a JVM artifact): a plain Java map.
// As in React Native, numbers read back through toHashMap() are Doubles and nested maps/arrays come back as
// HashMap/ArrayList.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Stores entries in insertion order in a plain Java map, with nothing held in native memory;
 * putInt stores a Double, so numbers come back as Doubles as the note above says.
 */
public class WritableNativeMap implements WritableMap {
    private final Map<String, Object> mValues = new LinkedHashMap<>();

    @Override
    public boolean hasKey(String name) {
        return mValues.containsKey(name);
    }

    @Override
    public boolean isNull(String name) {
        // A missing key gives true here, unlike React Native, which throws NoSuchKeyException.
        return mValues.get(name) == null;
    }

    @Override
    public @Nullable String getString(String name) {
        Object value = mValues.get(name);
        return value == null ? null : (String) value;
    }

    @Override
    public int getInt(String name) {
        // A missing key throws NullPointerException from unboxing here, where React Native throws
        // NoSuchKeyException.
        return ((Number) mValues.get(name)).intValue();
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : mValues.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof ReadableMap) {
                value = ((ReadableMap) value).toHashMap();
            } else if (value instanceof ReadableArray) {
                value = ((ReadableArray) value).toArrayList();
            }
            map.put(entry.getKey(), value);
        }
        return map;
    }

    @Override
    public void putNull(String key) {
        mValues.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        mValues.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        mValues.put(key, (double) value);
    }

    @Override
    public void putString(String key, @Nullable String value) {
        mValues.put(key, value);
    }

    @Override
    public void putArray(String key, @Nullable WritableArray value) {
        mValues.put(key, value);
    }

    @Override
    public void putMap(String key, @Nullable WritableMap value) {
        mValues.put(key, value);
    }

    @Override
    public String toString() {
        return toHashMap().toString();
    }
}
