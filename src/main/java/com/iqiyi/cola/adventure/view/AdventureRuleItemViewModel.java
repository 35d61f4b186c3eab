/*
 * An Epoxy model for a rule text row, built on AdventureTipTextModel and inflated from
 * adventure_rule_view_item with an AdventureRuleTextHolder. Its data is the inherited content
 * string, set through content or setContentValue, which calls onMutation before the write. Besides
 * the superclass checks, equals, hashCode and toString take in only that content plus the presence
 * of four optional listeners. Those listeners are called on bind, unbind and visibility events.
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

/**
 * Epoxy model to represent the rule text in adventure
 */
public class AdventureRuleItemViewModel extends AdventureTipTextModel implements GeneratedModel<AdventureRuleTextHolder>, AdventureRuleItemViewModelBuilder {

  private OnModelBoundListener<AdventureRuleItemViewModel, AdventureRuleTextHolder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<AdventureRuleItemViewModel, AdventureRuleTextHolder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<AdventureRuleItemViewModel, AdventureRuleTextHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<AdventureRuleItemViewModel, AdventureRuleTextHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  @Override
  public void handlePreBind(
      final EpoxyViewHolder holder, final AdventureRuleTextHolder object,
      final int position) {
    // Throws if content or any other state changed after the model was added.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(
      final AdventureRuleTextHolder object, final int position) {
    OnModelBoundListener<AdventureRuleItemViewModel, AdventureRuleTextHolder> listener = onModelBoundListener_epoxyGeneratedModel;
    // The bound listener runs before the check, so a listener that changes this model makes it
    // throw.
    if (listener != null) listener.onModelBound(this, object, position);
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void unbind(
      AdventureRuleTextHolder object) {
    super.unbind(object);
    OnModelUnboundListener<AdventureRuleItemViewModel, AdventureRuleTextHolder> listener = onModelUnboundListener_epoxyGeneratedModel;
    // The unbound listener is told after super.unbind.
    if (listener != null) listener.onModelUnbound(this, object);
  }

  @Override
  public void onVisibilityStateChanged(int index, AdventureRuleTextHolder view) {
    OnModelVisibilityStateChangedListener<AdventureRuleItemViewModel, AdventureRuleTextHolder> listener = onModelVisibilityChangedListener_epoxyGeneratedModel;
    if (listener != null) listener.onVisibilityStateChanged(this, view, index);
    // The listener sees the state change before the superclass does.
    super.onVisibilityStateChanged(index, view);
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, AdventureRuleTextHolder view) {
    OnModelVisibilityChangedListener<AdventureRuleItemViewModel, AdventureRuleTextHolder> listener = onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    if (listener != null) listener.onVisibilityChanged(this, view, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, view);
  }

  @Override
  public AdventureRuleItemViewModel content(String content) {
    // The builder's content goes through setContentValue, so both paths pass the onMutation check.
    return setContentValue(content);
  }

  /**
   * One method serves both EpoxyModel.id(CharSequence) and the builder's id.
   */
  @Override
  public AdventureRuleItemViewModel id(CharSequence id) {
    return setId(id);
  }

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Debug validation is added once super.addTo has run.
    addWithDebugValidation(controller);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AdventureRuleItemViewModel)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    AdventureRuleItemViewModel that = (AdventureRuleItemViewModel) o;
    // Listeners are compared only by presence, never by identity.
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
    // Null content equals only null content, and otherwise String.equals decides.
    if ((content != null ? !content.equals(that.content) : that.content != null)) {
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
    // Null content adds 0, matching equals.
    result = 31 * result + (content != null ? content.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "AdventureRuleItemView_{"
        + "content=" + content
        + "}"
        + super.toString();
  }

  public AdventureRuleItemViewModel setContentValue(String content) {
    // onMutation is called before the write. Null content is accepted.
    onMutation();    this.content = content;
    return this;
  }

  @Override
  protected AdventureRuleTextHolder createNewHolder() {
    return createView();
  }

  protected AdventureRuleTextHolder createView() {
    return new AdventureRuleTextHolder();
  }

  @Override
  protected int getDefaultLayout() {
    // The layout is inflated and then wrapped by the holder from createView.
    return R.layout.adventure_rule_view_item;
  }

  public AdventureRuleItemViewModel idLong(long id) {
    super.id(id);
    return this;
  }

  public AdventureRuleItemViewModel setId(CharSequence id) {
    super.id(id);
    return this;
  }

  @Override
  public AdventureRuleItemViewModel id(long id) {
    // The long id goes through idLong so the result keeps this class's type.
    return idLong(id);
  }
}
