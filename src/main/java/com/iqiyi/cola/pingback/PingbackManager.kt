/*
 * Singleton facade that gives one StoreOffice and one PostService the same manager and forwards
 * calls to them. init should run first: it opens the Room database pingback.db, attaches it and
 * starts a populate; until then, stored packages are discarded and populates cancel. While
 * isEnabled is true, deliveries are stored instead of sent, and turning it off queues a populate
 * to resend them. Each public method first throws if the quit flag is set.
 */
package com.iqiyi.cola.pingback

import android.arch.persistence.room.Room
import android.content.Context
import com.iqiyi.cola.pingback.db.PbDatabase
import com.iqiyi.cola.pingback.db.PbPackage

class PingbackManager private constructor() {

    val storeOffice = StoreOffice(this)

    val postService = PostService(this)

    @Volatile
    private var enabled = false

    val isEnabled: Boolean
        get() = enabled

    fun setEnabled(value: Boolean) {
        ensureNotQuit()

        enabled = value
        if (!enabled) {
            populate()
        }
    }

    fun init(context: Context) {
        ensureNotQuit()

        val pbDatabase = Room.databaseBuilder(context.applicationContext, PbDatabase::class.java,
                "pingback.db").build()
        storeOffice.attachDatabase(pbDatabase, true)
        populate()
    }

    fun registerPostman(host: String, man: Postman, debug: Boolean = false) {
        ensureNotQuit()

        postService.registerPostman(host, man, debug)
    }

    fun postPackage(pack: PbPackage) {
        ensureNotQuit()

        postService.enqueue(pack)
    }

    fun populate() {
        ensureNotQuit()

        storeOffice.requestPopulate()
    }

    private fun ensureNotQuit() {
        if (quit) {
            throw IllegalStateException("PbMgr has quit, should not be used again.")
        }
    }

    companion object {

        /**
         * Created eagerly when the companion loads.
         */
        private var instance: PingbackManager = PingbackManager()

        fun getInstance(): PingbackManager = instance

        @Volatile
        private var quit: Boolean = false

        fun setDebug(debug: Boolean) {
            PingbackLogger.debugEnabled = debug
        }

    }
}
