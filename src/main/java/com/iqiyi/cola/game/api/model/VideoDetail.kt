/*
 * Describes a game's video entry, read from JSON by Gson: id, name, description, picture, video
 * and video type. equals, hashCode and toString cover all six fields.
 */
package com.iqiyi.cola.game.api.model

import com.google.gson.annotations.SerializedName

class VideoDetail(
        @SerializedName("gameId") val gameId: Int,
        @SerializedName("gameName") private val gameName: String,
        @SerializedName("description") val description: String,
        @SerializedName("gamePicture") val gamePicture: String,
        @SerializedName("gameVideo") val gameVideo: String,
        @SerializedName("videoType") val videoType: Int) {
    override fun equals(other: Any?): Boolean {
        return this === other || other is VideoDetail &&
                gameId == other.gameId &&
                gameName == other.gameName &&
                description == other.description &&
                gamePicture == other.gamePicture &&
                gameVideo == other.gameVideo &&
                videoType == other.videoType
    }

    override fun hashCode(): Int {
        // Mixes the fields with the factor 31 in declaration order. For gameId 7, the value starts
        // at 7 and becomes 31 * 7 + gameName.hashCode() after the next step.
        var result = gameId
        result = 31 * result + gameName.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + gamePicture.hashCode()
        result = 31 * result + gameVideo.hashCode()
        result = 31 * result + videoType
        return result
    }

    override fun toString(): String {
        return "VideoDetail(gameId=$gameId, gameName=$gameName, description=$description, gamePicture=$gamePicture, gameVideo=$gameVideo, videoType=$videoType)"
    }

}
