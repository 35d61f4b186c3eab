/*
 * Picture message payload carrying the original image URL and the scaled copy's URL and size.
 */
package com.iqiyi.cola.chatsdk.api.model

import com.google.gson.annotations.SerializedName

/**
 * Only originalUrl, scaleUrl and scaleWidth are public, but Gson still reads and writes the
 * private ones; data-class equals, hashCode and toString use all seven properties and ignore
 * BaseMessage2's fields.
 */
data class PicMessageWrapper(@SerializedName("action")
                             private val action: String? = null,
                             @SerializedName("chatSkinResId")
                             private val chatSkinResId: Int = 0,
                             @SerializedName("medalNote")
                             private val medalNote: String? = null,
                             @SerializedName("originalUrl")
                             val originalUrl: String? = null,
                             @SerializedName("scaleHeight")
                             private val scaleHeight: Int = 0,
                             @SerializedName("scaleUrl")
                             val scaleUrl: String? = null,
                             @SerializedName("scaleWidth")
                             val scaleWidth: Int = 0) : BaseMessage2()
