/*
 * Static helpers that block the calling thread on HttpURLConnection; they return null or false
 * instead of throwing, so callers cannot tell a network error from a non-2xx status. Each request
 * disconnects its connection in finally.
 */
package com.renvaza.common.utils;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain blocking HTTP for the SDK's small requests (TURN address, device info, switches, logs).
 */
public class HttpUtils {
    /**
     * Used for the connect and for each read on its own, so a slow body can take longer than ten
     * seconds in total.
     */
    private static final int TIMEOUT_MS = 10000;

    /** The body of a GET, or null when the request fails or the status is not 2xx. */
    public static String getSync(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            // A 3xx status counts as failure here; HttpURLConnection follows same-protocol
            // redirects by default, so most of them arrive already resolved.
            if (code < 200 || code >= 300) {
                return null;
            }
            return read(conn.getInputStream());
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** url with params added as its query (encoded). */
    public static String appendParams(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder b = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            b.appendQueryParameter(e.getKey(), e.getValue());
        }
        return b.build().toString();
    }

    /** POSTs the file's bytes with the headers; true on a 2xx answer. */
    public static boolean postFileSync(String url, File file, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            // try-with-resources closes both streams before getResponseCode, so the whole body is
            // written before the status is read.
            try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            int code = conn.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // read closes the stream itself and always decodes as UTF-8, whatever charset the response
        // declares.
        in.close();
        return out.toString("UTF-8");
    }
}
