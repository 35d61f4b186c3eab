/*
 * An Epoxy model that builds an AdventureRecyclerView in code and applies a child model list, a
 * padding, a fixed-size flag and a visible-item setting to it. A BitSet records which attributes
 * were assigned. bind uses it to pick one padding source (paddingRes, paddingDp or a Padding
 * object) and one sizing source (numViewsToShowOnScreen or initialPrefetchItemCount), falling back
 * to paddingDp and numViewsToShowOnScreen when none is marked. The two-argument bind compares
 * against a previous model of the same class and writes only what changed. setPadding and
 * setModels call onMutation before writing, and addTo throws unless setModels was called.
 */
package com.iqiyi.cola.adventure;

import android.view.View;
import android.view.ViewGroup;

import com.airbnb.epoxy.Carousel;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import java.util.BitSet;
import java.util.List;

public class GridVertical4ViewNoSnapModel extends EpoxyModel<AdventureRecyclerView> implements GeneratedModel<AdventureRecyclerView>, GridVertical4ViewNoSnapModelBuilder {

  private OnModelBoundListener<GridVertical4ViewNoSnapModel, AdventureRecyclerView> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<GridVertical4ViewNoSnapModel, AdventureRecyclerView> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<GridVertical4ViewNoSnapModel, AdventureRecyclerView> onModelVisibilityChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<GridVertical4ViewNoSnapModel, AdventureRecyclerView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  /**
   * Bits as read here: 1 numViewsToShowOnScreen, 2 initialPrefetchItemCount, 3 paddingRes, 4
   * paddingDp, 5 padding, 6 models.
   */
  private final BitSet assignedAttributes = new BitSet(7);
  private boolean hasFixedSize = false;
  private float numViewsToShowOnScreen = 0.0F;
  private int initialPrefetchItemCount = 0;
  private int paddingRes = 0;
  /**
   * -1 is the default that bind writes through setPaddingDp when no padding bit is set.
   */
  private int paddingDp = -1;
  private Carousel.Padding padding = null;
  /**
   * Stays null until setModels is called. setModels rejects null, so a model that passes addTo
   * always holds a list.
   */
  private List<? extends EpoxyModel<?>> models;

  @Override
  public void bind(
      AdventureRecyclerView viewToBind) {
    super.bind(viewToBind);
    // The padding sources are exclusive in the order res, dp, Padding object. With none marked,
    // the default paddingDp of -1 is still written, so a recycled view always gets a padding call.
    if (assignedAttributes.get(3)) {
      viewToBind.setPaddingRes(paddingRes);
    } else if(assignedAttributes.get(4)) {
      viewToBind.setPaddingDp(paddingDp);
    } else if(assignedAttributes.get(5)) {
      viewToBind.setPadding(padding);
    } else {
      viewToBind.setPaddingDp(paddingDp);
    }
    viewToBind.setHasFixedSize(hasFixedSize);
    // Sizing follows the same pattern. numViewsToShowOnScreen is used if marked, else
    // initialPrefetchItemCount, else numViewsToShowOnScreen at its default of 0.
    if (assignedAttributes.get(1)) {
      viewToBind.setNumViewsToShowOnScreen(numViewsToShowOnScreen);
    } else if(assignedAttributes.get(2)) {
      viewToBind.setInitialPrefetchItemCount(initialPrefetchItemCount);
    } else {
      viewToBind.setNumViewsToShowOnScreen(numViewsToShowOnScreen);
    }
    viewToBind.setModels(models);
  }

