package com.iqiyi.cola.gamehall.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.aw;
import android.util.DisplayMetrics;

/**
 * scrollEnabled starts true, and the shown code never changes it.
 */
public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {

    private Context context;
    private boolean scrollEnabled = true;

    public SmoothScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }

    @Override
    public boolean g() {
        // Scrolling is reported only while scrollEnabled is set and the superclass also allows it.
        return scrollEnabled && super.g();
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.t state,
                                       final int position) {
        RecyclerView.s smoothScroller = new StartSnapScroller(recyclerView.getContext()) {
            // Replaces the base delegation to d(i) with a fixed vector. It points along x when i()
            // returns 0, otherwise along y, and neither component is ever negative.
            @Override
            public PointF c(int targetPosition) {
                if (SmoothScrollLinearLayoutManager.this.i() == 0) {
                    return new PointF(1, 0);
                } else {
                    return new PointF(0, 1);
                }
            }

            @Override
            protected float a(DisplayMetrics displayMetrics) {
                // The result scales inversely with density: 110 / 440 dpi gives 0.25, and 110 /
                // 220 dpi gives 0.5.
                return 110.0f / (float) displayMetrics.densityDpi;
            }

        };
        // The target is set before the scroller is handed to a(...).
        smoothScroller.d(position);
        a(smoothScroller);
    }


    class StartSnapScroller extends aw {

        public StartSnapScroller(Context context) {
            super(context);
        }

        @Override
        public PointF c(int i) {
            return SmoothScrollLinearLayoutManager.this.d(i);
        }

        @Override
        protected int c() {
            return -1;
        }


        @Override
        protected int d() {
            return -1;
        }
    }
}
