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
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Model for the lottery_addtion_body layout, bound to a LotteryHolder. Each SignInViewBuilder
 * method forwards to one of this class's own setters. Chaining through the interface therefore
 * writes the same fields as the direct setters.
 */
public class LotteryAdditionBodyModel extends LotteryModel
    implements GeneratedModel<com.iqiyi.cola.goldlottery.view.LotteryHolder>,
    com.iqiyi.cola.goldlottery.view.SignInViewBuilder {

  private OnModelBoundListener<LotteryAdditionBodyModel, com.iqiyi.cola.goldlottery.view.LotteryHolder> boundListener;
  private OnModelUnboundListener<LotteryAdditionBodyModel, com.iqiyi.cola.goldlottery.view.LotteryHolder> unboundListener;
  private OnModelVisibilityStateChangedListener<LotteryAdditionBodyModel, com.iqiyi.cola.goldlottery.view.LotteryHolder> visibilityStateListener;
  private OnModelVisibilityChangedListener<LotteryAdditionBodyModel, com.iqiyi.cola.goldlottery.view.LotteryHolder> visibilityListener;

  /**
   * Both a(...) overloads pass to id(...), which returns this model. Callers holding the base
   * EpoxyModel type keep chaining on the same instance.
   */
  @Override
  public EpoxyModel a(long id) {
    return id(id);
  }

  @Override
  public EpoxyModel a(CharSequence idString) {
    return id(idString);
  }

  /**
   * The title resource is stored through setLevel, as the current day, not as a title.
   */
  @Override
  public SignInViewBuilder setTitleRes(int titleRes) {
    return setLevel(titleRes);
  }

  @Override
  public SignInViewBuilder setSignState2(Function0<Unit> signInClicked) {
    return setClickListener(signInClicked);
  }

  @Override
  public SignInViewBuilder setOnSelected(Function1<? super String, Unit> onSelected) {
    return setTextListener(onSelected);
  }

  @Override
  public SignInViewBuilder setTitle(String title) {
    return setTitleText(title);
  }

  /**
   * The cancelable flag ends up as showSign, through setEnd.
   */
  @Override
  public SignInViewBuilder setCancelable(boolean cancelable) {
    return setEnd(cancelable);
  }

  @Override
  public SignInViewBuilder setButtons(String[] buttons) {
    return setSigns(buttons);
  }

  @Override
  public SignInViewBuilder setSignState(SignState signState) {
    return setSignStatus(signState);
  }

  /**
   * The raw list is passed on unchecked. Element types are not verified here, although setTagList
   * declares ArrayList<String>.
   */
  @Override
  public SignInViewBuilder setTips(ArrayList tips) {
    return setTagList(tips);
  }

  /**
   * The icon resource is stored as the selected index, through setGame.
   */
  @Override
  public SignInViewBuilder setIconRes(int iconRes) {
    return setGame(iconRes);
  }

  /**
   * The dismiss callback becomes secondClickListener.
   */
  @Override
  public SignInViewBuilder setOnDismiss(Function0<Unit> teenModeClick) {
    return setSecondClickListener(teenModeClick);
  }

  public LotteryAdditionBodyModel id(long id) {
    super.a(id);
    return this;
  }

  /**
   * The message goes to id(CharSequence), not to any text field.
   */
  @Override
  public SignInViewBuilder setMessage(CharSequence message) {
    return id(message);
  }

  /**
   * Items are stored as pluses.
   */
  @Override
  public SignInViewBuilder setItems(String[] string) {
    return setPluses(string);
  }

  public LotteryAdditionBodyModel id(CharSequence key) {
    super.a(key);
    return this;
  }

  /**
   * Every call returns a new LotteryHolder. No holder is reused here.
   */
  @Override
  protected EpoxyHolder j() {
    return createNewHolder();
  }

  protected com.iqiyi.cola.goldlottery.view.LotteryHolder createNewHolder() {
    return new com.iqiyi.cola.goldlottery.view.LotteryHolder();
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
      com.iqiyi.cola.goldlottery.view.LotteryHolder holder, int position) {
    a("The model was changed between being added to the controller and being bound.", position);
  }

  /**
   * The bound listener, if set, runs before the a(message, position) call.
   */
  @Override
  public void a(com.iqiyi.cola.goldlottery.view.LotteryHolder holder,
      int position) {
    if (boundListener != null) {
      boundListener.a(this, holder, position);
    }
    a("The model was changed during the bind call.", position);
  }

  /**
   * The order is the reverse of bind: super.b runs first, then the unbound listener.
   */
  @Override
  public void b(com.iqiyi.cola.goldlottery.view.LotteryHolder holder) {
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
      com.iqiyi.cola.goldlottery.view.LotteryHolder object) {
    if (visibilityStateListener != null) {
      visibilityStateListener.a(this, object, position);
    }
    super.a(position, object);
  }

  /**
   * The listener receives the same four measurements before the superclass does.
   */
  @Override
  public void a(float percentVisibleHeight,
      float percentVisibleWidth, int visibleHeight, int visibleWidth,
      com.iqiyi.cola.goldlottery.view.LotteryHolder holder) {
    if (visibilityListener != null) {
      visibilityListener.a(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.a(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  /**
   * Every setter calls g() before it writes its field. New setters should keep that order.
   */
  public LotteryAdditionBodyModel setClickListener(Function0<Unit> clickListener) {
    g();
    this.clickListener = clickListener;
    return this;
  }

  public LotteryAdditionBodyModel setSecondClickListener(Function0<Unit> secondClickListener) {
    g();
    this.secondClickListener = secondClickListener;
    return this;
  }

  public LotteryAdditionBodyModel setTextListener(Function1<? super String, Unit> textListener) {
    g();
    this.textListener = textListener;
    return this;
  }

  public LotteryAdditionBodyModel setTitleText(String title) {
    g();
    this.title = title;
    return this;
  }

  public LotteryAdditionBodyModel setLevel(int level) {
    g();
    super.setCurrentDay(level);
    return this;
  }

  public LotteryAdditionBodyModel setGame(int game) {
    g();
    super.setSelectedIndex(game);
    return this;
  }

  public LotteryAdditionBodyModel setEnd(boolean end) {
    g();
    super.setShowSign(end);
    return this;
  }

  public LotteryAdditionBodyModel setTagList(ArrayList<String> tags) {
    g();
    super.setTags(tags);
    return this;
  }

  public LotteryAdditionBodyModel setSigns(String[] signs) {
    g();
    this.signs = signs;
    return this;
  }

  public LotteryAdditionBodyModel setPluses(String[] pluses) {
    g();
    this.pluses = pluses;
    return this;
  }

  public LotteryAdditionBodyModel setSignStatus(SignState signState) {
    g();
    super.updateSignState(signState);
    return this;
  }

  /**
   * Listeners count only by presence. Two models with different non-null listeners of the same
   * kind compare equal. Callbacks and title use their own equals.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof LotteryAdditionBodyModel)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    LotteryAdditionBodyModel that = (LotteryAdditionBodyModel) o;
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
    if (clickListener != null ? !clickListener.equals(that.clickListener)
        : that.clickListener != null) {
      return false;
    }
    if (secondClickListener != null ? !secondClickListener
        .equals(that.secondClickListener) : that.secondClickListener != null) {
      return false;
    }
    if (textListener != null ? !textListener.equals(that.textListener)
        : that.textListener != null) {
      return false;
    }
    if (title != null ? !title.equals(that.title) : that.title != null) {
      return false;
    }
    if (getCurrentDay() != that.getCurrentDay()) {
      return false;
    }
    if (getSelectedIndex() != that.getSelectedIndex()) {
      return false;
    }
    if (isShowSign() != that.isShowSign()) {
      return false;
    }
    // Tags compare only by null-ness. Two non-null lists with different contents are equal here,
    // and hashCode mirrors that.
    if ((getTags() == null) != (that.getTags() == null)) {
      return false;
    }
    // Arrays compare by content, so a new array holding the same strings is still equal.
    if (!Arrays.equals(signs, that.signs)) {
      return false;
    }
    if (!Arrays.equals(pluses, that.pluses)) {
      return false;
    }
    if (getSignState() != null ? !getSignState().equals(that.getSignState()) : that.getSignState()
        != null) {
      return false;
    }
    return true;
  }

  /**
   * This must stay in step with equals, field for field. For example, with only boundListener set
   * after super, the second step gives 31 * r + 1.
   */
  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (boundListener != null ? 1 : 0);
    result = 31 * result + (unboundListener != null ? 1 : 0);
    result = 31 * result + (visibilityStateListener != null ? 1 : 0);
    result = 31 * result + (visibilityListener != null ? 1 : 0);
    result = 31 * result + (clickListener != null ? clickListener.hashCode() : 0);
    result = 31 * result + (secondClickListener != null ? secondClickListener
        .hashCode() : 0);
    result = 31 * result + (textListener != null ? textListener.hashCode() : 0);
    result = 31 * result + (title != null ? title.hashCode() : 0);
    result = 31 * result + getCurrentDay();
    result = 31 * result + getSelectedIndex();
    result = 31 * result + (isShowSign() ? 1 : 0);
    result = 31 * result + (getTags() == null ? 0 : 1);
    result = 31 * result + Arrays.hashCode(signs);
    result = 31 * result + Arrays.hashCode(pluses);
    result = 31 * result + (getSignState() != null ? getSignState().hashCode() : 0);
    return result;
  }

  /**
   * signs and pluses print as array references, not as their elements.
   */
  @Override
  public String toString() {
    return "LotteryAdditionBodyHolder_{"
        + "title=" + title
        + ", level=" + getCurrentDay()
        + ", game=" + getSelectedIndex()
        + ", end=" + isShowSign()
        + ", tags=" + getTags()
        + ", signs=" + signs
        + ", pluss=" + pluses
        + ", signstatus=" + getSignState()
        + "}" + super.toString();
  }

  /**
   * The layout resource this model inflates.
   */
  @Override
  protected int d() {
    return R.layout.lottery_addtion_body;
  }
}
