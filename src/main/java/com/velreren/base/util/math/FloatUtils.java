package com.velreren.base.util.math;

/**
 * Float comparison with a tolerance, for offsets computed in floating point.
 */
public class FloatUtils {
    private static final float EPSILON = 0.00001f;

    public static boolean isEqual(float a, float b) {
        return Math.abs(a - b) < EPSILON;
    }
}
