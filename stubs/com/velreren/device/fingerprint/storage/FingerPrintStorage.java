// Stand-in for the in-house device fingerprint (dfp) SDK, not served by any registry: dfp and device info kept in
// the app's shared preferences ("settings") and in a file under the app's files folder.
package com.velreren.device.fingerprint.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.velreren.device.fingerprint.exception.FingerPrintException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FingerPrintStorage {
    private static final String PREFS = "fingerprint_dfp";
    private static final String KEY_DFP = "dfp";
    private static final String KEY_DIM = "dim";
    private final Context context;

    public FingerPrintStorage(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private File file(String name) {
        return new File(new File(context.getFilesDir(), "dfp"), name);
    }

    public String getDfp() throws FingerPrintException {
        try {
            return prefs().getString(KEY_DFP, null);
        } catch (RuntimeException e) {
            throw new FingerPrintException("settings read failed", e);
        }
    }

    public void saveDfp(String dfp) {
        prefs().edit().putString(KEY_DFP, dfp).apply();
    }

    public String getDfpFromFile() throws FingerPrintException {
        try {
            return read(file(KEY_DFP));
        } catch (IOException e) {
            throw new FingerPrintException("file read failed", e);
        }
    }

    public void saveDfpToFile(String dfp) {
        write(file(KEY_DFP), dfp);
    }

    public String getDeviceInfo() {
        return prefs().getString(KEY_DIM, null);
    }

    public String getDeviceInfoFromFile() {
        try {
            return read(file(KEY_DIM));
        } catch (IOException e) {
            return null;
        }
    }

    public void saveDeviceInfo(String dim) {
        prefs().edit().putString(KEY_DIM, dim).apply();
        write(file(KEY_DIM), dim);
    }

    public void clear() {
        prefs().edit().clear().apply();
        file(KEY_DFP).delete();
        file(KEY_DIM).delete();
    }

    private static String read(File f) throws IOException {
        if (!f.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            byte[] data = new byte[(int) f.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            return new String(data, 0, n, StandardCharsets.UTF_8);
        }
    }

    private static void write(File f, String value) {
        if (value == null) {
            return;
        }
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }
}
