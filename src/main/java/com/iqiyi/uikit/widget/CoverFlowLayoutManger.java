/*
 * Lays out RecyclerView items as a horizontal cover flow. Every item takes the measured size of
 * item 0, item i's rectangle starts at startOffsetX plus i times the spacing (itemWidth ×
 * intervalRatio), and one scrollOffset shifts them all, with offset 0 centring item 0. Layout,
 * drags, scrollToPosition and the scroll animator each change scrollOffset and then call
 * recycleAndFill. recycleAndFill drops off-screen children, adds newly visible ones and applies
 * scale, alpha and grayscale by screen position. When scrolling goes idle, the offset animates to
 * the nearest item and the listener hears of a changed selection.
 */
package com.iqiyi.uikit.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

public class CoverFlowLayoutManger extends RecyclerView.LayoutManager {

    /**
     * Not final. These are only compared by value, to choose between addView(child, 0) and addView(child) when
     * filling.
     */
    private static int DIRECTION_BACKWARD = 1;
    private static int DIRECTION_FORWARD = 2;

    /**
     * Caps only the rectangles precomputed in onLayoutChildren; getItemRect computes the
     * rectangles of later positions on demand.
     */
    private final int maxVisibleItems = 100; // 最大的可见数量
    /**
     * Virtual horizontal scroll in pixels, kept between 0 and getMaxScrollOffset by
     * scrollHorizontallyBy; an item's on-screen left is its rect.left minus this value.
     */
    private int scrollOffset = 0;
    private int itemWidth = 0, itemHeight = 0; // all items need same height

    /**
     * Distance between item lefts as a fraction of item width, so 0.5 makes neighbours overlap by
     * half a width.
     */
    private float intervalRatio = 0.5f;
    /**
     * Left edge that centres an item in the padded width; item 0 starts here, and the scale and
     * alpha curves measure distance from it.
     */
    private int startOffsetX = 0;
    private int startOffsetY = 0;
    /**
     * Rectangles in virtual coordinates keyed by adapter position; attachedItems marks the
     * positions that currently have a child, so recycleAndFill never adds a position twice.
     */
    private SparseArray<Rect> itemRects = new SparseArray<>();
    private SparseBooleanArray attachedItems = new SparseBooleanArray();

    private int selectedPosition = 0;
    /**
     * Last value reported to the listener, so it is only notified when the selection changes.
     */
    private int lastSelectedPosition = 0;
    private ValueAnimator scrollAnimator;
    /**
     * Kept from the last layout so the code outside layout callbacks can refill; null means no
     * layout has run since construction or the last adapter change.
     */
    private RecyclerView.Recycler recycler;
    private RecyclerView.State recyclerState;
    private OnItemSelectedListener onItemSelectedListener;

    private boolean scaleEnabled = false;
    private boolean grayscaleEnabled = false;
    private boolean alphaEnabled = false;

