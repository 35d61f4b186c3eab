package com.iqiyi.cola.user.model;

/**
 * All setters are chainable. switchButton takes an int state, not a boolean, and onToggle
 * receives a Boolean.
 */
public interface SettingNewItemModelBuilder {
    SettingNewItemModelBuilder onClick(kotlin.jvm.functions.Function0<kotlin.Unit> listener);

    SettingNewItemModelBuilder onToggle(kotlin.jvm.functions.Function1<? super Boolean, kotlin.Unit> listener);

    SettingNewItemModelBuilder title(String title);

    SettingNewItemModelBuilder subTitle(String content);

    SettingNewItemModelBuilder settingAbout(String content);

    SettingNewItemModelBuilder switchButton(int switchButton);
}
