package com.iqiyi.cola.user.model;

/**
 * Each setter returns the builder for chaining. The implementing model decides which field each
 * value fills.
 */
public interface SettingItemModelBuilder {
    SettingItemModelBuilder setOnClick(kotlin.jvm.functions.Function0<kotlin.Unit> listener);

    SettingItemModelBuilder setEnabled(boolean avatarEnabled);

    SettingItemModelBuilder setId(CharSequence key);

    SettingItemModelBuilder setTitle(String content);

    SettingItemModelBuilder setSwitchEnabled(boolean switchEnabled);

    SettingItemModelBuilder setContent(String title);
}
