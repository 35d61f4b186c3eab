/*
 * Epoxy model that builds a GoldLotteryRecyclerView in code and pushes padding, sizing and a list
 * of child models into it when bound. A BitSet records which attributes were set: bits 1 and 2
 * hold the item-count options, 3 to 5 the three padding forms, and 6 the child models. A full bind
 * applies each group by precedence, while the diff bind compares with the previous model and
 * pushes only changed values. Setters call onMutation, and handlePreBind and handlePostBind check
 * that nothing changed around binding.
 */
package com.iqiyi.cola.goldlottery;

import android.view.View;
import android.view.ViewGroup;

import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

import java.util.BitSet;
import java.util.List;

public class SignInCarouselModel
  extends EpoxyModel<GoldLotteryRecyclerView>
  implements com.airbnb.epoxy.GeneratedModel<GoldLotteryRecyclerView>, SignInCarouselModelBuilder
{
  /**
   * Each listener is invoked only when non-null, and equals and hashCode look only at whether it
   * is set, not at which listener it is.
   */
  private OnModelBoundListener<SignInCarouselModel, GoldLotteryRecyclerView> onBindListener_epoxyGeneratedModelFieldValue;
  private OnModelUnboundListener<SignInCarouselModel, GoldLotteryRecyclerView> onUnbindListener_epoxyGeneratedModelFieldValue;
  private OnModelVisibilityStateChangedListener<SignInCarouselModel, GoldLotteryRecyclerView> onVisibilityStateChangedListener_epoxyGeneratedModelFieldValue;
  private OnModelVisibilityChangedListener<SignInCarouselModel, GoldLotteryRecyclerView> onVisibilityChangedListener_epoxyGeneratedModelFieldValue;
  /**
   * Sized for bits 0 to 6; setPaddingValue keeps at most one of bits 3 to 5 set, and addTo
   * requires bit 6.
   */
  private final BitSet assignedAttributes = new BitSet(7);
  private List<? extends EpoxyModel<?>> models;
  private boolean hasFixedSize = false;
  private float numViewsToShowOnScreen = 0.0F;
  private int initialPrefetchItemCount = 0;
  private int paddingRes = 0;
  /**
   * -1 is what bind passes to setPaddingDp when no padding bit is set.
   */
  private int paddingDp = -1;
  private com.airbnb.epoxy.Carousel.Padding padding = (com.airbnb.epoxy.Carousel.Padding)null;
  
  @Override
  protected View buildView(ViewGroup paramViewGroup)
  {
    return createView(paramViewGroup);
  }
  
  @Override
  public EpoxyModel id(long paramLong)
  {
    // Delegates to setIdLong so the base id logic runs and this model type is returned.
    return setIdLong(paramLong);
  }
  
  @Override
  public EpoxyModel id(CharSequence paramCharSequence)
  {
    return setIdText(paramCharSequence);
  }
  
  @Override
  public SignInCarouselModelBuilder setPadding(com.airbnb.epoxy.Carousel.Padding value)
  {
    return setPaddingValue(value);
  }
  
  /**
   * The raw List goes straight to setModelList, which rejects null.
   */
  @Override
  public SignInCarouselModelBuilder setModels(List list)
  {
    return setModelList(list);
  }
  
  @Override
  public SignInCarouselModelBuilder setModelId(CharSequence id)
  {
    return setIdText(id);
  }
  
  @Override
  public void addTo(EpoxyController epoxyController)
  {
    super.addTo(epoxyController);
    addWithDebugValidation(epoxyController);
    // Throws if setModels or setModelList was never called; the check runs after super.addTo and
    // the debug validation.
    if (assignedAttributes.get(6)) {
      return;
    }
    throw new IllegalStateException("A value is required for setModels");
  }
  
  protected GoldLotteryRecyclerView createView(ViewGroup parent)
  {
    GoldLotteryRecyclerView localGoldLotteryRecyclerView = new GoldLotteryRecyclerView(parent.getContext());
    // The view sizes to its content in both directions.
    localGoldLotteryRecyclerView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return localGoldLotteryRecyclerView;
  }
  
  @Override
  public void handlePreBind(EpoxyViewHolder modelState, GoldLotteryRecyclerView goldLotteryRecyclerView, int position)
  {
    // Checks against the state recorded when the model was added, so a setter called since then
    // fails here with this message.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }
  
  @Override
  public void bind(GoldLotteryRecyclerView goldLotteryRecyclerView)
  {
    super.bind(goldLotteryRecyclerView);
    // Padding precedence is paddingRes, then paddingDp, then the Padding object, and with none set
    // the default paddingDp of -1 is applied; for example, after setPaddingValue only bit 5 is
    // set, so setPadding(padding) runs.
    if (assignedAttributes.get(3))
    {
      goldLotteryRecyclerView.setPaddingRes(paddingRes);
    }
    else if (assignedAttributes.get(4))
    {
      goldLotteryRecyclerView.setPaddingDp(paddingDp);
    }
    else if (assignedAttributes.get(5))
    {
      goldLotteryRecyclerView.setPadding(padding);
    }
    else
    {
      goldLotteryRecyclerView.setPaddingDp(paddingDp);
    }
    goldLotteryRecyclerView.setHasFixedSize(hasFixedSize);
    // numViewsToShowOnScreen wins over initialPrefetchItemCount, and if neither is set the default
    // 0 is passed to setNumViewsToShowOnScreen.
    if (assignedAttributes.get(1))
    {
      goldLotteryRecyclerView.setNumViewsToShowOnScreen(numViewsToShowOnScreen);
    }
    else if (assignedAttributes.get(2))
    {
      goldLotteryRecyclerView.setInitialPrefetchItemCount(initialPrefetchItemCount);
    }
    else
    {
      goldLotteryRecyclerView.setNumViewsToShowOnScreen(numViewsToShowOnScreen);
    }
    // Applied on every full bind, even when the list equals what the view already holds.
    goldLotteryRecyclerView.setModels(models);
  }
  
  @Override
  public void bind(GoldLotteryRecyclerView paramGoldLotteryRecyclerView, EpoxyModel previousModel)
  {
    // Any other model type leaves the view's current state unknown, so everything is bound from
    // scratch.
    if (!(previousModel instanceof SignInCarouselModel))
    {
      bind(paramGoldLotteryRecyclerView);
      return;
    }
    SignInCarouselModel that = (SignInCarouselModel)previousModel;
    super.bind(paramGoldLotteryRecyclerView);
    if (assignedAttributes.get(3))
    {
      if (paddingRes != that.paddingRes)
      {
        paramGoldLotteryRecyclerView.setPaddingRes(paddingRes);
      }
    }
    else if (assignedAttributes.get(4))
    {
      if (paddingDp != that.paddingDp)
      {
        paramGoldLotteryRecyclerView.setPaddingDp(paddingDp);
      }
    }
    else if (assignedAttributes.get(5))
    {
      // If the previous model also used a Padding object, the new one is pushed only when unequal;
      // otherwise the view's padding came from another form and is replaced unconditionally.
      if (that.assignedAttributes.get(5))
      {
        if (padding != null ? !padding.equals(that.padding) : that.padding != null)
        {
          paramGoldLotteryRecyclerView.setPadding(padding);
        }
      }
      else
      {
        paramGoldLotteryRecyclerView.setPadding(padding);
      }
    }
    else if (that.assignedAttributes.get(3) || that.assignedAttributes.get(4) || that.assignedAttributes.get(5))
    {
      // This model sets no padding but the previous one did, so the default paddingDp of -1 resets
      // the view; if neither set any, nothing is pushed.
      paramGoldLotteryRecyclerView.setPaddingDp(paddingDp);
    }
    // hasFixedSize always holds a value, so it is compared directly with no attribute bit.
    if (hasFixedSize != that.hasFixedSize) {
      paramGoldLotteryRecyclerView.setHasFixedSize(hasFixedSize);
    }
    if (assignedAttributes.get(1))
    {
      if (Float.compare(that.numViewsToShowOnScreen, numViewsToShowOnScreen) != 0)
      {
        paramGoldLotteryRecyclerView.setNumViewsToShowOnScreen(numViewsToShowOnScreen);
      }
    }
    else if (assignedAttributes.get(2))
    {
      if (initialPrefetchItemCount != that.initialPrefetchItemCount)
      {
        paramGoldLotteryRecyclerView.setInitialPrefetchItemCount(initialPrefetchItemCount);
      }
    }
    else if (that.assignedAttributes.get(1) || that.assignedAttributes.get(2))
    {
      // Like the padding reset: the previous model set an item-count option and this one does not,
      // so the default 0 is applied through setNumViewsToShowOnScreen.
      paramGoldLotteryRecyclerView.setNumViewsToShowOnScreen(numViewsToShowOnScreen);
    }
    // Child models are compared with List.equals, so an equal list in a different instance causes
    // no update.
    if (models != null ? !models.equals(that.models) : that.models != null)
    {
      paramGoldLotteryRecyclerView.setModels(models);
    }
  }
  
  @Override
  public void handlePostBind(GoldLotteryRecyclerView paramGoldLotteryRecyclerView, int paramInt)
  {
    OnModelBoundListener<SignInCarouselModel, GoldLotteryRecyclerView> epoxyModelBuilderCallback = onBindListener_epoxyGeneratedModelFieldValue;
    if (epoxyModelBuilderCallback != null) {
      // The listener runs after bind has finished, and the validation that follows catches any
      // change the listener made to this model.
      epoxyModelBuilderCallback.onModelBound(this, paramGoldLotteryRecyclerView, paramInt);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", paramInt);
  }
  
  @Override
  public void unbind(GoldLotteryRecyclerView paramGoldLotteryRecyclerView)
  {
    super.unbind(paramGoldLotteryRecyclerView);
    OnModelUnboundListener<SignInCarouselModel, GoldLotteryRecyclerView> epoxyModelBuilderCallback = onUnbindListener_epoxyGeneratedModelFieldValue;
    if (epoxyModelBuilderCallback != null) {
      epoxyModelBuilderCallback.onModelUnbound(this, paramGoldLotteryRecyclerView);
    }
    // The unbind listener runs before clear() is called on the view.
    paramGoldLotteryRecyclerView.clear();
  }
  
  @Override
  public void onVisibilityStateChanged(int paramInt, GoldLotteryRecyclerView paramGoldLotteryRecyclerView)
  {
    OnModelVisibilityStateChangedListener<SignInCarouselModel, GoldLotteryRecyclerView> epoxyModelBuilderCallback = onVisibilityStateChangedListener_epoxyGeneratedModelFieldValue;
    if (epoxyModelBuilderCallback != null) {
      epoxyModelBuilderCallback.onVisibilityStateChanged(this, paramGoldLotteryRecyclerView, paramInt);
    }
    super.onVisibilityStateChanged(paramInt, paramGoldLotteryRecyclerView);
  }
  
  @Override
  public void onVisibilityChanged(float paramFloat1, float paramFloat2, int paramInt1, int paramInt2, GoldLotteryRecyclerView paramGoldLotteryRecyclerView)
  {
    OnModelVisibilityChangedListener<SignInCarouselModel, GoldLotteryRecyclerView> epoxyModelBuilderCallback = onVisibilityChangedListener_epoxyGeneratedModelFieldValue;
    if (epoxyModelBuilderCallback != null) {
      epoxyModelBuilderCallback.onVisibilityChanged(this, paramGoldLotteryRecyclerView, paramFloat1, paramFloat2, paramInt1, paramInt2);
    }
    super.onVisibilityChanged(paramFloat1, paramFloat2, paramInt1, paramInt2, paramGoldLotteryRecyclerView);
  }
  
  public SignInCarouselModel setPaddingValue(com.airbnb.epoxy.Carousel.Padding value)
  {
    // Setting a Padding object clears the resource and dp bits and resets their fields to 0 and
    // -1, so bind picks this form and equals and hashCode don't carry stale values.
    assignedAttributes.set(5);
    assignedAttributes.clear(3);
    paddingRes = 0;
    assignedAttributes.clear(4);
    paddingDp = -1;
    // Tells the base class of the change before the new value is written.
    onMutation();
    padding = value;
    return this;
  }
  
  public SignInCarouselModel setModelList(List<? extends EpoxyModel<?>> paramList)
  {
    // Rejects null before any bit or field changes, so the model is left as it was.
    if (paramList == null)
    {
      throw new IllegalArgumentException("models cannot be null");
    }
    assignedAttributes.set(6);
    onMutation();
    models = paramList;
    return this;
  }
  
  public SignInCarouselModel setIdLong(long paramLong)
  {
    super.id(paramLong);
    return this;
  }
  
  public SignInCarouselModel setIdText(CharSequence paramCharSequence)
  {
    super.id(paramCharSequence);
    return this;
  }
  
  @Override
  protected int getDefaultLayout()
  {
    // The view is built in code by createView, so there is no layout resource to return.
    throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof SignInCarouselModel)) {
      return false;
    }
    if (!super.equals(obj)) {
      return false;
    }
    SignInCarouselModel that = (SignInCarouselModel)obj;
    // Listeners count only by presence: two models holding different non-null listeners of the
    // same kind still compare equal.
    if ((onBindListener_epoxyGeneratedModelFieldValue == null) != (that.onBindListener_epoxyGeneratedModelFieldValue == null)) {
      return false;
    }
    if ((onUnbindListener_epoxyGeneratedModelFieldValue == null) != (that.onUnbindListener_epoxyGeneratedModelFieldValue == null)) {
      return false;
    }
    if ((onVisibilityStateChangedListener_epoxyGeneratedModelFieldValue == null) != (that.onVisibilityStateChangedListener_epoxyGeneratedModelFieldValue == null)) {
      return false;
    }
    if ((onVisibilityChangedListener_epoxyGeneratedModelFieldValue == null) != (that.onVisibilityChangedListener_epoxyGeneratedModelFieldValue == null)) {
      return false;
    }
    if (hasFixedSize != that.hasFixedSize) {
      return false;
    }
    // Float.compare treats 0.0F and -0.0F as different and NaN as equal to itself.
    if (Float.compare(that.numViewsToShowOnScreen, numViewsToShowOnScreen) != 0) {
      return false;
    }
    if (initialPrefetchItemCount != that.initialPrefetchItemCount) {
      return false;
    }
    if (paddingRes != that.paddingRes) {
      return false;
    }
    if (paddingDp != that.paddingDp) {
      return false;
    }
    if (padding != null ? !padding.equals(that.padding) : that.padding != null) {
      return false;
    }
    if (models != null ? !models.equals(that.models) : that.models != null) {
      return false;
    }
    return true;
  }
  
  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    result = 31 * result + (onBindListener_epoxyGeneratedModelFieldValue != null ? 1 : 0);
    result = 31 * result + (onUnbindListener_epoxyGeneratedModelFieldValue != null ? 1 : 0);
    result = 31 * result + (onVisibilityStateChangedListener_epoxyGeneratedModelFieldValue != null ? 1 : 0);
    result = 31 * result + (onVisibilityChangedListener_epoxyGeneratedModelFieldValue != null ? 1 : 0);
    result = 31 * result + (hasFixedSize ? 1 : 0);
    // Both 0.0F and -0.0F hash to 0, which is allowed because equal models still get equal hashes.
    result = 31 * result + (numViewsToShowOnScreen != 0.0F ? Float.floatToIntBits(numViewsToShowOnScreen) : 0);
    result = 31 * result + initialPrefetchItemCount;
    result = 31 * result + paddingRes;
    result = 31 * result + paddingDp;
    result = 31 * result + (padding != null ? padding.hashCode() : 0);
    result = 31 * result + (models != null ? models.hashCode() : 0);
    return result;
  }
  
  @Override
  public String toString()
  {
    // Listener fields are left out of the string.
    return "SignInCarouselModel_{hasFixedSize_Boolean=" + hasFixedSize + ", numViewsToShowOnScreen_Float=" + numViewsToShowOnScreen
        + ", initialPrefetchItemCount_Int=" + initialPrefetchItemCount + ", paddingRes_Int=" + paddingRes + ", paddingDp_Int=" + paddingDp
        + ", padding_Padding=" + padding + ", models_List=" + models + "}" + super.toString();
  }
  
  @Override
  public int getSpanSize(int totalSpanCount, int position, int itemCount)
  {
    // Taking the full span count makes the carousel fill a whole row in a grid layout.
    return totalSpanCount;
  }
  
  @Override
  protected int getViewType()
  {
    return 0;
  }
  
  @Override
  public boolean shouldSaveViewState()
  {
    // Asks Epoxy to save and restore this view's state, such as its scroll position, when it is
    // recycled.
    return true;
  }
}
