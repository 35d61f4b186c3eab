/*
 * A HashMap whose get also removes the key it reads, so a value fetched through get is gone
 * afterwards; every other member behaves as in HashMap.
 */
package com.iqiyi.cola.util

class ConsumingMap<T, U> : HashMap<T, U>() {

    override val entries: MutableSet<MutableMap.MutableEntry<T, U>>
        get() = super.entries

    override val keys: MutableSet<T>
        get() = super.keys

    override val size: Int
        get() = super.size

    override val values: MutableCollection<U>
        get() = super.values

    // Reading a key also removes it from the map
    override fun get(key: T): U? {
        // A missing key and a stored null value both give null here.
        val element = super.get(key)
        super.remove(key)
        return element
    }

}
