/*
 * Refresh header for a pull-to-refresh layout: a centred text line in a frame fixed at 60 dp high,
 * whose height is given to the shared PtrIndicator in onInit and again on every measure. The text
 * follows the layout's callbacks in order: onPrepare shows the pull hint, onPositionChange
 * switches between pull and release hints while preparing, onBegin shows the refreshing text,
 * onComplete shows a non-empty message, and onReset goes back to the pull hint.
 */
package org.velreren.basecore.widget.ptr.header;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iqiyi.cola.R;

import org.velreren.basecore.widget.ptr.layout.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.layout.PtrIndicator;
import org.velreren.basecore.widget.ptr.layout.PtrUIHeader;

/**
 * Default refresh header: a line of text that says what releasing the pull will do. Its height is
 * the distance a pull must cover to refresh.
 */
public class PtrHeaderView extends FrameLayout implements PtrUIHeader {
    private static final int HEIGHT_DP = 60;

    protected final TextView hintView;
    protected PtrIndicator indicator;
    private final int height;

    public PtrHeaderView(Context context) {
        super(context);
        // 60 dp in pixels, for example 180 at density 3.0; the int cast drops any fraction.
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT_DP,
                context.getResources().getDisplayMetrics());
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        hintView.setText(R.string.ptr_pull_to_refresh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec from the parent is replaced, so the header always measures exactly
        // height pixels tall.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // indicator is null until onInit, so an earlier measure pass skips reporting the height.
        if (indicator != null) {
            indicator.setHeaderHeight(getMeasuredHeight());
        }
    }

    public void setAnimColor(int resId) {
        hintView.setTextColor(ContextCompat.getColor(getContext(), resId));
    }

    @Override
    public void onInit(PtrAbstractLayout layout, PtrIndicator indicator) {
        this.indicator = indicator;
        indicator.setHeaderHeight(height);
    }

    @Override
    public void onPrepare() {
        // Each new pull starts from the pull hint, even if an earlier completion message is still
        // showing.
        hintView.setText(R.string.ptr_pull_to_refresh);
    }

    @Override
    public void onBegin() {
        hintView.setText(R.string.ptr_refreshing);
    }

    @Override
    public void onComplete(String message) {
        // A null or empty message keeps the refreshing text on screen until onReset.
        if (message != null && !message.isEmpty()) {
            hintView.setText(message);
        }
    }

    @Override
    public void onReset() {
        hintView.setText(R.string.ptr_pull_to_refresh);
    }

    @Override
    public void onPositionChange(boolean wasAtStart, PtrAbstractLayout.PtrStatus status) {
        // Only in the prepare state does the hint follow indicator.isOverRefreshOffset(), flipping
        // between release and pull as the pull moves; in every other state the text is left alone,
        // and nothing changes before onInit sets the indicator.
        if (status == PtrAbstractLayout.PtrStatus.PTR_STATUS_PREPARE && indicator != null) {
            hintView.setText(indicator.isOverRefreshOffset() ? R.string.ptr_release_to_refresh : R.string.ptr_pull_to_refresh);
        }
    }
}
