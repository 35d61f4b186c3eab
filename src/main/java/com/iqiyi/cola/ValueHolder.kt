/*
 * Takes a value as a String and returns it as type T.
 */
package com.iqiyi.cola

interface ValueHolder<T> {
    fun setValue(value: String)
    fun getValue(): T
}
