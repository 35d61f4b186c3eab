package com.renvaza.utils;

/**
 * Smooths the mic level into a speaking flag: over the last windowSize levels, speaking (1) when
 * at least activeCount of them reach levelThreshold, else 0.
 */
public class ThresholdWindow {
    private final int activeCount;
    private final boolean[] window;
    private final long levelThreshold;
    private int next;
    private int filled;

    public ThresholdWindow(int activeCount, int windowSize, long levelThreshold) {
        this.activeCount = activeCount;
        this.window = new boolean[Math.max(1, windowSize)];
        this.levelThreshold = levelThreshold;
    }

    /** Adds a level and returns 1 when the window counts as speaking, else 0. */
    public synchronized int getActive(int level) {
        window[next] = level >= levelThreshold;
        next = (next + 1) % window.length;
        if (filled < window.length) {
            filled++;
        }
        int active = 0;
        for (int i = 0; i < filled; i++) {
            if (window[i]) {
                active++;
            }
        }
        return active >= activeCount ? 1 : 0;
    }
}
