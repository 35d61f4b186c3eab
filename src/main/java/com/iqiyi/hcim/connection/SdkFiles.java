/*
 * Creates the SDK's folder tree under the app's external files directory. init first asks
 * checkSdCard, which returns an empty string when storage is acceptable or a reason text
 * otherwise. Only on an empty answer does init call createDirs to build the root and each
 * subdirectory in DIRECTORIES. Exceptions are logged and not rethrown.
 */
package com.iqiyi.hcim.connection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.iqiyi.hcim.utils.IoUtils;
import com.iqiyi.hcim.utils.Logger;

import java.io.File;

public class SdkFiles {

    private static SdkFiles INSTANCE = new SdkFiles();

    private String rootDir;

    public static final String AVATAR_DIR =
            "image" + File.separator + "avatar";

    /**
     * Subpaths under the root. AVATAR_DIR is nested inside image, and mkdirs would create that
     * parent even if the order changed.
     */
    private static final String[] DIRECTORIES = new String[]{
            "image",
            "update",
            "audio",
            "crash",
            "log",
            "data",
            AVATAR_DIR,
            "video",
    };

    public static void init(Context context, String rootDirName) {

        try {
            if (TextUtils.isEmpty(INSTANCE.checkSdCard())) {
                INSTANCE.createDirs(context, rootDirName);
            }
        } catch (Exception e) {
            Logger.e("SDKFiles init, error: " + e.getMessage());
        }
    }

    //makeFilesDir
    private void createDirs(Context context, String rootDirName) throws NullPointerException {
        File external = context.getExternalFilesDir(null);
        IoUtils.checkNotNull(external, "get ext file dir failed.");
        if (TextUtils.isEmpty(rootDirName)) {
            // An empty or null name falls back to hermes.
            rootDirName = "hermes";
        }
        File rootDir = new File(external, rootDirName);
        this.rootDir = rootDir.getAbsolutePath();

        for (String dirName : DIRECTORIES) {
            File dir = new File(this.rootDir, dirName);
            // An existing directory counts as success and mkdirs is skipped. A failure is logged,
            // and the loop goes on with the rest.
            boolean success = dir.exists() || dir.mkdirs();
            if (!success) {
                Logger.e("SDKFiles makeFilesDir, make dirs failed.");
            }
        }
    }

    /**
     * Lint is suppressed because the long StatFs getters are only called on API 18 and above,
     * behind the version check below.
     */
    @SuppressLint("NewApi")
    private String checkSdCard() {
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            File sdCardDir = Environment.getExternalStorageDirectory();
            if (sdCardDir.exists()) {
                try {
                    StatFs statFs = new StatFs(sdCardDir.getPath());
                    long blockSize;
                    long availableBlocks;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        blockSize = statFs.getBlockSize();
                        availableBlocks = statFs.getAvailableBlocks();
                    } else {
                        blockSize = statFs.getBlockSizeLong();
                        availableBlocks = statFs.getAvailableBlocksLong();
                    }
                    // Example: block size 4096 with 25600 free blocks gives 104857600 bytes,
                    // exactly 100 MB, which passes. Integer division truncates, so 99.9 MB counts
                    // as 99 and fails.
                    long freeSizeBytes = blockSize * availableBlocks;
                    long freeSizeM = freeSizeBytes / 1024 / 1024;
                    Logger.d("SDKFiles checkSdCard, free size：" + freeSizeM);
                    if (freeSizeM < 100) {
                        return "free size < 100";
                    }
                } catch (Exception e) {
                    // A StatFs error is printed and treated as enough space.
                    e.printStackTrace();
                }
            }
        } else if (sdStatus.equals(Environment.MEDIA_REMOVED)) {
            return "There is no sd card.";
        }
        return "";
    }

}
