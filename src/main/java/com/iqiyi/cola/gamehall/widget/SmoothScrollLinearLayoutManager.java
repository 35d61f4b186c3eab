/*
 * Linear layout manager whose vertical scrolling can be switched off and whose smooth scrolls
 * bring the target item to the start edge of the list. smoothScrollToPosition builds a
 * StartSnapScroller with its own direction vector and a fixed speed, sets the target and starts
 * it.
 */
package com.iqiyi.cola.gamehall.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;

public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {

    private Context context;
    /**
     * When false, canScrollVertically reports false, which blocks vertical scrolling; horizontal
     * scrolling does not read this flag.
     */
    private boolean scrollEnabled = true;

    public SmoothScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       final int position) {
        RecyclerView.SmoothScroller smoothScroller = new StartSnapScroller(recyclerView.getContext()) {
            // Replaces the base delegation to computeScrollVectorForPosition with its own vector. It
            // points along x when getOrientation()
            // returns 0, otherwise along y, and is negative when the target lies before the first child.
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                SmoothScrollLinearLayoutManager lm = SmoothScrollLinearLayoutManager.this;
                // With no children attached the first position counts as 0, so any non-negative
                // target scrolls forward.
                int firstChildPos = lm.getChildCount() == 0 ? 0 : lm.getPosition(lm.getChildAt(0));
                float direction = targetPosition < firstChildPos ? -1 : 1;
                if (SmoothScrollLinearLayoutManager.this.getOrientation() == 0) {
                    return new PointF(direction, 0);
                } else {
                    return new PointF(0, direction);
                }
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // LinearSmoothScroller reads this as milliseconds per pixel, which works out to
                // about 110 ms per inch at any density; at densityDpi 440 it is 0.25 ms, so 1000
                // px take about 250 ms.
                return 110.0f / (float) displayMetrics.densityDpi;
            }

        };
        // The target is set before the scroller is handed to startSmoothScroll.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }


    /**
     * Smooth scroller that aligns the target view with the start edge on both axes.
     */
    class StartSnapScroller extends LinearSmoothScroller {

        public StartSnapScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Uses the vector from LinearLayoutManager; the subclass built in
            // smoothScrollToPosition replaces it.
            return SmoothScrollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getHorizontalSnapPreference() {
            // -1 is LinearSmoothScroller.SNAP_TO_START, so the target's left edge lines up with
            // the parent's; the vertical override below does the same for the top edge.
            return -1;
        }


        @Override
        protected int getVerticalSnapPreference() {
            return -1;
        }
    }
}
