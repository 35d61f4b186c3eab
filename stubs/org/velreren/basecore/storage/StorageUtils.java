// Stand-in for the vendor storage core (org.velreren.basecore.storage.StorageUtils), not served by any registry.
package org.velreren.basecore.storage;

import android.content.Context;

import java.io.File;

/** Directories under the app's files root. */
public class StorageUtils {

    /** <files root>/<relative path>; it is created if missing. */
    public static File getDefaultDir(Context context, String relativePath) {
        File dir = new File(root(context), relativePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Like getDefaultDir, but null when the directory cannot be created. */
    public static File getPreferredDir(Context context, String relativePath) {
        File dir = new File(root(context), relativePath);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    private static File root(Context context) {
        File root = context.getExternalFilesDir(null);
        return root != null ? root : context.getFilesDir();
    }
}
