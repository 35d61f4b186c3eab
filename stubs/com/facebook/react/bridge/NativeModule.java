// Stand-in for React Native's NativeModule (react-native is not served as a JVM artifact).
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void initialize();

    void onCatalystInstanceDestroy();
}
