package com.iqiyi.cola.user.model;

/**
 * All setters are chainable. setSwitchButton takes an int state, not a boolean, and setOnToggle
 * receives a Boolean.
 */
public interface SettingNewItemModelBuilder {
    SettingNewItemModelBuilder setOnClick(kotlin.jvm.functions.Function0<kotlin.Unit> listener);

    SettingNewItemModelBuilder setOnToggle(kotlin.jvm.functions.Function1<? super Boolean, kotlin.Unit> listener);

    SettingNewItemModelBuilder setTitle(String title);

    SettingNewItemModelBuilder setId(CharSequence key);

    SettingNewItemModelBuilder setSubTitle(String content);

    SettingNewItemModelBuilder setSettingAbout(String content);

    SettingNewItemModelBuilder setSwitchButton(int switchButton);
}
