package com.iqiyi.cola.adventure.view;

import android.net.Uri;

/**
 * Builder methods of the photo step model.
 */
public interface AdventureStepPhotoViewBuilder {
  /**
   * setOnPlayListener carries the add listener and setOnRecordListener the delete listener.
   */
  AdventureStepPhotoViewBuilder setIsOpen(boolean isOpen);

  AdventureStepPhotoViewBuilder setOnClickListener(g.f.a.a_2<g.s> listener);

  AdventureStepPhotoViewBuilder setOnPlayListener(g.f.a.a_2<g.s> addListener);

  AdventureStepPhotoViewBuilder setOnRecordListener(g.f.a.a_2<g.s> deleteListener);

  AdventureStepPhotoViewBuilder setIcon(Uri icon);

  AdventureStepPhotoViewBuilder setIdString(CharSequence key);
}
