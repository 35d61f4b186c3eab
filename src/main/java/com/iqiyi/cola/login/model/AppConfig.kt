/*
 * Holds app-wide settings that Gson fills from JSON. Keys come from SerializedName, or from the
 * field name where that annotation is absent, as for defaultPortrait, checkVersionResult and
 * giftConfigs.
 */
package com.iqiyi.cola.login.model

import com.google.gson.annotations.SerializedName
import com.iqiyi.cola.update.CheckVersionResult

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor. Keys missing from
 * the JSON then keep defaults such as indexControl true and keyboardControl 1, while
 * systemUserIcon lands in defaultIcons.
 */
data class AppConfig(
    @SerializedName("appInfoUrl") val appInfoUrl: String? = null,
    @SerializedName("userProtocolUrl") val userProtocolUrl: String? = null,
    @SerializedName("userPrivateUrl") val userPrivateUrl: String? = null,
    @SerializedName("systemUserIcon") var defaultIcons: List<String>? = null,
    @SerializedName("downloadUrl") var downloadUrl: String? = null,
    @SerializedName("newu") var isNewDevice: Boolean = false,
    @SerializedName("indexControl") var indexControl: Boolean = true,
    @SerializedName("keyboardControl") var keyboardControl: Int = 1,
    @SerializedName("goldLotteryOpen") var goldLotteryOpen: Boolean = false,
    @SerializedName("bootChatConfig") var bootChatConfig: HashMap<String, List<String>>? = null,
    @SerializedName("barrageGoldNum") var barrageGoldNum: String? = null,
    @SerializedName("lrunr") var rnurl: String? = null,
    var defaultPortrait: List<Portrait>? = null,
    var checkVersionResult: CheckVersionResult? = null,
    var giftConfigs: List<GiftConfig>? = null,
    @SerializedName("hideVip") var hideVip: Boolean = false,
    @SerializedName("mineStyle") var mineStyle: Int = 0

)
