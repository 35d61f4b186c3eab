package org.velreren.context.mode;

import java.io.Serializable;

/**
 * The content area the app serves (mainland or Taiwan) and its language.
 */
public class AreaMode implements Serializable {
    public boolean isTaiwan;
    public String lang = "zh_CN";

    public AreaMode() {
    }

    public AreaMode(boolean isTaiwan, String lang) {
        this.isTaiwan = isTaiwan;
        this.lang = lang;
    }
}
