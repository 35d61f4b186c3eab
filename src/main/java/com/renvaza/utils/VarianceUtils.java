package com.renvaza.utils;

/**
 * Running variance of a series of samples (Welford's method), e.g. of received frame rates.
 */
public class VarianceUtils {
    private long count;
    private double mean;
    private double m2;

    public void addSample(double sample) {
        count++;
        double delta = sample - mean;
        mean += delta / count;
        m2 += delta * (sample - mean);
    }

    /** The population variance of the samples so far; 0 before two samples. */
    public double getRunningVariance() {
        return count < 2 ? 0 : m2 / count;
    }
}
