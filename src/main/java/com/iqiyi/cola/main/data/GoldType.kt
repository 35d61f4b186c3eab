/*
 * Holds the gold type, next box open time and box status; only the status is read-only.
 */
package com.iqiyi.cola.main.data

data class GoldType(
        var type:Int = 0,
        var nextBoxOpenTime:Long = 0,
        val boxStatus:Int = 0
)
