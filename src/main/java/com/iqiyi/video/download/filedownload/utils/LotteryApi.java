/*
 * Hashes a file with SHA-256 or MD5 and compares the lowercase hex digest with the expected sign.
 * Every failure gives false, including an empty path or sign, a missing file and a read error.
 */
package com.iqiyi.video.download.filedownload.utils;

import android.text.TextUtils;

import com.iqiyi.video.download.filedownload.helper.ExceptionReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Checks a downloaded file against its expected digest.
 */
public class LotteryApi {

    /** verify way 2: SHA-256; any other way: MD5 */
    public static final int VERIFY_SHA256 = 2;

    /**
     * True when the file at path has the hex digest sign (case ignored).
     */
    public static boolean verify(int way, String path, String sign) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(sign)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        InputStream in = null;
        try {
            // Any way other than 2, such as 0 or 1, selects MD5.
            MessageDigest digest = MessageDigest.getInstance(way == VERIFY_SHA256 ? "SHA-256" : "MD5");
            in = new FileInputStream(file);
            // Reads 8 KB at a time, so a large file is never held in memory whole.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff keeps a negative byte positive: byte -1 becomes 255 and prints
                // "ff". The result is 32 characters for MD5 and 64 for SHA-256.
                hex.append(String.format("%02x", b & 0xff));
            }
            // Trimming the sign and ignoring case let an uppercase or padded sign still match.
            return hex.toString().equalsIgnoreCase(sign.trim());
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        } finally {
            // Closed here so the file is released on both the success and the exception path.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
