/*
 * Groups two today items under an index and a non-null deliver string.
 */
package com.iqiyi.cola.main.data

data class TodayItemList(
        val index: Int,
        val moduleDeliver:String,
        val first: TodayItem, val second:TodayItem)
