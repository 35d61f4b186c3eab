/*
 * Epoxy model for the lottery addition body row, built on LotteryModel and inflated from the
 * lottery_addtion_body layout. Each SignInViewBuilder method forwards to one of the model's own
 * setters, which call onMutation() before writing an inherited field or a LotteryModel setter, so
 * Epoxy can reject a change once the model is in a controller. addTo registers the model through
 * addWithDebugValidation, and the bind hooks then check that its hashCode still matches. For that
 * check to work, equals and hashCode must cover every setter-backed value, while the four listener
 * fields count only by whether they are null.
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
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Arrays;

public class LotteryAdditionBodyModel extends LotteryModel
    implements GeneratedModel<com.iqiyi.cola.goldlottery.view.LotteryHolder>,
    com.iqiyi.cola.goldlottery.view.SignInViewBuilder {

  /**
   * Optional Epoxy callbacks; each hook checks its listener for null before calling it, and equals
   * and hashCode see only whether each one is set.
   */
  private OnModelBoundListener<LotteryAdditionBodyModel, com.iqiyi.cola.goldlottery.view.LotteryHolder> boundListener;
  private OnModelUnboundListener<LotteryAdditionBodyModel, com.iqiyi.cola.goldlottery.view.LotteryHolder> unboundListener;
  private OnModelVisibilityStateChangedListener<LotteryAdditionBodyModel, com.iqiyi.cola.goldlottery.view.LotteryHolder> visibilityStateListener;
  private OnModelVisibilityChangedListener<LotteryAdditionBodyModel, com.iqiyi.cola.goldlottery.view.LotteryHolder> visibilityListener;

  /**
   * Forwards to setLevel, so the value ends up as the current day that equals, hashCode and
   * toString read back with getCurrentDay().
   */
  @Override
  public LotteryAdditionBodyModel setTitleRes(int titleRes) {
    return setLevel(titleRes);
  }

  @Override
  public LotteryAdditionBodyModel setSignState2(Function0<Unit> signInClicked) {
    return setClickListener(signInClicked);
  }

  /**
   * The callback is stored as textListener through setTextListener.
   */
  @Override
  public LotteryAdditionBodyModel setOnSelected(Function1<? super String, Unit> onSelected) {
    return setTextListener(onSelected);
  }

  @Override
  public LotteryAdditionBodyModel setTitle(String title) {
    return setTitleText(title);
  }

  /**
   * cancelable becomes the show-sign flag through setEnd and is read back with isShowSign().
   */
  @Override
  public LotteryAdditionBodyModel setCancelable(boolean cancelable) {
    return setEnd(cancelable);
  }

  @Override
  public LotteryAdditionBodyModel setButtons(String[] buttons) {
    return setSigns(buttons);
  }

  /**
   * Forwards to setSignStatus, which hands the state to updateSignState in LotteryModel.
   */
  @Override
  public LotteryAdditionBodyModel setSignState(SignState signState) {
    return setSignStatus(signState);
  }

  /**
   * The game names become the tag row.
   */
  @Override
  public LotteryAdditionBodyModel setTips(ArrayList<String> tips) {
    return setTagList(tips);
  }

  @Override
  public LotteryAdditionBodyModel setIconRes(int iconRes) {
    return setGame(iconRes);
  }

  @Override
  public LotteryAdditionBodyModel setOnDismiss(Function0<Unit> teenModeClick) {
    return setSecondClickListener(teenModeClick);
  }

  /**
   * Returns the concrete model type so a chained call keeps this class's setters.
   */
  @Override
  public LotteryAdditionBodyModel id(long id) {
    super.id(id);
    return this;
  }

  /**
   * The message text becomes the model id and is not kept as a field, so two models given the same
   * message get the same id.
   */
  @Override
  public LotteryAdditionBodyModel setMessage(CharSequence message) {
    return id(message);
  }

  @Override
  public LotteryAdditionBodyModel setItems(String[] string) {
    return setPluses(string);
  }

  @Override
  public LotteryAdditionBodyModel id(CharSequence key) {
    super.id(key);
    return this;
  }

  /**
   * Epoxy calls this when it needs a holder; each call returns a new LotteryHolder.
   */
  @Override
  protected com.iqiyi.cola.goldlottery.view.LotteryHolder createNewHolder() {
    return new com.iqiyi.cola.goldlottery.view.LotteryHolder();
  }

  /**
   * super.addTo places the model in the controller, then addWithDebugValidation records its state
   * for the bind hooks to compare against.
   */
  @Override
  public void addTo(EpoxyController modelBuilder) {
    super.addTo(modelBuilder);
    addWithDebugValidation(modelBuilder);
  }

  /**
   * Throws with this message if hashCode differs from the value recorded in addTo, for example
   * after a setter was called on a model already added.
   */
  @Override
  public void handlePreBind(EpoxyViewHolder viewHolder,
      com.iqiyi.cola.goldlottery.view.LotteryHolder holder, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  /**
   * The bound listener runs first, so the second check also catches a change made during bind or
   * by that listener.
   */
  @Override
  public void handlePostBind(com.iqiyi.cola.goldlottery.view.LotteryHolder holder,
      int position) {
    if (boundListener != null) {
      boundListener.onModelBound(this, holder, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void unbind(com.iqiyi.cola.goldlottery.view.LotteryHolder holder) {
    super.unbind(holder);
    if (unboundListener != null) {
      unboundListener.onModelUnbound(this, holder);
    }
  }

  @Override
  public void onVisibilityStateChanged(int position,
      com.iqiyi.cola.goldlottery.view.LotteryHolder object) {
    if (visibilityStateListener != null) {
      visibilityStateListener.onVisibilityStateChanged(this, object, position);
    }
    super.onVisibilityStateChanged(position, object);
  }

  /**
   * Percentages and pixel sizes reach the listener and then the superclass unchanged.
   */
  @Override
  public void onVisibilityChanged(float percentVisibleHeight,
      float percentVisibleWidth, int visibleHeight, int visibleWidth,
      com.iqiyi.cola.goldlottery.view.LotteryHolder holder) {
    if (visibilityListener != null) {
      visibilityListener.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  /**
   * Every setter follows one pattern: onMutation() first, then the write, then return this for
   * chaining. Without onMutation(), a change made after the model was added would go unreported.
   */
  public LotteryAdditionBodyModel setClickListener(Function0<Unit> clickListener) {
    onMutation();
    this.clickListener = clickListener;
    return this;
  }

  public LotteryAdditionBodyModel setSecondClickListener(Function0<Unit> secondClickListener) {
    onMutation();
    this.secondClickListener = secondClickListener;
    return this;
  }

  /**
   * The cast narrows Function1<? super String, Unit> to Function1<String, Unit>; a function that
   * accepts any supertype of String accepts every String it is called with.
   */
  public LotteryAdditionBodyModel setTextListener(Function1<? super String, Unit> textListener) {
    onMutation();
    this.textListener = (Function1<String, Unit>) textListener;
    return this;
  }

  public LotteryAdditionBodyModel setTitleText(String title) {
    onMutation();
    this.title = title;
    return this;
  }

  /**
   * level is written through setCurrentDay rather than a field of this class, and getCurrentDay()
   * reads it back.
   */
  public LotteryAdditionBodyModel setLevel(int level) {
    onMutation();
    super.setCurrentDay(level);
    return this;
  }

  public LotteryAdditionBodyModel setGame(int game) {
    onMutation();
    super.setSelectedIndex(game);
    return this;
  }

  public LotteryAdditionBodyModel setEnd(boolean end) {
    onMutation();
    super.setShowSign(end);
    return this;
  }

  public LotteryAdditionBodyModel setTagList(ArrayList<String> tags) {
    onMutation();
    super.setTags(tags);
    return this;
  }

  /**
   * The array reference is stored as given, so editing its elements after the model is added can
   * change hashCode and trip the bind check.
   */
  public LotteryAdditionBodyModel setSigns(String[] signs) {
    onMutation();
    this.signs = signs;
    return this;
  }

  public LotteryAdditionBodyModel setPluses(String[] pluses) {
    onMutation();
    this.pluses = pluses;
    return this;
  }

  public LotteryAdditionBodyModel setSignStatus(SignState signState) {
    onMutation();
    super.updateSignState(signState);
    return this;
  }

  /**
   * Checks run from cheapest to most specific: identity, type, super.equals, listener null-ness,
   * then each value. Two models with different non-null bound listeners still compare equal.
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
    // Tags compare by content,
    // and hashCode mirrors that.
    if (getTags() != null ? !getTags().equals(that.getTags()) : that.getTags() != null) {
      return false;
    }
    // Arrays.equals compares element by element and treats two null arrays as equal, but a null
    // array and an empty one differ.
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
   * Each step is result = 31 * result + part, with int overflow wrapping. For example, with
   * super.hashCode() of 0 and only boundListener set, the four listener steps give 1, 31, 961,
   * 29791.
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
    result = 31 * result + (getTags() != null ? getTags().hashCode() : 0);
    // Arrays.hashCode is content-based and gives 0 for null, matching the Arrays.equals checks.
    result = 31 * result + Arrays.hashCode(signs);
    result = 31 * result + Arrays.hashCode(pluses);
    result = 31 * result + (getSignState() != null ? getSignState().hashCode() : 0);
    return result;
  }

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
   * Epoxy inflates this layout for the model and by default also uses it as the view type.
   */
  @Override
  protected int getDefaultLayout() {
    return R.layout.lottery_addtion_body;
  }
}
