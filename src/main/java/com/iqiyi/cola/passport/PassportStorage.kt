/*
 * Keeps a map from passportId to colaId in private SharedPreferences, opened lazily from
 * QyContext's app context on first use.
 */
package com.iqiyi.cola.passport

import android.content.Context
import android.content.SharedPreferences
import io.reactivex.Single
import org.velreren.context.QyContext

object PassportStorage {

    private var prefs: SharedPreferences? = null

    private fun initPrefs() {
        if (prefs == null) {
            val context = QyContext.getAppContext()
            prefs = context.getSharedPreferences("com.iqiyi.cola.passport.prefs", Context.MODE_PRIVATE)
        }
    }

    fun saveColaId(passportId: String, colaId: String) {
        initPrefs()
        // apply writes to disk in the background, while the in-memory value is visible to later
        // loads at once.
        prefs?.edit()?.putString(passportId, colaId)?.apply()
    }

    fun loadColaId(passportId: String): Single<String> {
        // The read is deferred until subscription; a missing key yields an empty string.
        return Single.create<String> {
            if (it.isDisposed) {
                return@create
            }

            initPrefs()
            val colaId = prefs?.getString(passportId, "") ?: ""
            it.onSuccess(colaId)
        }
    }
}
