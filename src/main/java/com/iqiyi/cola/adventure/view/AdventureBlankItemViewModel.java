package com.iqiyi.cola.adventure.view;

import com.airbnb.epoxy.ae;
import com.airbnb.epoxy.ag;
import com.airbnb.epoxy.ah;
import com.airbnb.epoxy.ai;
import com.iqiyi.cola.R;

/**
 * Blank full-width item. Equality depends only on the base class and on which of the four
 * listeners are set.
 */
public class AdventureBlankItemViewModel extends FullWidthEpoxyModel implements com.airbnb.epoxy.v<AdventureBlankViewHolder>, AdventureBlankItemViewModelBuilder {

  private ae<AdventureBlankItemViewModel, AdventureBlankViewHolder> onModelBoundListener_epoxyGeneratedModel;
  private ag<AdventureBlankItemViewModel, AdventureBlankViewHolder> onModelUnboundListener_epoxyGeneratedModel;
  private ai<AdventureBlankItemViewModel, AdventureBlankViewHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;
  private ah<AdventureBlankItemViewModel, AdventureBlankViewHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  @Override
  public void a(
      final com.airbnb.epoxy.s holder, final AdventureBlankViewHolder object,
      final int position) {
    a("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void a(
      final AdventureBlankViewHolder object, final int position) {
    ae<AdventureBlankItemViewModel, AdventureBlankViewHolder> listener = onModelBoundListener_epoxyGeneratedModel;
    // The bound listener runs before a is called with the changed-during-bind message.
    if (listener != null)listener.a(this, object, position);
    a("The model was changed during the bind call.", position);
  }

  @Override
  public void b(
      AdventureBlankViewHolder object) {
    // The base unbind runs before the unbound listener.
    super.b(object);
    ag<AdventureBlankItemViewModel, AdventureBlankViewHolder> listener = onModelUnboundListener_epoxyGeneratedModel;
    if (listener != null)listener.a(this, object);
  }

  @Override
  public void a(int index, AdventureBlankViewHolder view) {
    ai<AdventureBlankItemViewModel, AdventureBlankViewHolder> listener = onModelVisibilityChangedListener_epoxyGeneratedModel;
    if (listener != null)listener.a(this, view, index);
    super.a(index, view);
  }

  @Override
  public void a(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, AdventureBlankViewHolder view) {
    ah<AdventureBlankItemViewModel, AdventureBlankViewHolder> listener = onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    if (listener != null) listener.a(this, view, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    super.a(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, view);
  }

  @Override
  public AdventureBlankItemViewModelBuilder id(CharSequence id) {
    return setId(id);
  }

  @Override
  public void a(com.airbnb.epoxy.l controller) {
    super.a(controller);
    b(controller);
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
    // Each listener adds 1 or 0. Example: with base hash h and only the bound listener set, the
    // result is 31^4*h + 31^3 = 923521*h + 29791, wrapping on overflow.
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
  protected com.airbnb.epoxy.o j() {
    return createView();
  }

  protected AdventureBlankViewHolder createView() {
    // A new holder is created for each view that is built.
    return new AdventureBlankViewHolder();
  }

  @Override
  protected int d() {
    // Layout resource for the blank item.
    return R.layout.adventure_blank_view_item;
  }

  public AdventureBlankItemViewModel idLong(long id) {
    super.a(id);
    return this;
  }

  public AdventureBlankItemViewModel setId(CharSequence id) {
    super.a(id);
    return this;
  }

  @Override
  public com.airbnb.epoxy.q a(long id) {
    return idLong(id);
  }

  @Override
  public com.airbnb.epoxy.q a(CharSequence id) {
    return setId(id);
  }
}
