/*
 * Footer for a pull-to-refresh layout: a centred text line in a frame fixed at 50 dp high. The
 * height is given to the shared PtrIndicator in onInit and again on every measure, so the
 * indicator's footer height follows the measured pixels. The layout's callbacks only change the
 * text: onBegin and onReset restore the load-more string, onComplete shows a non-empty message,
 * and onPrepare and onPositionChange do nothing.
 */
package org.velreren.basecore.widget.ptr.footer;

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
 * Default load view under the content: shows the load-more text. Its height is the distance the
 * content must be pushed up to load more.
 */
public class PtrLoadView extends FrameLayout implements PtrUIHeader {
    private static final int HEIGHT_DP = 50;

    protected final TextView hintView;
    protected PtrIndicator indicator;
    private final int height;

    public PtrLoadView(Context context) {
        super(context);
        // 50 dp in pixels, for example 150 at density 3.0; the int cast drops any fraction.
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT_DP,
                context.getResources().getDisplayMetrics());
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        hintView.setText(R.string.ptr_load_more);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec from the parent is replaced, so the view is always measured exactly
        // height pixels tall.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // indicator stays null until onInit, so a measure pass before then reports nothing.
        if (indicator != null) {
            indicator.setFooterHeight(getMeasuredHeight());
        }
    }

    /**
     * Takes a colour resource id, not a colour value; ContextCompat resolves it against this
     * view's context.
     */
    public void setAnimColor(int resId) {
        hintView.setTextColor(ContextCompat.getColor(getContext(), resId));
    }

    @Override
    public void onInit(PtrAbstractLayout layout, PtrIndicator indicator) {
        this.indicator = indicator;
        indicator.setFooterHeight(height);
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onBegin() {
        hintView.setText(R.string.ptr_load_more);
    }

    @Override
    public void onComplete(String message) {
        // A null or empty message leaves the current text in place.
        if (message != null && !message.isEmpty()) {
            hintView.setText(message);
        }
    }

    @Override
    public void onReset() {
        hintView.setText(R.string.ptr_load_more);
    }

    @Override
    public void onPositionChange(boolean wasAtStart, PtrAbstractLayout.PtrStatus status) {
    }
}
