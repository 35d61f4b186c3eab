/*
 * Draws a row or column of dot views, one per item. The selected dot uses its own drawable, is
 * twice as wide and plays an animator, while the dot it replaces plays the reverse. XML attributes
 * are read once at construction, then unset values get defaults. A change in item count rebuilds
 * the dots through refreshIndicator, and updateSelection moves the highlight. Both read the count
 * and position from overridable getters, so a subclass can take them from another view.
 */
package com.iqiyi.cola.user.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.iqiyi.cola.R;

public class BaseIndicator extends LinearLayout {


    /**
     * Sizes are in pixels, and -1 means not set; applyDefaults replaces it with 5dp.
     */
    private int itemSpacing = -1;
    private int itemWidth = -1;
    private int itemHeight = -1;


    private int selectedAnimatorRes = R.animator.scale_with_alpha;

    /**
     * Zero means no reverse animator was given, so the selected animator is played backwards
     * instead.
     */
    private int unselectedAnimatorRes = 0;

    private Animator selectedAnimator;
    private Animator unselectedAnimator;
    /**
     * These copies have duration zero and are used while rebuilding, so new dots jump straight to
     * their end state.
     */
    private Animator selectedInstantAnimator;
    private Animator unselectedInstantAnimator;

    private int selectedDrawableRes = R.drawable.white_radius;
    private int unselectedDrawableRes = R.drawable.white_radius;
    private boolean animated = true;

    /**
     * Index of the dot now drawn as selected, or -1 for none; updateSelection resets this dot
     * before highlighting the new one.
     */
    protected int selectedPosition = -1;

    /**
     * Backing values for the default getters only; a subclass that overrides the getters ignores
     * them.
     */
    private int currentPosition;
    private int itemCount;