  @Override
  public void bind(
      AdventureRecyclerView viewToBind,
      EpoxyModel<?> previousModel) {
    // A previous model of another class gives nothing to diff against, so the full bind runs
    // instead.
    if (!(previousModel instanceof GridVertical4ViewNoSnapModel)) {
      bind(viewToBind);
      return;
    }
    GridVertical4ViewNoSnapModel that = (GridVertical4ViewNoSnapModel) previousModel;
    // super.bind is called directly rather than bind(viewToBind), so only the values that differ
    // below get written.
    super.bind(viewToBind);
    // Each branch writes only on a change. For example, a previous paddingRes equal to the current
    // one writes nothing, while a different id calls setPaddingRes once.
    if (assignedAttributes.get(3)) {
      if (this.paddingRes != that.paddingRes) {
        viewToBind.setPaddingRes(paddingRes);
      }
    } else if(assignedAttributes.get(4)) {
      if(paddingDp != that.paddingDp) {
        viewToBind.setPaddingDp(paddingDp);
      }
    } else if(assignedAttributes.get(5)) {
      // If the previous model used another padding source, the Padding object is written even when
      // equal, because the view still carries that other source's padding.
      if(that.assignedAttributes.get(5)) {
        if ((padding != null ? !padding.equals(that.padding) : that.padding != null)) {
          viewToBind.setPadding(padding);
        }
      } else {
        viewToBind.setPadding(padding);
      }
    } else if(that.assignedAttributes.get(3) || that.assignedAttributes.get(4) || that.assignedAttributes.get(5)) {
      viewToBind.setPaddingDp(paddingDp);
    }
    if (this.hasFixedSize != that.hasFixedSize) {
      viewToBind.setHasFixedSize(hasFixedSize);
    }
    if (assignedAttributes.get(1)) {
      // Float.compare is used instead of !=, so NaN counts as unchanged and 0.0 versus -0.0 counts
      // as a change.
      if (Float.compare(that.numViewsToShowOnScreen, numViewsToShowOnScreen) != 0) {
        viewToBind.setNumViewsToShowOnScreen(numViewsToShowOnScreen);
      }
    } else if(assignedAttributes.get(2)) {
      if(this.initialPrefetchItemCount != that.initialPrefetchItemCount) {
        viewToBind.setInitialPrefetchItemCount(initialPrefetchItemCount);
      }
    } else if(that.assignedAttributes.get(1) || that.assignedAttributes.get(2)) {
      viewToBind.setNumViewsToShowOnScreen(numViewsToShowOnScreen);
    }

    // List.equals compares element by element, so a new list holding equal models skips setModels.
    if ((models != null ? !models.equals(that.models) : that.models != null)) {
      viewToBind.setModels(models);
    }
  }

