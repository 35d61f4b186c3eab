/*
 * Epoxy model for the sign-in error row, built on LotteryRetryModel and inflated from the
 * sign_error layout. It holds one value of its own, a click callback, which reaches the inherited
 * clickListener field through setClickListener and then setClickCallback; onMutation() runs before
 * the write. addTo records the model for debug validation, and both bind hooks throw if its
 * hashCode has changed since. equals and hashCode therefore cover clickListener plus whether each
 * of the four listeners is set.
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

public class SignInErrorViewModel extends LotteryRetryModel
    implements GeneratedModel<com.iqiyi.cola.goldlottery.view.LotteryRetryHolder>,
    com.iqiyi.cola.goldlottery.view.SignInErrorViewModelBuilder {

  /**
   * Optional Epoxy callbacks; each hook calls its listener only when it is non-null, and equals
   * and hashCode compare only set versus unset.
   */
  private OnModelBoundListener<SignInErrorViewModel, com.iqiyi.cola.goldlottery.view.LotteryRetryHolder> boundListener;
  private OnModelUnboundListener<SignInErrorViewModel, com.iqiyi.cola.goldlottery.view.LotteryRetryHolder> unboundListener;
  private OnModelVisibilityStateChangedListener<SignInErrorViewModel, com.iqiyi.cola.goldlottery.view.LotteryRetryHolder> visibilityStateListener;
  private OnModelVisibilityChangedListener<SignInErrorViewModel, com.iqiyi.cola.goldlottery.view.LotteryRetryHolder> visibilityListener;

  /**
   * The text becomes the model id; returning the builder type limits further chained calls to the
   * builder's setters.
   */
  @Override
  public SignInErrorViewModelBuilder setIdText(CharSequence idString) {
    return id(idString);
  }

  /**
   * Goes through setClickCallback so onMutation() runs before clickListener is written.
   */
  @Override
  public SignInErrorViewModelBuilder setClickListener(Function0<Unit> clickListener) {
    return setClickCallback(clickListener);
  }

  /**
   * Returns the concrete model so chained calls keep access to setClickCallback.
   */
  public SignInErrorViewModel id(long id) {
    super.id(id);
    return this;
  }

  public SignInErrorViewModel id(CharSequence key) {
    super.id(key);
    return this;
  }


  /**
   * Each call returns a new LotteryRetryHolder for Epoxy to bind.
   */
  protected com.iqiyi.cola.goldlottery.view.LotteryRetryHolder createNewHolder() {
    return new com.iqiyi.cola.goldlottery.view.LotteryRetryHolder();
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
      com.iqiyi.cola.goldlottery.view.LotteryRetryHolder holder, int position) {
    // Throws with this message if hashCode differs from the value recorded by
    // addWithDebugValidation.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  /**
   * The bound listener, if set, runs before the validateStateHasNotChangedSinceAdded(message, position) call.
   */
  @Override
  public void handlePostBind(com.iqiyi.cola.goldlottery.view.LotteryRetryHolder holder,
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
  public void unbind(com.iqiyi.cola.goldlottery.view.LotteryRetryHolder holder) {
    super.unbind(holder);
    if (unboundListener != null) {
      unboundListener.onModelUnbound(this, holder);
    }
  }

  /**
   * The listener sees the new state before the superclass handles it.
   */
  @Override
  public void onVisibilityStateChanged(int position,
      com.iqiyi.cola.goldlottery.view.LotteryRetryHolder object) {
    if (visibilityStateListener != null) {
      visibilityStateListener.onVisibilityStateChanged(this, object, position);
    }
    super.onVisibilityStateChanged(position, object);
  }

  /**
   * Sizes and percentages go unchanged to the listener, then to the superclass.
   */
  @Override
  public void onVisibilityChanged(float percentVisibleHeight,
      float percentVisibleWidth, int visibleHeight, int visibleWidth,
      com.iqiyi.cola.goldlottery.view.LotteryRetryHolder holder) {
    if (visibilityListener != null) {
      visibilityListener.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  /**
   * onMutation() is called before the field is written, as in every setter.
   */
  public SignInErrorViewModel setClickCallback(Function0<Unit> clickListener) {
    onMutation();
    this.clickListener = clickListener;
    return this;
  }

  /**
   * Order: identity, type, super.equals, listener null-ness, then clickListener; the first
   * mismatch returns false.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof SignInErrorViewModel)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    SignInErrorViewModel that = (SignInErrorViewModel) o;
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
    // Two null callbacks are equal; otherwise the callback's own equals decides.
    if (clickListener != null ? !clickListener.equals(that.clickListener)
        : that.clickListener != null) {
      return false;
    }
    return true;
  }

  /**
   * Each step is result = 31 * result + part. For example, with super.hashCode() of h, no
   * listeners and a null clickListener, the result is 31^5 * h, wrapped to int.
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
   * Only the empty braces and the superclass string are printed, since no values of its own are
   * shown.
   */
  @Override
  public String toString() {
    return "SignInErrorView_{"
        + "}" + super.toString();
  }

  /**
   * Epoxy inflates this layout for the error row.
   */
  @Override
  protected int getDefaultLayout() {
    return R.layout.sign_error;
  }
}
