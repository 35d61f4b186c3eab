package com.iqiyi.cola.adventure.view;

import com.airbnb.epoxy.ae;
import com.airbnb.epoxy.ag;
import com.airbnb.epoxy.ah;
import com.airbnb.epoxy.ai;

/**
 * Epoxy model of the game step item. Every setter marks the model as mutated before it changes state.
 */
public class AdventureStepGameViewModel extends IndexItemModel implements com.airbnb.epoxy.v<IndexItemHolder> {
  /**
   * Present or absent is all that equals and hashCode see of these four listeners.
   */
  private ae<AdventureStepGameViewModel, IndexItemHolder> onModelBoundListener_epoxyGeneratedModel;
  private ag<AdventureStepGameViewModel, IndexItemHolder> onModelUnboundListener_epoxyGeneratedModel;
  private ai<AdventureStepGameViewModel, IndexItemHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;
  private ah<AdventureStepGameViewModel, IndexItemHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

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
   * The lambda and holder arguments are ignored; only the message and position reach the check.
   */
  @Override
  public void a(com.airbnb.epoxy.s lambda, IndexItemHolder object, int position) {
    a("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void a(IndexItemHolder object, int position) {
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.a(this, object, position);
    }
    a("The model was changed during the bind call.", position);
  }

  /**
   * Super runs before the unbound listener here, while the visibility callbacks notify their
   * listener before super.
   */
  @Override
  public void b(IndexItemHolder object) {
    super.b(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.a(this, object);
    }
  }

  @Override
  public void a(int i, IndexItemHolder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.a(this, object, i);
    }
    super.a(i, object);
  }

  @Override
  public void a(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight,
      int visibleWidth, IndexItemHolder object) {
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.a(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.a(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  /**
   * Setters call g() before writing; setSelected3 forwards to super.setSelected.
   */
  public AdventureStepGameViewModel setSelected3(boolean isOpen) {
    g();
    super.setSelected(isOpen);
    return this;
  }

  public AdventureStepGameViewModel setTitle2(String title) {
    g();
    super.setTitle(title);
    return this;
  }

  public AdventureStepGameViewModel setIcon(String icon) {
    g();
    super.setImageUrl(icon);
    return this;
  }

  public AdventureStepGameViewModel setOnClickListener(g.f.a.a_2<g.s> listener) {
    g();
    this.listener = listener;
    return this;
  }

  /**
   * The id setters skip g(), unlike the setters above.
   */
  public AdventureStepGameViewModel setId(long id) {
    super.a(id);
    return this;
  }

  public AdventureStepGameViewModel setIdString(CharSequence key) {
    super.a(key);
    return this;
  }

  protected IndexItemHolder createHolder() {
    return new IndexItemHolder();
  }

  /**
   * isActive() is compared along with the fields the setters write. Any field added later must
   * also go into hashCode.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof AdventureStepGameViewModel)) return false;
    if (!super.equals(o)) return false;
    AdventureStepGameViewModel that = (AdventureStepGameViewModel) o;
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) return false;
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) return false;
    if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) return false;
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) return false;
    if (isActive() != that.isActive()) {
      return false;
    }
    if (isSelected() != that.isSelected()) {
      return false;
    }
    if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
      return false;
    }
    if (getImageUrl() != null ? !getImageUrl().equals(that.getImageUrl()) : that.getImageUrl() != null) {
      return false;
    }
    // The click listener is compared with equals, so a match depends on that object's own
    // equality.
    if (listener != null ? !listener.equals(that.listener) : that.listener != null) {
      return false;
    }
    return true;
  }

  /**
   * Must stay in step with equals. Each part folds in as 31 * result + part; from result 1, a null
   * title adds 0 and gives 31.
   */
  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (isActive() ? 1 : 0);
    result = 31 * result + (isSelected() ? 1 : 0);
    result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
    result = 31 * result + (getImageUrl() != null ? getImageUrl().hashCode() : 0);
    result = 31 * result + (listener != null ? listener.hashCode() : 0);
    return result;
  }

  /**
   * The isopen label shows isActive(), not the value passed to setSelected3.
   */
  @Override
  public String toString() {
    return "AdventureStepGameView_{" +
        "isopen=" + isActive() +
        ", selected=" + isSelected() +
        ", title=" + getTitle() +
        ", icon=" + getImageUrl() + "}" + super.toString();
  }

  @Override
  protected int d() {
    return com.iqiyi.cola.R.layout.adventure_step_2_index_item;
  }
}
