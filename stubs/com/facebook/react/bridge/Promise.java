// Stand-in for React Native's Promise (react-native is not served as a JVM artifact).
package com.facebook.react.bridge;

import javax.annotation.Nullable;

public interface Promise {
    void resolve(@Nullable Object value);

    void reject(Throwable reason);

    void reject(String code, String message);
}
