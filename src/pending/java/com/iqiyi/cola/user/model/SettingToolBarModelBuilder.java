package com.iqiyi.cola.user.model;

/**
 * These are chainable setters for the toolbar row, and the back listener is stored as given.
 */
public interface SettingToolBarModelBuilder {
    SettingToolBarModelBuilder setOnBack(g.f.a.a_2<g.s> listener);

    SettingToolBarModelBuilder setTitle(String title);

    SettingToolBarModelBuilder setId(CharSequence key);
}
