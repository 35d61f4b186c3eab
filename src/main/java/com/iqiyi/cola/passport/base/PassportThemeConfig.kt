/*
 * Answers the passport SDK's colour queries with "#RRGGBB" strings. The text and white colours are
 * fixed. The rest each read one field of a PassportConfig parsed from LoginConfig's JSON, and fall
 * back to a built-in colour when that field is empty.
 */
package com.iqiyi.cola.passport.base

import com.google.gson.Gson
import com.iqiyi.passportsdk.iface.PassportLoginHandler

/**
 * Colours of the account pages (the SDK's getSdkNetwork()), taken from LoginConfig where it names them.
 */
class PassportThemeConfig : PassportLoginHandler {

    /**
     * Parsed lazily on the first config-backed colour call, then reused, so later changes to the
     * config JSON are not seen.
     */
    private val config: PassportConfig by lazy {
        Gson().fromJson(LoginConfig.getConfigJson(), PassportConfig::class.java)
    }

    /**
     * Config colours are stored without "#", so "FF5832" becomes "#FF5832", while null or ""
     * returns the fallback unchanged.
     */
    private fun color(hex: String?, fallback: String): String =
        if (hex.isNullOrEmpty()) fallback else "#$hex"

    override fun getColorTextDark(): String = "#333333"

    override fun getColorTextMid(): String = "#666666"

    override fun getColorTextLight(): String = "#999999"

    override fun getColorRed(): String = color(config.wrongLineColor, "#FF5832")

    override fun getColorGreen(): String = color(config.solidBtnBgColor, "#4977FF")

    override fun getColorLightGreen(): String = color(config.highlightedLineColor, "#4977FF")

    override fun getColorWhiteWord(): String = "#FFFFFF"

    override fun getColorTitle(): String = color(config.titleBarMidTextColor, "#333333")

    override fun getColorTitleBarBg(): String = color(config.titleBarBgColor, "#FFFFFF")

    override fun getColorThirdPageBg(): String = color(config.bgViewColor, "#FFFFFF")

    override fun getColorDividerLine(): String = color(config.alertButtonUnderLineColor, "#E6E6E6")

    override fun getColorDividerDotBg(): String = color(config.alertButtonUnderLineColor, "#E6E6E6")

    override fun getProtocolColor(): String = color(config.registerProtocolFontColor, "#4977FF")

    override fun getParentThemeColorStr(): String = ""

    override fun getParentThemeColor(): Int = 0
}
