/*
 * Tags are rebuilt from the adapter whenever an adapter is set or reports a change, and the
 * selection is cleared with them. onMeasure and onLayout walk the children with the same wrap
 * rule, so the rows that onMeasure sizes are the rows that onLayout places. The selection is kept
 * here as a list of positions, not in the adapter, and each tag view's selected state mirrors it.
 */
package com.iqiyi.cola.goldlottery.view.flow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the views of a {@link ListAdapter} out left to right, wrapping to a new row when a tag does
 * not fit. Tapping a tag reports it to the {@link TagClickListener}; when the adapter is
 * {@link Selectable}, tapping a selectable tag toggles it and the {@link TagSelectionListener}
 * gets the selected positions.
 */
public class FlowTagLayout extends ViewGroup {

    private ListAdapter adapter;
    private TagClickListener tagClickListener;
    private TagSelectionListener tagSelectionListener;
    /**
     * Positions currently toggled on, in the order they were picked. The list is emptied on every
     * reload, so it never holds positions from an older data set.
     */
    private final List<Integer> selected = new ArrayList<>();

    /**
     * Any change or invalidation of the adapter's data rebuilds every tag view from scratch;
     * nothing is updated in place.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadTags();
        }

        @Override
        public void onInvalidated() {
            reloadTags();
        }
    };

    public FlowTagLayout(Context context) {
        super(context);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Unregisters from the old adapter before registering on the new one, so the old adapter's
     * changes no longer rebuild this layout; null clears all tags.
     */
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        reloadTags();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setOnTagClickListener(TagClickListener listener) {
        this.tagClickListener = listener;
    }

    public void setOnTagSelectListener(TagSelectionListener listener) {
        this.tagSelectionListener = listener;
    }

    /**
     * Builds each tag with a null convertView, so no view is reused. Each tag gets a
     * MarginLayoutParams, which onMeasure and onLayout cast to. Each click listener captures its
     * position when it is built, so it is valid only until the next reload.
     */
    private void reloadTags() {
        removeAllViews();
        selected.clear();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View tag = adapter.getView(i, null, this);
            addView(tag, new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagTapped(tag, position);
                }
            });
        }
    }

    /**
     * The click listener hears every tap; toggling follows only when the adapter is Selectable and
     * accepts this position. Example: selected [2], tap 2 removes it, deselects the tag and
     * reports []; a tap on 5 then reports [5].
     */
    private void onTagTapped(View tag, int position) {
        if (tagClickListener != null) {
            tagClickListener.onTagClick(this, tag, position);
        }
        if (adapter instanceof Selectable && ((Selectable) adapter).isSelectable(position)) {
            // Boxing makes remove match the value rather than treat the int as an index; remove
            // returns true when the position was already selected.
            Integer boxed = position;
            boolean nowSelected = !selected.remove(boxed);
            if (nowSelected) {
                selected.add(boxed);
            }
            tag.setSelected(nowSelected);
            if (tagSelectionListener != null) {
                // The listener gets a copy, so changing it leaves the kept selection alone.
                tagSelectionListener.onTagSelected(this, new ArrayList<>(selected));
            }
        }
    }

    /**
     * A tag starts a new row when it, margins included, would pass the width less padding. It
     * never wraps on an empty row, so an over-wide tag sits alone on its row. With an UNSPECIFIED
     * width everything stays on one row. Example: available 300 and tags 120, 120, 100 give rows
     * of 240 and 100, so the content is 240 wide.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int available = maxWidth - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (bounded && lineWidth > 0 && lineWidth + w > available) {
                usedWidth = Math.max(usedWidth, lineWidth);
                usedHeight += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
        }
        usedWidth = Math.max(usedWidth, lineWidth);
        usedHeight += lineHeight;
        // resolveSize keeps the content size within an AT_MOST limit and takes an EXACTLY size as
        // given.
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Repeats the wrap rule of onMeasure against the laid-out width, with the padding on both
     * sides taken off.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // The tag is placed inside its margins, and x then moves past the tag's full width
            // including margins.
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    /**
     * These four overrides make every child, whether inflated or added in code, carry
     * MarginLayoutParams, which the casts in measuring and layout rely on.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
