// Stand-in for React Native's ViewManager (react-native is not served as a JVM artifact).
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C extends ReactShadowNode> {
    public abstract String getName();
}
