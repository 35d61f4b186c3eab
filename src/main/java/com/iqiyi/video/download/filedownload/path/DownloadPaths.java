/*
 * Builds download directory paths under app/download/, with an optional subfolder, and returns
 * each one with a trailing separator.
 */
package com.iqiyi.video.download.filedownload.path;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import org.velreren.basecore.storage.StorageUtils;

public class DownloadPaths {

    public static String getDownloadPath(Context context, String path) {
        // An empty or null path maps to app/download/ itself, while "video" maps to
        // app/download/video/.
        File dir = !TextUtils.isEmpty(path) ?
                StorageUtils.getDefaultDir(context, "app/download/" + path + "/") :
                StorageUtils.getDefaultDir(context, "app/download/");
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getDownloadPathOrCreate(Context context, String path) {
        File dirFile;
        if (!TextUtils.isEmpty(path)) {
            dirFile = StorageUtils.getPreferredDir(context, "app/download/" + path + "/");
        } else {
            dirFile = StorageUtils.getPreferredDir(context, "app/download/");
        }
        // When no preferred directory comes back, falls back to the default-directory path built
        // by getDownloadPath.
        return dirFile != null ? dirFile.getAbsolutePath() + File.separator : getDownloadPath(context, path);
    }
}
