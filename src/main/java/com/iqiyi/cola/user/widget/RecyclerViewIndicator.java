/*
 * Ties the dots to a RecyclerView. The item count is the adapter's count and the current position
 * is the first visible item, so the layout manager must be a LinearLayoutManager. The selection
 * moves only when scrolling comes to rest, not during a scroll.
 */
package com.iqiyi.cola.user.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class RecyclerViewIndicator extends BaseIndicator {


    RecyclerView recyclerView;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            super.onScrollStateChanged(rv, newState);

            // SCROLL_STATE_IDLE: scrolling has stopped
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // With no adapter or no items there are no dots to move.
                if (getItemCount() <= 0) {
                    return;
                }
                updateSelection();
            }
        }
    };

    public RecyclerViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getItemCount() {
        return recyclerView != null && recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : 0;
    }

    @Override
    protected int getCurrentPosition() {
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }


    public void setRecyclerView(final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            // Posting waits until the list has been laid out, so the first visible position is
            // known. Removing the listener first keeps repeated calls from registering it twice.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    selectedPosition = getItemCount() > 0 ? 0 : -1;
                    refreshIndicator();
                    recyclerView.removeOnScrollListener(scrollListener);
                    recyclerView.addOnScrollListener(scrollListener);

                    // Calling the listener by hand highlights the visible item at once, instead of
                    // waiting for the first scroll to end.
                    scrollListener.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
                }
            });
        }
    }


    public void refresh() {
        refreshIndicator();
    }
}
