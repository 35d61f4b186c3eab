/*
 * Builds one photo-step item for an Epoxy controller on top of AvatarItemModel, using
 * AdventureStep1PhotoHolder and the adventure_step_1_photo_item layout. Callers go through
 * AdventureStepPhotoViewBuilder, and each builder method forwards to a numbered setter that writes
 * a base property or a listener field. addTo records an add-time hash that both bind checks
 * compare with the current hashCode. For that reason equals and hashCode cover the selection, the
 * three callbacks and the avatar uri.
 */
package com.iqiyi.cola.adventure.view;

import android.net.Uri;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Epoxy model of the photo step item. Every setter marks the model as mutated before it changes state.
 */
public class AdventureStepPhotoViewModel extends AvatarItemModel implements GeneratedModel<AdventureStep1PhotoHolder>,
    AdventureStepPhotoViewBuilder {
  /**
   * handlePostBind calls this when it is non-null.
   */
  private OnModelBoundListener<AdventureStepPhotoViewModel, AdventureStep1PhotoHolder> onModelBoundListener_epoxyGeneratedModel;
  /**
   * unbind calls this after the base unbind, when it is non-null.
   */
  private OnModelUnboundListener<AdventureStepPhotoViewModel, AdventureStep1PhotoHolder> onModelUnboundListener_epoxyGeneratedModel;
  /**
   * This field has the visibility-state listener type, and onVisibilityStateChanged calls it.
   */
  private OnModelVisibilityStateChangedListener<AdventureStepPhotoViewModel, AdventureStep1PhotoHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;
  /**
   * This field has the percentage visibility listener type, and onVisibilityChanged calls it.
   */
  private OnModelVisibilityChangedListener<AdventureStepPhotoViewModel, AdventureStep1PhotoHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  @Override
  public AdventureStepPhotoViewModel id(long id) {
    // The covariant return keeps chains on this class. No onMutation() call is made.
    super.id(id);
    return this;
  }

  @Override
  public AdventureStepPhotoViewModel id(CharSequence key) {
    super.id(key);
    return this;
  }

  /**
   * Interface methods forward to the numbered setters. setOnPlayListener stores addlistener and
   * setOnRecordListener stores deletelistener.
   */
  @Override
  public AdventureStepPhotoViewBuilder setIcon(Uri uri) {
    return setIcon2(uri);
  }

  @Override
  public AdventureStepPhotoViewBuilder setOnClickListener(kotlin.jvm.functions.Function0<kotlin.Unit> listener) {
    // The call ends in the inherited listener field.
    return setOnClickListener2(listener);
  }

  @Override
  public AdventureStepPhotoViewBuilder setIsOpen(boolean isOpen) {
    // The call ends in super.setSelected, which toString prints as isopen.
    return setIsOpen2(isOpen);
  }

  @Override
  public AdventureStepPhotoViewBuilder setOnPlayListener(kotlin.jvm.functions.Function0<kotlin.Unit> addListener) {
    return setOnPlayListener2(addListener);
  }

  /**
   * setIdString reaches super.id without calling onMutation(), like setId.
   */
  @Override
  public AdventureStepPhotoViewBuilder setIdString(CharSequence key) {
    return setIdString2(key);
  }

  @Override
  public AdventureStepPhotoViewBuilder setOnRecordListener(kotlin.jvm.functions.Function0<kotlin.Unit> deleteListener) {
    return setOnRecordListener2(deleteListener);
  }

  @Override
  protected AdventureStep1PhotoHolder createNewHolder() {
    // The call goes through createHolder, which makes a new AdventureStep1PhotoHolder.
    return createHolder();
  }

  @Override
  public void addTo(EpoxyController modelView) {
    super.addTo(modelView);
    // The model is added first, then the add-time hash used by both bind checks is recorded.
    addWithDebugValidation(modelView);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder lambda, AdventureStep1PhotoHolder object, int position) {
    // When debug validation is on and hashCode differs from the value recorded in addTo, Epoxy
    // throws with this message.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(AdventureStep1PhotoHolder object, int position) {
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      // The bound listener runs before the during-bind check, so changes it makes are caught too.
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void unbind(AdventureStep1PhotoHolder object) {
    // The base unbind runs first, then the unbound listener.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public void onVisibilityStateChanged(int i, AdventureStep1PhotoHolder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      // The listener is told first, then the base model's handling runs.
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, i);
    }
    super.onVisibilityStateChanged(i, object);
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight,
      int visibleWidth, AdventureStep1PhotoHolder object) {
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      // This follows the same order: listener, then the base handling of the percentages.
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  /**
   * Every setter here except the id setters calls onMutation() before the write.
   */
  public AdventureStepPhotoViewModel setIsOpen2(boolean isOpen) {
    onMutation();
    super.setSelected(isOpen);
    return this;
  }

  public AdventureStepPhotoViewModel setOnClickListener2(kotlin.jvm.functions.Function0<kotlin.Unit> listener) {
    onMutation();
    this.listener = listener;
    return this;
  }

  public AdventureStepPhotoViewModel setOnPlayListener2(kotlin.jvm.functions.Function0<kotlin.Unit> addListener) {
    onMutation();
    this.addlistener = addListener;
    return this;
  }

  public AdventureStepPhotoViewModel setOnRecordListener2(kotlin.jvm.functions.Function0<kotlin.Unit> deleteListener) {
    onMutation();
    this.deletelistener = deleteListener;
    return this;
  }

  public AdventureStepPhotoViewModel setIcon2(Uri icon) {
    onMutation();
    // AvatarItemModel holds the uri, and equals compares it null-safely, so a null uri is matched
    // only by another null.
    super.setAvatarUri(icon);
    return this;
  }

  public AdventureStepPhotoViewModel setId(long id) {
    super.id(id);
    return this;
  }

  public AdventureStepPhotoViewModel setIdString2(CharSequence key) {
    super.id(key);
    return this;
  }

  protected AdventureStep1PhotoHolder createHolder() {
    // A new holder is created on each call.
    return new AdventureStep1PhotoHolder();
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof AdventureStepPhotoViewModel)) return false;
    // The base equals runs first, then the presence-only checks of the four hook listeners.
    if (!super.equals(o)) return false;
    AdventureStepPhotoViewModel that = (AdventureStepPhotoViewModel) o;
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) return false;
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) return false;
    if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) return false;
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) return false;
    // Next come the selection, the three callbacks and the uri. The callbacks use null-safe
    // equals, so two models holding the same function objects compare equal.
    if (getSelected() != that.getSelected()) {
      return false;
    }
    if (listener != null ? !listener.equals(that.listener) : that.listener != null) {
      return false;
    }
    if (addlistener != null ? !addlistener.equals(that.addlistener) : that.addlistener != null) {
      return false;
    }
    if (deletelistener != null ? !deletelistener.equals(that.deletelistener) : that.deletelistener != null) {
      return false;
    }
    if (getAvatarUri() != null ? !getAvatarUri().equals(that.getAvatarUri()) : that.getAvatarUri() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Each of the nine steps computes 31 * result + part, in the same order as equals. With a base
    // hash of 1 and every field null or false, the result is 31 to the ninth power, which exceeds
    // int range and wraps.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (getSelected() ? 1 : 0);
    result = 31 * result + (listener != null ? listener.hashCode() : 0);
    result = 31 * result + (addlistener != null ? addlistener.hashCode() : 0);
    result = 31 * result + (deletelistener != null ? deletelistener.hashCode() : 0);
    result = 31 * result + (getAvatarUri() != null ? getAvatarUri().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Only the selection and the uri are printed, not the callbacks.
    return "AdventureStepPhotoView_{" +
        "isopen=" + getSelected() +
        ", icon=" + getAvatarUri() + "}" + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    // Epoxy inflates this layout for the model unless another layout is set on it.
    return com.iqiyi.cola.R.layout.adventure_step_1_photo_item;
  }
}