    public BaseIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        applyDefaults(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null)
            return;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnyViewIndicator);
        itemWidth = typedArray.getDimensionPixelSize(R.styleable.AnyViewIndicator_avi_width, -1);
        itemHeight = typedArray.getDimensionPixelSize(R.styleable.AnyViewIndicator_avi_height, -1);
        itemSpacing = typedArray.getDimensionPixelSize(R.styleable.AnyViewIndicator_avi_margin, -1);
        selectedAnimatorRes = typedArray.getResourceId(R.styleable.AnyViewIndicator_avi_animator, R.animator.scale_with_alpha);
        unselectedAnimatorRes = typedArray.getResourceId(R.styleable.AnyViewIndicator_avi_animator_reverse, 0);
        selectedDrawableRes = typedArray.getResourceId(R.styleable.AnyViewIndicator_avi_drawable, R.drawable.white_radius);
        unselectedDrawableRes = typedArray.getResourceId(R.styleable.AnyViewIndicator_avi_drawable_unselected, selectedDrawableRes);
        animated = typedArray.getBoolean(R.styleable.AnyViewIndicator_avi_animated, true);
        int orientation = typedArray.getInt(R.styleable.AnyViewIndicator_avi_orientation, -1);
        // Any value but VERTICAL, including -1 when the attribute is absent, gives a horizontal
        // layout.
        setOrientation(orientation != VERTICAL ? HORIZONTAL : VERTICAL);

        int gravity = typedArray.getInt(R.styleable.AnyViewIndicator_avi_gravity, -1);
        if (gravity < 0) {
            gravity = Gravity.CENTER;
        }
        setGravity(gravity);

        typedArray.recycle();
    }

    /**
     * Runs even when there are no attributes, so every size and resource is usable afterwards.
     */
    private void applyDefaults(Context context) {
        //dotsize
        itemWidth = itemWidth < 0 ? dpToPx(5) : itemWidth;
        itemHeight = itemHeight < 0 ? dpToPx(5) : itemHeight;
        itemSpacing = itemSpacing < 0 ? dpToPx(5) : itemSpacing;

        // This must come before the animators are loaded, so that a zero id read from XML falls
        // back to the built-in animator.
        selectedAnimatorRes = selectedAnimatorRes == 0 ? R.animator.scale_with_alpha : selectedAnimatorRes;
        selectedAnimator = loadSelectedAnimator(context);
        selectedInstantAnimator = loadSelectedAnimator(context);
        selectedInstantAnimator.setDuration(0);

        unselectedAnimator = loadUnselectedAnimator(context);
        unselectedInstantAnimator = loadUnselectedAnimator(context);
        unselectedInstantAnimator.setDuration(0);

        selectedDrawableRes = selectedDrawableRes == 0 ? R.drawable.white_radius : selectedDrawableRes;
        unselectedDrawableRes = unselectedDrawableRes == 0 ? selectedDrawableRes : unselectedDrawableRes;
    }

    private Animator loadSelectedAnimator(Context context) {
        return AnimatorInflater.loadAnimator(context, selectedAnimatorRes);
    }

    private Animator loadUnselectedAnimator(Context context) {
        Animator reversed;
        if (unselectedAnimatorRes == 0) {
            reversed = AnimatorInflater.loadAnimator(context, selectedAnimatorRes);
            // ReverseInterpolator maps progress p to 1 - p, so the same animator runs from its end
            // state back to its start.
            reversed.setInterpolator(new ReverseInterpolator());
        } else {
            reversed = AnimatorInflater.loadAnimator(context, unselectedAnimatorRes);
        }
        return reversed;
    }


    /**
     * Does nothing when there is already one child per item, so only a change in count rebuilds
     * the dots.
     */
    protected void refreshIndicator() {
        int itemCount = getItemCount();
        if (itemCount == this.getChildCount()) {
            return;
        }
        // A still-valid old index is replaced by the current position; otherwise it becomes -1,
        // then 0 when items exist. With 5 items and selectedPosition 7, the result is 0.
        selectedPosition = selectedPosition < itemCount ? getCurrentPosition() : -1;
        if (selectedPosition == -1) {
            if (itemCount > 0) {
                selectedPosition = 0;
            }
        }
        rebuildDots();
    }


    protected void updateSelection() {
        if (animated) {
            // Ending before cancelling moves a running animation to its final values, so the dot
            // it was on is not left half scaled when the target changes.
            if (unselectedAnimator.isRunning()) {
                unselectedAnimator.end();
                unselectedAnimator.cancel();
            }
            if (selectedAnimator.isRunning()) {
                selectedAnimator.end();
                selectedAnimator.cancel();
            }
        }

        if (selectedPosition >= 0) {
            View curChild = getChildAt(selectedPosition);
            if (curChild != null) {
                curChild.setBackgroundResource(unselectedDrawableRes);
                LayoutParams params = (LayoutParams) curChild.getLayoutParams();
                params.width = itemWidth;
                curChild.setLayoutParams(params);
                if (animated) {
                    unselectedAnimator.setTarget(curChild);
                    unselectedAnimator.start();
                }
            }
        }

        int checkedPosition = getCurrentPosition();
        // getChildAt returns null for an index out of range, such as -1, so no dot is highlighted
        // then, but selectedPosition still takes that value.
        View checkedChild = getChildAt(checkedPosition);
        if (checkedChild != null) {
            checkedChild.setBackgroundResource(selectedDrawableRes);
            LayoutParams params = (LayoutParams) checkedChild.getLayoutParams();
            // The selected dot is twice as wide: with itemWidth 14, it becomes 28 pixels while the
            // others stay 14.
            params.width = itemWidth * 2;
            checkedChild.setLayoutParams(params);
            if (animated) {
                selectedAnimator.setTarget(checkedChild);
                selectedAnimator.start();
            }
        }
        selectedPosition = checkedPosition;
    }


    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        updateSelection();
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        refreshIndicator();
    }

    protected int getItemCount() {
        return itemCount;
    }


    protected int getCurrentPosition() {
        return currentPosition;
    }


    /**
     * Removes all dots and adds itemCount new ones. The current position is marked as selected
     * without a visible animation, or position 0 when the current position is negative.
     */
    public void rebuildDots() {
        removeAllViews();

        int itemCount = getItemCount();
        if (itemCount <= 0) {
            return;
        }
        int currentItem = getCurrentPosition();
        currentItem = currentItem < 0 ? 0 : currentItem;
        int orientation = getOrientation();
        for (int i = 0; i < itemCount; ++i) {
            if (currentItem == i) {
                addDot(orientation, selectedDrawableRes, selectedInstantAnimator);
                View selectedDot = getChildAt(i);
                LayoutParams selectedParams = (LayoutParams) selectedDot.getLayoutParams();
                selectedParams.width = itemWidth * 2;
                selectedDot.setLayoutParams(selectedParams);
            } else {
                addDot(orientation, unselectedDrawableRes, unselectedInstantAnimator);
            }
        }
    }

    private void addDot(int orientation, int drawableRes, Animator animator) {
        if (animated && animator.isRunning()) {
            animator.end();
            animator.cancel();
        }

        View dot = new View(getContext());
        dot.setBackgroundResource(drawableRes);
        // addView with a width and height gives the dot LinearLayout params, which makes the casts
        // here and in updateSelection valid.
        addView(dot, itemWidth, itemHeight);

        LayoutParams params = (LayoutParams) dot.getLayoutParams();
        if (orientation == HORIZONTAL) {
            // Margins go on both sides along the layout axis, so neighbouring dots are 2 ×
            // itemSpacing apart.
            params.leftMargin = params.rightMargin = itemSpacing;
        } else {
            params.topMargin = params.bottomMargin = itemSpacing;
        }

        dot.setLayoutParams(params);

        if (animated) {
            animator.setTarget(dot);
            animator.start();
        }
    }


    public int dpToPx(final float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 +
        // 0.5 = 8.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }


    private class ReverseInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float value) {
            // Maps 0 to 1, 1 to 0 and 0.25 to 0.75, so progress runs backwards.
            return Math.abs(1.0f - value);
        }
    }

}
