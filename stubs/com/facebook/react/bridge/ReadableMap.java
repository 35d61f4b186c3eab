// Stand-in for React Native's ReadableMap (react-native is not served as a JVM artifact).
package com.facebook.react.bridge;

import java.util.HashMap;

import javax.annotation.Nullable;

public interface ReadableMap {
    boolean hasKey(String name);

    boolean isNull(String name);

    @Nullable String getString(String name);

    int getInt(String name);

    HashMap<String, Object> toHashMap();
}
