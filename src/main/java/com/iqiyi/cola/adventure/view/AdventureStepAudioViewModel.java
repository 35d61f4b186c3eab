/*
 * Builds one audio-step item for an Epoxy controller. VoiceItemModel holds the data, and this
 * subclass adds chainable setters, the AdventureOptionViewModelBuilder methods, and the bind and
 * visibility hooks. Each builder method forwards to a setter here, which calls onMutation() and
 * writes a base-model property, often under another name: setTitle, for example, ends in
 * setDuration. addTo records the model's hashCode so that handlePreBind and handlePostBind can
 * detect changes made after adding or during bind. For that reason equals and hashCode must cover
 * every property the setters write. The item uses an AudioItemHolder and the
 * adventure_step_1_audio_item layout.
 */
package com.iqiyi.cola.adventure.view;

import android.view.MotionEvent;
import android.view.View;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Epoxy model of the audio step item. Every setter marks the model as mutated before it changes state.
 */
public class AdventureStepAudioViewModel extends VoiceItemModel implements GeneratedModel<AudioItemHolder>,
    AdventureOptionViewModelBuilder {
  /**
   * handlePostBind calls this when it is non-null and skips it otherwise.
   */
  private OnModelBoundListener<AdventureStepAudioViewModel, AudioItemHolder> onModelBoundListener_epoxyGeneratedModel;
  /**
   * unbind calls this after the base unbind, and only when it is non-null.
   */
  private OnModelUnboundListener<AdventureStepAudioViewModel, AudioItemHolder> onModelUnboundListener_epoxyGeneratedModel;
  /**
   * Despite its name, this field has the visibility-state listener type, and
   * onVisibilityStateChanged calls it.
   */
  private OnModelVisibilityStateChangedListener<AdventureStepAudioViewModel, AudioItemHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;
  /**
   * Despite its name, this field has the percentage visibility listener type, and
   * onVisibilityChanged calls it.
   */
  private OnModelVisibilityChangedListener<AdventureStepAudioViewModel, AudioItemHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  @Override
  public AdventureStepAudioViewModel id(long id) {
    // The covariant return keeps chained calls on this class so its setters stay reachable. Unlike
    // the data setters, it does not call onMutation().
    super.id(id);
    return this;
  }

  /**
   * Serves both EpoxyModel.id(CharSequence) and the builder's id; like setIdString it does not
   * call onMutation() first.
   */
  @Override
  public AdventureStepAudioViewModel id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public AdventureOptionViewModelBuilder onClick(kotlin.jvm.functions.Function0<kotlin.Unit> listener) {
    // onClick stores the callback in the listener field. equals compares that field with equals,
    // so passing a callback that is not equal to the old one makes the model differ.
    return setOnClickListener(listener);
  }

  @Override
  public AdventureOptionViewModelBuilder setTitle(String title) {
    // setTitle writes the duration text. equals compares it null-safely, and toString prints it as
    // duration.
    return setDuration2(title);
  }

  @Override
  public AdventureOptionViewModelBuilder setVisible(boolean isOpen) {
    // setVisible ends in super.setSelected. getSelected() reads the value back, and toString
    // prints it as isopen.
    return setIsOpen(isOpen);
  }

  @Override
  public AdventureOptionViewModelBuilder setTextColor(int voice) {
    // The int passed as a text color is stored as the voice icon resource. hashCode adds that int
    // as it is.
    return setVoiceRes(voice);
  }

  @Override
  public AdventureOptionViewModelBuilder onTouch2(
      kotlin.jvm.functions.Function2<? super View, ? super MotionEvent, Boolean> listener) {
    // The touch callback goes to super.setTouchListener. equals and hashCode only check whether it
    // is null, so replacing one non-null touch listener with another leaves the model equal.
    return setOnTouchListener2(listener);
  }

  @Override
  public AdventureOptionViewModelBuilder setBackground(int playvoice) {
    // setBackground stores its int as the volume resource, which toString prints as playvoice.
    return setPlayVoiceRes(playvoice);
  }

  @Override
  public AdventureOptionViewModelBuilder onLongClick(kotlin.jvm.functions.Function0<kotlin.Unit> listener) {
    // onLongClick fills retrylistener, the same field setOnPlayListener writes.
    return setOnPlayListener(listener);
  }

  @Override
  public AdventureOptionViewModelBuilder setChecked(boolean isRecord) {
    // setChecked ends in super.setPlaying, which toString prints as isrecord.
    return setIsRecord(isRecord);
  }

  @Override
  public AdventureOptionViewModelBuilder onDoubleClick(kotlin.jvm.functions.Function0<kotlin.Unit> listener) {
    // onDoubleClick fills playerlistener.
    return setOnRecordListener(listener);
  }

  /**
   * selected stores the recording flag and setDismissible goes to super.setShowVolume; neither
   * touches a selection or dismiss state.
   */
  @Override
  public AdventureOptionViewModelBuilder selected(boolean recording) {
    return setRecording2(recording);
  }

  @Override
  public AdventureOptionViewModelBuilder setDismissible(boolean playing) {
    return setPlaying2(playing);
  }

  @Override
  protected AudioItemHolder createNewHolder() {
    // Epoxy asks for a holder here. The call goes through createHolder, which returns a new
    // AudioItemHolder on each call.
    return createHolder();
  }

  @Override
  public void addTo(EpoxyController modelView) {
    // The model is added to the controller first. addWithDebugValidation then records the hashCode
    // at add time, and both bind checks compare against that value.
    super.addTo(modelView);
    addWithDebugValidation(modelView);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder lambda, AudioItemHolder object, int position) {
    // This runs before the base bind. When Epoxy debug validation is on and hashCode no longer
    // matches the value recorded in addTo, Epoxy throws with this message, so a setter called
    // after adding is caught here.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  /**
   * The bound listener, if set, fires before the validateStateHasNotChangedSinceAdded call that carries the bind-time message.
   */
  @Override
  public void handlePostBind(AudioItemHolder object, int position) {
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    // This second check also catches setters called from inside bind or from the bound listener.
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void unbind(AudioItemHolder object) {
    // The base cleanup runs before the unbound listener is told.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public void onVisibilityStateChanged(int i, AudioItemHolder object) {
    // The listener is told first, then the base model's own visibility-state handling runs.
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, i);
    }
    super.onVisibilityStateChanged(i, object);
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight,
      int visibleWidth, AudioItemHolder object) {
    // This follows the same order: listener first, then the base handling of the percentages.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  /**
   * The setters call onMutation() before any write and pass the value to a super setter of another name,
   * such as setIsRecord to setPlaying.
   */
  public AdventureStepAudioViewModel setIsOpen(boolean isOpen) {
    onMutation();
    super.setSelected(isOpen);
    return this;
  }

  public AdventureStepAudioViewModel setIsRecord(boolean isRecord) {
    onMutation();
    super.setPlaying(isRecord);
    return this;
  }

  public AdventureStepAudioViewModel setRecording2(boolean recording) {
    onMutation();
    super.setRecording(recording);
    return this;
  }

  public AdventureStepAudioViewModel setPlaying2(boolean playing) {
    onMutation();
    super.setShowVolume(playing);
    return this;
  }

  public AdventureStepAudioViewModel setDuration2(String duration) {
    onMutation();
    super.setDuration(duration);
    return this;
  }

  public AdventureStepAudioViewModel setVoiceRes(int voice) {
    onMutation();
    super.setVoiceIconRes(voice);
    return this;
  }

  public AdventureStepAudioViewModel setOnClickListener(kotlin.jvm.functions.Function0<kotlin.Unit> listener) {
    onMutation();
    // The callback is written straight to the inherited listener field rather than through a base
    // setter.
    this.listener = listener;
    return this;
  }

  public AdventureStepAudioViewModel setOnPlayListener(kotlin.jvm.functions.Function0<kotlin.Unit> retryListener) {
    onMutation();
    this.retrylistener = retryListener;
    return this;
  }

  public AdventureStepAudioViewModel setOnRecordListener(kotlin.jvm.functions.Function0<kotlin.Unit> playerListener) {
    onMutation();
    this.playerlistener = playerListener;
    return this;
  }

  public AdventureStepAudioViewModel setOnTouchListener2(
      kotlin.jvm.functions.Function2<? super View, ? super MotionEvent, Boolean> listener) {
    onMutation();
    super.setTouchListener(listener);
    return this;
  }

  public AdventureStepAudioViewModel setPlayVoiceRes(int playvoice) {
    onMutation();
    super.setVolumeRes(playvoice);
    return this;
  }

  /**
   * Unlike the other setters, setId and setIdString do not call onMutation() before super.id.
   */
  public AdventureStepAudioViewModel setId(long id) {
    super.id(id);
    return this;
  }

  public AdventureStepAudioViewModel setIdString(CharSequence key) {
    super.id(key);
    return this;
  }

  protected AudioItemHolder createHolder() {
    // A new holder is created on each call.
    return new AudioItemHolder();
  }

  @Override
  public boolean equals(Object o) {
    // The checks run in order: identity, then type, then VoiceItemModel's equals, before any field
    // of this class is read.
    if (o == this) return true;
    if (!(o instanceof AdventureStepAudioViewModel)) return false;
    if (!super.equals(o)) return false;
    AdventureStepAudioViewModel that = (AdventureStepAudioViewModel) o;
    // The four hook listeners count only by presence. Two models differ when one has a listener
    // and the other does not, never by which listener it is.
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) return false;
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) return false;
    if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) return false;
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) return false;
    // From here, every property the setters write is compared. Booleans and ints are compared by
    // value, strings and callbacks with null-safe equals.
    if (getSelected() != that.getSelected()) {
      return false;
    }
    if (getPlaying() != that.getPlaying()) {
      return false;
    }
    if (getRecording() != that.getRecording()) {
      return false;
    }
    if (getShowVolume() != that.getShowVolume()) {
      return false;
    }
    if (getDuration() != null ? !getDuration().equals(that.getDuration()) : that.getDuration() != null) {
      return false;
    }
    if (getVoiceIconRes() != that.getVoiceIconRes()) {
      return false;
    }
    if (listener != null ? !listener.equals(that.listener) : that.listener != null) {
      return false;
    }
    if (retrylistener != null ? !retrylistener.equals(that.retrylistener) : that.retrylistener != null) {
      return false;
    }
    if (playerlistener != null ? !playerlistener.equals(that.playerlistener) : that.playerlistener != null) {
      return false;
    }
    // The touch listener is compared only as present or absent, matching its 1-or-0 term in
    // hashCode.
    if ((getTouchListener() == null) != (that.getTouchListener() == null)) return false;
    if (getVolumeRes() != that.getVolumeRes()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Each part is folded in as 31 * result + part, in the same order as equals. For example, a
    // base hash of 7 with only a bound listener gives 31*7+1 = 218 after the first step. Each
    // later null or false field then multiplies by 31 and adds 0. int overflow simply wraps.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (getSelected() ? 1 : 0);
    result = 31 * result + (getPlaying() ? 1 : 0);
    result = 31 * result + (getRecording() ? 1 : 0);
    result = 31 * result + (getShowVolume() ? 1 : 0);
    result = 31 * result + (getDuration() != null ? getDuration().hashCode() : 0);
    // Resource ids enter the hash as raw int values.
    result = 31 * result + getVoiceIconRes();
    result = 31 * result + (listener != null ? listener.hashCode() : 0);
    result = 31 * result + (retrylistener != null ? retrylistener.hashCode() : 0);
    result = 31 * result + (playerlistener != null ? playerlistener.hashCode() : 0);
    result = 31 * result + (getTouchListener() != null ? 1 : 0);
    // The volume resource is folded in last, matching the last field equals compares.
    result = 31 * result + getVolumeRes();
    return result;
  }

  @Override
  public String toString() {
    // The labels use builder-side names: isopen reads getSelected(), isrecord getPlaying(),
    // playing getShowVolume(), voice getVoiceIconRes() and playvoice getVolumeRes(). The base
    // model's text follows the closing brace.
    return "AdventureStepAudioView_{" +
        "isopen=" + getSelected() +
        ", isrecord=" + getPlaying() +
        ", recording=" + getRecording() +
        ", playing=" + getShowVolume() +
        ", duration=" + getDuration() +
        ", voice=" + getVoiceIconRes() +
        ", playvoice=" + getVolumeRes() + "}" + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    // Epoxy inflates this layout for the model unless another layout is set on it.
    return com.iqiyi.cola.R.layout.adventure_step_1_audio_item;
  }
}
