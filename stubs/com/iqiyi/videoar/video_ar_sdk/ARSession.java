// Stand-in for the native AR render engine's session (the project's ARSession.java waits in src/pending: it needs the native RenderModule and GL classes). No native library loads here.
package com.iqiyi.videoar.video_ar_sdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.iqiyi.iig.shai.detect.ModelFeature;

import java.util.Set;

/** The members PendantUtil calls; the engine's libraries never load, so the session never opens. */
public class ARSession {
    private String modelDirectory;

    /** The native render libraries are not available: the load fails. */
    public static boolean initLibrary(String config) {
        return false;
    }

    public void setModelDirectoryPath(String path) {
        modelDirectory = path;
    }

    public void setLogLevel(int level) {
    }

    public boolean isOpen() {
        return false;
    }

    /** Without the engine the session cannot open. */
    public boolean open(Context ctx, Set<ModelFeature> features, String detectConfig) {
        return false;
    }

    /** Works only on an opened session, which never happens here: null. */
    public Bitmap processImage(Bitmap img, String config) {
        return null;
    }

    public void close() {
    }
}
