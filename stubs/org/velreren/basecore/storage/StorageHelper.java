// Stand-in for the vendor storage core (org.velreren.basecore.storage.StorageHelper), not served by any registry.
package org.velreren.basecore.storage;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The storage volumes in use, and the app's files directories on them. */
public class StorageHelper {
    public static final List<StorageItem> storageItems = new CopyOnWriteArrayList<>();

    /** <app files root>/<name>, created if needed; null when it cannot be created. */
    public static File getFilesDir(Context context, String name) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        register(root);
        File dir = new File(root, name);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    private static synchronized void register(File root) {
        String path = root.getAbsolutePath();
        for (StorageItem item : storageItems) {
            if (item.path.equals(path)) {
                return;
            }
        }
        storageItems.add(new StorageItem(path));
    }
}
