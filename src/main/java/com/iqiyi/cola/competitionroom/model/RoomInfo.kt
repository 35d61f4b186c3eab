/*
 * Holds one competition room's state as Gson parses it from JSON: ids of the room, screening, game
 * and mcu room, player count, round numbers, countdown and settlement timing, and a gold count. It
 * is an immutable data class that also implements Serializable, so a whole instance can go through
 * Java serialization.
 */
package com.iqiyi.cola.competitionroom.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RoomInfo(@SerializedName("nextGoldCount") val nextGoldCount: Int,
                    @SerializedName("cptRoomId") val cptRoomId: Long,
                    @SerializedName("screeningId") val screeningId: Long,
                    @SerializedName("playerNum") val playerNum: Int, //在玩人数
                    @SerializedName("countDownSeconds") val countDownSeconds: Int,
                    @SerializedName("topTitle") val topTitle: String,
                    @SerializedName("totalInning") val totalInning: Int,//总轮数
                    @SerializedName("inning") val inning: Int,//当前轮数
                    @SerializedName("countDownEndTime") val countDownEndTime: Long,//抽题截止时间
                    @SerializedName("settleEndTime") val settleEndTime: Long, //结算结束时间
                    @SerializedName("settleCdSeconds") val settleCdSeconds: Long, //当前时间与结算结束时间的差值
                    @SerializedName("lastEndTime") val lastEndTime: Long,
                    @SerializedName("gameId") val gameId: Long,
                    @SerializedName("gameName") val gameName: String,
                    @SerializedName("mcuRoomId") val mcuRoomId: String): Serializable {

    /**
     * The text lists only some fields; nextGoldCount, settleEndTime, settleCdSeconds and
     * lastEndTime are left out, so log lines built from it do not show them.
     */
    override fun toString(): String {
        return "RoomInfo(cptRoomId=$cptRoomId, screeningId=$screeningId, playerNum=$playerNum, countDownSeconds=$countDownSeconds, topTitle='$topTitle', totalInning=$totalInning, inning=$inning, countDownEndTime=$countDownEndTime, gameId=$gameId, gameName='$gameName', mcuRoomId=$mcuRoomId)"
    }
}