    /**
     * A negative intervalRatio, such as the builder's default of -1, leaves 0.5, or 1.1 when
     * scaling is on; zero and positive values are used as given.
     */
    public CoverFlowLayoutManger(boolean scaleEnabled, boolean grayscaleEnabled, boolean alphaEnabled, float intervalRatio) {
        this.scaleEnabled = scaleEnabled;
        this.grayscaleEnabled = grayscaleEnabled;
        this.alphaEnabled = alphaEnabled;
        if (intervalRatio >= 0) {
            this.intervalRatio = intervalRatio;
        } else if (this.scaleEnabled) { // 适配缩放大小
            this.intervalRatio = 1.1f;
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Empty adapters and pre-layout passes lay nothing out and reset the scroll.
        if (getItemCount() <= 0 || state.isPreLayout()) {
            scrollOffset = 0;
            return;
        }
        itemRects.clear();
        attachedItems.clear();

        // Item 0 is added and measured only to learn the shared item size, and it is scrapped with
        // the rest below.
        View scrap = recycler.getViewForPosition(0);
        addView(scrap);
        measureChildWithMargins(scrap, 0, 0);

        itemWidth = getDecoratedMeasuredWidth(scrap);
        itemHeight = getDecoratedMeasuredHeight(scrap);

        // Example: a 1000px padded width and 200px items give a startOffsetX of 400, which centres
        // item 0 at offset 0.
        startOffsetX = Math.round((getAvailableWidth() - itemWidth) * 1.0f / 2.0f);
        startOffsetY = Math.round((getAvailableHeight() - itemHeight) * 1.0f / 2.0f);

        float itemOffset = startOffsetX;
        // With 200px items and a ratio of 0.5, the rectangles start at 400, 500, 600 and so on,
        // each 200px wide.
        for (int i = 0; (i < getItemCount()) && i < maxVisibleItems; i++) {
            Rect rect = itemRects.get(i);
            if (rect == null) {
                rect = new Rect();
            }
            rect.set(Math.round(itemOffset),
                    startOffsetY,
                    Math.round(itemWidth + itemOffset),
                    startOffsetY + itemHeight);
            itemRects.put(i, rect);
            attachedItems.put(i, false);
            itemOffset += getItemSpacing();
        }

        // Leaves no children attached, so the fill below starts empty and anchors on
        // selectedPosition.
        detachAndScrapAttachedViews(recycler);
        // This is the first layout after construction or an adapter change. It restores a position
        // requested by scrollToPosition or smoothScrollToPosition before any layout.
        if (this.recycler == null || this.recyclerState == null) { // 第一次加载
            if (selectedPosition != 0) {
                scrollOffset = getOffsetForPosition(selectedPosition);
                updateSelectedPosition();
            }
        }

        // Stored here so scrollToPosition, smoothScrollToPosition and the scroll animator can refill outside this method.
        recycleAndFill(recycler, state, DIRECTION_FORWARD);
        this.recycler = recycler;
        this.recyclerState = state;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A scroll driven by RecyclerView stops any running snap or smooth-scroll animation, so
        // the two do not both move scrollOffset.
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }

        // Clamps the move to keep scrollOffset between 0 and the maximum; for example, at offset
        // 50 a dx of -80 gives -50. Returning less than dx tells RecyclerView that the edge was
        // reached.
        int actualDx = (scrollOffset + dx < 0) ? -scrollOffset
                : (scrollOffset + dx > getMaxScrollOffset()) ? (int) (getMaxScrollOffset() - scrollOffset) : dx;
        scrollOffset += actualDx;
        recycleAndFill(recycler, state, dx > 0 ? DIRECTION_FORWARD : DIRECTION_BACKWARD);
        return actualDx;
    }

    // 根据起始位置和终点坐标 获取所有子view，然后进行循环利用
    private void recycleAndFill(RecyclerView.Recycler recycler, RecyclerView.State state, int direction) {
        // Does nothing before the first layout, while recyclerState is still null, and during
        // pre-layout.
        if (state == null || state.isPreLayout()) {
            return;
        }
        // The visible window, in the same virtual coordinates as the item rectangles.
        Rect displayFrame = new Rect(scrollOffset, 0, getAvailableWidth() + scrollOffset, getAvailableHeight());
        int position = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            position = getPosition(child);
            Rect rect = getItemRect(position);

            if (!Rect.intersects(displayFrame, rect)) {
                removeAndRecycleView(child, recycler);
                attachedItems.delete(position);
                // Removing a child shifts the later children down one index, so the index steps
                // back to visit the child that moved into this slot.
                i--;
            } else { // Item is partially visible
                applyTransform(child, rect);
                attachedItems.put(position, true);
            }
        }

        // 以最后检查的子view位置为中心填充，没有时取选中位置
        if (position == 0) {
            // Reached both when there were no children and when the last child examined was at
            // position 0.
            position = this.selectedPosition;
        }
        // Only 50 positions on each side of the anchor are checked, clamped to [0, getItemCount()).
        int start = position - 50;

        if (start < 0) {
            start = 0;
        }

