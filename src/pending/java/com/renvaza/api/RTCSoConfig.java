/*
 * Singleton that starts the loading of native .so libraries. Each call creates a new
 * RTCSoLibraryManager, either for an external folder or for the default files. Both methods are
 * synchronized on the instance, so overlapping calls run one at a time.
 */
package com.renvaza.api;

import android.content.Context;

public class RTCSoConfig {

    private static RTCSoConfig instance;

    public static RTCSoConfig getInstance() {
        if(instance == null) {
            instance = new RTCSoConfig();
        }
        return instance;
    }

    public synchronized void initExternalSoLibrary(final Context context, String libFolderPath, boolean force, final RTCSoLibraryManager.SoLibraryStatusListener soLibraryStatusListener) {
        // Passes the folder, the force flag and the listener straight through.
        new RTCSoLibraryManager().initExternalSoFiles(context, libFolderPath, force, soLibraryStatusListener);
    }

    public synchronized void initSoLibrary(final Context context, final RTCSoLibraryManager.SoLibraryStatusListener soLibraryStatusListener) {
        // With a null listener nothing is started, and the RTCConfig so-download flag is not set.
        if(soLibraryStatusListener != null) {
            new RTCSoLibraryManager().initSoFiles(context, soLibraryStatusListener);
            RTCConfig.getInstance().setUseSoDownload(true);
        }
    }

}
