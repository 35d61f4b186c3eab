package com.iqiyi.cola.adventure.view;

import android.view.MotionEvent;
import android.view.View;

import com.airbnb.epoxy.ae;
import com.airbnb.epoxy.ag;
import com.airbnb.epoxy.ah;
import com.airbnb.epoxy.ai;

/**
 * Epoxy model of the audio step item. Every setter marks the model as mutated before it changes state.
 */
public class AdventureStepAudioViewModel extends VoiceItemModel implements com.airbnb.epoxy.v<AudioItemHolder>,
    AdventureOptionViewModelBuilder {
  /**
   * These four listeners count in equals and hashCode only as present or absent, never by identity
   * or equality.
   */
  private ae<AdventureStepAudioViewModel, AudioItemHolder> onModelBoundListener_epoxyGeneratedModel;
  private ag<AdventureStepAudioViewModel, AudioItemHolder> onModelUnboundListener_epoxyGeneratedModel;
  private ai<AdventureStepAudioViewModel, AudioItemHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;
  private ah<AdventureStepAudioViewModel, AudioItemHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  /**
   * Returns this model so chained calls stay on this instance.
   */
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
   * The builder methods below forward to setters under other names. onClick sets listener,
   * onLongClick sets retryListener, onDoubleClick sets playerListener, setTitle sets the duration
   * and setChecked goes to super.setPlaying.
   */
  @Override
  public AdventureOptionViewModelBuilder onClick(g.f.a.a_2<g.s> listener) {
    return setOnClickListener(listener);
  }

  @Override
  public AdventureOptionViewModelBuilder setTitle(String title) {
    return setDuration2(title);
  }

  @Override
  public AdventureOptionViewModelBuilder setVisible(boolean isOpen) {
    return setIsOpen(isOpen);
  }

  @Override
  public AdventureOptionViewModelBuilder setTextColor(int voice) {
    return setVoiceRes(voice);
  }

  @Override
  public AdventureOptionViewModelBuilder onTouch2(
      g.f.a.m<? super View, ? super MotionEvent, Boolean> listener) {
    return setOnTouchListener2(listener);
  }

  @Override
  public AdventureOptionViewModelBuilder setBackground(int playvoice) {
    return setPlayVoiceRes(playvoice);
  }

  @Override
  public AdventureOptionViewModelBuilder onLongClick(g.f.a.a_2<g.s> listener) {
    return setOnPlayListener(listener);
  }

  /**
   * id(CharSequence) goes through setIdString, so like that setter it does not call g() first.
   */
  @Override
  public AdventureOptionViewModelBuilder id(CharSequence id) {
    return setIdString(id);
  }

  @Override
  public AdventureOptionViewModelBuilder setChecked(boolean isRecord) {
    return setIsRecord(isRecord);
  }

  @Override
  public AdventureOptionViewModelBuilder onDoubleClick(g.f.a.a_2<g.s> listener) {
    return setOnRecordListener(listener);
  }

  /**
   * setSelected stores the recording flag and setDismissible goes to super.setShowVolume; neither
   * touches a selection or dismiss state.
   */
  @Override
  public AdventureOptionViewModelBuilder setSelected(boolean recording) {
    return setRecording2(recording);
  }

  @Override
  public AdventureOptionViewModelBuilder setDismissible(boolean playing) {
    return setPlaying2(playing);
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
   * Only the message and position reach the check; the lambda and holder arguments are ignored.
   */
  @Override
  public void a(com.airbnb.epoxy.s lambda, AudioItemHolder object, int position) {
    a("The model was changed between being added to the controller and being bound.", position);
  }

  /**
   * The bound listener, if set, fires before the a(...) call that carries the bind-time message.
   */
  @Override
  public void a(AudioItemHolder object, int position) {
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.a(this, object, position);
    }
    a("The model was changed during the bind call.", position);
  }

  /**
   * Super runs before the unbound listener here, while the two visibility callbacks below notify
   * their listener before super.
   */
  @Override
  public void b(AudioItemHolder object) {
    super.b(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.a(this, object);
    }
  }

  @Override
  public void a(int i, AudioItemHolder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.a(this, object, i);
    }
    super.a(i, object);
  }

  @Override
  public void a(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight,
      int visibleWidth, AudioItemHolder object) {
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.a(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.a(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  /**
   * The setters call g() before any write and pass the value to a super setter of another name,
   * such as setIsRecord to setPlaying.
   */
  public AdventureStepAudioViewModel setIsOpen(boolean isOpen) {
    g();
    super.setSelected2(isOpen);
    return this;
  }

  public AdventureStepAudioViewModel setIsRecord(boolean isRecord) {
    g();
    super.setPlaying(isRecord);
    return this;
  }

  public AdventureStepAudioViewModel setRecording2(boolean recording) {
    g();
    super.setRecording(recording);
    return this;
  }

  public AdventureStepAudioViewModel setPlaying2(boolean playing) {
    g();
    super.setShowVolume(playing);
    return this;
  }

  public AdventureStepAudioViewModel setDuration2(String duration) {
    g();
    super.setDuration(duration);
    return this;
  }

  public AdventureStepAudioViewModel setVoiceRes(int voice) {
    g();
    super.setVoiceIconRes(voice);
    return this;
  }

  public AdventureStepAudioViewModel setOnClickListener(g.f.a.a_2<g.s> listener) {
    g();
    this.listener = listener;
    return this;
  }

  public AdventureStepAudioViewModel setOnPlayListener(g.f.a.a_2<g.s> retryListener) {
    g();
    this.retryListener = retryListener;
    return this;
  }

  public AdventureStepAudioViewModel setOnRecordListener(g.f.a.a_2<g.s> playerListener) {
    g();
    this.playerListener = playerListener;
    return this;
  }

  public AdventureStepAudioViewModel setOnTouchListener2(
      g.f.a.m<? super View, ? super MotionEvent, Boolean> listener) {
    g();
    super.setTouchListener(listener);
    return this;
  }

  public AdventureStepAudioViewModel setPlayVoiceRes(int playvoice) {
    g();
    super.setVolumeRes(playvoice);
    return this;
  }

  /**
   * Unlike the other setters, setId and setIdString do not call g() before super.a.
   */
  public AdventureStepAudioViewModel setId(long id) {
    super.a(id);
    return this;
  }

  public AdventureStepAudioViewModel setIdString(CharSequence key) {
    super.a(key);
    return this;
  }

  protected AudioItemHolder createHolder() {
    return new AudioItemHolder();
  }

  /**
   * Equality covers every field a setter here can write. A new field must be added both here and
   * in hashCode, or equal models could hash differently.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof AdventureStepAudioViewModel)) return false;
    if (!super.equals(o)) return false;
    AdventureStepAudioViewModel that = (AdventureStepAudioViewModel) o;
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) return false;
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) return false;
    if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) return false;
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) return false;
    if (isSelected() != that.isSelected()) {
      return false;
    }
    if (isPlaying() != that.isPlaying()) {
      return false;
    }
    if (isRecording() != that.isRecording()) {
      return false;
    }
    if (isShowVolume() != that.isShowVolume()) {
      return false;
    }
    // Two null durations match; a null and a non-null duration do not.
    if (getDuration() != null ? !getDuration().equals(that.getDuration()) : that.getDuration() != null) {
      return false;
    }
    if (getVoiceIconRes() != that.getVoiceIconRes()) {
      return false;
    }
    // Click, retry and player listeners are compared with equals, so whether two models match
    // depends on how those listener objects define equality.
    if (listener != null ? !listener.equals(that.listener) : that.listener != null) {
      return false;
    }
    if (retryListener != null ? !retryListener.equals(that.retryListener) : that.retryListener != null) {
      return false;
    }
    if (playerListener != null ? !playerListener.equals(that.playerListener) : that.playerListener != null) {
      return false;
    }
    // The touch listener counts only as present or absent, so replacing one non-null touch
    // listener with another leaves the models equal.
    if ((getTouchListener() == null) != (that.getTouchListener() == null)) return false;
    if (getVolumeRes() != that.getVolumeRes()) {
      return false;
    }
    return true;
  }

  /**
   * Must agree with equals field for field. Each step is 31 * result + part; from result 2, a set
   * flag gives 63 and a cleared one 62.
   */
  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (isSelected() ? 1 : 0);
    result = 31 * result + (isPlaying() ? 1 : 0);
    result = 31 * result + (isRecording() ? 1 : 0);
    result = 31 * result + (isShowVolume() ? 1 : 0);
    result = 31 * result + (getDuration() != null ? getDuration().hashCode() : 0);
    result = 31 * result + getVoiceIconRes();
    result = 31 * result + (listener != null ? listener.hashCode() : 0);
    result = 31 * result + (retryListener != null ? retryListener.hashCode() : 0);
    result = 31 * result + (playerListener != null ? playerListener.hashCode() : 0);
    // Presence bit only, matching the null-only check in equals.
    result = 31 * result + (getTouchListener() != null ? 1 : 0);
    result = 31 * result + getVolumeRes();
    return result;
  }

  /**
   * Labels use the builder-side names while the values come from the super getters.
   */
  @Override
  public String toString() {
    return "AdventureStepAudioView_{" +
        "isopen=" + isSelected() +
        ", isrecord=" + isPlaying() +
        ", recording=" + isRecording() +
        ", playing=" + isShowVolume() +
        ", duration=" + getDuration() +
        ", voice=" + getVoiceIconRes() +
        ", playvoice=" + getVolumeRes() + "}" + super.toString();
  }

  @Override
  protected int d() {
    return com.iqiyi.cola.R.layout.adventure_step_1_audio_item;
  }
}
