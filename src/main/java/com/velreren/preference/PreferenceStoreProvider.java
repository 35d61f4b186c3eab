/*
 * Contract for writing string preferences, optionally into a named file, and reading one back with
 * a fallback value.
 */
package com.velreren.preference;

import android.content.Context;

public interface PreferenceStoreProvider {
  void putString(Context context, String key, String value);

  void putStringInFile(Context context, String key, String value, String prefName);

  String getString(Context context, String key, String defValue);
}
