/*
 * Describes one module entry read from JSON by Gson: an action type, a game id, text, image and
 * video URLs and display flags. Every constructor parameter has a default, so Kotlin also
 * generates a no-argument constructor that Gson can use. equals, hashCode and toString cover all
 * twelve fields.
 */
package com.iqiyi.cola.game.api.model

import com.google.gson.annotations.SerializedName

/**
 * With the defaults in place, a key missing from the JSON leaves its field at 0, false or the
 * empty string rather than null. Gson only overwrites the fields whose keys it finds.
 */
class NewModule(@SerializedName("actionType")
                val actionType: Int = 0,

                @SerializedName("gameId")
                val gameId: Int = 0,

                @SerializedName("title")

                val title: String = "",

                @SerializedName("param")
                val param: String = "",

                @SerializedName("picUrl")
                val picUrl: String = "",

                @SerializedName("cornerUrl")
                val cornerUrl: String = "",

                @SerializedName("gamePicture")
                val gamePicture: String = "",

                @SerializedName("gameVideo")
                val gameVideo: String = "",

                @SerializedName("deliver")
                val deliver: String = "",

                @SerializedName("videoType")
                val videoType: Int = 0,

                @SerializedName("blink")
                val blink: Boolean = false,

                @SerializedName("description")
                val description: String = "") {
    override fun equals(other: Any?): Boolean {
        return this === other || other is NewModule &&
                actionType == other.actionType &&
                gameId == other.gameId &&
                title == other.title &&
                param == other.param &&
                picUrl == other.picUrl &&
                cornerUrl == other.cornerUrl &&
                gamePicture == other.gamePicture &&
                gameVideo == other.gameVideo &&
                deliver == other.deliver &&
                videoType == other.videoType &&
                blink == other.blink &&
                description == other.description
    }

    override fun hashCode(): Int {
        // Starts from actionType and folds in each field in declaration order with the factor 31.
        // For example, actionType 1 and gameId 2 give 31 * 1 + 2 = 33 before the strings are mixed
        // in.
        var result = actionType
        result = 31 * result + gameId
        result = 31 * result + title.hashCode()
        result = 31 * result + param.hashCode()
        result = 31 * result + picUrl.hashCode()
        result = 31 * result + cornerUrl.hashCode()
        result = 31 * result + gamePicture.hashCode()
        result = 31 * result + gameVideo.hashCode()
        result = 31 * result + deliver.hashCode()
        result = 31 * result + videoType
        // The Boolean counts as 1 or 0 so it can join the integer sum.
        result = 31 * result + (if (blink) 1 else 0)
        result = 31 * result + description.hashCode()
        return result
    }

    override fun toString(): String {
        // String fields are wrapped in single quotes, so an empty value prints as '' and stays
        // visible.
        return "NewModule(actionType=$actionType, gameId=$gameId, title='$title', param='$param', picUrl='$picUrl', cornerUrl='$cornerUrl', gamePicture='$gamePicture', gameVideo='$gameVideo', deliver='$deliver', videoType=$videoType, blink=$blink, description='$description')"
    }


}
