/*
 * Emotion message payload; a null chatSkinResId is left out of toJson output under Gson's default
 * settings.
 */
package com.iqiyi.cola.chatsdk.api.model

import com.google.gson.annotations.SerializedName

class EmotionMessage(
        @SerializedName("text") val text: String = "",
        @SerializedName("emotionType") val emotionType: Int = 0,
        @SerializedName("chatSkinResId") val chatSkinResId: Int? = null
) : BaseMessage2()
