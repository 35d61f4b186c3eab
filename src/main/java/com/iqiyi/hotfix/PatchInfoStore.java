/*
 * Keeps the patch record in the private "qyhotfix" shared preferences, one key per field, with
 * writes applied asynchronously. On construction it compares the stored tinker id with the app's
 * TINKER_ID meta-data and wipes the record when they differ, so patch data saved for another build
 * is not reused.
 */
package com.iqiyi.hotfix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

final class PatchInfoStore implements PatchInfo {

    private final SharedPreferences prefs;

    PatchInfoStore(Context context) {
        prefs = context.getSharedPreferences("qyhotfix", Context.MODE_PRIVATE);
        checkTinkerId(context);
    }

    /**
     * The stored id defaults to UNKNOWN, so the first run clears and saves; missing meta-data
     * gives null, which never equals the stored string, so the store is cleared on each
     * construction then.
     */
    private void checkTinkerId(Context context) {
        String actual = readTinkerId(context);
        String expected = getTinkerId();
        if (!expected.equals(actual)) {
            clearPatchInfo();
            // Written through a separate editor after the clear so the new id is not wiped along
            // with the rest.
            saveTinkerId(actual);
        }
    }

    private static String readTinkerId(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object id = applicationInfo.metaData.get("TINKER_ID");
            if (id != null) {
                return String.valueOf(id);
            }
        } catch (Exception ignored) {/*Ignored*/}
        return null;
    }

    private void clearPatchInfo() {
        prefs.edit().clear().apply();
    }

    private void saveTinkerId(String tinkerId) {
        prefs.edit().putString("tinkerId", tinkerId).apply();
    }

    private String getTinkerId() {
        return prefs.getString("tinkerId", UNKNOWN);
    }

    @Override
    public void setPatchId(String patchId) {
        prefs.edit().putString("patchId", patchId).apply();
    }

    @Override
    public String getPatchId() {
        return prefs.getString("patchId", UNKNOWN);
    }

    @Override
    public void setPatchVersion(String patchVersion) {
        prefs.edit().putString("patchV", patchVersion).apply();
    }

    @Override
    public String getPatchVersion() {
        return prefs.getString("patchV", UNKNOWN);
    }

    @Override
    public void setTimestamp(String timestamp) {
        prefs.edit().putString("timestamp", timestamp).apply();
    }

    @Override
    public void setDebug(boolean debug) {
        prefs.edit().putBoolean("debug", debug).apply();
    }

    @Override
    public boolean isDebug() {
        return prefs.getBoolean("debug", false);
    }

    @Override
    public String getTimestamp() {
        return prefs.getString("timestamp", UNKNOWN);
    }
}
