/*
 * Holds the color strings and one width value that make up a UI theme, as public fields a caller
 * may overwrite one by one.
 */
package com.iqiyi.passportsdk.config;

/**
 * 颜色管理类
 */

public class ColorTheme {

    /**
     * Colors are hex strings, either #RRGGBB or #AARRGGBB with a leading alpha byte.
     */
    public String colorWhite = "#FFFFFFFF";
    public String colorTextDark = "#222222";
    public String colorTextMid = "#666666";
    public String colorTextLight = "#999999";
    public String colorGreen = "#00CC36";
    public String colorRed = "#e32024";
    public String colorBlackText = "#191919";
    public String colorWhiteBg = "#FFFFFFFF";
    /**
     * Fields referring to another field copy its value when the object is built, because Java runs
     * field initializers top to bottom; changing colorTextDark afterwards does not change
     * colorTextDefault, and such a field must stay below its source.
     */
    public String colorTextDefault = colorTextDark;
    public String colorWhiteAlt = "#FFFFFFFF";
    public String colorGrayLight = "#b0b0b0";
    public String colorGrayDark = "#666666";
    public String colorGreenAlt = "#00CC36";
    public String colorPureWhite = "#ffffff";
    public String colorDivider = "#e6e6e6";
    public String colorPlaceholder = colorTextLight;
    public String colorAccent = colorGreen;
    public String colorTitle = "#222222";
    public String colorSuccess = "#16e05a";
    public String colorSuccessAlt = "#16e09d";
    public int baseWidth = 160;
    public String colorButton = "#00CC36";
    /**
     * Here the alpha byte 4D (77 of 255, about 30 percent) is added to the button green 00CC36.
     */
    public String colorButtonShadow = "#4D00CC36";
    public String colorOverlay = "#1A000000";
    public String colorCardBg = "#FFFFFFFF";
    public String colorPanelBg = "#FFFFFFFF";
    public String colorDialogBg = "#FFFFFFFF";
    public String colorInputBg = "#FFFFFFFF";
    public String colorTabBg = "#FFFFFFFF";
    public String colorShadow = "#08000000";
    public String colorBtnNormal = colorButton;
    public String colorBtnDisabled = colorButtonShadow;
    public String colorBtnPressed = colorButton;
    public String colorBtnText = colorButtonShadow;
    public String colorBtnSelected = colorButtonShadow;
    public String colorTabSelected = colorButtonShadow;
    public String colorTabNormal = colorButton;
    public String colorTabDisabled = colorButtonShadow;
    public String colorLineLight = "#cccccc";
    public String colorLineTrans = "#4dcccccc";
    public String colorLineMid = "#e6e6e6";
    public String colorLineDim = "#e3e3e3";
    public String colorBgLight = "#f1f1f1";
    public String colorBgSoft = "#f0f0f0";
    public String colorBgMid = "#e6e6e6";
    public String colorIndicator = colorGreen;
    public String colorError = colorRed;
    public String colorHighlight = colorGreen;
    /**
     * Chained copies resolve at construction: colorSuccessBg takes colorPlaceholder, which took
     * colorTextLight, so it starts as #999999.
     */
    public String colorSuccessBg = colorPlaceholder;
    public String colorLink = colorGreen;
    public String colorIcon = colorGreen;
    public String colorTag = colorGreen;
    public String colorHintGreen = "#77F27E";
    public String colorTips = colorGreen;
}
