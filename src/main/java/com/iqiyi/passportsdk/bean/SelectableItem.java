/*
 * Keeps selectable items in a shared static list.
 */
package com.iqiyi.passportsdk.bean;

import java.util.List;

/**
 * 可选择条目
 */

public class SelectableItem {

    public int itemId;
    public boolean selected;
    public String extra;

    public static String defaultValue;
    public static String defaultName;

    /**
     * Changes only the first item with this id and returns true; returns false when items is null
     * or has no such id. Deselecting also clears extra.
     */
    public static boolean setSelectedById(int itemId, boolean selected) {
        if (items != null) {
            for (SelectableItem item : items) {
                if (item.itemId == itemId) {
                    item.selected = selected;
                    if (!selected) {
                        item.extra = null;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public static List<SelectableItem> items;

}
