/*
 * Lazily builds one instance from the argument of the first getInstance call, with double-checked
 * locking on a volatile field. Later arguments are ignored.
 */
package com.iqiyi.cola.util

open class SingletonHolder<out T: Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        // The second check inside the lock stops two racing threads from both running the creator.
        return synchronized(this) {
            val locked = instance
            if (locked != null) {
                locked
            } else {
                val created = creator!!(arg)
                instance = created
                // Drops the creator once it has run, so it is never called twice.
                creator = null
                created
            }
        }
    }
}
