/*
 * Stores strings in the app's private "default" SharedPreferences file. put writes and commits on
 * a new background thread for each call. get reads on the caller's thread and returns an empty
 * string for a missing key.
 */
package org.velreren.android.ipv6.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单实现本地持久化默认存储类
 *
 *
 */
public class PreferenceStorage implements PreferenceStore {

    private Context context;

      public PreferenceStorage(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void put(final String key, final String value) {

        // Because the write runs on another thread, a get right after put can still see the old
        // value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = context.getSharedPreferences("default", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(key, value);
                editor.commit();
            }
        }, "IPv6DefaultStorage").start();


    }

    @Override
    public String get(String key) {
        SharedPreferences preferences = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }
}
