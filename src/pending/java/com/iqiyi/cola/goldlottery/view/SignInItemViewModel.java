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
 * Model for the sign_in_item_view layout, bound to a LotterySignHolder. It carries the day, the
 * addition and a signed flag.
 */
public class SignInItemViewModel extends LotterySignModel
    implements GeneratedModel<LotterySignHolder> {

  private OnModelBoundListener<SignInItemViewModel, LotterySignHolder> boundListener;
  private OnModelUnboundListener<SignInItemViewModel, LotterySignHolder> unboundListener;
  private OnModelVisibilityStateChangedListener<SignInItemViewModel, LotterySignHolder> visibilityStateListener;
  private OnModelVisibilityChangedListener<SignInItemViewModel, LotterySignHolder> visibilityListener;

  @Override
  public EpoxyModel a(long id) {
    return id(id);
  }

  @Override
  public EpoxyModel a(CharSequence idString) {
    return id(idString);
  }

  public SignInItemViewModel id(long id) {
    super.a(id);
    return this;
  }

  public SignInItemViewModel id(CharSequence key) {
    super.a(key);
    return this;
  }

  /**
   * Every call returns a new LotterySignHolder.
   */
  @Override
  protected EpoxyHolder j() {
    return createNewHolder();
  }

  protected LotterySignHolder createNewHolder() {
    return new LotterySignHolder();
  }

  /**
   * super.a runs first, then b with the same controller.
   */
  @Override
  public void a(EpoxyController modelBuilder) {
    super.a(modelBuilder);
    b(modelBuilder);
  }

  /**
   * Only the position and a fixed message are passed on. viewHolder and holder are ignored.
   */
  @Override
  public void a(EpoxyViewHolder viewHolder,
      LotterySignHolder holder, int position) {
    a("The model was changed between being added to the controller and being bound.", position);
  }

  /**
   * The bound listener, if set, runs before the a(message, position) call.
   */
  @Override
  public void a(LotterySignHolder holder, int position) {
    if (boundListener != null) {
      boundListener.a(this, holder, position);
    }
    a("The model was changed during the bind call.", position);
  }

  /**
   * super.b runs before the unbound listener, which is the reverse of bind order.
   */
  @Override
  public void b(LotterySignHolder holder) {
    super.b(holder);
    if (unboundListener != null) {
      unboundListener.a(this, holder);
    }
  }

  /**
   * The listener sees the event before the superclass handles it.
   */
  @Override
  public void a(int position,
      LotterySignHolder object) {
    if (visibilityStateListener != null) {
      visibilityStateListener.a(this, object, position);
    }
    super.a(position, object);
  }

  @Override
  public void a(float percentVisibleHeight,
      float percentVisibleWidth, int visibleHeight, int visibleWidth,
      LotterySignHolder holder) {
    if (visibilityListener != null) {
      visibilityListener.a(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.a(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  /**
   * Every setter calls g() before it writes its field.
   */
  public SignInItemViewModel setDay(String day) {
    g();
    this.day = day;
    return this;
  }

  public SignInItemViewModel setAddition(String addition) {
    g();
    this.addition = addition;
    return this;
  }

  /**
   * The flag is stored through setSigned, and equals and hashCode read it back with isSigned().
   */
  public SignInItemViewModel setSignedFlag(boolean signed) {
    g();
    super.setSigned(signed);
    return this;
  }

  /**
   * Listeners count only by presence. day and addition compare with String.equals, and signed
   * compares by value.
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
   * This mirrors equals. A signed model adds 1 in the last step: 31 * r + 1.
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

  @Override
  public String toString() {
    return "SignInItemView_{"
        + "day=" + day
        + ", addition=" + addition
        + ", signed=" + isSigned()
        + "}" + super.toString();
  }

  @Override
  protected int d() {
    return R.layout.sign_in_item_view;
  }
}
