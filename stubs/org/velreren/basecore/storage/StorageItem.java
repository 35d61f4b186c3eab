// Stand-in for the vendor storage core (org.velreren.basecore.storage.StorageItem), not served by any registry.
package org.velreren.basecore.storage;

import android.os.StatFs;

/** One storage volume: its root path and free space. */
public class StorageItem {
    public final String path;

    public StorageItem(String path) {
        this.path = path;
    }

    public long getAvailSize() {
        return getAvailSizeSync();
    }

    public long getAvailSizeSync() {
        try {
            StatFs stat = new StatFs(path);
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return new java.io.File(path).getUsableSpace();
        }
    }
}
