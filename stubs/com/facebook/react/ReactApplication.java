// Stand-in for React Native's ReactApplication (react-native is not served as a JVM artifact).
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
