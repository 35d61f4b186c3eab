/*
 * Epoxy model for the lottery addition header, built on LotteryPlaceholderModel and inflated from
 * the lottery_addtion_header_tips layout. It adds no values of its own: setIdText only sets the
 * model id, and the rest wires Epoxy's lifecycle hooks to four optional listeners. addTo records
 * the model for debug validation, and the bind hooks check that it has not changed since. That
 * check uses equals and hashCode, which add only the listeners' null-ness to the superclass
 * result.
 */
package com.iqiyi.cola.goldlottery.view;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.iqiyi.cola.R;

/**
 * The holder type is LotteryPlaceholderHolder, created new for each call to createNewHolder.
 */
public class LotteryAdditionHeaderModel extends LotteryPlaceholderModel
    implements GeneratedModel<LotteryPlaceholderHolder>,
    LotteryAdditionHeaderModelBuilder {

  /**
   * Optional callbacks; each is null-checked before use and counts in equals and hashCode only as
   * set or unset.
   */
  private OnModelBoundListener<LotteryAdditionHeaderModel, LotteryPlaceholderHolder> boundListener;
  private OnModelUnboundListener<LotteryAdditionHeaderModel, LotteryPlaceholderHolder> unboundListener;
  private OnModelVisibilityStateChangedListener<LotteryAdditionHeaderModel, LotteryPlaceholderHolder> visibilityStateListener;
  private OnModelVisibilityChangedListener<LotteryAdditionHeaderModel, LotteryPlaceholderHolder> visibilityListener;

  /**
   * The text becomes the model id through id(CharSequence); nothing else is set.
   */
  @Override
  public LotteryAdditionHeaderModel setIdText(CharSequence idString) {
    return id(idString);
  }

  /**
   * Returns this type so a chained call keeps the concrete model.
   */
  @Override
  public LotteryAdditionHeaderModel id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public LotteryAdditionHeaderModel id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  protected com.iqiyi.cola.goldlottery.view.LotteryPlaceholderHolder createNewHolder() {
    return new com.iqiyi.cola.goldlottery.view.LotteryPlaceholderHolder();
  }

  /**
   * super.addTo runs first, then the debug validation with the same controller.
   */
  @Override
  public void addTo(EpoxyController modelBuilder) {
    super.addTo(modelBuilder);
    addWithDebugValidation(modelBuilder);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder viewHolder,
      com.iqiyi.cola.goldlottery.view.LotteryPlaceholderHolder holder, int position) {
    // Throws with this message if hashCode differs from the value addWithDebugValidation recorded,
    // meaning the model changed after it was added.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  /**
   * The bound listener, if set, runs before the validation call.
   */
  @Override
  public void handlePostBind(
      com.iqiyi.cola.goldlottery.view.LotteryPlaceholderHolder holder, int position) {
    if (boundListener != null) {
      boundListener.onModelBound(this, holder, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  /**
   * super.unbind runs before the unbound listener, which is the reverse of bind order.
   */
  @Override
  public void unbind(
      com.iqiyi.cola.goldlottery.view.LotteryPlaceholderHolder holder) {
    super.unbind(holder);
    if (unboundListener != null) {
      unboundListener.onModelUnbound(this, holder);
    }
  }

  /**
   * The listener runs before the superclass sees the new visibility state.
   */
  @Override
  public void onVisibilityStateChanged(int position,
      com.iqiyi.cola.goldlottery.view.LotteryPlaceholderHolder object) {
    if (visibilityStateListener != null) {
      visibilityStateListener.onVisibilityStateChanged(this, object, position);
    }
    super.onVisibilityStateChanged(position, object);
  }

  /**
   * Sizes pass through unchanged, to the listener first and then to the superclass.
   */
  @Override
  public void onVisibilityChanged(float percentVisibleHeight,
      float percentVisibleWidth, int visibleHeight, int visibleWidth,
      com.iqiyi.cola.goldlottery.view.LotteryPlaceholderHolder holder) {
    if (visibilityListener != null) {
      visibilityListener.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  /**
   * With no fields of its own, two header models are equal when super.equals holds and each
   * listener slot is null in both or set in both.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof LotteryAdditionHeaderModel)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    LotteryAdditionHeaderModel that = (LotteryAdditionHeaderModel) o;
    if ((boundListener == null) != (that.boundListener
        == null)) {
      return false;
    }
    if ((unboundListener == null) != (that.unboundListener
        == null)) {
      return false;
    }
    if ((visibilityStateListener == null) != (that.visibilityStateListener
        == null)) {
      return false;
    }
    if ((visibilityListener == null) != (that.visibilityListener
        == null)) {
      return false;
    }
    return true;
  }

  /**
   * For example, with super.hashCode() of h and only unboundListener set, the four steps give 31h,
   * 961h + 1, 29791h + 31, then 923521h + 961, wrapped to int.
   */
  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (boundListener != null ? 1 : 0);
    result = 31 * result + (unboundListener != null ? 1 : 0);
    result = 31 * result + (visibilityStateListener != null ? 1 : 0);
    result = 31 * result + (visibilityListener != null ? 1 : 0);
    return result;
  }

  /**
   * The braces are empty because the model holds no values of its own; the superclass string
   * follows.
   */
  @Override
  public String toString() {
    return "LotteryAdditionHeaderHolder_{"
        + "}" + super.toString();
  }

  /**
   * Epoxy inflates this layout for each header row.
   */
  @Override
  protected int getDefaultLayout() {
    return R.layout.lottery_addtion_header_tips;
  }
}
