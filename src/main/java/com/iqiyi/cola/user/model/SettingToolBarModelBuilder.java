package com.iqiyi.cola.user.model;

/**
 * These are chainable setters for the toolbar row, and the back listener is stored as given.
 */
public interface SettingToolBarModelBuilder {
    SettingToolBarModelBuilder setOnBack(kotlin.jvm.functions.Function0<kotlin.Unit> listener);

    SettingToolBarModelBuilder setTitle(String title);

    SettingToolBarModelBuilder setId(CharSequence key);
}
