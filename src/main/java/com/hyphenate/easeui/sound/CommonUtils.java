/*
 * Static helpers for checking the external storage state and splitting a list into fixed-size
 * chunks.
 */
package com.hyphenate.easeui.sound;

import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

public class CommonUtils {
    /**
     * check if sdcard exist
     */
    public static boolean isSdCardMounted() {
        // Only MEDIA_MOUNTED counts, so storage that is mounted read-only returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Makes floor(n/size) full chunks and then one shorter chunk for any remainder. For example, 7
     * items with size 3 give [0,3), [3,6) and [6,7). Each chunk is a subList view over data. An
     * empty list gives an empty result, and a size of 0 throws ArithmeticException.
     */
    public static <T>List<List<T>> splitList(List<T> data, int size) {
        List<List<T>> list = new ArrayList<List<T>>();
        int sizeInt = data.size() % size;
        int total = data.size() / size;
        for (int i = 0; i < total; i++) {
            list.add(data.subList(i * size, (i + 1) * size));
        }
        if (sizeInt > 0) {
            list.add(data.subList(size * total, data.size()));
        }
        return list;
    }
}
