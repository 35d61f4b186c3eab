package com.iqiyi.cola.adventure.view;

import com.airbnb.epoxy.ae;
import com.airbnb.epoxy.ag;
import com.airbnb.epoxy.ah;
import com.airbnb.epoxy.ai;
import com.iqiyi.cola.R;

/**
 * Epoxy model to represent the rule text in adventure
 */
public class AdventureRuleItemViewModel extends AdventureTipTextModel implements com.airbnb.epoxy.v<AdventureRuleTextHolder>, AdventureRuleItemViewModelBuilder {

  /**
   * The content field itself comes from AdventureTipTextModel. Only the listeners are declared
   * here.
   */
  private ae<AdventureRuleItemViewModel, AdventureRuleTextHolder> onModelBoundListener_epoxyGeneratedModel;
  private ag<AdventureRuleItemViewModel, AdventureRuleTextHolder> onModelUnboundListener_epoxyGeneratedModel;
  private ai<AdventureRuleItemViewModel, AdventureRuleTextHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;
  private ah<AdventureRuleItemViewModel, AdventureRuleTextHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  @Override
  public void a(
      final com.airbnb.epoxy.s holder, final AdventureRuleTextHolder object,
      final int position) {
    a("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void a(
      final AdventureRuleTextHolder object, final int position) {
    ae<AdventureRuleItemViewModel, AdventureRuleTextHolder> listener = onModelBoundListener_epoxyGeneratedModel;
    if (listener != null)listener.a(this, object, position);
    a("The model was changed during the bind call.", position);
  }

  @Override
  public void b(
      AdventureRuleTextHolder object) {
    // The base unbind runs before the unbound listener.
    super.b(object);
    ag<AdventureRuleItemViewModel, AdventureRuleTextHolder> listener = onModelUnboundListener_epoxyGeneratedModel;
    if (listener != null)listener.a(this, object);
  }

  @Override
  public void a(int index, AdventureRuleTextHolder view) {
    ai<AdventureRuleItemViewModel, AdventureRuleTextHolder> listener = onModelVisibilityChangedListener_epoxyGeneratedModel;
    if (listener != null)listener.a(this, view, index);
    super.a(index, view);
  }

  @Override
  public void a(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, AdventureRuleTextHolder view) {
    ah<AdventureRuleItemViewModel, AdventureRuleTextHolder> listener = onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    if (listener != null) listener.a(this, view, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    super.a(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, view);
  }

  @Override
  public AdventureRuleItemViewModelBuilder setContent(String content) {
    return setContentValue(content);
  }

  @Override
  public AdventureRuleItemViewModelBuilder id(CharSequence id) {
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
    if (!(o instanceof AdventureRuleItemViewModel)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    AdventureRuleItemViewModel that = (AdventureRuleItemViewModel) o;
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
    // Null-safe: two models with null content are equal, as long as the rest matches.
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
    // Null content hashes as 0, which matches equals treating two nulls as equal.
    result = 31 * result + (content != null ? content.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Null content prints as "content=null".
    return "AdventureRuleItemView_{"
        + "content=" + content
        + "}"
        + super.toString();
  }

  public AdventureRuleItemViewModel setContentValue(String content) {
    // The inherited field is assigned directly, with no setter in between.
    g();    this.content = content;
    return this;
  }

  @Override
  protected com.airbnb.epoxy.o j() {
    return createView();
  }

  protected AdventureRuleTextHolder createView() {
    return new AdventureRuleTextHolder();
  }

  @Override
  protected int d() {
    // Layout resource for the rule text. It is bound through AdventureRuleTextHolder.
    return R.layout.adventure_rule_view_item;
  }

  public AdventureRuleItemViewModel idLong(long id) {
    super.a(id);
    return this;
  }

  public AdventureRuleItemViewModel setId(CharSequence id) {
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
