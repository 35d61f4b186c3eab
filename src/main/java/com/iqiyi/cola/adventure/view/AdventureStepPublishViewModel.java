package com.iqiyi.cola.adventure.view;

import android.view.View;

import com.airbnb.epoxy.ae;
import com.airbnb.epoxy.ag;
import com.airbnb.epoxy.ah;
import com.airbnb.epoxy.ai;

/**
 * Epoxy model of the publish step item. Every setter marks the model as mutated before it changes state.
 */
public class AdventureStepPublishViewModel extends AdventureIndexModel implements com.airbnb.epoxy.v<AdventureIndexHolder>,
    AdventureStepPublishViewBuilder {
  /**
   * Present or absent is all that equals and hashCode see of these four listeners.
   */
  private ae<AdventureStepPublishViewModel, AdventureIndexHolder> onModelBoundListener_epoxyGeneratedModel;
  private ag<AdventureStepPublishViewModel, AdventureIndexHolder> onModelUnboundListener_epoxyGeneratedModel;
  private ai<AdventureStepPublishViewModel, AdventureIndexHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;
  private ah<AdventureStepPublishViewModel, AdventureIndexHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  @Override
  public com.airbnb.epoxy.q a(long id) {
    super.a(id);
    return this;
  }

  @Override
  public com.airbnb.epoxy.q a(CharSequence key) {
    super.a(key);
    return this;
  }

  /**
   * Interface methods forward to the numbered setters. setOnClickListener writes listener,
   * setOnPlayListener writes playerListener and setOnViewListener writes picListener.
   */
  @Override
  public AdventureStepPublishViewBuilder setIconRes(int iconRes) {
    return setIconRes2(iconRes);
  }

  @Override
  public AdventureStepPublishViewBuilder setOnClickListener(g.f.a.a_2<g.s> retryListener) {
    return setOnClickListener3(retryListener);
  }

  @Override
  public AdventureStepPublishViewBuilder setOnViewListener(g.f.a.b_2<? super View, g.s> picListener) {
    return setOnViewListener2(picListener);
  }

  /**
   * setIsGame goes to super.setVoicePlaying and setPlayVoice to super.setShowVoice.
   */
  @Override
  public AdventureStepPublishViewBuilder setIsGame(boolean isGame) {
    return setIsGame2(isGame);
  }

  @Override
  public AdventureStepPublishViewBuilder setOnPlayListener(g.f.a.a_2<g.s> playerListener) {
    return setOnPlayListener3(playerListener);
  }

  @Override
  public AdventureStepPublishViewBuilder setIdString(CharSequence key) {
    return setIdString3(key);
  }

  @Override
  public AdventureStepPublishViewBuilder setIcon(String uri) {
    return setIcon3(uri);
  }

  @Override
  public AdventureStepPublishViewBuilder setPlayVoice(boolean playing) {
    return setPlayVoice2(playing);
  }

  @Override
  public AdventureStepPublishViewBuilder setTitle(String title) {
    return setTitle4(title);
  }

  @Override
  public AdventureStepPublishViewBuilder setContent(String content) {
    return setContent3(content);
  }

  @Override
  public AdventureStepPublishViewBuilder setAudio(String path) {
    return setAudio2(path);
  }

  @Override
  public AdventureStepPublishViewBuilder setDuration(String duration) {
    return setDuration4(duration);
  }

  @Override
  protected com.airbnb.epoxy.o j() {
    return createHolder();
  }

  @Override
  public void a(com.airbnb.epoxy.l modelView) {
    super.a(modelView);
    b(modelView);
  }

  /**
   * The lambda and holder arguments are ignored; only the message and position reach the check.
   */
  @Override
  public void a(com.airbnb.epoxy.s lambda, AdventureIndexHolder object, int position) {
    a("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void a(AdventureIndexHolder object, int position) {
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.a(this, object, position);
    }
    a("The model was changed during the bind call.", position);
  }

  /**
   * Super runs before the unbound listener, whereas the visibility callbacks notify their listener
   * before super.
   */
  @Override
  public void b(AdventureIndexHolder object) {
    super.b(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.a(this, object);
    }
  }

  @Override
  public void a(int i, AdventureIndexHolder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.a(this, object, i);
    }
    super.a(i, object);
  }

  @Override
  public void a(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight,
      int visibleWidth, AdventureIndexHolder object) {
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.a(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.a(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  /**
   * Setters call g() first, then hand the value to a super setter. The id setters are the
   * exception and skip g().
   */
  public AdventureStepPublishViewModel setTitle4(String title) {
    g();
    super.setTitle3(title);
    return this;
  }

  public AdventureStepPublishViewModel setIcon3(String uri) {
    g();
    super.setIconUrl(uri);
    return this;
  }

  public AdventureStepPublishViewModel setContent3(String content) {
    g();
    super.setContent2(content);
    return this;
  }

  public AdventureStepPublishViewModel setAudio2(String path) {
    g();
    super.setVoiceUrl(path);
    return this;
  }

  public AdventureStepPublishViewModel setDuration4(String duration) {
    g();
    super.setDuration3(duration);
    return this;
  }

  public AdventureStepPublishViewModel setIsGame2(boolean isGame) {
    g();
    super.setVoicePlaying(isGame);
    return this;
  }

  public AdventureStepPublishViewModel setPlayVoice2(boolean playing) {
    g();
    super.setShowVoice(playing);
    return this;
  }

  public AdventureStepPublishViewModel setOnClickListener3(g.f.a.a_2<g.s> listener) {
    g();
    this.listener = listener;
    return this;
  }

  public AdventureStepPublishViewModel setOnPlayListener3(g.f.a.a_2<g.s> playerListener) {
    g();
    this.playerListener = playerListener;
    return this;
  }

  public AdventureStepPublishViewModel setOnViewListener2(g.f.a.b_2<? super View, g.s> picListener) {
    g();
    this.picListener = picListener;
    return this;
  }

  /**
   * iconRes goes to super.setVoiceIconRes; equals and hashCode compare getVoiceIconRes().
   */
  public AdventureStepPublishViewModel setIconRes2(int iconRes) {
    g();
    super.setVoiceIconRes(iconRes);
    return this;
  }

  public AdventureStepPublishViewModel setId(long id) {
    super.a(id);
    return this;
  }

  public AdventureStepPublishViewModel setIdString3(CharSequence key) {
    super.a(key);
    return this;
  }

  protected AdventureIndexHolder createHolder() {
    return new AdventureIndexHolder();
  }

  /**
   * Compares all five strings with null-safe equals, both flags, the three callbacks and the icon
   * resource. hashCode folds in the same fields in the same order and must keep doing so.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof AdventureStepPublishViewModel)) return false;
    if (!super.equals(o)) return false;
    AdventureStepPublishViewModel that = (AdventureStepPublishViewModel) o;
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) return false;
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) return false;
    if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) return false;
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) return false;
    if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
      return false;
    }
    if (getIconUrl() != null ? !getIconUrl().equals(that.getIconUrl()) : that.getIconUrl() != null) {
      return false;
    }
    if (getContent() != null ? !getContent().equals(that.getContent()) : that.getContent() != null) {
      return false;
    }
    if (getVoiceUrl() != null ? !getVoiceUrl().equals(that.getVoiceUrl()) : that.getVoiceUrl() != null) {
      return false;
    }
    if (getDuration() != null ? !getDuration().equals(that.getDuration()) : that.getDuration() != null) {
      return false;
    }
    if (isVoicePlaying() != that.isVoicePlaying()) {
      return false;
    }
    if (isShowVoice() != that.isShowVoice()) {
      return false;
    }
    // Callbacks are compared with equals, so a match depends on how each callback object defines
    // equality.
    if (listener != null ? !listener.equals(that.listener) : that.listener != null) {
      return false;
    }
    if (playerListener != null ? !playerListener.equals(that.playerListener) : that.playerListener != null) {
      return false;
    }
    if (picListener != null ? !picListener.equals(that.picListener) : that.picListener != null) {
      return false;
    }
    if (getVoiceIconRes() != that.getVoiceIconRes()) {
      return false;
    }
    return true;
  }

  /**
   * Example step: from result 5, a null content string adds 0 and gives 155. The int resource is
   * added as is.
   */
  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
    result = 31 * result + (getIconUrl() != null ? getIconUrl().hashCode() : 0);
    result = 31 * result + (getContent() != null ? getContent().hashCode() : 0);
    result = 31 * result + (getVoiceUrl() != null ? getVoiceUrl().hashCode() : 0);
    result = 31 * result + (getDuration() != null ? getDuration().hashCode() : 0);
    result = 31 * result + (isVoicePlaying() ? 1 : 0);
    result = 31 * result + (isShowVoice() ? 1 : 0);
    result = 31 * result + (listener != null ? listener.hashCode() : 0);
    result = 31 * result + (playerListener != null ? playerListener.hashCode() : 0);
    result = 31 * result + (picListener != null ? picListener.hashCode() : 0);
    result = 31 * result + getVoiceIconRes();
    return result;
  }

  /**
   * Labels do not follow the setter names one to one: isgame prints isShowVoice(), the getter
   * paired with the setShowVoice call in setPlayVoice2.
   */
  @Override
  public String toString() {
    return "AdventureStepPublishView_{" +
        "title=" + getTitle() +
        ", icon=" + getIconUrl() +
        ", content=" + getContent() +
        ", audio=" + getVoiceUrl() +
        ", duration=" + getDuration() +
        ", playing=" + isVoicePlaying() +
        ", isgame=" + isShowVoice() +
        ", playvoice=" + getVoiceIconRes() + "}" + super.toString();
  }

  @Override
  protected int d() {
    return com.iqiyi.cola.R.layout.adventure_step_3_index_item;
  }
}
