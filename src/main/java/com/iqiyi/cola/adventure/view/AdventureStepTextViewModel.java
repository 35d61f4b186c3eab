package com.iqiyi.cola.adventure.view;

import com.airbnb.epoxy.ae;
import com.airbnb.epoxy.ag;
import com.airbnb.epoxy.ah;
import com.airbnb.epoxy.ai;
import com.iqiyi.cola.R;

/**
 * Text and focus state live in AdventureInputModel. This class maps builder names onto the base
 * setters and stores the four listeners.
 */
public class AdventureStepTextViewModel extends AdventureInputModel implements com.airbnb.epoxy.v<AdventureStepEditHolder>, AdventureStepTextViewModelBuilder {

  private ae<AdventureStepTextViewModel, AdventureStepEditHolder> onModelBoundListener_epoxyGeneratedModel;
  private ag<AdventureStepTextViewModel, AdventureStepEditHolder> onModelUnboundListener_epoxyGeneratedModel;
  private ai<AdventureStepTextViewModel, AdventureStepEditHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;
  private ah<AdventureStepTextViewModel, AdventureStepEditHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  @Override
  public void a(
      final com.airbnb.epoxy.s holder, final AdventureStepEditHolder object,
      final int position) {
    a("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void a(
      final AdventureStepEditHolder object, final int position) {
    ae<AdventureStepTextViewModel, AdventureStepEditHolder> listener = onModelBoundListener_epoxyGeneratedModel;
    if (listener != null)listener.a(this, object, position);
    a("The model was changed during the bind call.", position);
  }

  @Override
  public void b(
      AdventureStepEditHolder object) {
    super.b(object);
    ag<AdventureStepTextViewModel, AdventureStepEditHolder> listener = onModelUnboundListener_epoxyGeneratedModel;
    if (listener != null)listener.a(this, object);
  }

  @Override
  public void a(int index, AdventureStepEditHolder view) {
    ai<AdventureStepTextViewModel, AdventureStepEditHolder> listener = onModelVisibilityChangedListener_epoxyGeneratedModel;
    if (listener != null)listener.a(this, view, index);
    super.a(index, view);
  }

  @Override
  public void a(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, AdventureStepEditHolder view) {
    ah<AdventureStepTextViewModel, AdventureStepEditHolder> listener = onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    if (listener != null) listener.a(this, view, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    super.a(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, view);
  }

  @Override
  public AdventureStepTextViewModel setOpen(boolean open) {
    return setOpenState(open);
  }

  @Override
  public AdventureStepTextViewModel onAction(
      g.f.a.a_2<g.s> listener) {
    return setOnAction(listener);
  }

  @Override
  public AdventureStepTextViewModel onToggle(
      g.f.a.b_2<? super Boolean, g.s> onFocusChanged) {
    return setOnToggle(onFocusChanged);
  }

  @Override
  public AdventureStepTextViewModel onTextChanged2(
      g.f.a.b_2<? super String, g.s> onTextChanged) {
    return setOnTextChanged(onTextChanged);
  }

  @Override
  public AdventureStepTextViewModel id(CharSequence id) {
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
    if (!(o instanceof AdventureStepTextViewModel)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    AdventureStepTextViewModel that = (AdventureStepTextViewModel) o;
    // The four listeners count only by presence, unlike listener, the text listener and the focus
    // listener below, which are compared with equals.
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
    if (isHighlighted() != that.isHighlighted()) {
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
    // getMaxLength may be null. Two null values count as equal and hash to 0.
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
    result = 31 * result + (isHighlighted() ? 1 : 0);
    result = 31 * result + (listener != null ? listener.hashCode() : 0);
    result = 31 * result + (getTextListener() != null ? getTextListener().hashCode() : 0);
    result = 31 * result + (getFocusListener() != null ? getFocusListener().hashCode() : 0);
    result = 31 * result + (getMaxLength() != null ? getMaxLength().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // The label isopen prints isHighlighted, and maxWidth prints getMaxLength.
    return "AdventureStepTextView_{"
        + "isopen=" + isHighlighted()
        + ", maxWidth=" + getMaxLength()
        + "}"
        + super.toString();
  }

  public AdventureStepTextViewModel setOpenState(boolean open) {
    // setHighlighted goes through super, so an override in this class would not be reached.
    g();    super.setHighlighted(open);
    return this;
  }

  public AdventureStepTextViewModel setOnAction(g.f.a.a_2<g.s> listener) {
    g();    this.listener = listener;
    return this;
  }

  public AdventureStepTextViewModel setOnTextChanged(
      g.f.a.b_2<? super String, g.s> onTextChanged) {
    g();    super.setTextListener(onTextChanged);
    return this;
  }

  public AdventureStepTextViewModel setOnToggle(
      g.f.a.b_2<? super Boolean, g.s> onFocusChanged) {
    g();    super.setFocusListener(onFocusChanged);
    return this;
  }

  @Override
  protected com.airbnb.epoxy.o j() {
    return createView();
  }

  protected AdventureStepEditHolder createView() {
    return new AdventureStepEditHolder();
  }

  @Override
  protected int d() {
    // Layout inflated for this item. The holder from createView binds against it.
    return R.layout.adventure_step_1_text_item;
  }

  public AdventureStepTextViewModel idLong(long id) {
    super.a(id);
    return this;
  }

  public AdventureStepTextViewModel setId(CharSequence id) {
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
