/*
 * Base for pull-to-refresh and load-more widgets that wrap a scrollable content view V between a
 * refresh header and a load footer. The constructor builds the three views through overridable
 * factory methods. It then installs a state listener that shifts the children during an upward
 * drag, and a scroll listener that starts a load by scrolling past the footer height, either when
 * scrolling settles at the bottom or automatically when a new last item comes into view.
 * canPullDown and canPullUp decide whether a drag may move the layout. Subclasses supply the list
 * geometry, the adapter access and the auto-scroll check that these paths consult first.
 */
package org.velreren.basecore.widget.ptr.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import org.velreren.basecore.widget.ptr.footer.PtrLoadView;
import org.velreren.basecore.widget.ptr.header.PtrHeaderView;
import org.velreren.basecore.widget.ptr.layout.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.layout.PtrAdapter;
import org.velreren.basecore.widget.ptr.layout.PtrScrollListener;
import org.velreren.basecore.widget.ptr.layout.PtrStateListener;

public abstract class PtrAbstractWidget<V extends View>
        extends PtrAbstractLayout<V> {
    /**
     * Last item index for which auto-load already fired. The initial -1 lets the first arrival at
     * the bottom trigger, and another trigger happens only once the last visible position differs,
     * e.g. after more rows are appended.
     */
    private int lastLoadTriggerPosition = -1;

    protected boolean scrollAfterDisabled = true;//是否在取消上拉后，仍可以滑动到底部

    public PtrAbstractWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        // initViews runs from this constructor, before any subclass constructor body or field
        // initializer, so subclass overrides of the create methods run before those fields are
        // set.
        initViews(context);
    }

    public PtrAbstractWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    private void initViews(Context context) {
        // Header, footer and content are set before layoutChildren and the scroll listener, whose
        // callbacks check for or dereference these views.
        setRefreshView(createRefreshView(context));
        setLoadView(createLoadView(context));
        setContentView(createContentView(context));

        layoutChildren();

        setScrollListener(new PtrScrollListener<V>() {
            @Override
            public void onScrollStateChanged(V listView, int scrollState) {
                // A pending auto-scroll takes precedence over both fling-load and auto-load
                // handling.
                if (startAutoScrollIfNeeded()) {
                    return;
                }

                // no fling event if load view is not prepared
                if (!pullLoadEnable || loadView == null) {
                    return;
                }

                // Fling-to-load: when scrolling goes idle at the bottom and the recorded velocity
                // is at or below the fling threshold, the layout scrolls over 200 ms to one pixel
                // beyond the load height, e.g. -121 for a 120 px footer.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && flyingLoadEnable &&
                        canPullUp() && (yVelocity <= indicator.getFlingThreshold())) {
                    smoothScrollTo(-indicator.getLoadHeight() - 1, 200);
                }
            }

            @Override
            public void onScroll(V listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (startAutoScrollIfNeeded()) {
                    return;
                }

                // auto load if load view is prepared
                if (pullLoadEnable && autoLoadEnable && loadView != null) {
                    // Fires only for a new last-visible position and only while the status is
                    // still before PTR_STATUS_LOADING; the scroll to the load side starts only
                    // from INIT, so a held refresh header is not pulled over to it.
                    if (getLastVisiblePosition() != lastLoadTriggerPosition &&
                            isScrolledToBottom() && status.ordinal() < PtrStatus.PTR_STATUS_LOADING.ordinal()) {
                        if (status == PtrStatus.PTR_STATUS_INIT) {
                            smoothScrollTo(-indicator.getLoadHeight() - 1, 200);
                        }
                        // Records the last visible row, e.g. first 10 with 5 visible gives 14, so
                        // later onScroll calls while row 14 is still last do not fire again; a
                        // status past INIT but before LOADING still consumes the position without
                        // scrolling.
                        lastLoadTriggerPosition = firstVisibleItem + visibleItemCount - 1;
                    }
                }
            }
        });
    }

    public void setPageInfo(String pageInfo) {
        // No-op unless the content view implements PtrPageInfoView.
        if (contentView instanceof PtrPageInfoView) {
            ((PtrPageInfoView) contentView).setPageInfo(pageInfo);
        }
    }

    protected abstract void offsetChildren(int offset);

    protected PtrHeaderView createRefreshView(Context context) {
        return new PtrHeaderView(context);
    }

    protected PtrLoadView createLoadView(Context context) {
        return new PtrLoadView(context);
    }

    protected abstract V createContentView(Context context);

    protected void layoutChildren() {
        // Tracks one upward drag of the footer: onPullStart arms it only while touched and moving
        // up with pull-load enabled, and onStateChanged then moves the children along with the
        // indicator.
        uiHandler.addStateListener(new PtrStateListener() {
            private boolean scrollPending = false;
            private int scrolledDistance = 0;

            @Override
            public void onPullStart() {
                if (pullLoadEnable && indicator.isUnderTouch() && indicator.isMovingUp()) {
                    scrollPending = true;
                    scrolledDistance = 0;
                }
            }

            @Override
            public void onStateChanged(boolean wasAtStart, PtrStatus status) {
                if (contentView == null || loadView == null) {
                    return;
                }

                // While armed, each positive deltaY with the position between -loadHeight and 0 is
                // applied to the children and added to the running total.
                if (scrollPending && indicator.getCurrentPosY() <= 0 &&
                        indicator.getCurrentPosY() >= -indicator.getLoadHeight() &&
                        indicator.getDeltaY() > 0) {
                    offsetChildren(indicator.getDeltaY());

                    scrolledDistance += indicator.getDeltaY();
                }

                // Disarms once the indicator rests or the children have moved a full footer
                // height; with a 120 px footer and deltas 50, 50, 30 the total reaches 130 on the
                // third event and tracking stops.
                if (indicator.isAtRest() ||
                        scrolledDistance >= loadView.getMeasuredHeight()) {
                    scrollPending = false;
                    scrolledDistance = 0;
                }
            }
        });
    }

    @Override
    public void setPullLoadEnable(boolean value) {
        super.setPullLoadEnable(value);

        // The footer's enabled flag is synced only once both views exist; the superclass call
        // above runs in every case.
        if (loadView != null && contentView != null) {
            loadView.setEnabled(value);
        }
    }

    @Override
    protected boolean canPullDown() {
        if (contentView == null || refreshHeader == null ||
                startAutoScrollIfNeeded()) {
            return false;
        }

        // Once the layout has left its start position, an ongoing pull may always continue.
        if (!indicator.isInStartPosition()) {
            return true;
        }

        // From rest, a pull-down needs refresh enabled, no load still running, and the header top
        // not below the content top.
        boolean isIdle = refreshHeader.getTop() <= contentView.getTop();

        return pullRefreshEnable && isLoadComplete() && isIdle;
    }

    @Override
    protected boolean canPullUp() {
        // With scrollAfterDisabled true, turning off pull-load alone does not block a pull-up;
        // only both flags off does.
        if (contentView == null || loadView == null ||
                startAutoScrollIfNeeded() ||
                (!pullLoadEnable && !scrollAfterDisabled)) {
            return false;
        }
        if (!indicator.isInStartPosition()) {
            return true;
        }

        return isScrolledToBottom();
    }

    /**
     * 设置headerview动画颜色
     */
    public void setHeaderAnimColor(int resId) {
        if (refreshHeader instanceof PtrHeaderView) {
            ((PtrHeaderView) refreshHeader).setAnimColor(resId);
        }
    }

    /**
     * 设置headerview和footview动画颜色
     */
    public void setAnimColor(int resId) {
        if (refreshHeader instanceof PtrHeaderView) {
            ((PtrHeaderView) refreshHeader).setAnimColor(resId);
        }
        if (loadView instanceof PtrLoadView) {
            ((PtrLoadView) loadView).setAnimColor(resId);
        }
    }

    /**
     * 是否可以在“到底”之前，仍也滑动到底部
     */
    public void setEnableScrollAfterDisabled(boolean enable) {
        scrollAfterDisabled = enable;
    }

    public abstract void setScrollListener(PtrScrollListener<V> onScrollListener);

    public abstract PtrAdapter getIAdapter();

    public abstract void setIAdapter(PtrAdapter adapter);

    public abstract int getFirstVisiblePosition();

    public abstract int getLastVisiblePosition();

    protected abstract boolean isLoadComplete();

    protected abstract boolean isScrolledToBottom();

    protected abstract int getListPaddingLeft();

    protected abstract int getListPaddingRight();

    protected abstract int getListPaddingTop();

    protected abstract int getListPaddingBottom();

    /**
     * Checked first by both scroll callbacks and both pull checks; a true result suppresses all of
     * them.
     */
    protected abstract boolean startAutoScrollIfNeeded();
}
