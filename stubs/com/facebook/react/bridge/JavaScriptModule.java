// Stand-in for React Native's JavaScriptModule marker (react-native is not served as a JVM artifact).
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