    @Override
    public void handlePreBind(
      final EpoxyViewHolder holder, final AdventureRecyclerView object,
      final int position) {
    // Throws if this model's state changed after it was added to the controller.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

    @Override
    public void onVisibilityStateChanged(int index, AdventureRecyclerView view) {
    // The listener sees the event before the superclass handles it.
    OnModelVisibilityStateChangedListener<GridVertical4ViewNoSnapModel, AdventureRecyclerView> listener = onModelVisibilityChangedListener_epoxyGeneratedModel;
    if (listener != null) listener.onVisibilityStateChanged(this, view, index);
    super.onVisibilityStateChanged(index, view);
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, AdventureRecyclerView view) {
    OnModelVisibilityChangedListener<GridVertical4ViewNoSnapModel, AdventureRecyclerView> listener = onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    if (listener != null) listener.onVisibilityChanged(this, view, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, view);
  }

  @Override
  public void handlePostBind(
      final AdventureRecyclerView object, final int position) {
    OnModelBoundListener<GridVertical4ViewNoSnapModel, AdventureRecyclerView> listener = onModelBoundListener_epoxyGeneratedModel;
    // The bound listener runs before the second validation, so a listener that mutates this model
    // makes that check throw.
    if (listener != null) listener.onModelBound(this, object, position);
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

    @Override
  public void unbind(
      AdventureRecyclerView object) {
    super.unbind(object);
    OnModelUnboundListener<GridVertical4ViewNoSnapModel, AdventureRecyclerView> listener = onModelUnboundListener_epoxyGeneratedModel;
    if (listener != null) listener.onModelUnbound(this, object);
      // clear is called after both super.unbind and the unbound listener have run.
      object.clear();
  }

  @Override
  public GridVertical4ViewNoSnapModel padding(Carousel.Padding padding) {
    // The builder methods padding, models and id(CharSequence) delegate to the set methods, so
    // both paths do the same bookkeeping.
    return setPadding(padding);
  }

  @Override
  public GridVertical4ViewNoSnapModel models(List<? extends EpoxyModel<?>> models) {
    return setModels(models);
  }

  @Override
  public GridVertical4ViewNoSnapModel id(CharSequence id) {
    return setId(id);
  }

  public GridVertical4ViewNoSnapModel setPadding(Carousel.Padding padding) {
    // Choosing a Padding object clears bits 3 and 4 and resets paddingRes to 0 and paddingDp to
    // -1. This keeps equals and hashCode from seeing values left over from another padding source.
    assignedAttributes.set(5);
    assignedAttributes.clear(3);
    this.paddingRes = 0;
    assignedAttributes.clear(4);
    this.paddingDp = -1;
    // onMutation comes before the field is written.
    onMutation();    this.padding = padding;
    return this;
  }

  public GridVertical4ViewNoSnapModel setModels(List<? extends EpoxyModel<?>> models) {
    if (models == null) {
      // The null check runs before bit 6 is set, so a rejected call leaves the model still missing
      // its required models.
      throw new IllegalArgumentException("models cannot be null");
    }
    assignedAttributes.set(6);
    onMutation();    this.models = models;
    return this;
  }

  @Override
  public GridVertical4ViewNoSnapModel id(long id) {
    super.id(id);
    return this;
  }

  public GridVertical4ViewNoSnapModel setId(CharSequence id) {
    super.id(id);
    return this;
  }

  @Override
  protected int getDefaultLayout() {
    // The view comes from buildView, so no layout id exists, and a request for one throws.
    throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
  }

  protected AdventureRecyclerView createRecyclerView(ViewGroup parent) {
    AdventureRecyclerView view = new AdventureRecyclerView(parent.getContext());
    // The view fills the parent's width, and its height wraps its content.
    ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
        ViewGroup.MarginLayoutParams.MATCH_PARENT,
        ViewGroup.MarginLayoutParams.WRAP_CONTENT
    );
    view.setLayoutParams(layoutParams);
    return view;
  }

  @Override
  protected View buildView(ViewGroup parent) {
    return createRecyclerView(parent);
  }

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    addWithDebugValidation(controller);
    // Bit 6 is set only by setModels. Adding this model without models throws, but only after the
    // super call and addWithDebugValidation(controller) have run.
    if (!assignedAttributes.get(6)) {
      throw new IllegalStateException("A value is required for setModels");
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof GridVertical4ViewNoSnapModel)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    GridVertical4ViewNoSnapModel that = (GridVertical4ViewNoSnapModel) o;
    // Listeners count only by presence, so two models with different non-null listeners of the
    // same kind are equal.
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if (hasFixedSize != that.hasFixedSize) {
      return false;
    }
    // Float.compare matches the comparison used in the diffing bind.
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
    if ((padding != null ? !padding.equals(that.padding) : that.padding != null)) {
      return false;
    }
    if ((models != null ? !models.equals(that.models) : that.models != null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (hasFixedSize ? 1 : 0);
    // +0.0f hashes to 0, and any other value, -0.0f included, hashes by its bits. That agrees with
    // equals, which tells +0.0 and -0.0 apart.
    result = 31 * result + (numViewsToShowOnScreen != +0.0f ? Float.floatToIntBits(numViewsToShowOnScreen) : 0);
    result = 31 * result + initialPrefetchItemCount;
    result = 31 * result + paddingRes;
    result = 31 * result + paddingDp;
    result = 31 * result + (padding != null ? padding.hashCode() : 0);
    result = 31 * result + (models != null ? models.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "GridVertical4ViewNoSnapModel_{"
        + "hasFixedSize_Boolean=" + hasFixedSize
        + ", numViewsToShowOnScreen_Float=" + numViewsToShowOnScreen
        + ", initialPrefetchItemCount_Int=" + initialPrefetchItemCount
        + ", paddingRes_Int=" + paddingRes
        + ", paddingDp_Int=" + paddingDp
        + ", padding_Padding=" + padding
        + ", models_List=" + models
        + "}"
        + super.toString();
  }

  @Override
  public int getSpanSize(int width, int widthPaddingDp, int heightPaddingDp) {
    // Returns the first argument unchanged. Epoxy passes the total span count there, so the item
    // takes a whole row.
    return width;
  }

  @Override
  protected int getViewType() {
    return 0;
  }

  @Override
  public boolean shouldSaveViewState() {
    // Epoxy saves this view's state when it is recycled and restores it on the next bind.
    return true;
  }
}
