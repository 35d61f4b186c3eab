/*
 * Keeps one JSON object of login settings as a string and hands it out unchanged through
 * getConfigJson. Nothing here parses or checks the JSON, so whatever reads it must accept its
 * shape. Flags are the strings "0" and "1" rather than JSON booleans. Colors are six hex digits
 * with no leading '#', and image fields give bare file names.
 */
package com.iqiyi.cola.passport.base

object LoginConfig {
    /**
     * The value is built by joining quoted lines with \n, so it is a multi-line JSON text. A
     * misspelled key, a missing comma or an unescaped quote here is not caught in this object; it
     * only shows up when the text is parsed. The field is private and only read by the getter
     * below, so the text stays as written.
     */
    private var configJson = "{\n" +
        "    \"sdkUnionApp\": \"YOUR_SDK_UNION_APP\",\n" +
        "    \"ptid\": \"YOUR_PTID\",\n" +
        "    \"isShowTrdLoginView\": \"1\",\n" +
        "    \"qyTrdLoginTypeArray\": [\n" +
        "        \"1\",\n" +
        "        \"4\",\n" +
        "        \"5\"\n" +
        "    ],\n" +
        "    \"isOtherLoginItemTitleHidden\": \"0\",\n" +
        "    \"isOtherLoginViewTitleHidden\": \"0\",\n" +
        "    \"isGameSource\": \"0\",\n" +
        "    \"isUseAuthorizeLogin\": \"1\",\n" +
        "    \"urlSchema\": \"colaLogin\",\n" +
        "    \"trdAppName\": \"友趣\",\n" +
        "    \"trdAppIconUrl\": \"友趣\",\n" +
        "    \"registerProtocolUrl\": \"http://agreement.example/agreement/index.html\",\n" +
        "    \"registerProtocolContent\": \"友趣用户协议\",\n" +
        "    \"statusBarStyle\": \"0\",\n" +
        "    \"isStatusBarHidden\": \"0\",\n" +
        "    \"bgViewColor\": \"FFFFFF\",\n" +
        "    \"titleBarMidTextColor\": \"333333\",\n" +
        "    \"titleBarBgColor\": \"FFFFFF\",\n" +
        "    \"bgViewImage\": \"login_beijing.png\",\n" +
        "    \"isTitleBarLeftButtonHidden\": \"0\",\n" +
        "    \"isTitleBarRightButtonHidden\": \"0\",\n" +
        "    \"isTitleBarLineHidden\": \"1\",\n" +
        "    \"isTitleBarHidden\": \"0\",\n" +
        "    \"highlightedLineColor\": \"4977FF\",\n" +
        "    \"wrongLineColor\": \"FF5832\",\n" +
        "    \"highlightedTextColor\": \"4977FF\",\n" +
        "    \"warnningTextColor\": \"FF5832\",\n" +
        "    \"solidBtnBgColor\": \"4977FF\",\n" +
        "    \"hollowBtnOutlineColor\": \"4977FF\",\n" +
        "    \"hollowBtnTextColor\": \"4977FF\",\n" +
        "    \"alertButtonTextColor\": \"4977FF\",\n" +
        "    \"alertButtonUnderLineColor\": \"e6e6e6\",\n" +
        "    \"logoImage\": \"\",\n" +
        "    \"registerProtocolFontColor\": \"4977FF\",\n" +
        "    \"backIcon\": \"login_back.png\",\n" +
        "    \"requestSucessIcon\": \"login_success.png\",\n" +
        "    \"logoAreaBgImage\": \"login_logo90.png\",\n" +
        "    \"cancelRegistrationUrl\": \"https://account.example/m/security/cancellation\"\n" +
        "}"

    /**
     * Returns the same String on every call. Callers get raw text, not a parsed object, and must
     * parse it themselves.
     */
    fun getConfigJson(): String {
        return configJson
    }
}
