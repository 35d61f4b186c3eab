// Stand-in for React Native's ReadableArray (react-native is not served as a JVM artifact).
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();

    ArrayList<Object> toArrayList();
}
