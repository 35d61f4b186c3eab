package com.iqiyi.passportsdk.iface;

/**
 * Theme colours of the account pages, as "#RRGGBB" text (PassportClient.getSdkNetwork()). The app
 * supplies it: com.iqiyi.cola.passport.base.PassportThemeConfig.
 */
public interface PassportLoginHandler {
    String getColorTextDark();

    String getColorTextMid();

    String getColorTextLight();

    String getColorRed();

    String getColorGreen();

    String getColorLightGreen();

    String getColorWhiteWord();

    String getColorTitle();

    String getColorTitleBarBg();

    String getColorThirdPageBg();

    String getColorDividerLine();

    String getColorDividerDotBg();

    String getProtocolColor();

    String getParentThemeColorStr();

    /** 0 when the host has no parent theme colour. */
    int getParentThemeColor();
}
