package com.iqiyi.cola.user.model;

/**
 * Builder view of SettingToolBarModel: the back listener and the title, each returning the
 * builder for chaining (Epoxy's fluent names, so they do not clash with the base setters).
 */
public interface SettingToolBarModelBuilder {
    SettingToolBarModelBuilder onBack(kotlin.jvm.functions.Function0<kotlin.Unit> listener);

    SettingToolBarModelBuilder title(String title);
}
