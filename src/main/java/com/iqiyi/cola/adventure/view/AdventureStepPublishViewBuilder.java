package com.iqiyi.cola.adventure.view;

import android.view.View;

/**
 * Builder methods of the publish step model.
 */
public interface AdventureStepPublishViewBuilder {
  AdventureStepPublishViewBuilder setTitle(String title);

  AdventureStepPublishViewBuilder setIcon(String uri);

  AdventureStepPublishViewBuilder setContent(String content);

  AdventureStepPublishViewBuilder setAudio(String path);

  AdventureStepPublishViewBuilder setDuration(String duration);

  /**
   * isGame and playing are stored by the model under other names. setOnViewListener takes a
   * callback that receives a View, unlike the no-argument ones.
   */
  AdventureStepPublishViewBuilder setIsGame(boolean isGame);

  AdventureStepPublishViewBuilder setPlayVoice(boolean playing);

  AdventureStepPublishViewBuilder setOnClickListener(g.f.a.a_2<g.s> retryListener);

  AdventureStepPublishViewBuilder setOnPlayListener(g.f.a.a_2<g.s> playerListener);

  AdventureStepPublishViewBuilder setOnViewListener(g.f.a.b_2<? super View, g.s> picListener);

  AdventureStepPublishViewBuilder setIconRes(int iconRes);

  AdventureStepPublishViewBuilder setIdString(CharSequence key);
}
