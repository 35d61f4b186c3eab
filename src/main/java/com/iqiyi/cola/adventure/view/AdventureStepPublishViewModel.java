/*
 * Builds one publish-step item for an Epoxy controller on top of AdventureIndexModel, using
 * AdventureIndexHolder and the adventure_step_3_index_item layout. It implements
 * AdventureStepPublishViewBuilder directly, and each builder method calls onMutation() and writes
 * one base property or listener field, so there are no separate setters. addTo records an add-time
 * hash that both bind checks compare with hashCode. hashCode covers every property those builder
 * methods write, plus the presence of the four hook listeners.
 */
package com.iqiyi.cola.adventure.view;

import android.view.View;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Epoxy model of the publish step item. Every setter marks the model as mutated before it changes state.
 */
public class AdventureStepPublishViewModel extends AdventureIndexModel implements GeneratedModel<AdventureIndexHolder>,
    AdventureStepPublishViewBuilder {
  /**
   * handlePostBind calls this when it is non-null.
   */
  private OnModelBoundListener<AdventureStepPublishViewModel, AdventureIndexHolder> onModelBoundListener_epoxyGeneratedModel;
  /**
   * unbind calls this after the base unbind, when it is non-null.
   */
  private OnModelUnboundListener<AdventureStepPublishViewModel, AdventureIndexHolder> onModelUnboundListener_epoxyGeneratedModel;
  /**
   * This field has the visibility-state listener type, and onVisibilityStateChanged calls it.
   */
  private OnModelVisibilityStateChangedListener<AdventureStepPublishViewModel, AdventureIndexHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;
  /**
   * This field has the percentage visibility listener type, and onVisibilityChanged calls it.
   */
  private OnModelVisibilityChangedListener<AdventureStepPublishViewModel, AdventureIndexHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  @Override
  public AdventureStepPublishViewModel id(long id) {
    // The covariant return keeps chains on this class. No onMutation() call is made.
    super.id(id);
    return this;
  }

  /**
   * One method serves both EpoxyModel.id(CharSequence) and the builder's id.
   */
  @Override
  public AdventureStepPublishViewModel id(CharSequence key) {
    super.id(key);
    return this;
  }

  /**
   * Builder methods mark the model as mutated, then hand the value to the base model:
   * onClickListener writes retrylistener, onPlayListener playerlistener and onViewListener
   * piclistener; isGame goes to showVoice and playVoice to voicePlaying.
   */
  @Override
  public AdventureStepPublishViewModel title(String title) {
    onMutation();
    super.setTitle(title);
    return this;
  }

  @Override
  public AdventureStepPublishViewModel icon(String uri) {
    onMutation();
    // The icon text goes to iconUrl, which toString prints as icon.
    super.setIconUrl(uri);
    return this;
  }

  @Override
  public AdventureStepPublishViewModel content(String content) {
    onMutation();
    // The content is stored as given, and equals compares it null-safely.
    super.setContent(content);
    return this;
  }

  @Override
  public AdventureStepPublishViewModel audio(String path) {
    onMutation();
    // The path is stored as voiceUrl and printed as audio.
    super.setVoiceUrl(path);
    return this;
  }

  @Override
  public AdventureStepPublishViewModel duration(String duration) {
    onMutation();
    // The duration text is stored as it is, with no parsing.
    super.setDuration(duration);
    return this;
  }

  @Override
  public AdventureStepPublishViewModel isGame(boolean isGame) {
    onMutation();
    super.setShowVoice(isGame);
    return this;
  }

  @Override
  public AdventureStepPublishViewModel playVoice(boolean playing) {
    onMutation();
    super.setVoicePlaying(playing);
    return this;
  }

  @Override
  public AdventureStepPublishViewModel onClickListener(Function0<Unit> listener) {
    onMutation();
    this.retrylistener = listener;
    return this;
  }

  @Override
  public AdventureStepPublishViewModel onPlayListener(Function0<Unit> playerListener) {
    onMutation();
    this.playerlistener = playerListener;
    return this;
  }

  @Override
  public AdventureStepPublishViewModel onViewListener(Function1<? super View, Unit> picListener) {
    onMutation();
    // The cast narrows the wildcard to View so that the value fits the field type. Calls that pass
    // a View still match what the callback accepts.
    this.piclistener = (Function1<View, Unit>) picListener;
    return this;
  }

  /**
   * iconRes goes to voiceIconRes; equals and hashCode compare getVoiceIconRes().
   */
  @Override
  public AdventureStepPublishViewModel iconRes(int iconRes) {
    onMutation();
    super.setVoiceIconRes(iconRes);
    return this;
  }

  @Override
  protected AdventureIndexHolder createNewHolder() {
    // The holder is created directly, with no createHolder step.
    return new AdventureIndexHolder();
  }

  @Override
  public void addTo(EpoxyController modelView) {
    super.addTo(modelView);
    // The model is added first, then the add-time hash used by both bind checks is recorded.
    addWithDebugValidation(modelView);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder holder, AdventureIndexHolder object, int position) {
    // When debug validation is on and hashCode differs from the value recorded in addTo, Epoxy
    // throws with this message.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(AdventureIndexHolder object, int position) {
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      // The bound listener runs before the during-bind check, so changes it makes are caught too.
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void unbind(AdventureIndexHolder object) {
    // The base unbind runs first, then the unbound listener.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public void onVisibilityStateChanged(int i, AdventureIndexHolder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      // The listener is told first, then the base model's handling runs.
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, i);
    }
    super.onVisibilityStateChanged(i, object);
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight,
      int visibleWidth, AdventureIndexHolder object) {
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      // This follows the same order: listener, then the base handling of the percentages.
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof AdventureStepPublishViewModel)) return false;
    // The base equals runs first, then the presence-only checks of the four hook listeners.
    if (!super.equals(o)) return false;
    AdventureStepPublishViewModel that = (AdventureStepPublishViewModel) o;
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) return false;
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) return false;
    if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) return false;
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) return false;
    // Then all eleven builder-written properties are compared: strings and callbacks with
    // null-safe equals, flags and the resource int by value.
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
    if (getVoicePlaying() != that.getVoicePlaying()) {
      return false;
    }
    if (getShowVoice() != that.getShowVoice()) {
      return false;
    }
    if (retrylistener != null ? !retrylistener.equals(that.retrylistener) : that.retrylistener != null) {
      return false;
    }
    if (playerlistener != null ? !playerlistener.equals(that.playerlistener) : that.playerlistener != null) {
      return false;
    }
    if (piclistener != null ? !piclistener.equals(that.piclistener) : that.piclistener != null) {
      return false;
    }
    if (getVoiceIconRes() != that.getVoiceIconRes()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // The fold follows equals field for field. With a base hash of 2 and no hook listeners, the
    // first four steps give 2 * 31^4 = 1847042 before the properties are folded in.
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
    result = 31 * result + (getVoicePlaying() ? 1 : 0);
    result = 31 * result + (getShowVoice() ? 1 : 0);
    result = 31 * result + (retrylistener != null ? retrylistener.hashCode() : 0);
    result = 31 * result + (playerlistener != null ? playerlistener.hashCode() : 0);
    result = 31 * result + (piclistener != null ? piclistener.hashCode() : 0);
    result = 31 * result + getVoiceIconRes();
    return result;
  }

  /**
   * Labels do not follow the setter names one to one: isgame prints getShowVoice(), the getter
   * paired with the setShowVoice call in isGame.
   */
  @Override
  public String toString() {
    // The three callbacks are not printed.
    return "AdventureStepPublishView_{" +
        "title=" + getTitle() +
        ", icon=" + getIconUrl() +
        ", content=" + getContent() +
        ", audio=" + getVoiceUrl() +
        ", duration=" + getDuration() +
        ", playing=" + getVoicePlaying() +
        ", isgame=" + getShowVoice() +
        ", playvoice=" + getVoiceIconRes() + "}" + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    // Epoxy inflates this layout for the model unless another layout is set on it.
    return com.iqiyi.cola.R.layout.adventure_step_3_index_item;
  }
}
