/*
 * Abstract FrameLayout that lets the user drag its content view down to uncover a refresh header,
 * or up to uncover a load view, and then reports a refresh or load-more to a listener. Finger
 * movement reaches movePull in one of two ways: through onInterceptTouchEvent and onTouchEvent, or
 * through nested pre-scrolls when nested scrolling is enabled. ScrollerTask sends its animated
 * deltas through the same movePull. movePull clamps the new position, stores it in the shared
 * PtrIndicator and calls offsetChildren, which shifts the children, advances the PtrStatus machine
 * and notifies PtrUIHandler. On release, handleRelease settles on the header or footer height or
 * scrolls back to zero, and subclasses decide through canPullDown and canPullUp when their content
 * allows a pull.
 */
package org.velreren.basecore.widget.ptr.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import com.velreren.base.util.math.FloatUtils;
import org.velreren.android.base.debug.Debugger;
import org.velreren.basecore.widget.res.R;

/**
 * V is the content view type that subclasses install through setContentView and test in
 * canPullDown and canPullUp.
 */
public abstract class PtrAbstractLayout<V extends View> extends FrameLayout implements NestedScrollingParent {
    protected V contentView;
    /**
     * Moves from INIT to PREPARE on the first pull, then to REFRESHING or LOADING once a threshold
     * is crossed, then to COMPLETE through finishRefresh, and back to INIT when the content
     * returns to its start position.
     */
    protected PtrStatus status;
    protected OnRefreshListener refreshListener;
    protected View refreshHeader;
    protected View loadView;
    protected PtrUIHandler uiHandler;
    protected PtrIndicator indicator;
    /**
     * When true, autoRefreshIfPending replays handleRelease after the next scroll animation ends
     * and then clears the flag; onDetachedFromWindow also clears it.
     */
    protected boolean pendingRefresh;
    /**
     * Set by autoRefresh and cleared by resetIfComplete and onDetachedFromWindow.
     */
    protected boolean refreshStarted;

    // behavior configuration
    protected boolean pullRefreshEnable;
    protected boolean autoLoadEnable;
    protected boolean pullLoadEnable;

    protected VelocityTracker velocityTracker;
    protected int minFlingVelocity;
    protected int maxFlingVelocity;
    protected int yVelocity;
    protected boolean isMoving;
    /**
     * Subtracted from the content view's bottom edge in layoutChildren, which also moves the load
     * view up by the same amount because the load view is placed at the content's bottom.
     */
    protected int pullOffset;
    /**
     * When true, an upward pull is capped at footer height + 1, a running animation survives a new
     * finger-down while the layout is off its start position, and finishRefresh scrolls back even
     * if wasAtStart is true.
     */
    protected boolean flyingLoadEnable;
    /**
     * When true, NO_MORE_DATA is not reset at the start position, and releasing in that status can
     * still start a refresh instead of only scrolling back.
     */
    protected boolean footerFollowEnable;

    protected boolean nestedScrollEnable;
    /**
     * Scratch array that receives offsets from this view's own nested-scrolling parent; it is
     * zeroed before each dispatch.
     */
    protected int[] nestedScrollOffset;
    protected NestedScrollingChildHelper nestedChildHelper;
    protected NestedScrollingParentHelper nestedParentHelper;
    /**
     * Id of the finger whose Y drives the drag; -1 means none, and every down or pointer-down
     * replaces it.
     */
    private int activePointerId = -1;
    /**
     * Y where onInterceptTouchEvent starts measuring the drag against touchSlop; it is set on down
     * and again once the drag starts.
     */
    private float lastMotionY;
    private PtrAbstractLayout<V>.ScrollerTask scrollerTask;
    private PtrAbstractLayout<V>.StopRefreshTask stopRefreshTask;
    private int touchSlop;
    /**
     * Keeps the content to one synthesized ACTION_CANCEL per gesture; dispatchTouchEvent clears it
     * on up or cancel.
     */
    private boolean cancelEventSent;
    /**
     * Laid out at the top-left padding corner and never shifted by the pull offset.
     */
    private List<View> extraViews;
    /**
     * When true, a move that arrives while the layout is off its start position is intercepted at
     * once, without a slop check.
     */
    private boolean shouldCheckRefreshingWhenTouch;
    /**
     * When set, this view receives each event before the normal dispatch; if it consumes an event
     * other than ACTION_DOWN, normal dispatch is skipped.
     */
    private View touchTarget;
    /**
     * When true, lifting the finger does not settle or scroll back; it only fires a status
     * callback.
     */
    private boolean noRebound;

