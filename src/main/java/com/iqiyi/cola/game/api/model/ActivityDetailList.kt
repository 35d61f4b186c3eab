/*
 * Wraps the banner list read from a JSON "bannerList" field and gives it value equality, so two
 * wrappers are equal and hash alike when their lists hold equal elements in the same order.
 */
package com.iqiyi.cola.game.api.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class ActivityDetailList(
        @SerializedName("bannerList")
        val bannerList: ArrayList<ActivityDetail>) {
    override fun equals(other: Any?): Boolean {
        return this === other || other is ActivityDetailList&&
                this.bannerList == other.bannerList
    }

    override fun hashCode(): Int {
        return bannerList.hashCode()
    }

    override fun toString(): String {
        return "ActivityDetailList(bannerList=$bannerList)"
    }

}
