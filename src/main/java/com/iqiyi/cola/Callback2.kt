/*
 * Declares a callback with one no-argument, no-result method.
 */
package com.iqiyi.cola

interface Callback2 {
    fun execute()
}
