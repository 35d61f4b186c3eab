/*
 * Gift message payload; none of the four strings has a default, so Kotlin callers must pass each,
 * and toJson also writes BaseMessage2's fields.
 */
package com.iqiyi.cola.chatsdk.api.model

import com.google.gson.annotations.SerializedName

class GiftMessage(@SerializedName("gift")
                  val gift: String,
                  @SerializedName("toUserName")
                  val toUserName: String,
                  @SerializedName("fromUserName")
                  val fromUserName: String,
                  @SerializedName("url")
                  val url: String) : BaseMessage2()
