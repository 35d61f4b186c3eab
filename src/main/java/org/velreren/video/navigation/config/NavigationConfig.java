/*
 * Holds one navigation entry's settings: a type, the page class to show, label text, unread count
 * and red-dot badge state, flags for default visibility and floating pages, and extra parameters
 * as either a Bundle or a string map. The constructors fill only type and page class, and every
 * other field is set through setters.
 */
package org.velreren.video.navigation.config;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.Map;

@Keep
public class NavigationConfig implements Serializable {
    private String type;
    private String pageClass;
    private int unReadMessageNum;
    private boolean reddotFlag;
    private String text;
    private boolean defaultShow;
    /**
     * Marked transient, so Java serialization drops the Bundle, and a deserialized copy returns
     * null from getParams until it is set again.
     */
    private transient Bundle params;
    private boolean floatPage;

    private Map<String, String> paramMap;

    public NavigationConfig() {

    }

    public NavigationConfig(String pageClass) {
        this.pageClass = pageClass;
    }

    public NavigationConfig(String type, String pageClass) {
        this.type = type;
        this.pageClass = pageClass;
    }

    public void setUnReadMessageNum(int unReadMessageNum) {
        this.unReadMessageNum = unReadMessageNum;
    }

    public void setReddotFlag(boolean reddotFlag) {
        this.reddotFlag = reddotFlag;
    }

    public int getUnReadMessageNum() {
        return unReadMessageNum;
    }

    public boolean isReddotFlag() {
        return reddotFlag;
    }

    public String getText() {
        return text;
    }

    public String getPageClass() {
        return pageClass;
    }

    public void setPageClass(String pageClass) {
        this.pageClass = pageClass;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isDefaultShow() {
        return defaultShow;
    }

    public void setDefaultShow(boolean defaultShow) {
        this.defaultShow = defaultShow;
    }

    public Bundle getParams() {
        return params;
    }

    public void setParams(Bundle params) {
        this.params = params;
    }

    public boolean isFloatPage() {
        return floatPage;
    }

    public void setFloatPage(boolean floatPage) {
        this.floatPage = floatPage;
    }

    @Override
    public String toString() {
        // Joins only type, page class and text, and unset fields print as "null". For example, new
        // NavigationConfig("Foo") gives "null, Foo, null".
        return type + ", " + pageClass + ", " + text;
    }

    /**
     * Always returns null, because this class stores no icon.
     */
    public Drawable getIco() {
        return null;
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, String> paramMap) {
        this.paramMap = paramMap;
    }
}
