/*
 * Declares the chainable setters the photo step model offers to callers, each returning the
 * builder. AdventureStepPhotoViewModel implements them by forwarding to its numbered setters.
 */
package com.iqiyi.cola.adventure.view;

import android.net.Uri;

/**
 * Builder methods of the photo step model.
 */
public interface AdventureStepPhotoViewBuilder {
  AdventureStepPhotoViewBuilder setIsOpen(boolean isOpen);

  AdventureStepPhotoViewBuilder setOnClickListener(kotlin.jvm.functions.Function0<kotlin.Unit> listener);

  AdventureStepPhotoViewBuilder setOnPlayListener(kotlin.jvm.functions.Function0<kotlin.Unit> addListener);

  AdventureStepPhotoViewBuilder setOnRecordListener(kotlin.jvm.functions.Function0<kotlin.Unit> deleteListener);

  AdventureStepPhotoViewBuilder setIcon(Uri icon);

  AdventureStepPhotoViewBuilder setIdString(CharSequence key);
}
