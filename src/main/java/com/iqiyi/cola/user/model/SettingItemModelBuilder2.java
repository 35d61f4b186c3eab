package com.iqiyi.cola.user.model;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Builder for a settings row with title, checked state, click listener and string id.
 */
public interface SettingItemModelBuilder2 {
   SettingItemModelBuilder2 clickListener(Function0<Unit> listener);

   SettingItemModelBuilder2 setTitle(String title);

   SettingItemModelBuilder2 setChecked(boolean checked);

   SettingItemModelBuilder2 setIdString(CharSequence id);
}
