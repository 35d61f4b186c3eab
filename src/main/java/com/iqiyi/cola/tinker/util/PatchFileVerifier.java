/*
 * Decides whether a patch file on disk matches an expected MD5. verify rejects empty arguments and
 * non-files, hashes the file through getFileMd5 and compares case-insensitively, logging both
 * digests on a mismatch.
 */
package com.iqiyi.cola.tinker.util;

import android.text.TextUtils;

import com.tencent.tinker.lib.util.TinkerLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Checks a downloaded patch file against the MD5 the patch server gave for it.
 */
public class PatchFileVerifier {
    private static final String TAG = "HotFix:Verifier";

    public static boolean verify(String path, String md5) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(md5)) {
            return false;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        String fileMd5 = getFileMd5(file);
        // A read failure gives a null digest, which equalsIgnoreCase treats as unequal, so an
        // unreadable file fails verification.
        boolean ok = md5.equalsIgnoreCase(fileMd5);
        if (!ok) {
            TinkerLog.w(TAG, "md5 mismatch, expected %s but was %s", md5, fileMd5);
        }
        return ok;
    }

    static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff keeps negative bytes from sign-extending, so each byte gives
                // exactly two lowercase hex digits (for example -1 becomes "ff"), 32 characters in
                // all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            TinkerLog.printErrStackTrace(TAG, e, "failed to read %s", file.getAbsolutePath());
            return null;
        }
    }
}
