/*
 * Holds the fields of one dynamic data card: name, title, subtitle, icon and link URLs, label,
 * description and a tag list, each set through its setter. Only some fields have getters, so
 * subtitle, label and description can be written but not read back through this class.
 */
package com.iqiyi.passportsdk.bean;

import java.util.List;

/**
 * 动态数据卡片
 */

public class CardInfo {

    private String name;
    private String title;
    private String subtitle;
    private String iconUrl;
    private String url;
    private String label;
    private String description;
    private List<String> tags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getTags.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
