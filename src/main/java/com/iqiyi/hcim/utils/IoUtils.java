/*
 * Stream and null-check helpers: closing without throwing, reading a whole stream into a String,
 * and throwing NullPointerException early when a required object is null.
 */
package com.iqiyi.hcim.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * A null stream gives "". The stream is read in 4096-byte chunks until read returns -1 and is
     * left open for the caller to close. An unknown charset name makes toString throw
     * UnsupportedEncodingException, which is an IOException.
     */
    public static String readString(InputStream in, String charset) throws IOException {
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(charset);
    }

    public static <T> T checkNotNull(T object, String message) {
        if (object == null) throw new NullPointerException(message);
        return object;
    }

    /**
     * Throws when the object is null.
     */
    public static <T> T validate(T object) {
        if (object == null) throw new NullPointerException("validate: object is null");
        return object;
    }

    /**
     * Releases an object that holds resources: Closeables are closed, anything else is left alone.
     */
    public static void release(Object object) {
        // Null and non-Closeable objects are ignored, and close failures are swallowed by
        // closeQuietly.
        if (object instanceof Closeable) {
            closeQuietly((Closeable) object);
        }
    }
}
