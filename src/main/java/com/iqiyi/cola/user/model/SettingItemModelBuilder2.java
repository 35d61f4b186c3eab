package com.iqiyi.cola.user.model;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Builder for the logout row: its listener, title and enabled flag.
 */
public interface SettingItemModelBuilder2 {
   SettingItemModelBuilder2 onLogout(Function0<Unit> listener);

   SettingItemModelBuilder2 title(String title);

   SettingItemModelBuilder2 enable(boolean enable);
}
