/*
 * An Epoxy model for a blank full-width row, inflated from adventure_blank_view_item with an
 * AdventureBlankViewHolder. It holds no display data of its own. Its only state is four optional
 * listeners, which are called on bind, unbind and visibility events. They count in equals and
 * hashCode only by being set or not. Both id overloads return this class so calls can be chained,
 * and addTo runs debug validation after the superclass add.
 */
package com.iqiyi.cola.adventure.view;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.iqiyi.cola.R;

public class AdventureBlankItemViewModel extends FullWidthEpoxyModel implements GeneratedModel<AdventureBlankViewHolder>, AdventureBlankItemViewModelBuilder {

  private OnModelBoundListener<AdventureBlankItemViewModel, AdventureBlankViewHolder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<AdventureBlankItemViewModel, AdventureBlankViewHolder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<AdventureBlankItemViewModel, AdventureBlankViewHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<AdventureBlankItemViewModel, AdventureBlankViewHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  @Override
  public void handlePreBind(
      final EpoxyViewHolder holder, final AdventureBlankViewHolder object,
      final int position) {
    // Throws if the model was mutated after it was added to the controller.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(
      final AdventureBlankViewHolder object, final int position) {
    OnModelBoundListener<AdventureBlankItemViewModel, AdventureBlankViewHolder> listener = onModelBoundListener_epoxyGeneratedModel;
    // The bound listener runs first and the check second, so a listener that mutates the model is
    // caught.
    if (listener != null) listener.onModelBound(this, object, position);
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void unbind(
      AdventureBlankViewHolder object) {
    // super.unbind finishes before the unbound listener is told.
    super.unbind(object);
    OnModelUnboundListener<AdventureBlankItemViewModel, AdventureBlankViewHolder> listener = onModelUnboundListener_epoxyGeneratedModel;
    if (listener != null) listener.onModelUnbound(this, object);
  }

  @Override
  public void onVisibilityStateChanged(int index, AdventureBlankViewHolder view) {
    OnModelVisibilityStateChangedListener<AdventureBlankItemViewModel, AdventureBlankViewHolder> listener = onModelVisibilityChangedListener_epoxyGeneratedModel;
    // The listener is notified before the superclass handles the event.
    if (listener != null) listener.onVisibilityStateChanged(this, view, index);
    super.onVisibilityStateChanged(index, view);
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, AdventureBlankViewHolder view) {
    OnModelVisibilityChangedListener<AdventureBlankItemViewModel, AdventureBlankViewHolder> listener = onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    // The listener gets the visible percentages and pixel sizes in the same order they arrive.
    if (listener != null) listener.onVisibilityChanged(this, view, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, view);
  }

  /**
   * One method serves both EpoxyModel.id(CharSequence) and the builder's id.
   */
  @Override
  public AdventureBlankItemViewModel id(CharSequence id) {
    return setId(id);
  }

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Validation is added only after super.addTo has placed the model.
    addWithDebugValidation(controller);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AdventureBlankItemViewModel)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    AdventureBlankItemViewModel that = (AdventureBlankItemViewModel) o;
    // Only presence is compared: two different non-null listeners of one kind still match.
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
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Each listener adds 1 if set and 0 if not, mirroring equals so equal models hash alike.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "AdventureBlankItemView_{"
        + "}"
        + super.toString();
  }

  @Override
  protected AdventureBlankViewHolder createNewHolder() {
    // The holder is created through createView, so changing the holder type means changing that
    // one method.
    return createView();
  }

  protected AdventureBlankViewHolder createView() {
    return new AdventureBlankViewHolder();
  }

  @Override
  protected int getDefaultLayout() {
    return R.layout.adventure_blank_view_item;
  }

  /**
   * idLong and setId are where the long and CharSequence id overloads end up. Both return this
   * class for chaining.
   */
  public AdventureBlankItemViewModel idLong(long id) {
    super.id(id);
    return this;
  }

  public AdventureBlankItemViewModel setId(CharSequence id) {
    super.id(id);
    return this;
  }

  @Override
  public AdventureBlankItemViewModel id(long id) {
    return idLong(id);
  }
}
