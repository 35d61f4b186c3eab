/*
 * Holds display and behavior settings as one immutable value that Gson can fill from JSON, with
 * each JSON key mapped by @SerializedName to the field of the same name. The type declares no
 * methods of its own and supplies only the data-class members: equals, hashCode, toString, copy
 * and componentN. Every field is nullable and defaults to null. A key missing from the JSON, or
 * left out of a named-argument construction in code, therefore stays null, and every reader of a
 * field must handle that case.
 */
package com.iqiyi.cola.passport.base

import com.google.gson.annotations.SerializedName

/**
 * Because every constructor parameter has a default, Kotlin also emits a no-argument constructor,
 * which Gson can use so that absent keys keep their null defaults instead of the object being
 * allocated without running a constructor. The is-prefixed flags are typed String rather than
 * Boolean, so callers compare or parse the text themselves. qyTrdLoginTypeArray is the single
 * list-valued field and may be null or empty. Any added field needs a default value as well, or
 * the no-argument constructor is no longer generated.
 */
data class PassportConfig(
        @SerializedName("alertButtonTextColor")
        val alertButtonTextColor: String? = null,
        @SerializedName("alertButtonUnderLineColor")
        val alertButtonUnderLineColor: String? = null,
        @SerializedName("backIcon")
        val backIcon: String? = null,
        @SerializedName("bgViewColor")
        val bgViewColor: String? = null,
        @SerializedName("bgViewImage")
        val bgViewImage: String? = null,
        @SerializedName("highlightedLineColor")
        val highlightedLineColor: String? = null,
        @SerializedName("highlightedTextColor")
        val highlightedTextColor: String? = null,
        @SerializedName("hollowBtnOutlineColor")
        val hollowBtnOutlineColor: String? = null,
        @SerializedName("hollowBtnTextColor")
        val hollowBtnTextColor: String? = null,
        @SerializedName("isGameSource")
        val isGameSource: String? = null,
        @SerializedName("isOtherLoginItemTitleHidden")
        val isOtherLoginItemTitleHidden: String? = null,
        @SerializedName("isOtherLoginViewTitleHidden")
        val isOtherLoginViewTitleHidden: String? = null,
        @SerializedName("isShowTrdLoginView")
        val isShowTrdLoginView: String? = null, //是否显示第三方登录视图
        @SerializedName("isStatusBarHidden")
        val isStatusBarHidden: String? = null,
        @SerializedName("isTitleBarHidden")
        val isTitleBarHidden: String? = null,
        @SerializedName("isTitleBarLeftButtonHidden")
        val isTitleBarLeftButtonHidden: String? = null,
        @SerializedName("isTitleBarLineHidden")
        val isTitleBarLineHidden: String? = null,
        @SerializedName("isTitleBarRightButtonHidden")
        val isTitleBarRightButtonHidden: String? = null,
        @SerializedName("isUseAuthorizeLogin")
        val isUseAuthorizeLogin: String? = null,
        @SerializedName("logoAreaBgImage")
        val logoAreaBgImage: String? = null,
        @SerializedName("logoImage")
        val logoImage: String? = null,
        @SerializedName("ptid")
        val ptid: String? = null,
        @SerializedName("qyTrdLoginTypeArray")
        val qyTrdLoginTypeArray: List<String>? = null,  //显示的第三方登录方式
        @SerializedName("registerProtocolContent")
        val registerProtocolContent: String? = null,       //隐私协议
        @SerializedName("registerProtocolFontColor")
        val registerProtocolFontColor: String? = null,   //协议颜色
        @SerializedName("registerProtocolUrl")
        val registerProtocolUrl: String? = null,     //用户协议跳转链接
        @SerializedName("requestSucessIcon")
        val requestSucessIcon: String? = null,
        @SerializedName("sdkUnionApp")
        val sdkUnionApp: String? = null,
        @SerializedName("solidBtnBgColor")
        val solidBtnBgColor: String? = null,
        @SerializedName("statusBarStyle")
        val statusBarStyle: String? = null,
        @SerializedName("titleBarBgColor")
        val titleBarBgColor: String? = null, //顶部背景色
        @SerializedName("titleBarMidTextColor")
        val titleBarMidTextColor: String? = null,
        @SerializedName("trdAppIconUrl")
        val trdAppIconUrl: String? = null,
        @SerializedName("trdAppName")
        val trdAppName: String? = null,
        @SerializedName("urlSchema")
        val urlSchema: String? = null,
        @SerializedName("warnningTextColor")
        val warnningTextColor: String? = null,
        @SerializedName("wrongLineColor")
        val wrongLineColor: String? = null
)
