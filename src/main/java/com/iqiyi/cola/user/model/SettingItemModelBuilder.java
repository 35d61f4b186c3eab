/*
 * Chainable builder for a settings row: click callback, avatar flag, title, content text and
 * switch flag. Each method returns the builder.
 */
package com.iqiyi.cola.user.model;

public interface SettingItemModelBuilder {
    SettingItemModelBuilder onClick(kotlin.jvm.functions.Function0<kotlin.Unit> listener);

    SettingItemModelBuilder setAvatarEnabled(boolean avatarEnabled);

    SettingItemModelBuilder title(String content);

    SettingItemModelBuilder content(String content);

    SettingItemModelBuilder switchEnabled(boolean switchEnabled);
}
