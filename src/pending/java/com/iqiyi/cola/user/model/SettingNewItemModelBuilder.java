package com.iqiyi.cola.user.model;

/**
 * All setters are chainable. setSwitchButton takes an int state, not a boolean, and setOnToggle
 * receives a Boolean.
 */
public interface SettingNewItemModelBuilder {
    SettingNewItemModelBuilder setOnClick(g.f.a.a_2<g.s> listener);

    SettingNewItemModelBuilder setOnToggle(g.f.a.b_2<? super Boolean, g.s> listener);

    SettingNewItemModelBuilder setTitle(String title);

    SettingNewItemModelBuilder setId(CharSequence key);

    SettingNewItemModelBuilder setSubTitle(String content);

    SettingNewItemModelBuilder setSettingAbout(String content);

    SettingNewItemModelBuilder setSwitchButton(int switchButton);
}
