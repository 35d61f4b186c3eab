/*
 * Shares one eagerly created instance holding the current ColorTheme; setTheme swaps the object,
 * leaving earlier-fetched references on the old theme.
 */
package com.iqiyi.passportsdk.config;

public class ThemeManager {

    private static final ThemeManager instance = new ThemeManager();
    private ColorTheme theme = new ColorTheme();

    public static ThemeManager getInstance() {
        return instance;
    }

    private ThemeManager() {
    }

    public ColorTheme getTheme() {
        return theme;
    }

    public void setTheme(ColorTheme theme) {
        this.theme = theme;
    }
}
