/*
 * Extracts every entry of the zip at zipPath into the zip's own parent directory, creating folders
 * as needed and overwriting files of the same name. Each entry's canonical path must start with
 * the directory's canonical path. The first entry that does not stops extraction with false, and
 * entries already written stay in place. Any exception is reported and also gives false.
 */
package com.iqiyi.video.download.filedownload.utils;

import com.iqiyi.video.download.filedownload.helper.ExceptionReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a downloaded archive into the directory it lies in.
 */
public class ShareUtils {

    /**
     * zipPath must be non-null, since new File throws on null before the try is reached.
     */
    public static boolean unzip(String zipPath) {
        File zip = new File(zipPath);
        File dir = zip.getParentFile();
        if (!zip.exists() || dir == null) {
            return false;
        }
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zip));
            // The trailing separator stops a sibling such as /data/dl2 from passing as inside
            // /data/dl.
            String root = dir.getCanonicalPath() + File.separator;
            byte[] buf = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // An entry named ../x resolves to the parent of dir, fails the check below and
                // ends the whole unzip.
                File out = new File(dir, entry.getName());
                // refuse entries that would land outside the directory
                if (!out.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    // Reading from the ZipInputStream stops at the end of the current entry, so
                    // this loop copies exactly one file.
                    while ((n = in.read(buf)) != -1) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    // Closing each output before the next entry keeps only one output file open at
                    // a time.
                    os.close();
                }
            }
            return true;
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
