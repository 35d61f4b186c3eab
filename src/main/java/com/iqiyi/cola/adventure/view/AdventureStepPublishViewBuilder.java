/*
 * Declares the chainable setters of the publish step item, each returning the builder: three text
 * fields, an audio path and duration, two flags, three callbacks, an icon resource and a string
 * id. AdventureStepPublishViewModel implements every method and returns itself.
 */
package com.iqiyi.cola.adventure.view;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Builder methods of the publish step model.
 */
public interface AdventureStepPublishViewBuilder {
  AdventureStepPublishViewBuilder title(String title);

  AdventureStepPublishViewBuilder icon(String uri);

  AdventureStepPublishViewBuilder content(String content);

  AdventureStepPublishViewBuilder audio(String path);

  AdventureStepPublishViewBuilder duration(String duration);

  AdventureStepPublishViewBuilder isGame(boolean isGame);

  AdventureStepPublishViewBuilder playVoice(boolean playing);

  AdventureStepPublishViewBuilder onClickListener(Function0<Unit> retryListener);

  AdventureStepPublishViewBuilder onPlayListener(Function0<Unit> playerListener);

  /**
   * This callback takes the clicked View. The model stores it as a Function1 of View.
   */
  AdventureStepPublishViewBuilder onViewListener(Function1<? super View, Unit> picListener);

  AdventureStepPublishViewBuilder iconRes(int iconRes);

  AdventureStepPublishViewBuilder id(CharSequence key);
}