    /**
     * Defaults are set before init and readAttributes, so XML values for load_enable, load_auto
     * and refresh_enable replace the three enable flags. Because init is an overridable call made
     * from this constructor, an override runs before the subclass's own field initializers.
     */
    public PtrAbstractLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        status = PtrStatus.PTR_STATUS_INIT;
        pendingRefresh = false;
        refreshStarted = false;
        isMoving = false;
        pullRefreshEnable = true;
        autoLoadEnable = false;
        pullLoadEnable = true;
        flyingLoadEnable = false;
        footerFollowEnable = false;
        pullOffset = 0;
        nestedScrollEnable = false;
        nestedScrollOffset = new int[2];
        nestedChildHelper = new NestedScrollingChildHelper(this);
        nestedParentHelper = new NestedScrollingParentHelper(this);
        activePointerId = -1;
        stopRefreshTask = new StopRefreshTask();
        touchSlop = 0;
        cancelEventSent = false;
        extraViews = new ArrayList<>();
        shouldCheckRefreshingWhenTouch = true;
        noRebound = false;
        init(context);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    public PtrAbstractLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The indicator must exist before the UI handler is attached to it. The fling limits are in
     * pixels per second scaled for screen density, and touchSlop is the distance a move must
     * exceed before a drag is intercepted.
     */
    protected void init(Context context) {
        indicator = new PtrIndicator();
        uiHandler = new PtrUIHandler();
        uiHandler.attach(this, indicator);
        scrollerTask = new ScrollerTask(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        velocityTracker = VelocityTracker.obtain();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private void readAttributes(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes) {
        // The attribute defaults are the same as the constructor defaults, so a missing attribute
        // leaves that flag unchanged.
        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.PtrAbstractLayout, defStyleAttr,
                defStyleRes);
        if (typedArray != null) {
            this.pullLoadEnable = typedArray.getBoolean(R.styleable.PtrAbstractLayout_load_enable, true);
            this.autoLoadEnable = typedArray.getBoolean(R.styleable.PtrAbstractLayout_load_auto, false);
            this.pullRefreshEnable = typedArray.getBoolean(R.styleable.PtrAbstractLayout_refresh_enable, true);
            typedArray.recycle();
        }
    }

    public void setShouldCheckRefreshingWhenTouch(boolean shouldCheckRefreshingWhenTouch) {
        this.shouldCheckRefreshingWhenTouch = shouldCheckRefreshingWhenTouch;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any animation without replaying a pending refresh, drops a queued StopRefreshTask,
        // and resets every drag and status field plus the indicator, so a reattached layout starts
        // again from INIT.
        if (this.scrollerTask != null) this.scrollerTask.stopScroll();
        if (this.stopRefreshTask != null) this.removeCallbacks(this.stopRefreshTask);
        this.pendingRefresh = false;
        this.refreshStarted = false;
        this.isMoving = false;
        this.lastMotionY = 0.0f;
        this.cancelEventSent = false;
        this.uiHandler.onReset();
        this.status = PtrStatus.PTR_STATUS_INIT;
        this.indicator.reset();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure measures all children, including extra views; the header, content and
        // load view are then measured again with their own rules, and only the header uses its
        // margins through measureChildWithMargins.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.refreshHeader != null) this.measureChildWithMargins(this.refreshHeader, widthMeasureSpec, 0,
                heightMeasureSpec, 0);
        if (this.contentView != null) this.measureRefreshView(this.contentView, widthMeasureSpec, heightMeasureSpec);
        if (this.loadView != null) this.measureChild(this.loadView, widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Width reserves horizontal padding plus both side margins. Height reserves top and bottom
     * padding plus only the top margin, and the result is the content view's resolved size.
     */
    private void measureRefreshView(View view, int widthMeasureSpec, int heightMeasureSpec) {
        MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
        int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, this.getPaddingLeft() + this.getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, this.getPaddingTop() + this.getPaddingBottom() + lp.topMargin, lp.height);
        view.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        this.layoutChildren();
        // The limit is recomputed on each layout because it depends on the current height. For
        // example, if the height is still 0 with a 120 px header and an 80 px footer, the limit is
        // 121.
        this.indicator.setMaxOffset(this.getMaxPullOffset());
    }

    private void layoutChildren() {
        // The content is placed at the current pull position, so a relayout during a drag keeps
        // the content where the user left it.
        int offset = this.indicator.getCurrentPosY();
        int paddingLeft = this.getPaddingLeft();
        int paddingTop = this.getPaddingTop();
        // The header never moves with the pull. The content is drawn above it (see
        // setRefreshView), so only a positive offset, which pushes the content down, uncovers it.
        if (this.refreshHeader != null) {
            MarginLayoutParams lp = (MarginLayoutParams) this.refreshHeader.getLayoutParams();
            int left = paddingLeft + lp.leftMargin;
            int top = paddingTop + lp.topMargin;
            int right = left + this.refreshHeader.getMeasuredWidth();
            int bottom = top + this.refreshHeader.getMeasuredHeight();
            this.refreshHeader.layout(left, top, right, bottom);
        }

        if (this.contentView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) this.contentView.getLayoutParams();
            int left = paddingLeft + lp.leftMargin;
            int top = paddingTop + lp.topMargin + offset;
            int right = left + this.contentView.getMeasuredWidth();
            // Example: with a measured height of 1000, pullOffset 100 and top 0, the content ends
            // at 900.
            int bottom = top + this.contentView.getMeasuredHeight() - this.pullOffset;
            this.contentView.layout(left, top, right, bottom);
        }

        // The load view is placed directly under the content's current bottom and uses the
        // content's left and top margins, so a negative offset lifts it into view together with
        // the content.
        if (this.loadView != null && this.contentView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) this.contentView.getLayoutParams();
            int left = paddingLeft + lp.leftMargin;
            int top = this.contentView.getBottom() + lp.topMargin;
            int right = left + this.loadView.getMeasuredWidth();
            int bottom = top + this.loadView.getMeasuredHeight();
            this.loadView.layout(left, top, right, bottom);
        }

