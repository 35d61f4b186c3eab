/*
 * One page of MyAdventureItem results, where last marks whether this is the final page.
 */
package com.iqiyi.cola.adventure.model

import com.google.gson.annotations.SerializedName

data class AdventureItem(
    @SerializedName("adventureList")
    val adventureList: ArrayList<MyAdventureItem>?,//冒险列表
    @SerializedName("last")
    val last: Boolean//是否最后一页
)
