/*
 * Epoxy model for one sign-in item, built on LotterySignModel and inflated from the
 * sign_in_item_view layout. It carries a day label, an addition text and a signed flag, each set
 * through a chained setter. day and addition are inherited fields, and the flag goes through
 * setSigned. addTo records the model for debug validation, and both bind hooks throw if its
 * hashCode has changed since. For that reason equals and hashCode cover all three values plus the
 * listeners' null-ness.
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

/**
 * Implements GeneratedModel but no builder interface, so callers use these concrete setters and id
 * methods directly.
 */
public class SignInItemViewModel extends LotterySignModel
    implements GeneratedModel<LotterySignHolder> {

  /**
   * Optional Epoxy callbacks, null-checked at each hook; equals and hashCode see only whether each
   * one is set.
   */
  private OnModelBoundListener<SignInItemViewModel, LotterySignHolder> boundListener;
  private OnModelUnboundListener<SignInItemViewModel, LotterySignHolder> unboundListener;
  private OnModelVisibilityStateChangedListener<SignInItemViewModel, LotterySignHolder> visibilityStateListener;
  private OnModelVisibilityChangedListener<SignInItemViewModel, LotterySignHolder> visibilityListener;

  /**
   * Returns this type so id can be chained with setDay and the other setters.
   */
  public SignInItemViewModel id(long id) {
    super.id(id);
    return this;
  }

  public SignInItemViewModel id(CharSequence key) {
    super.id(key);
    return this;
  }


  /**
   * Each call makes a new LotterySignHolder for Epoxy to bind.
   */
  protected LotterySignHolder createNewHolder() {
    return new LotterySignHolder();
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
      LotterySignHolder holder, int position) {
    // Throws with this message if hashCode no longer matches the value recorded when addTo ran.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  /**
   * The bound listener, if set, runs before the validateStateHasNotChangedSinceAdded(message, position) call.
   */
  @Override
  public void handlePostBind(LotterySignHolder holder, int position) {
    if (boundListener != null) {
      boundListener.onModelBound(this, holder, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  /**
   * super.unbind runs before the unbound listener, which is the reverse of bind order.
   */
  @Override
  public void unbind(LotterySignHolder holder) {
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
      LotterySignHolder object) {
    if (visibilityStateListener != null) {
      visibilityStateListener.onVisibilityStateChanged(this, object, position);
    }
    super.onVisibilityStateChanged(position, object);
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight,
      float percentVisibleWidth, int visibleHeight, int visibleWidth,
      LotterySignHolder holder) {
    if (visibilityListener != null) {
      visibilityListener.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  /**
   * Every setter calls onMutation() before it writes its field.
   */
  public SignInItemViewModel setDay(String day) {
    onMutation();
    this.day = day;
    return this;
  }

  /**
   * addition is stored as given, and null is allowed: equals and hashCode treat null as a value of
   * its own.
   */
  public SignInItemViewModel setAddition(String addition) {
    onMutation();
    this.addition = addition;
    return this;
  }

  /**
   * The flag is written through setSigned, and isSigned() reads it back for equals, hashCode and
   * toString.
   */
  public SignInItemViewModel setSignedFlag(boolean signed) {
    onMutation();
    super.setSigned(signed);
    return this;
  }

  /**
   * Order: identity, type, super.equals, listener null-ness, then day, addition and the signed
   * flag.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof SignInItemViewModel)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    SignInItemViewModel that = (SignInItemViewModel) o;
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
    if (day != null ? !day.equals(that.day) : that.day != null) {
      return false;
    }
    if (addition != null ? !addition.equals(that.addition) : that.addition != null) {
      return false;
    }
    if (isSigned() != that.isSigned()) {
      return false;
    }
    return true;
  }

  /**
   * For example, with super.hashCode() of h, no listeners, day and addition null and signed true,
   * the result is 31^7 * h + 1, wrapped to int.
   */
  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (boundListener != null ? 1 : 0);
    result = 31 * result + (unboundListener != null ? 1 : 0);
    result = 31 * result + (visibilityStateListener != null ? 1 : 0);
    result = 31 * result + (visibilityListener != null ? 1 : 0);
    result = 31 * result + (day != null ? day.hashCode() : 0);
    result = 31 * result + (addition != null ? addition.hashCode() : 0);
    result = 31 * result + (isSigned() ? 1 : 0);
    return result;
  }

  /**
   * Prints day, addition and the signed flag, then the superclass string.
   */
  @Override
  public String toString() {
    return "SignInItemView_{"
        + "day=" + day
        + ", addition=" + addition
        + ", signed=" + isSigned()
        + "}" + super.toString();
  }

  /**
   * Epoxy inflates this layout for each sign-in item.
   */
  @Override
  protected int getDefaultLayout() {
    return R.layout.sign_in_item_view;
  }
}
