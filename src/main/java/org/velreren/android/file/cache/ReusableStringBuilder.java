/*
 * Hands out one StringBuilder that is cleared on every getBuffer call, so callers can reuse its
 * storage instead of allocating a new one. Each call returns the same object, so text from the
 * previous use is gone. The capacity is cut back to the starting size once it has grown past
 * twenty times that size.
 */
package org.velreren.android.file.cache;

import java.util.HashMap;
import java.util.Map;

public class ReusableStringBuilder {

    private final StringBuilder buffer;
    private int initialSize, trimThreshold;
    private String tag;
    private static Map<String, DebugInfo> debugInfos;
    private boolean debugEnabled = false;

    public ReusableStringBuilder(int capacity, String tag) {
        this.initialSize = capacity;
        // With a capacity of 16 the limit is 320, so a buffer grown to 400 is cut back to 16 on
        // the next getBuffer.
        this.trimThreshold = capacity * 20;
        buffer = new StringBuilder(capacity);
        this.tag = tag;
        if (debugEnabled && debugInfos == null) {
            debugInfos = new HashMap<>();
        }
    }

    public StringBuilder getBuffer() {
        if (debugEnabled) {
            DebugInfo dbInfo = debugInfos.get(tag);
            if (dbInfo != null) {
                dbInfo.usageCount++;
                dbInfo.length += buffer.length();
            } else {
                dbInfo = new DebugInfo();
                dbInfo.usageCount = 1;
                dbInfo.length = buffer.length();
                debugInfos.put(tag, dbInfo);
            }
        }

        // 容量过大时收缩，避免长期占用内存
        if (buffer.capacity() > trimThreshold) {
            buffer.setLength(initialSize);
            buffer.trimToSize();
        }

        // The buffer is always returned empty, whether or not it was trimmed.
        buffer.setLength(0);
        return buffer;
    }

    private static class DebugInfo {
        int usageCount;
        int length;

        @Override
        public String toString() {
            return "DebugInfo{" +
                    "len=" + length +
                    ", usageCount=" + usageCount +
                    '}';
        }
    }

}
