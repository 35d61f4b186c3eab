// Stand-in for React Native's ReactShadowNode (react-native is not served as a JVM artifact).
package com.facebook.react.uimanager;

public interface ReactShadowNode<T extends ReactShadowNode> {
}