        int end = position + 50;
        // end is exclusive, so clamping it to getItemCount() still lets the last position be
        // filled.
        if (end >= getItemCount()) {
            end = getItemCount();
        }
        for (int i = start; i < end; i++) {
            Rect rect = getItemRect(i);
            // attachedItems.get returns false for absent positions, so only visible positions that
            // have no child are added.
            if (Rect.intersects(displayFrame, rect) && !attachedItems.get(i)) {
                View child = recycler.getViewForPosition(i);
                measureChildWithMargins(child, 0, 0);
                // Index 0 puts the new child first in drawing order, beneath the existing
                // children; with scaling on, new children always go beneath.
                if (direction == DIRECTION_BACKWARD || scaleEnabled) { // 卡片间叠放效果
                    addView(child, 0);
                } else
                    addView(child);
                applyTransform(child, rect);
                attachedItems.put(i, true);
            }
        }
    }

    private void applyTransform(View child, Rect rect) {
        // Places the child at its virtual rectangle shifted left by scrollOffset; each effect uses
        // that on-screen left.
        layoutDecorated(child, rect.left - scrollOffset, rect.top, rect.right - scrollOffset, rect.bottom);
        if (scaleEnabled) {
            child.setScaleX(getItemScale(rect.left - scrollOffset));
            child.setScaleY(getItemScale(rect.left - scrollOffset));
        }
        if(alphaEnabled) {
            child.setAlpha(getItemAlpha(rect.left - scrollOffset));
        }
        if (grayscaleEnabled) {
            applyColorFilter(child, rect);
        }
    }

    private Rect getItemRect(int position) {
        // Positions cached in onLayoutChildren reuse their rectangle, while others are computed
        // afresh on each call and not stored.
        Rect rect = itemRects.get(position);
        if (rect == null) {
            rect = new Rect();
            // 计算该item对应的矩形
            float tempItemOffset = startOffsetX + getItemSpacing() * position;
            rect.set(Math.round(tempItemOffset),
                    startOffsetY,
                    Math.round(tempItemOffset + itemWidth),
                    startOffsetY + itemHeight);
        }
        return rect;
    }

    private void applyColorFilter(View view, Rect rect) {
        // The ratio is 1 for a centred item and falls to 0.1^0.8, about 0.16, half a width or more
        // away.
        float scaleRatio = getCenterScale(rect.left - scrollOffset);
        // Row-major 4×5 colour matrix. Red, green and blue are each multiplied by scaleRatio and
        // raised by 120 × (1 − scaleRatio), and alpha is raised by 250 × (1 − scaleRatio), so a
        // ratio of 1 gives the identity. Example: at 0.5, a red of 200 becomes 100 + 60 = 160.
        float[] cMatrix = new float[]{
                scaleRatio,
                0,
                0,
                0,
                120 * (1 - scaleRatio),
                0,
                scaleRatio,
                0,
                0,
                120 * (1 - scaleRatio),
                0,
                0,
                scaleRatio,
                0,
                120 * (1 - scaleRatio),
                0,
                0,
                0,
                1,
                (1 - scaleRatio) * 250};
        ColorMatrix colorMatrix = new ColorMatrix(cMatrix);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        // The centred item gets no layer, which drops the filter just set, since that filter would
        // change nothing.
        if (scaleRatio >= 1) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        switch (state) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // Each time scrolling stops, the offset is snapped to an item boundary.
                snapToNearestItem();
                break;
        }
    }

    @Override
    public void scrollToPosition(int position) {
        // Out-of-range positions are ignored.
        if (position < 0 || position > getItemCount() - 1) {
            return;
        }
        scrollOffset = getOffsetForPosition(position);
        if (recycler == null || recyclerState == null) { // 尚未布局，记录位置待布局时使用
            selectedPosition = position;
            return;
        }
        // Direction is taken against the old selection before updateSelectedPosition replaces it.
        recycleAndFill(recycler, recyclerState, position > selectedPosition ? DIRECTION_FORWARD : DIRECTION_BACKWARD);
        updateSelectedPosition();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        int finalOffset = getOffsetForPosition(position);
        // Before the first layout, only the target is recorded, and onLayoutChildren later jumps
        // to it without animation.
        if (recycler == null || recyclerState == null) {
            selectedPosition = position;
            return;
        }
        animateScrollTo(scrollOffset, finalOffset);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // Clearing recycler and recyclerState makes the next onLayoutChildren take the first-load
        // path.
        removeAllViews();
        recycler = null;
        recyclerState = null;
        scrollOffset = 0;
        selectedPosition = 0;
        lastSelectedPosition = 0;
        attachedItems.clear();
        itemRects.clear();
    }

    private int getAvailableWidth() {
        return getWidth() - getPaddingRight() - getPaddingLeft();
    }

    private int getAvailableHeight() {
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }

    /**
     * The offset at which the last item sits at startOffsetX: (getItemCount() - 1) * spacing.
     */
    private float getMaxScrollOffset() {
        // Example: 10 items at 100px spacing give 900, which centres item 9.
        return (getItemCount() - 1) * getItemSpacing();
    }

    private float getItemScale(int itemLeft) {
        // Distance from the centred slot, capped at one item width, so the scale stops shrinking
        // beyond that distance.
        int deltaXToCenterStart = Math.abs(itemLeft - startOffsetX);
        int deltaXToCenterEnd = deltaXToCenterStart > itemWidth ? itemWidth : deltaXToCenterStart;
        // Example: with startOffsetX 400, itemWidth 200 and ratio 0.5, the divisor is 400 + 400 =
        // 800. An item 100px off centre scales to 1 − 100/800 = 0.875, and the cap stops it at
        // 0.75. The result is then kept within 0.5 to 1.
        float scale = 1f - deltaXToCenterEnd * 1.0f / (Math.abs(startOffsetX + (itemWidth / intervalRatio)));
        if (scale < .5f) {
            scale = .5f;
        }
        if (scale > 1) {
            scale = 1.0f;
        }
        return scale;
    }

    private float getCenterScale(int itemLeft) {
        // Both halvings are integer divisions. Example: with a 1000px width and 200px items, an
        // item at left 400 has its centre at 500 and scale 1, while one at left 650 has its centre
        // at 750, giving 1 − 250/500 = 0.5 and then 0.5^0.8 ≈ 0.57.
        float scale = 1.0f - Math.abs(itemLeft + itemWidth / 2 - getAvailableWidth() / 2) * 1.0f / (getAvailableWidth() / 2);
        if (scale < 0.1) {
            scale = 0.1f;
        }
        if (scale > 1) {
            scale = 1.0f;
        }
        return (float) Math.pow(scale, 0.8);
    }

    private float getItemAlpha(int itemLeft) {
        // scale、alpha可根据该算法一样计算
        float alpha = 1f - Math.abs(itemLeft - startOffsetX) * 1.0f / (Math.abs(startOffsetX + (itemWidth / intervalRatio)));
        if (alpha < .3f) {
            alpha = .3f;
        }
        if (alpha > 1) {
            alpha = 1.0f;
        }
        return alpha;
    }

    private int getOffsetForPosition(int position) {
        // Example: position 3 at 100px spacing gives 300.
        return Math.round(getItemSpacing() * position);
    }

    private void snapToNearestItem() {
        // Rounds to the nearer item, and an exact half goes back. Example: with spacing 100,
        // offset 260 gives index 2 with a remainder of 60, which is over 50, so the index becomes
        // 3 and the target 300.
        int currentPosition = (int) (1.0f * scrollOffset / getItemSpacing());
        int targetOffset = currentPosition;
        if (scrollOffset % getItemSpacing() > 0.5 * getItemSpacing()) {
            targetOffset++;
        }
        // The compound assignment narrows the float product back to int, dropping any fraction.
        targetOffset *= getItemSpacing();
        animateScrollTo(scrollOffset, targetOffset);
        // Set at once, so getSelectedPosition shows the target during the animation; the listener
        // is only told when the animation ends.
        selectedPosition = Math.round(targetOffset * 1.0f / getItemSpacing());
    }

    private void animateScrollTo(int fromOffset, int toOffset) {
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
        // The fill direction is fixed for the whole animation, taken from its endpoints.
        final int direction = fromOffset < toOffset ? DIRECTION_FORWARD : DIRECTION_BACKWARD;
        scrollAnimator = ValueAnimator.ofFloat(fromOffset, toOffset);
        scrollAnimator.setDuration(500);
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame rounds the animated value into scrollOffset and lays the children out
                // again through recycleAndFill.
                scrollOffset = Math.round((float) animation.getAnimatedValue());
                recycleAndFill(recycler, recyclerState, direction);
            }
        });
        scrollAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Recomputes the selection from the final offset and notifies the listener if it
                // differs from the last one reported.
                updateSelectedPosition();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        scrollAnimator.start();
    }

    private float getItemSpacing() {
        return itemWidth * intervalRatio; // 子view的间距
    }

    private void updateSelectedPosition() {
        // Float division, so this rounds to the nearest item; for example, offset 260 at spacing
        // 100 gives 3.
        selectedPosition = Math.round(scrollOffset / getItemSpacing());
        if (onItemSelectedListener != null) {
            if (selectedPosition != lastSelectedPosition)
                onItemSelectedListener.onItemSelected(selectedPosition);
        }
        lastSelectedPosition = selectedPosition;
    }

    public int findFirstVisiblePosition() {
        int firstVisiblePos = 0;
        Rect displayFrame = new Rect(scrollOffset, 0, getAvailableWidth() + scrollOffset, getAvailableHeight());
        // Scans left from the nearest item until one falls outside the window, and the item after
        // it is the first visible; if every item down to 0 intersects, the result is 0.
        int pos = getNearestPosition();
        for (int i = pos - 1; i >= 0; i--) {
            Rect rect = getItemRect(i);
            if (!Rect.intersects(displayFrame, rect)) {
                firstVisiblePos = i + 1;
                return firstVisiblePos;
            }
        }
        return firstVisiblePos;
    }

    public int getNearestPosition() {
        int nearestPosition = (int) (scrollOffset / getItemSpacing());
        // The remainder is truncated to int before it is compared with half the spacing, matching
        // the rounding in snapToNearestItem.
        if ((int) (scrollOffset % getItemSpacing()) > 0.5f * getItemSpacing()) {
            nearestPosition++;
        }
        return nearestPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Collects the three effect flags and the spacing ratio for the constructor; the default ratio
     * of -1 lets the constructor pick its own.
     */
    public static class CoverFlowBuilder {
        /**
         * Optional: enable scale effect or not,default false.
         */
        boolean enableScale = false;
        /**
         * Optional: enable grayscale effect on non-center item,default false.
         */
        boolean enableGrayscale = false;
        /**
         * Optional: enable alpha effect on item,default false.
         */
        boolean enableAlpha = false;
        /**
         * Optional: set item spacing ratio,compare to item width.
         */
        float intervalRatio = -1f;

        public CoverFlowBuilder() {
        }

        public CoverFlowBuilder withScale(boolean enableEffect) {
            this.enableScale = enableEffect;
            return this;
        }

        public CoverFlowBuilder withGrayscale(boolean enableEffect) {
            this.enableGrayscale = enableEffect;
            return this;
        }

        public CoverFlowBuilder withAlpha(boolean enableEffect) {
            this.enableAlpha = enableEffect;
            return this;
        }

        public CoverFlowBuilder withIntervalRatio(float intervalRatio) {
            this.intervalRatio = intervalRatio;
            return this;
        }

        public CoverFlowLayoutManger build() {
            return new CoverFlowLayoutManger(enableScale, enableGrayscale, enableAlpha,intervalRatio);
        }
    }

    /**
     * Called from updateSelectedPosition only when the selected position differs from the last one
     * reported.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
