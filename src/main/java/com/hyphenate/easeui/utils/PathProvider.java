package com.hyphenate.easeui.utils;

import android.content.Context;

import com.hyphenate.easeui.EaseUI;

import java.io.File;

/**
 * Where the chat UI keeps its files: downloaded voice notes live in the app's external files
 * folder (internal files folder when there is no external storage), under "voice".
 */
public class PathProvider {

    private static final PathProvider INSTANCE = new PathProvider();

    private PathProvider() {
    }

    public static PathProvider getInstance() {
        return INSTANCE;
    }

    /**
     * The voice folder, created on first use. Needs EaseUI.init to have run.
     */
    public File getVoiceDir() {
        Context context = EaseUI.getInstance().getContext();
        if (context == null) {
            throw new IllegalStateException("EaseUI is not initialised");
        }
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "voice");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
