/*
 * An Epoxy model for an adventure step input row, built on AdventureInputModel and inflated from
 * adventure_step_1_text_item with an AdventureStepEditHolder. Builder names map onto inherited
 * state. setOpen drives the highlighted flag, onAction the listener field, onToggle the focus
 * listener and onTextChanged2 the text listener, each through a set method that calls onMutation
 * first. equals and hashCode compare the highlighted flag, the three callbacks by their own equals
 * and the max length. They also compare four optional lifecycle listeners, but only by whether
 * each is set.
 */
package com.iqiyi.cola.adventure.view;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.iqiyi.cola.R;

public class AdventureStepTextViewModel extends AdventureInputModel implements GeneratedModel<AdventureStepEditHolder>, AdventureStepTextViewModelBuilder {

  private OnModelBoundListener<AdventureStepTextViewModel, AdventureStepEditHolder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<AdventureStepTextViewModel, AdventureStepEditHolder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<AdventureStepTextViewModel, AdventureStepEditHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<AdventureStepTextViewModel, AdventureStepEditHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  @Override
  public void handlePreBind(
      final EpoxyViewHolder holder, final AdventureStepEditHolder object,
      final int position) {
    // Throws if any of the inherited fields changed after the model was added.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(
      final AdventureStepEditHolder object, final int position) {
    OnModelBoundListener<AdventureStepTextViewModel, AdventureStepEditHolder> listener = onModelBoundListener_epoxyGeneratedModel;
    // The bound listener runs before the check, so a mutating listener is caught.
    if (listener != null) listener.onModelBound(this, object, position);
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void unbind(
      AdventureStepEditHolder object) {
    super.unbind(object);
    OnModelUnboundListener<AdventureStepTextViewModel, AdventureStepEditHolder> listener = onModelUnboundListener_epoxyGeneratedModel;
    // The unbound listener is notified after super.unbind.
    if (listener != null) listener.onModelUnbound(this, object);
  }

  @Override
  public void onVisibilityStateChanged(int index, AdventureStepEditHolder view) {
    OnModelVisibilityStateChangedListener<AdventureStepTextViewModel, AdventureStepEditHolder> listener = onModelVisibilityChangedListener_epoxyGeneratedModel;
    if (listener != null) listener.onVisibilityStateChanged(this, view, index);
    // The listener gets the event before the superclass.
    super.onVisibilityStateChanged(index, view);
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, AdventureStepEditHolder view) {
    OnModelVisibilityChangedListener<AdventureStepTextViewModel, AdventureStepEditHolder> listener = onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    if (listener != null) listener.onVisibilityChanged(this, view, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, view);
  }

  @Override
  public AdventureStepTextViewModel setOpen(boolean open) {
    // The open value ends up in the inherited highlighted flag through setOpenState.
    return setOpenState(open);
  }

  @Override
  public AdventureStepTextViewModel onAction(
      kotlin.jvm.functions.Function0<kotlin.Unit> listener) {
    return setOnAction(listener);
  }

  @Override
  public AdventureStepTextViewModel onToggle(
      kotlin.jvm.functions.Function1<? super Boolean, kotlin.Unit> onFocusChanged) {
    // The toggle callback is stored as the inherited focus listener.
    return setOnToggle(onFocusChanged);
  }

  @Override
  public AdventureStepTextViewModel onTextChanged2(
      kotlin.jvm.functions.Function1<? super String, kotlin.Unit> onTextChanged) {
    // The text callback receives the new String and is stored as the inherited text listener.
    return setOnTextChanged(onTextChanged);
  }

  @Override
  public AdventureStepTextViewModel id(CharSequence id) {
    return setId(id);
  }

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Debug validation follows the superclass add.
    addWithDebugValidation(controller);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AdventureStepTextViewModel)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    AdventureStepTextViewModel that = (AdventureStepTextViewModel) o;
    // These four listeners are compared only by presence.
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    // Unlike the lifecycle listeners, the callbacks below are compared with their own equals, so
    // swapping one for a different object can make two models unequal.
    if (getHighlighted() != that.getHighlighted()) {
      return false;
    }
    if ((listener != null ? !listener.equals(that.listener) : that.listener != null)) {
      return false;
    }
    if ((getTextListener() != null ? !getTextListener().equals(that.getTextListener()) : that.getTextListener() != null)) {
      return false;
    }
    if ((getFocusListener() != null ? !getFocusListener().equals(that.getFocusListener()) : that.getFocusListener() != null)) {
      return false;
    }
    // getMaxLength returns an object that may be null, and two nulls count as equal.
    if ((getMaxLength() != null ? !getMaxLength().equals(that.getMaxLength()) : that.getMaxLength() != null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    // hashCode covers the same fields as equals, in the same order, so equal models hash alike.
    result = 31 * result + (getHighlighted() ? 1 : 0);
    result = 31 * result + (listener != null ? listener.hashCode() : 0);
    result = 31 * result + (getTextListener() != null ? getTextListener().hashCode() : 0);
    result = 31 * result + (getFocusListener() != null ? getFocusListener().hashCode() : 0);
    result = 31 * result + (getMaxLength() != null ? getMaxLength().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "AdventureStepTextView_{"
        + "isopen=" + getHighlighted()
        + ", maxWidth=" + getMaxLength()
        + "}"
        + super.toString();
  }

  public AdventureStepTextViewModel setOpenState(boolean open) {
    // onMutation runs before the superclass setter writes the highlighted flag.
    onMutation();    super.setHighlighted(open);
    return this;
  }

  public AdventureStepTextViewModel setOnAction(kotlin.jvm.functions.Function0<kotlin.Unit> listener) {
    // listener is an inherited field written directly rather than through a superclass setter.
    onMutation();    this.listener = listener;
    return this;
  }

  public AdventureStepTextViewModel setOnTextChanged(
      kotlin.jvm.functions.Function1<? super String, kotlin.Unit> onTextChanged) {
    // onMutation comes before the inherited text listener is replaced.
    onMutation();    super.setTextListener(onTextChanged);
    return this;
  }

  public AdventureStepTextViewModel setOnToggle(
      kotlin.jvm.functions.Function1<? super Boolean, kotlin.Unit> onFocusChanged) {
    onMutation();    super.setFocusListener(onFocusChanged);
    return this;
  }

  @Override
  protected AdventureStepEditHolder createNewHolder() {
    // The holder comes from createView, so the holder type is decided in one place.
    return createView();
  }

  protected AdventureStepEditHolder createView() {
    return new AdventureStepEditHolder();
  }

  @Override
  protected int getDefaultLayout() {
    // The layout inflated for this row, which the holder from createView wraps.
    return R.layout.adventure_step_1_text_item;
  }

  public AdventureStepTextViewModel idLong(long id) {
    super.id(id);
    return this;
  }

  public AdventureStepTextViewModel setId(CharSequence id) {
    super.id(id);
    return this;
  }

  @Override
  public AdventureStepTextViewModel id(long id) {
    // The long id goes through idLong so the return type stays this class.
    return idLong(id);
  }
}
