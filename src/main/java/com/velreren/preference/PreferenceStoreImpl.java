/*
 * Stores strings in private SharedPreferences files opened from the given Context.
 */
package com.velreren.preference;

import android.content.Context;
import android.content.SharedPreferences;

class PreferenceStoreImpl implements PreferenceStoreProvider {

    @Override
    public void putString(Context context, String key, String value) {
        // apply() updates memory at once and persists asynchronously, so an immediate getString
        // already sees the value.
        getDefaultPreferences(context).edit().putString(key, value).apply();
    }

    @Override
    public void putStringInFile(Context context, String key, String value, String prefName) {
        getPreferences(context, prefName) .edit().putString(key, value).apply();
    }

    @Override
    public String getString(Context context, String key, String defValue) {
        return getDefaultPreferences(context).getString(key, defValue);
    }

    private SharedPreferences getDefaultPreferences(Context context) {
        // Every default read and write goes to this one name, so changing it leaves previously
        // stored values unreachable.
        return getPreferences(context, "default_sharePreference");
    }

    private SharedPreferences getPreferences(Context context, String targetName) {
        return context.getSharedPreferences(targetName, Context.MODE_PRIVATE);
    }

}
