/*
 * Puts a RecyclerView inside the pull-to-refresh widget and answers the widget's questions about
 * it: visible positions, whether the list is at its top or bottom, its padding, and how to shift
 * its children by the pull offset. Scroll events are turned into the list-style onScroll of
 * PtrScrollListener. The adapter can be set as a plain RecyclerView.Adapter, or through
 * setIAdapter only when it is both kinds.
 */
package org.velreren.basecore.widget.ptr.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import org.velreren.basecore.widget.ptr.layout.PtrAdapter;
import org.velreren.basecore.widget.ptr.layout.PtrScrollListener;

/**
 * Pull-to-refresh around a RecyclerView: pulling down at the top refreshes, pushing up at the
 * bottom loads more (PtrAbstractLayout.OnRefreshListener).
 */
public class PtrSimpleRecyclerView extends PtrAbstractWidget<RecyclerView> {

    public PtrSimpleRecyclerView(Context context) {
        this(context, null);
    }

    public PtrSimpleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrSimpleRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected RecyclerView createContentView(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new PtrLayoutParams(PtrLayoutParams.MATCH_PARENT, PtrLayoutParams.MATCH_PARENT));
        // Overscroll is turned off, so the list draws no edge effect of its own at its ends, where
        // the pull takes over.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        contentView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        contentView.setAdapter(adapter);
    }

    public RecyclerView.Adapter getAdapter() {
        return contentView.getAdapter();
    }

    @Override
    public void setScrollListener(final PtrScrollListener<RecyclerView> onScrollListener) {
        // Every call adds one more listener to the RecyclerView rather than replacing one, and
        // each added listener keeps receiving events.
        contentView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                onScrollListener.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Turns RecyclerView's pixel callback into list terms: the first visible position,
                // the visible count as last - first + 1, and the item count (0 with no adapter);
                // with first 3 and last 7 the count is 5.
                int first = getFirstVisiblePosition();
                int last = getLastVisiblePosition();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                onScrollListener.onScroll(recyclerView, first, last - first + 1,
                        adapter == null ? 0 : adapter.getItemCount());
            }
        });
    }

    @Override
    public PtrAdapter getIAdapter() {
        RecyclerView.Adapter adapter = contentView.getAdapter();
        // Only an adapter that also implements PtrAdapter is returned; a plain
        // RecyclerView.Adapter gives null.
        return adapter instanceof PtrAdapter ? (PtrAdapter) adapter : null;
    }

    @Override
    public void setIAdapter(PtrAdapter adapter) {
        // Anything that is not also a RecyclerView.Adapter, null included, is ignored, and the
        // current adapter stays.
        if (adapter instanceof RecyclerView.Adapter) {
            contentView.setAdapter((RecyclerView.Adapter) adapter);
        }
    }

    @Override
    public int getFirstVisiblePosition() {
        RecyclerView.LayoutManager manager = contentView.getLayoutManager();
        // LinearLayoutManager, and its subclass GridLayoutManager, answer directly. Any other
        // manager falls back to the adapter position of the first attached child, or -1 when no
        // child is attached.
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        }
        return contentView.getChildCount() > 0 ? contentView.getChildAdapterPosition(contentView.getChildAt(0)) : -1;
    }

    @Override
    public int getLastVisiblePosition() {
        RecyclerView.LayoutManager manager = contentView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        // Same fallback as for the first position, using the last attached child.
        int count = contentView.getChildCount();
        return count > 0 ? contentView.getChildAdapterPosition(contentView.getChildAt(count - 1)) : -1;
    }

    /** A refresh may start once no load is running. */
    @Override
    protected boolean isLoadComplete() {
        return status != PtrStatus.PTR_STATUS_LOADING;
    }

    @Override
    protected boolean isScrolledToBottom() {
        // True when the list cannot scroll further down, which also holds for a list too short to
        // scroll at all.
        return !contentView.canScrollVertically(1);
    }

    /** Pulling down refreshes only with the list at its top. */
    @Override
    protected boolean canPullDown() {
        // While a pull is under way (position not 0), the list's own scroll is not checked, so the
        // drag goes on. At position 0 a pull may start only when canScrollVertically(-1) is false,
        // that is, with the list at its top.
        return super.canPullDown() && (!indicator.isInStartPosition() || !contentView.canScrollVertically(-1));
    }

    @Override
    protected int getListPaddingLeft() {
        return contentView.getPaddingLeft();
    }

    @Override
    protected int getListPaddingRight() {
        return contentView.getPaddingRight();
    }

    @Override
    protected int getListPaddingTop() {
        return contentView.getPaddingTop();
    }

    @Override
    protected int getListPaddingBottom() {
        return contentView.getPaddingBottom();
    }

    /** The list itself starts no settling scroll. */
    @Override
    protected boolean startAutoScrollIfNeeded() {
        return false;
    }

    @Override
    protected void offsetChildren(int offset) {
        // Moves every attached child view by offset pixels, down when positive, without changing
        // the adapter data.
        contentView.offsetChildrenVertical(offset);
    }
}
