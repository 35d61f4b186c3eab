/*
 * Holds one user entry from a search response, read by Gson with each property bound to the JSON
 * key of the same name. nickName and userIcon may be null, while the status and sex fields are
 * plain Ints. SearchActivity registers this type with SearchResultAdapter to draw the list rows.
 */
package com.iqiyi.cola.search

import com.google.gson.annotations.SerializedName

data class SearchResultItem(@SerializedName("colaId")
                            val colaId: Long,
                            @SerializedName("nickName")
                            val nickName: String?,
                            @SerializedName("userIcon")
                            val userIcon: String?,
                            @SerializedName("isOnline")
                            val isOnline: Int,
                            @SerializedName("sex")
                            val sex: Int,
                            @SerializedName("friendStatus")
                            val friendStatus: Int) {

    override fun toString(): String {
        return "Cell(colaId=$colaId, nickName=$nickName, userIcon=$userIcon, isOnline=$isOnline, sex=$sex, friendStatus=$friendStatus)"
    }
}
