/*
 * Measures how long image loads take, keyed by the MD5 hex of the url, and keeps a running average
 * for each load type. recordStart stores a start time for a url unless one is already pending.
 * recordEnd removes the start time and, on success, folds the elapsed time into the average for
 * type 512, 768 or 256. Start times live in a bounded, insertion-ordered map, and every read or
 * write of it happens under that map's lock.
 */
package org.velreren.basecore.image;

import android.os.SystemClock;
import android.util.Log;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LoadTimeTracker {

    private static final char[] HEX_DIGITS = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'
    };
    private boolean debug = false;

    private final Map<String, Long> startTimes = new LinkedHashMap<String, Long>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            // Checked after each put: once the map reaches 1000 entries, the oldest start is
            // dropped, leaving 999. A later recordEnd for the evicted url then finds no start and
            // records nothing.
            return size() >= 1000;
        }
    };

    private volatile float avgFullTime = 0;
    private volatile float avgDiskTime = 0;
    private volatile float avgMemoryTime = 0;
    private volatile int fullCount = 0;
    private volatile int diskCount = 0;
    private volatile int memoryCount = 0;

    public void recordStart(String url, int type) {
        String requestId = md5Key(url);
        synchronized (startTimes) {
            // A repeated start for a url that is still pending keeps the first time, so duplicate
            // requests are timed from the earliest one.
            if (!startTimes.containsKey(requestId)) {
                startTimes.put(requestId, SystemClock.elapsedRealtime());
            }
        }
    }

    // type: 512 full fetch, 768 disk cache, 256 memory cache
    public void recordEnd(String url, boolean success, int type) {
        String requestId = md5Key(url);
        synchronized (startTimes) {
            Long startTime = startTimes.get(requestId);
            if (startTime != null) {
                startTimes.remove(requestId);
            }
            if (success && startTime != null) {
                long time = (SystemClock.elapsedRealtime() - startTime);
                if (type == 512) {
                    fullCount++;
                    // Incremental mean: with an average of 100 over 3 loads and a new time of 200,
                    // the count becomes 4 and the average 100*3/4 + 200/4 = 125.
                    avgFullTime = avgFullTime * (fullCount - 1) / fullCount + time * 1.0f / fullCount;
                    if (this.debug && fullCount % 50 == 0) {
                        Log.e("ImageLoaderTracker", avgFullTime + "");
                    }
                } else if (type == 768) {
                    diskCount++;
                    avgDiskTime = avgDiskTime * (diskCount - 1) / diskCount + time * 1.0f / diskCount;
                } else if (type == 256) {
                    memoryCount++;
                    avgMemoryTime = avgMemoryTime * (memoryCount - 1) / memoryCount + time * 1.0f / memoryCount;
                }
            }
        }
    }

    /**
     * 32-char MD5 key
     */
    private static String md5Key(String url) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(url.getBytes("UTF-8"));
            byte[] data = digest.digest();
            StringBuilder builder = new StringBuilder();
            for (byte v : data) {
                // Each byte becomes two lowercase hex digits, high half first, so the 16-byte
                // digest gives 32 characters; the 0x0f mask keeps negative bytes in range.
                builder.append(HEX_DIGITS[(v >> 4) & 0x0f]);
                builder.append(HEX_DIGITS[v & 0x0f]);
            }
            return builder.toString();
        } catch (Exception e) {
            // fall back to the raw url
        }
        // Reached only when hashing throws, in which case the url itself is the map key.
        return url;
    }
}
