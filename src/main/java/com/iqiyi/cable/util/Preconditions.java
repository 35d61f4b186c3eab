package com.iqiyi.cable.util;

/**
 * Simple static methods to be called at the start of your own methods to verify
 * correct arguments and state.
 */
public class Preconditions {

    /**
     * Throws IllegalStateException, not NullPointerException, when value is null.
     */
    public static void requireNonNull(Object value, String errorMessage) {
        if (value == null) {
            throw new IllegalStateException(errorMessage);
        }
    }
}
