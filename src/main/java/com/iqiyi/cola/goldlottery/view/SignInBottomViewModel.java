/*
 * Epoxy model for the sign-in bottom row, built on LotteryExitModel and inflated from the
 * sign_in_bottom_view layout. Its only value of its own is a click callback: setClickListener from
 * SignInBottomViewModelBuilder forwards to setClickCallback, which calls onMutation() and writes
 * the inherited clickListener field. addTo records the model for debug validation, and both bind
 * hooks throw if its hashCode has changed since. For that reason equals and hashCode include
 * clickListener alongside the listeners' null-ness.
 */
package com.iqiyi.cola.goldlottery.view;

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
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 底部展示模型
 */
public class SignInBottomViewModel extends LotteryExitModel
    implements GeneratedModel<com.iqiyi.cola.goldlottery.view.LotteryExitHolder>,
    com.iqiyi.cola.goldlottery.view.SignInBottomViewModelBuilder {

  /**
   * Optional Epoxy callbacks, null-checked at each hook; equals and hashCode see only whether each
   * one is set.
   */
  private OnModelBoundListener<SignInBottomViewModel, com.iqiyi.cola.goldlottery.view.LotteryExitHolder> boundListener;
  private OnModelUnboundListener<SignInBottomViewModel, com.iqiyi.cola.goldlottery.view.LotteryExitHolder> unboundListener;
  private OnModelVisibilityStateChangedListener<SignInBottomViewModel, com.iqiyi.cola.goldlottery.view.LotteryExitHolder> visibilityStateListener;
  private OnModelVisibilityChangedListener<SignInBottomViewModel, com.iqiyi.cola.goldlottery.view.LotteryExitHolder> visibilityListener;

  /**
   * The text becomes the model id. The return type is the builder interface, so further chained
   * calls are limited to its setters.
   */
  @Override
  public SignInBottomViewModelBuilder setIdText(CharSequence idString) {
    return id(idString);
  }

  /**
   * Forwards to setClickCallback so the onMutation() check runs before the callback is stored.
   */
  @Override
  public SignInBottomViewModelBuilder setClickListener(Function0<Unit> clickListener) {
    return setClickCallback(clickListener);
  }

  /**
   * Returns the concrete model so chained calls keep its setters.
   */
  public SignInBottomViewModel id(long id) {
    super.id(id);
    return this;
  }

  public SignInBottomViewModel id(CharSequence key) {
    super.id(key);
    return this;
  }


  /**
   * Each call makes a new LotteryExitHolder for Epoxy to bind.
   */
  protected com.iqiyi.cola.goldlottery.view.LotteryExitHolder createNewHolder() {
    return new com.iqiyi.cola.goldlottery.view.LotteryExitHolder();
  }

  /**
   * super.addTo runs first, then addWithDebugValidation with the same controller.
   */
  @Override
  public void addTo(EpoxyController modelBuilder) {
    super.addTo(modelBuilder);
    addWithDebugValidation(modelBuilder);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder viewHolder,
      com.iqiyi.cola.goldlottery.view.LotteryExitHolder holder, int position) {
    // Throws with this message if hashCode no longer matches the value recorded when addTo ran.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  /**
   * The bound listener, if set, runs before the validateStateHasNotChangedSinceAdded(message, position) call.
   */
  @Override
  public void handlePostBind(com.iqiyi.cola.goldlottery.view.LotteryExitHolder holder,
      int position) {
    if (boundListener != null) {
      boundListener.onModelBound(this, holder, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  /**
   * super.unbind runs before the unbound listener, which is the reverse of bind order.
   */
  @Override
  public void unbind(com.iqiyi.cola.goldlottery.view.LotteryExitHolder holder) {
    super.unbind(holder);
    if (unboundListener != null) {
      unboundListener.onModelUnbound(this, holder);
    }
  }

  /**
   * The listener runs before the superclass handles the state change.
   */
  @Override
  public void onVisibilityStateChanged(int position,
      com.iqiyi.cola.goldlottery.view.LotteryExitHolder object) {
    if (visibilityStateListener != null) {
      visibilityStateListener.onVisibilityStateChanged(this, object, position);
    }
    super.onVisibilityStateChanged(position, object);
  }

  /**
   * Sizes and percentages reach the listener and then the superclass unchanged.
   */
  @Override
  public void onVisibilityChanged(float percentVisibleHeight,
      float percentVisibleWidth, int visibleHeight, int visibleWidth,
      com.iqiyi.cola.goldlottery.view.LotteryExitHolder holder) {
    if (visibilityListener != null) {
      visibilityListener.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  /**
   * onMutation() is called before the field is written, as in every setter.
   */
  public SignInBottomViewModel setClickCallback(Function0<Unit> clickListener) {
    onMutation();
    this.clickListener = clickListener;
    return this;
  }

  /**
   * Order: identity, type, super.equals, listener null-ness, then clickListener by equals; any
   * mismatch returns false at once.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof SignInBottomViewModel)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    SignInBottomViewModel that = (SignInBottomViewModel) o;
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
    // A null clickListener equals only another null one; otherwise the comparison defers to the
    // callback's own equals.
    if (clickListener != null ? !clickListener.equals(that.clickListener)
        : that.clickListener != null) {
      return false;
    }
    return true;
  }

  /**
   * Built as result = 31 * result + part. For example, with super.hashCode() of h and only
   * clickListener set to c, the result is 31^5 * h + c.hashCode(), with int wraparound.
   */
  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (boundListener != null ? 1 : 0);
    result = 31 * result + (unboundListener != null ? 1 : 0);
    result = 31 * result + (visibilityStateListener != null ? 1 : 0);
    result = 31 * result + (visibilityListener != null ? 1 : 0);
    result = 31 * result + (clickListener != null ? clickListener.hashCode() : 0);
    return result;
  }

  /**
   * No values of its own are printed; the superclass string follows the empty braces.
   */
  @Override
  public String toString() {
    return "SignInBottomView_{"
        + "}" + super.toString();
  }

  /**
   * Epoxy inflates this layout for the bottom row.
   */
  @Override
  protected int getDefaultLayout() {
    return R.layout.sign_in_bottom_view;
  }
}
