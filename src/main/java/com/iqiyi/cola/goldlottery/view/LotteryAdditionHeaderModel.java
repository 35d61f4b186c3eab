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
 * Model for the lottery_addtion_header_tips layout, bound to a LotteryPlaceholderHolder. It has no
 * data fields of its own. Equality rests on the superclass plus which listeners are set.
 */
public class LotteryAdditionHeaderModel extends LotteryPlaceholderModel
    implements GeneratedModel<LotteryPlaceholderHolder>,
    LotteryAdditionHeaderModelBuilder {

  private OnModelBoundListener<LotteryAdditionHeaderModel, LotteryPlaceholderHolder> boundListener;
  private OnModelUnboundListener<LotteryAdditionHeaderModel, LotteryPlaceholderHolder> unboundListener;
  private OnModelVisibilityStateChangedListener<LotteryAdditionHeaderModel, LotteryPlaceholderHolder> visibilityStateListener;
  private OnModelVisibilityChangedListener<LotteryAdditionHeaderModel, LotteryPlaceholderHolder> visibilityListener;

  /**
   * Every call returns a new LotteryPlaceholderHolder.
   */
  @Override
  protected EpoxyHolder j() {
    return createNewHolder();
  }

  @Override
  public EpoxyModel a(long id) {
    return id(id);
  }

  @Override
  public EpoxyModel a(CharSequence idString) {
    return id(idString);
  }

  /**
   * This only sets the string id and returns this model for chaining.
   */
  @Override
  public LotteryAdditionHeaderModelBuilder setIdText(CharSequence idString) {
    return id(idString);
  }

  public LotteryAdditionHeaderModel id(long id) {
    super.a(id);
    return this;
  }

  public LotteryAdditionHeaderModel id(CharSequence key) {
    super.a(key);
    return this;
  }

  protected com.iqiyi.cola.goldlottery.view.LotteryPlaceholderHolder createNewHolder() {
    return new com.iqiyi.cola.goldlottery.view.LotteryPlaceholderHolder();
  }

  /**
   * Both b overloads cast to LotteryPlaceholderHolder and go through unbindHolder. Any other
   * holder type throws ClassCastException.
   */
  @Override
  public void b(EpoxyHolder holder) {
    unbindHolder((com.iqiyi.cola.goldlottery.view.LotteryPlaceholderHolder) holder);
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
      com.iqiyi.cola.goldlottery.view.LotteryPlaceholderHolder holder, int position) {
    a("The model was changed between being added to the controller and being bound.", position);
  }

  /**
   * The bound listener, if set, runs before the a(message, position) call.
   */
  @Override
  public void a(
      com.iqiyi.cola.goldlottery.view.LotteryPlaceholderHolder holder, int position) {
    if (boundListener != null) {
      boundListener.a(this, holder, position);
    }
    a("The model was changed during the bind call.", position);
  }

  /**
   * super.b runs before the unbound listener, which is the reverse of bind order.
   */
  public void unbindHolder(
      com.iqiyi.cola.goldlottery.view.LotteryPlaceholderHolder holder) {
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
      com.iqiyi.cola.goldlottery.view.LotteryPlaceholderHolder object) {
    if (visibilityStateListener != null) {
      visibilityStateListener.a(this, object, position);
    }
    super.a(position, object);
  }

  @Override
  public void a(float percentVisibleHeight,
      float percentVisibleWidth, int visibleHeight, int visibleWidth,
      com.iqiyi.cola.goldlottery.view.LotteryPlaceholderHolder holder) {
    if (visibilityListener != null) {
      visibilityListener.a(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.a(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  @Override
  public void b(Object object) {
    unbindHolder((com.iqiyi.cola.goldlottery.view.LotteryPlaceholderHolder) object);
  }

  /**
   * Apart from super.equals, only whether each listener is set is compared.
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
   * This mirrors equals: each set listener adds 1, so all four set gives four steps of 31 * r + 1.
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
   * Only the superclass text is printed, because there are no fields of its own.
   */
  @Override
  public String toString() {
    return "LotteryAdditionHeaderHolder_{"
        + "}" + super.toString();
  }

  @Override
  protected int d() {
    return R.layout.lottery_addtion_header_tips;
  }
}
