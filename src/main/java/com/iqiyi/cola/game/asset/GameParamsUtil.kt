/*
 * Builds the JSON text a game receives at start. toUserJson formats one player's entry keyed by
 * passport id. buildStartParam merges the game's own start JSON with voice, room and caller
 * parameters.
 */
package com.iqiyi.cola.game.asset

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.iqiyi.cola.models.RoomInfoUser
import java.util.Locale

private val gson = Gson()

fun toUserJson(
  user: RoomInfoUser,
  localPath: String,
  micStatus: Int,
  voiceStatus: Boolean
): String {
  return String.format(
    Locale.CHINA,
    """{"%s":{"gender":%d, "headImage": "%s", "micStatus":%d, "voiceStatus":%b, "name": "%s"}}""",
    escapeJson(user.passportId), user.gender, escapeJson(localPath), micStatus, voiceStatus, escapeJson(user.nickName)
  )
}

/**
 * 转义后可安全放入 JSON 字符串引号内的文本
 */
private fun escapeJson(value: Any?): String {
  // Gson returns the text as a quoted, escaped JSON string, and the substring below drops the
  // outer quotes so only the escaped body is left.
  val quoted = gson.toJson(value.toString())
  return quoted.substring(1, quoted.length - 1)
}

fun buildStartParam(
  gameModel: GameDetail,
  baseParams: Map<String, String>,
  extraParams: Map<String, String>?,
  voiceStatus: Boolean,
  roomId: String
): String {
  val startParam = gson.fromJson<JsonElement>(
    gameModel.startParams,
    object : TypeToken<JsonElement>() {}.type
  )

  startParam.asJsonObject.addProperty("voiceStatus", voiceStatus)
  startParam.asJsonObject.addProperty("roomId", roomId)

  // Later writes replace earlier keys, so base params override voiceStatus and roomId, and extra
  // params override both; colaId is also copied to selfId.
  baseParams.forEach {
    if (it.key == "colaId") {
      startParam.asJsonObject.addProperty("selfId", it.value)
    }
    startParam.asJsonObject.addProperty(it.key, it.value)
  }
  extraParams?.forEach {
    startParam.asJsonObject.addProperty(it.key, it.value)
  }
  return startParam.toString()
}
