/*
 * Stores nullable strings by key in a private SharedPreferences file named kcp_netty_client. put
 * writes with apply, so the write is queued rather than awaited. get returns null for an absent
 * key.
 */
package com.iqiyi.cola.socketsdk.kcp

import android.content.Context
import android.content.SharedPreferences

/**
 * KCP 客户端的 SharedPreferences 封装
 */
class KcpPreferences(
        private val context: Context
) {
    companion object KcpPreferencesCompanion {}

    private val preferences: SharedPreferences = context.getSharedPreferences("kcp_netty_client", Context.MODE_PRIVATE)

    /**
     * 存value，type 是 String 类型
     */
    fun put(key: String, value: String?) {
        val editor = preferences.edit()
        editor.putString(key, value)
        editor.apply()
    }

    /**
     * 取出 String 类型的 value
     */
    operator fun get(key: String): String? {
        return preferences.getString(key, null)
    }
}
