/*
 * Holds the start settings a game reads and turns them into JSON through one shared Gson instance,
 * using each field's SerializedName as its key.
 */
package com.iqiyi.cola.game.asset

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Any field left out at construction takes the default below, such as heartBeatTime 26 or
 * voiceStatus true; private fields are still written because Gson reads fields directly.
 */
data class StartParam(
  @SerializedName("gameId") private val gameId: String,
  @SerializedName("heartBeatTime") private val heartBeatTime: Int = 26,
  @SerializedName("isDebug")
  private val isDebug: Int,
  @SerializedName("domain")
  private val domain: String,
  @SerializedName("roomId")
  private val roomId: String = "149758",
  @SerializedName("saveGameLog")
  private val saveGameLog: Boolean,
  @SerializedName("selfId")
  private val selfId: String = "8889343",
  @SerializedName("showMicHelp")
  private val showMicHelp: Int = 0,
  @SerializedName("voiceStatus")
  private val voiceStatus: Boolean = true,
  @SerializedName("appSecret")
  private val appSecret: String = "YOUR_APP_SECRET"
) {
  companion object {
    private val gson: Gson = Gson()
  }

  fun toJson(): String {
    return gson.toJson(this)
  }
}
