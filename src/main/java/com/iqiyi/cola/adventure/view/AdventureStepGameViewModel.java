/*
 * Builds one game-step item for an Epoxy controller on top of IndexItemModel, using
 * IndexItemHolder and the adventure_step_2_index_item layout. Chainable setters write the
 * selection, title, image url and click callback, each after onMutation(). addTo records an
 * add-time hash that handlePreBind and handlePostBind compare with the current hashCode, so equals
 * and hashCode must agree with that state. It implements no builder interface, so callers use the
 * setters here directly.
 */
package com.iqiyi.cola.adventure.view;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Epoxy model of the game step item. Every setter marks the model as mutated before it changes state.
 */
public class AdventureStepGameViewModel extends IndexItemModel implements GeneratedModel<IndexItemHolder> {
  /**
   * handlePostBind calls this when it is non-null.
   */
  private OnModelBoundListener<AdventureStepGameViewModel, IndexItemHolder> onModelBoundListener_epoxyGeneratedModel;
  /**
   * unbind calls this after the base unbind, when it is non-null.
   */
  private OnModelUnboundListener<AdventureStepGameViewModel, IndexItemHolder> onModelUnboundListener_epoxyGeneratedModel;
  /**
   * This field has the visibility-state listener type, and onVisibilityStateChanged calls it.
   */
  private OnModelVisibilityStateChangedListener<AdventureStepGameViewModel, IndexItemHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;
  /**
   * This field has the percentage visibility listener type, and onVisibilityChanged calls it.
   */
  private OnModelVisibilityChangedListener<AdventureStepGameViewModel, IndexItemHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  @Override
  public AdventureStepGameViewModel id(long id) {
    // The covariant return keeps chains on this class. No onMutation() call is made.
    super.id(id);
    return this;
  }

  @Override
  public AdventureStepGameViewModel id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  protected IndexItemHolder createNewHolder() {
    // The call goes through createHolder, which makes a new IndexItemHolder.
    return createHolder();
  }

  @Override
  public void addTo(EpoxyController modelView) {
    // The model is added first, then the add-time hash used by both bind checks is recorded.
    super.addTo(modelView);
    addWithDebugValidation(modelView);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder lambda, IndexItemHolder object, int position) {
    // When debug validation is on and hashCode differs from the value recorded in addTo, Epoxy
    // throws with this message.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(IndexItemHolder object, int position) {
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      // The bound listener runs before the during-bind check, so a change it makes to the model is
      // caught too.
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void unbind(IndexItemHolder object) {
    // The base unbind runs first, then the unbound listener.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public void onVisibilityStateChanged(int i, IndexItemHolder object) {
    // The listener is told first, then the base model's handling runs.
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, i);
    }
    super.onVisibilityStateChanged(i, object);
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight,
      int visibleWidth, IndexItemHolder object) {
    // This follows the same order: listener, then the base handling of the percentages.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  /**
   * Setters call onMutation() before writing; setSelected3 forwards to super.setSelected.
   */
  public AdventureStepGameViewModel setSelected3(boolean isOpen) {
    onMutation();
    super.setSelected(isOpen);
    return this;
  }

  public AdventureStepGameViewModel setTitle2(String title) {
    onMutation();
    // The title goes through the base setter, and equals compares it null-safely.
    super.setTitle(title);
    return this;
  }

  public AdventureStepGameViewModel setIcon(String icon) {
    onMutation();
    // The icon string is stored as the image url and read back by getImageUrl().
    super.setImageUrl(icon);
    return this;
  }

  public AdventureStepGameViewModel setOnClickListener(kotlin.jvm.functions.Function0<kotlin.Unit> listener) {
    onMutation();
    // The callback is written to the inherited listener field. equals compares it with equals, so
    // a callback that is not equal to the old one makes the model differ.
    this.listener = listener;
    return this;
  }

  /**
   * The id setters skip onMutation(), unlike the setters above.
   */
  public AdventureStepGameViewModel setId(long id) {
    super.id(id);
    return this;
  }

  public AdventureStepGameViewModel setIdString(CharSequence key) {
    super.id(key);
    return this;
  }

  protected IndexItemHolder createHolder() {
    // A new holder is created on each call.
    return new IndexItemHolder();
  }

  /**
   * getActive() is compared along with the fields the setters write. Any field added later must
   * also go into hashCode.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof AdventureStepGameViewModel)) return false;
    // The base equals runs first, then the presence-only checks of the four hook listeners.
    if (!super.equals(o)) return false;
    AdventureStepGameViewModel that = (AdventureStepGameViewModel) o;
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) return false;
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) return false;
    if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) return false;
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) return false;
    if (getActive() != that.getActive()) {
      return false;
    }
    if (getSelected() != that.getSelected()) {
      return false;
    }
    // Strings and the callback are compared null-safely, so two null titles count as equal.
    if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
      return false;
    }
    if (getImageUrl() != null ? !getImageUrl().equals(that.getImageUrl()) : that.getImageUrl() != null) {
      return false;
    }
    if (listener != null ? !listener.equals(that.listener) : that.listener != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // The fold follows equals field for field. With a base hash of 0, no listeners, getActive()
    // true and the rest false or null, the steps give 1, 31, 961, 29791 and finally 923521.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (getActive() ? 1 : 0);
    result = 31 * result + (getSelected() ? 1 : 0);
    result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
    result = 31 * result + (getImageUrl() != null ? getImageUrl().hashCode() : 0);
    result = 31 * result + (listener != null ? listener.hashCode() : 0);
    return result;
  }

  /**
   * The isopen label shows getActive(), not the value passed to setSelected3.
   */
  @Override
  public String toString() {
    // The selected label prints getSelected(), the value setSelected3 writes.
    return "AdventureStepGameView_{" +
        "isopen=" + getActive() +
        ", selected=" + getSelected() +
        ", title=" + getTitle() +
        ", icon=" + getImageUrl() + "}" + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    // Epoxy inflates this layout for the model unless another layout is set on it.
    return com.iqiyi.cola.R.layout.adventure_step_2_index_item;
  }
}
