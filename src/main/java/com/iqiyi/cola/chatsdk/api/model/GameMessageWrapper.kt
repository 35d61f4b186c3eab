/*
 * Payload for a game invite or its outcome inside a chat message, serialized through
 * BaseMessage2.toJson with every constructor property plus the three body properties. Only gameId
 * has no default; most other numbers fall back to -1 or 0 and gameTimeout to 60 when a caller
 * passes nothing. The var fields, such as handleResult, gameResult and gameContinueState, can
 * change after construction, so one instance can be updated and serialized again.
 */
package com.iqiyi.cola.chatsdk.api.model

import com.google.gson.annotations.SerializedName

class GameMessageWrapper(
        @SerializedName("gameId")
        val gameId: Int,
        @SerializedName("gameType")
        val gameType: Long = -1,
        @SerializedName("gameRoomId")
        val gameRoomId: Long = -1,
        @SerializedName("gameTimeout")
        var gameTimeout: Long = 60,
        @SerializedName("businessType")
        var businessType: Int = 0,
        @SerializedName("gameImgUrl")
        var gameImgUrl: String = "",

        @SerializedName("handleResult")
        var handleResult: Int = -1,

        @SerializedName("gameName")
        var gameName: String = "",

        @SerializedName("isRandomGame")
        var isRandomGame: Boolean = false,

        @SerializedName("gameResult")
        var gameResult: Int = -1,

        @SerializedName("teamRoomId")
        val teamRoomId: Long = -1,

        @SerializedName("teamMatching")
        val isTeamMatching: Boolean = false,

        @SerializedName("gameUserInfos")
        val gameUserInfos: List<GameUserInfo>? = null,

        @SerializedName("gameContinueState")
        var gameContinueState: Int = 0,

        @SerializedName("expireTime")
        val expireTime: Long = 0,

        @SerializedName("continueType")
        val continueType: Int = 0
) : BaseMessage2() {

    /**
     * The invite message's id, which answering the invite sends back.
     */
    @SerializedName("messageId")
    var messageId: Long = 0

    /**
     * True for games that open a start dialog of their own when accepted.
     */
    @SerializedName("isOpen")
    var isOpen: Boolean? = null

    /**
     * The random-match id handed on to the game started from the invite.
     */
    @SerializedName("randomId")
    var randomId: String = ""

    /**
     * Reports only five fields; gameUserInfos, messageId, handleResult and the rest are left out
     * of this text.
     */
    override fun toString(): String {
        return "GameMessageWrapper(gameId:{$gameId},gameType:{$gameType},gameRoomId:{$gameRoomId},expireTime:{$expireTime}," +
                "gameContinueState:{$gameContinueState})"
    }

}
