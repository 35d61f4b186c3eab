package com.iqiyi.cola.user.model;

/**
 * Builder view of SettingAboutModel: a version string and a string id.
 */
public interface SettingAboutModelBuilder {
   SettingAboutModelBuilder setVersion(String version);

   SettingAboutModelBuilder setIdString(CharSequence id);
}
