package com.iqiyi.cola.user.model;

/**
 * Builder view of SettingAboutModel; its only setting is the version text.
 */
public interface SettingAboutModelBuilder {
   SettingAboutModelBuilder version(String version);
}
