/*
 * Declares typed get and set operations on one key inside a named preferences file, each taking a
 * Context, with every getter given a default value to fall back on.
 */
package org.velreren.video.v2.prefs;

import android.content.Context;

public interface PrefsStore {
    String getString(Context context, String name, String key, String defValue);

    int getInt(Context context, String name, String key, int defValue);

    long getLong(Context context, String name, String key, long defValue);

    void setString(Context context, String name, String key, String value);

    void setInt(Context context, String name, String key, int value);

    void setLong(Context context, String name, String key, long value);
}
