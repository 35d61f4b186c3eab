/*
 * A data class that Gson fills from the "total" and "list" JSON fields.
 */
package com.iqiyi.cola.search

import com.google.gson.annotations.SerializedName

data class SearchResult(@SerializedName("total") val total: Int,
                        @SerializedName("list") val list: Array<SearchResultItem>?)