        // Extra views are placed only when a content view exists, at the padding corner, and stay
        // put while the content is pulled.
        if (this.contentView != null) {
            for (View extraView : this.extraViews) {
                MarginLayoutParams lp = (MarginLayoutParams) extraView.getLayoutParams();
                int left = paddingLeft + lp.leftMargin;
                int top = paddingTop + lp.topMargin;
                int right = left + extraView.getMeasuredWidth();
                int bottom = top + extraView.getMeasuredHeight();
                extraView.layout(left, top, right, bottom);
            }
        }

    }

    @Override
    public int getNestedScrollAxes() {
        return this.nestedParentHelper.getNestedScrollAxes();
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Only vertical nested scrolls are accepted, and only with nested scrolling enabled.
        return this.isEnabled() && (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0 && this.nestedScrollEnable;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        this.nestedParentHelper.onNestedScrollAccepted(child, target, axes);
        // Starts a vertical nested scroll as a child of this view's own parent, so any distance
        // left over in onNestedPreScroll can be passed up.
        this.nestedChildHelper.startNestedScroll(axes & View.SCROLL_AXIS_VERTICAL);
    }

    @Override
    public void onStopNestedScroll(View target) {
        this.nestedParentHelper.onStopNestedScroll(target);
        this.nestedChildHelper.stopNestedScroll();
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // dy < 0 means the nested child is scrolling toward its top, which pulls the content down.
        // isCanUp starts a pull from the start position in either allowed direction. The isCrossed
        // flags also let a pull that is already on one side keep moving even when the content
        // reports it cannot pull.
        int pullDownStart = dy < 0 && this.canPullDown() ? 1 : 0;
        int pullUpStart = dy > 0 && this.canPullUp() ? 1 : 0;
        boolean isCanUp = this.indicator.isAtStart() && (pullDownStart != 0 || pullUpStart != 0);
        boolean isCrossedCanPullDown = dy < 0 && (this.canPullDown() || this.indicator.isPulledDown());
        boolean isCrossedCanPullUp = dy > 0 && (this.canPullUp() || this.indicator.isPulledUp());
        boolean isCanDown = isCrossedCanPullDown || isCrossedCanPullUp;
        if (isCanUp || isCanDown) {
            this.isMoving = true;
            // The scroll is divided by the indicator's resistance and its sign is flipped. For
            // example, dy = -30 with a resistance of 2 gives movePull(15), which moves the content
            // 15 px down.
            this.movePull((float) (-((int) ((float) dy / this.indicator.getResistance()))));
            // The whole dy is reported as consumed, so the nested child does not scroll while the
            // layout is pulled.
            consumed[1] = dy;
        } else {
            consumed[1] = 0;
        }

        this.nestedScrollOffset[0] = 0;
        this.nestedScrollOffset[1] = 0;
        // Passes the distance this layout left unconsumed to its own nested-scrolling parent.
        this.nestedChildHelper.dispatchNestedPreScroll(dx - consumed[0], dy - consumed[1], consumed, this.nestedScrollOffset);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        this.nestedScrollOffset[0] = 0;
        this.nestedScrollOffset[1] = 0;
        // Unconsumed distance is only forwarded upward; this layout never pulls on it.
        this.nestedChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, this.nestedScrollOffset);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Returning true while the header or footer is showing swallows the fling, so the content
        // does not fling away from a pulled position.
        return !this.indicator.isAtStart() || this.nestedChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return this.nestedChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    public void setNoRebound(boolean noRebound) {
        this.noRebound = noRebound;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before interception and before any child sees the event, so pointer tracking,
        // velocity and release handling see every event, including events that children consume.
        int actionMasked = ev.getActionMasked();
        int actionIndex = ev.getActionIndex();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                this.activePointerId = ev.getPointerId(actionIndex);
                this.indicator.onPointerDown();
                // With flying load enabled and the layout off its start position, a new finger
                // does not stop the running animation.
                if (!this.flyingLoadEnable || this.indicator.isAtStart()) {
                    this.scrollerTask.finishIfRunning();
                }

                this.yVelocity = 0;
                this.velocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (actionMasked == MotionEvent.ACTION_UP) {
                    this.velocityTracker.addMovement(ev);
                    // Velocity is in pixels per second, capped in both directions at
                    // maxFlingVelocity. A cancel clears the tracker instead, so yVelocity stays at
                    // the 0 set on the last down.
                    this.velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                    this.yVelocity = (int) this.velocityTracker.getYVelocity();
                } else {
                    this.velocityTracker.clear();
                }

                this.cancelEventSent = false;
                this.isMoving = false;
                this.indicator.onFingerUp();
                // The release is settled only if the indicator says the gesture can be released;
                // handleRelease then chooses the target from the status.
                if (!this.noRebound && this.indicator.isReleasable()) {
                    this.handleRelease();
                }

                if (this.noRebound) {
                    // In no-rebound mode the content stays where it is, and the UI handler only
                    // hears about the current status.
                    this.uiHandler.onStatusChanged(this.indicator.wasAtStart(), this.status);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                this.velocityTracker.addMovement(ev);
        }

        // ACTION_DOWN still goes through super even if the touch target consumes it, so children
        // receive the start of the gesture; later events consumed by the touch target stop here.
        if (this.touchTarget != null && this.touchTarget.dispatchTouchEvent(ev)) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                return super.dispatchTouchEvent(ev);
            } else {
                return true;
            }
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.nestedScrollEnable) {
            // In nested mode, pulls come only through onNestedPreScroll, so normal FrameLayout
            // interception applies.
            return super.onInterceptTouchEvent(ev);
        } else {
            int actionMasked = ev.getActionMasked();
            int actionIndex = ev.getActionIndex();
            switch (actionMasked) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    this.activePointerId = ev.getPointerId(actionIndex);
                    // The start Y is recorded only when a pull is possible in some direction;
                    // otherwise the next move measures from the last recorded Y.
                    if (this.canPullUp() || this.canPullDown()) {
                        this.lastMotionY = ev.getY(actionIndex);
                        this.isMoving = false;
                    }
                    break;
                default:
                    int pointerIndex;
                    // findPointerIndex returns -1 when the tracked finger is gone, so the bounds
                    // check skips moves from other pointers.
                    if (actionMasked == MotionEvent.ACTION_MOVE && (pointerIndex = ev.findPointerIndex(this.activePointerId)) < ev.getPointerCount() && pointerIndex >= 0) {
                        if (!this.shouldCheckRefreshingWhenTouch || this.indicator.isAtStart()) {
                            float y = ev.getY(pointerIndex);
                            float deltaY = y - this.lastMotionY;
                            // Example: with touchSlop 8, a move 10 px below lastMotionY starts a
                            // pull if canPullDown holds, and a move 10 px above it starts one if
                            // canPullUp holds.
                            boolean isCanUp = (double) deltaY > (double) this.touchSlop && this.canPullDown();
                            boolean isCanDown = (double) deltaY < (double) (-this.touchSlop) && this.canPullUp();
                            if (this.indicator.isAtStart() && (isCanUp || isCanDown)) {
                                this.lastMotionY = y;
                                this.isMoving = true;
                                ViewParent parent = this.getParent();
                                if (parent != null) {
                                    // Keeps scrolling ancestors from taking the rest of this
                                    // gesture once the pull has begun.
                                    parent.requestDisallowInterceptTouchEvent(true);
                                }
                            }
                        } else {
                            return true;
                        }
                    }
            }

            // Stays false until a drag passes the slop, so taps and small moves still reach the
            // content.
            return this.isMoving;
        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.contentView == null) {
            return false;
        } else if (this.nestedScrollEnable) {
            // In nested mode every event is consumed here without acting, because movement arrives
            // through the nested callbacks.
            return true;
        } else {
            int actionMasked = ev.getActionMasked();
            int actionIndex = ev.getActionIndex();
            switch (actionMasked) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The drag is reset only when the last finger lifts, so lifting one of two
                    // fingers keeps the drag going.
                    if (ev.getPointerCount() == 1) {
                        this.indicator.resetDrag();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int pointerIndex = ev.findPointerIndex(this.activePointerId);
                    if (pointerIndex < ev.getPointerCount() && pointerIndex >= 0) {
                        // The current and previous Y are set to the same reading before getDeltaY,
                        // and the indicator derives the delta.
                        this.indicator.setCurrentPointY((int) ev.getY(pointerIndex));
                        this.indicator.setPreviousPointY((int) ev.getY(pointerIndex));
                        float deltaY = this.indicator.getDeltaY();
                        boolean isCanPullDown = (double) deltaY > 0.0D;
                        boolean isCrossedCanPullDown = this.canPullDown() || this.indicator.isPulledDown();
                        boolean isCrossedCanPullUp = this.canPullUp() || this.indicator.isPulledUp();
                        // && binds tighter than ||, so the COMPLETE check applies only to upward
                        // drags. A downward drag (deltaY > 0) moves if canPullDown holds or the
                        // pull is already on the footer side; an upward drag moves if canPullUp
                        // holds or the pull is on the header side, but not in COMPLETE.
                        if (isCanPullDown && isCrossedCanPullDown || !isCanPullDown && isCrossedCanPullUp && this.status != PtrStatus.PTR_STATUS_COMPLETE) {
                            // The content gets a cancel before the first pulled move, so it drops
                            // its pressed state and any pending click.
                            this.sendCancelEvent(ev);
                            this.movePull(deltaY);
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Claiming ACTION_DOWN makes the rest of the gesture come to this method once
                    // interception starts.
                    return true;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A new finger takes over the drag, and the drag is reset at its Y so the
                    // content does not jump by the distance between the two fingers.
                    this.activePointerId = ev.getPointerId(actionIndex);
                    pointerIndex = ev.findPointerIndex(this.activePointerId);
                    if (pointerIndex < ev.getPointerCount() && pointerIndex >= 0) {
                        this.indicator.resetDrag();
                        this.indicator.setCurrentPointY((int) ev.getY(pointerIndex));
                        return true;
                    }

                    return false;
                default:
                    return false;
            }

            return false;
        }
    }

    protected void movePull(float delta) {
        // Deltas that FloatUtils treats as equal to 0 change nothing and send no callbacks.
        if (!FloatUtils.isEqual(delta, 0.0F)) {
            float to = this.indicator.getCurrentPosY() + delta;
            // A single step cannot jump across zero. For example, at -10 on the footer side a
            // delta of +30 gives 20, which is clamped to 0, so offsetChildren sees the return to
            // the start before any pull to the other side.
            if (this.indicator.isPulledDown() && to > 0.0F || this.indicator.isPulledUp() && to < 0.0F) {
                to = 0.0F;
            }

            float maxPullOffset = this.getMaxPullOffset();
            float flyingLoadLimit = this.indicator.getFooterHeight() + 1;
            // Clamps both directions to getMaxPullOffset, so a step that would overshoot stops at
            // the limit.
            if (to > 0.0F && to > maxPullOffset) {
                to = maxPullOffset;
            } else if (to < 0.0F && -to > maxPullOffset) {
                to = -maxPullOffset;
            }

            // With flying load enabled and an 80 px footer, an upward target of -100 becomes -81.
            if (to < 0.0F && this.flyingLoadEnable && -to >= flyingLoadLimit) {
                to = -flyingLoadLimit;
            }

            // The delta is recomputed after clamping, so the children move only by the distance
            // the indicator actually changed. For example, from -60 a requested -40 becomes -21.
            delta = to - (float) this.indicator.getCurrentPosY();
            // Both the position and the delta are truncated to int.
            this.indicator.setCurrentPos((int) to);
            this.indicator.setOffsetDelta((int) delta);
            this.offsetChildren((int) delta);
        }
    }

    private void sendCancelEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        if (!this.cancelEventSent) {
            // The cancel is built at the latest event's coordinates, with both the down time and
            // the event time set to now.
            MotionEvent last = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_CANCEL, x, y, 0);
            this.contentView.dispatchTouchEvent(last);
            this.cancelEventSent = true;
        }

    }

    protected float getMaxPullOffset() {
        // The result is the larger of the view height, footer height + 1 and header height + 1.
        // For example, a height of 600 with a 120 px header gives 600.
        float maxPullOffset = this.getHeight();
        if (maxPullOffset < this.indicator.getFooterHeight() + 1) {
            maxPullOffset = this.indicator.getFooterHeight() + 1;
        }

        if (maxPullOffset < this.indicator.getHeaderHeight() + 1) {
            maxPullOffset = this.indicator.getHeaderHeight() + 1;
        }

        return maxPullOffset;
    }

    private void offsetChildren(int offset) {
        if (offset != 0) {
            // Read once so every branch and the final onStatusChanged call see the same value.
            boolean wasAtStart = this.indicator.wasAtStart();
            switch (this.status) {
                case PTR_STATUS_INIT:
                    // The first real movement away from the start enters PREPARE and tells the UI
                    // handler to prepare.
                    if (this.indicator.hasStartedPulling()) {
                        this.status = PtrStatus.PTR_STATUS_PREPARE;
                        this.uiHandler.onPrepare();
                    }
                    break;
                case PTR_STATUS_PREPARE:
                    // The refresh or load starts during the drag as soon as the offset threshold
                    // is passed, not when the finger lifts. The header side is checked first, and
                    // each side only fires if its enable flag is set.
                    if (!this.indicator.wasAtStart()) {
                        if (this.pullRefreshEnable && this.indicator.isPulledUp() && this.indicator.isOverRefreshOffset()) {
                            this.performRefresh();
                        } else if (this.pullLoadEnable && this.indicator.isPulledDown() && this.indicator.isOverLoadOffset()) {
                            this.performLoadMore();
                        }
                    }

                    // Dragging back to the start before any threshold is reached returns the
                    // status to INIT.
                    if (this.indicator.isAtStart()) {
                        this.resetIfComplete();
                    }
                    break;
                case PTR_STATUS_COMPLETE:
                    if (this.indicator.isAtStart()) {
                        this.resetIfComplete();
                    }
                    break;
                case PTR_STATUS_LOADING:
                case PTR_STATUS_REFRESHING:
                    // A refresh or load that the user drags back to the start ends in INIT without
                    // going through COMPLETE.
                    if (this.indicator.isAtStart() && this.indicator.wasAtStart()) {
                        this.uiHandler.onReset();
                        this.status = PtrStatus.PTR_STATUS_INIT;
                    }
                    break;
                case PTR_STATUS_NO_MORE_DATA:
                    // With footer follow enabled, NO_MORE_DATA survives a return to the start.
                    if (!this.footerFollowEnable && this.indicator.isAtStart()) {
                        this.resetIfComplete();
                    }
                    break;
                default:
                    break;
            }

            if (this.contentView != null) {
                this.contentView.offsetTopAndBottom(offset);
            }

            // The load view moves only on the footer side or while the indicator reports a load
            // move, so pulling down for the header leaves it hidden below the content.
            if (this.loadView != null && (this.indicator.isPulledDown() || this.indicator.isLoadMoving())) {
                this.loadView.offsetTopAndBottom(offset);
            }

            this.invalidate();
            // Sent for every non-zero move, after any status change made above.
            this.uiHandler.onStatusChanged(wasAtStart, this.status);
        }

    }

    protected void handleRelease() {
        // PREPARE settles on the header or footer if it is past the line, otherwise it animates
        // back. REFRESHING and LOADING only settle, so a release short of the line leaves the
        // content where it is. INIT and COMPLETE scroll back.
        switch (this.status) {
            case PTR_STATUS_PREPARE:
                if (!this.startAutoScrollIfNeeded()) {
                    this.scrollBackToTop(false);
                }
                break;
            case PTR_STATUS_REFRESHING:
            case PTR_STATUS_LOADING:
                this.startAutoScrollIfNeeded();
                break;
            case PTR_STATUS_NO_MORE_DATA:
                if (!this.footerFollowEnable) {
                    this.scrollBackToTop(true);
                } else if (!this.indicator.wasAtStart() && this.pullRefreshEnable && this.indicator.isPulledUp()
                        && this.indicator.isOverRefreshOffset()) {
                    this.uiHandler.onRelease();
                    this.status = PtrStatus.PTR_STATUS_PREPARE;
                    this.startAutoScrollIfNeeded();
                }
                break;
            default:
                this.scrollBackToTop(true);
                break;
        }
    }

    private boolean startAutoScrollIfNeeded() {
        // Returns false in INIT and COMPLETE. Otherwise it animates for 500 ms to +header height
        // on the header side or -footer height on the footer side, provided that side is enabled.
        if (this.status != PtrStatus.PTR_STATUS_COMPLETE && this.status != PtrStatus.PTR_STATUS_INIT) {
            if (this.indicator.isOverRefreshLine() && this.indicator.isPulledUp() && this.pullRefreshEnable) {
                this.scrollerTask.startScroll(this.indicator.getHeaderHeight(), 500);
                return true;
            } else if (this.indicator.isOverLoadLine() && this.indicator.isPulledDown() && this.pullLoadEnable) {
                this.scrollerTask.startScroll(-this.indicator.getFooterHeight(), 500);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    protected void scrollBackToTop(boolean withoutAnim) {
        // Only a footer-side pull with loading enabled and withoutAnim set gets a 1 ms scroll,
        // which lands in a single frame; every other case animates for 500 ms.
        if (this.indicator.isPulledDown() && this.pullLoadEnable && withoutAnim) {
            this.scrollerTask.startScroll(0, 1);
        } else {
            this.scrollerTask.startScroll(0, 500);
        }

    }

    public void smoothScrollTo(int to, int duration) {
        this.scrollerTask.startScroll(to, duration);
    }

    protected void performRefresh() {
        // The check relies on the enum order. A refresh can start only from INIT or PREPARE, while
        // performLoadMore below also allows REFRESHING.
        if (this.status.ordinal() >= PtrStatus.PTR_STATUS_REFRESHING.ordinal()) {
            Debugger.log("PtrAbstract", "refresh failed because loading");
        } else {
            this.status = PtrStatus.PTR_STATUS_REFRESHING;
            this.uiHandler.onStart();
            if (this.refreshListener != null) {
                this.refreshListener.onRefresh();
            }
        }
    }

    protected void performLoadMore() {
        if (this.status.ordinal() >= PtrStatus.PTR_STATUS_LOADING.ordinal()) {
            Debugger.log("PtrAbstract", "load more failed because loading");
        } else {
            this.status = PtrStatus.PTR_STATUS_LOADING;
            this.uiHandler.onStart();
            if (this.refreshListener != null) {
                this.refreshListener.onLoadMore();
            }
        }
    }

    protected void resetIfComplete() {
        // Resets only at the start position. Elsewhere the reset waits until offsetChildren sees
        // the content come back.
        if (this.indicator.isAtStart()) {
            this.uiHandler.onReset();
            this.status = PtrStatus.PTR_STATUS_INIT;
            this.refreshStarted = false;
            this.isMoving = false;
        }
    }

    protected void autoRefreshIfPending() {
        // Called when a scroll animation finishes. It replays handleRelease once if the indicator
        // allows a release and a refresh was queued.
        if (this.indicator.isReleasable()) {
            if (this.pendingRefresh) {
                this.handleRelease();
                this.pendingRefresh = false;
            }
        }
    }

    public final void stopRefresh() {
        this.stopRefresh("");
    }

    public final void stopRefresh(String reason, boolean immediately) {
        // Acts in REFRESHING, LOADING, COMPLETE or NO_MORE_DATA, or in any status while the
        // content is off its start position; otherwise the call does nothing.
        if (this.status.ordinal() >= PtrStatus.PTR_STATUS_REFRESHING.ordinal() || !this.indicator.isAtStart()) {
            Debugger.trace("PtrAbstract", "stop immediately in ", this.status.name());
            this.uiHandler.showStopMessage(reason, 0);
            this.finishRefresh(immediately);
        }
    }

    public final void stopRefresh(String reason) {
        this.stopRefresh(reason, false);
    }

    protected void finishRefresh(boolean withoutAnim) {
        // REFRESHING and LOADING become COMPLETE. NO_MORE_DATA is kept, so the footer can keep
        // showing that state after scrolling back.
        if (this.status == PtrStatus.PTR_STATUS_LOADING || this.status == PtrStatus.PTR_STATUS_REFRESHING || this.status == PtrStatus.PTR_STATUS_NO_MORE_DATA) {
            if (this.status != PtrStatus.PTR_STATUS_NO_MORE_DATA) {
                this.status = PtrStatus.PTR_STATUS_COMPLETE;
            }

            if (!this.indicator.isAtStart() && (this.flyingLoadEnable || !this.indicator.wasAtStart())) {
                this.scrollBackToTop(withoutAnim);
            }

            // If the content is still away from the start, this does nothing now. INIT is reached
            // later, when the scroll back arrives at zero through offsetChildren's COMPLETE
            // branch.
            this.resetIfComplete();
        }

    }

    /**
     * Only from INIT. The 200 ms scroll to header height passes through offsetChildren, whose
     * thresholds start the actual refresh.
     */
    public void autoRefresh() {
        if (this.status == PtrStatus.PTR_STATUS_INIT) {
            this.status = PtrStatus.PTR_STATUS_PREPARE;
            this.refreshStarted = true;
            this.indicator.reset();
            this.uiHandler.onPrepare();
            this.scrollerTask.startScroll(this.indicator.getHeaderHeight(), 200);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        this.pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnable = enable;
    }

    public void setEnableAutoLoad(boolean enable) {
        this.autoLoadEnable = enable;
    }

    public void setEnableFooterFollow(boolean enable) {
        this.footerFollowEnable = enable;
        // Enabling forces NO_MORE_DATA whatever the current status; disabling leaves the status
        // unchanged.
        if (enable) {
            this.status = PtrStatus.PTR_STATUS_NO_MORE_DATA;
        }

    }

    public void setFlyingLoadEnable(boolean enable) {
        this.flyingLoadEnable = enable;
    }

    public void setEnableNestedScroll(boolean enable) {
        this.nestedScrollEnable = enable;
    }

    public V getContentView() {
        return this.contentView;
    }

    protected void setContentView(V view) {
        // An old content view is removed only when a different, non-null view replaces it.
        if (this.contentView != null && view != null && this.contentView != view) {
            this.removeView(this.contentView);
        }

        this.contentView = view;
        this.addView(this.contentView);
    }

    public void setRefreshView(View view) {
        if (this.refreshHeader != null && view != null && this.refreshHeader != view) {
            this.removeView(this.refreshHeader);
        }

        this.refreshHeader = view;
        this.addView(this.refreshHeader);
        if (this.contentView != null) {
            // Bringing the content to the front draws it over the header and load view, which stay
            // covered at offset zero.
            this.contentView.bringToFront();
        }

        if (view instanceof PtrUIHeader) {
            // A header that implements PtrUIHeader receives the UI handler's prepare, start, reset
            // and status callbacks.
            this.uiHandler.attachHeader((PtrUIHeader) view);
        }

    }

    public View getRefreshHeader() {
        return this.refreshHeader;
    }

    public View getLoadView() {
        return this.loadView;
    }

    public void setLoadView(View view) {
        if (this.loadView != null && view != null && this.loadView != view) {
            this.removeView(this.loadView);
        }

        this.loadView = view;
        this.addView(this.loadView);
        if (this.contentView != null) {
            this.contentView.bringToFront();
        }

        if (view instanceof PtrUIHeader) {
            // A load view that implements PtrUIHeader is attached as the footer, through the same
            // interface as the header.
            this.uiHandler.attachFooter((PtrUIHeader) view);
        }

    }

    /**
     * Checked when the finger moves down (positive touch delta, or nested dy < 0) to allow a pull
     * that uncovers the header.
     */
    protected abstract boolean canPullDown();

    /**
     * Checked when the finger moves up to allow a pull that uncovers the load view.
     */
    protected abstract boolean canPullUp();

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Any other params are converted by generateLayoutParams(p), so every child ends up with
        // the MarginLayoutParams that measuring and layout cast to.
        return p != null && p instanceof PtrAbstractLayout.PtrLayoutParams;
    }

    @Override
    protected PtrLayoutParams generateDefaultLayoutParams() {
        return new PtrAbstractLayout.PtrLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new PtrAbstractLayout.PtrLayoutParams(p);
    }

    @Override
    public PtrLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PtrAbstractLayout.PtrLayoutParams(this.getContext(), attrs);
    }

    public PtrStatus getStatus() {
        return this.status;
    }

    /**
     * Calls stopRefresh with the reason and immediacy stored in its fields; onDetachedFromWindow
     * removes it if it is queued.
     */
    private class StopRefreshTask implements Runnable {
        public String stopTag;
        public boolean stopImmediately;

        private StopRefreshTask() {
        }

        @Override
        public void run() {
            PtrAbstractLayout.this.stopRefresh(this.stopTag, this.stopImmediately);
        }
    }

    /**
     * Drives an animated pull. Each frame turns the Scroller's progress into a delta for movePull
     * and reposts itself until the Scroller finishes.
     */
    private class ScrollerTask implements Runnable {
        private Scroller scroller;
        private boolean isRunning;
        private int lastScrollY;

        ScrollerTask(Context context) {
            this.isRunning = false;
            this.scroller = new Scroller(context);
        }

        @Override
        public void run() {
            // finish is computed before curY is read, so the last frame's remaining delta is still
            // applied before the task stops.
            boolean finish = !this.scroller.computeScrollOffset() || this.scroller.isFinished();
            int curY = this.scroller.getCurrY();
            int deltaY = curY - this.lastScrollY;
            this.lastScrollY = curY;
            PtrAbstractLayout.this.movePull((float) deltaY);
            if (!finish) {
                PtrAbstractLayout.this.post(this);
            } else {
                this.finishScroll();
            }

        }

        private void finishScroll() {
            // Clears the run state, then lets a queued refresh replay now that the content has
            // settled.
            this.removeScrollCallbacks();
            PtrAbstractLayout.this.autoRefreshIfPending();
        }

        private void removeScrollCallbacks() {
            this.isRunning = false;
            this.lastScrollY = 0;
            PtrAbstractLayout.this.removeCallbacks(this);
        }

        /**
         * Unlike finishIfRunning, this does not call autoRefreshIfPending, so a stop on detach
         * never triggers a refresh.
         */
        private void stopScroll() {
            this.removeScrollCallbacks();
            if (!this.scroller.isFinished()) {
                this.scroller.forceFinished(true);
            }

        }

        /**
         * Runs only while an animation is active. It jumps the Scroller to its end without
         * applying the remaining distance, then finishes as a normal end would.
         */
        void finishIfRunning() {
            if (this.isRunning) {
                if (!this.scroller.isFinished()) {
                    this.scroller.forceFinished(true);
                }

                this.finishScroll();
            }

        }

        void startScroll(int to, int duration) {
            // If the content is already at the target, nothing starts and isRunning keeps its old
            // value.
            if (!PtrAbstractLayout.this.indicator.isAlreadyAt(to)) {
                // Example: from 40 to a 120 px header height, the distance is 80, and the frame
                // deltas add up to 80.
                int distance = to - PtrAbstractLayout.this.indicator.getCurrentPosY();
                // Removing the earlier post and aborting the old Scroller keeps two frame loops
                // from moving the content at once.
                PtrAbstractLayout.this.removeCallbacks(this);
                this.lastScrollY = 0;
                if (!this.scroller.isFinished()) {
                    this.scroller.abortAnimation();
                    this.scroller.forceFinished(true);
                }

                Debugger.log("PtrAbstract", "startScroll: to ", to, " distance: ", distance, " ", duration);
                // The Scroller runs from 0 to distance, and lastScrollY resets to 0 to match, so
                // the first frame's delta is measured from the current position.
                this.scroller.startScroll(0, 0, 0, distance, duration);
                PtrAbstractLayout.this.post(this);
                this.isRunning = true;
            }

        }
    }

    /**
     * Accepted by checkLayoutParams; it extends the FrameLayout margin params that layoutChildren
     * reads.
     */
    public static class PtrLayoutParams extends LayoutParams {
        public PtrLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public PtrLayoutParams(int width, int height) {
            super(width, height);
        }

        public PtrLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Called from performRefresh or performLoadMore after the status changes and the UI handler's
     * onStart, during touch, nested-scroll or animation handling.
     */
    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The order matters: performRefresh, performLoadMore and stopRefresh compare ordinals, so
     * reordering the constants changes which transitions are allowed.
     */
    public static enum PtrStatus {
        PTR_STATUS_INIT,
        PTR_STATUS_PREPARE,
        PTR_STATUS_REFRESHING,
        PTR_STATUS_LOADING,
        PTR_STATUS_COMPLETE,
        PTR_STATUS_NO_MORE_DATA
    }
}
