/*
 * Paints section structure onto a RecyclerView of regions without adding rows for it.
 * getItemOffsets reserves headerHeight of space above each row that starts a section, onDraw draws
 * a divider under every visible child plus the section title for those same rows, and onDrawOver
 * paints a pinned title strip for the first visible row. Row 0 never gets a header; rows 1 through
 * commonRegions.size() form the common section, and later rows are grouped by their parent value,
 * with a new section wherever parent changes. The three methods repeat the same position tests, so
 * reserved space matches drawn headers only while those tests agree.
 */
package com.iqiyi.accountflow.region;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passport.resources.PassportResources;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.config.ThemeManager;

import java.util.List;

/**
 * Draws dividers and section headers for the region list, with a sticky header on top.
 */
public class RegionHeaderDecoration extends RecyclerView.ItemDecoration {
    private Context context;
    private Paint paint;
    private float leftMargin;
    private int headerPadding;
    private int headerHeight;
    private List<Region> regions;
    private List<Region> commonRegions;
    private int textSize;
    private int textColor;
    private Drawable divider;
    /**
     * Reused on every draw to measure title text without allocating.
     */
    private Rect textBounds;

    public RegionHeaderDecoration(Context context, List<Region> regions, List<Region> commonRegions, int dividerResId) {
        this.context = context;
        this.textColor = PBUtils.parseColor(ThemeManager.getInstance().getTheme().colorTextDefault);
        this.regions = regions;
        this.commonRegions = commonRegions;
        this.leftMargin = context.getResources().getDimension(PassportResources.Dimen.psdk_area_selected_margin_left);
        paint = new Paint();
        textBounds = new Rect();
        headerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        // 20dp of padding plus 14dp of text, in pixels; at density 2.0 that is 40 + 28 = 68 px.
        headerHeight = headerPadding + textSize;
        divider = context.getResources().getDrawable(dividerResId);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + layoutParams.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
            int position = layoutParams.getViewLayoutPosition();
            // Only rows 1 to regions.size() - 1 can carry a header; row 0 and positions past the
            // list's end are skipped.
            if (regions != null && !regions.isEmpty() && (position <= regions.size() - 1) && (position >= 1)) {
                if (position == 1) {
                    drawHeader(c, left, right, child, layoutParams, position);
                } else if (position >= commonRegions.size() + 1) {
                    if (position == commonRegions.size() + 1) {
                        drawHeader(c, left, right, child, layoutParams, position);
                    } else {
                        // Later rows start a section only when their parent differs from the row
                        // above's; a null parent never starts one.
                        if (regions.get(position).parent != null && !regions.get(position).parent.equals(regions.get(position - 1).parent)) {
                            drawHeader(c, left, right, child, layoutParams, position);
                        }
                    }
                }
            }
        }
    }

    private void drawHeader(Canvas c, int left, int right, View child, RecyclerView.LayoutParams layoutParams, int position) {
        paint.setColor(textColor);
        String text = regions.get(position).parent;
        // Row 1 always shows the common-region title from string resources instead of its parent.
        if (position == 1) {
            text = context.getResources().getString(PassportResources.Strings.psdk_phone_register_common_region);
        }
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Text starts at leftMargin on x; the baseline is the child's top less its top margin,
        // plus a quarter of leftMargin.
        c.drawText(text, leftMargin, child.getTop() - layoutParams.topMargin + (leftMargin / 4), paint);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The cast requires this list to use a LinearLayoutManager.
        int pos = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        if (regions == null || regions.isEmpty()) {
            return;
        }
        // Row 0 and out-of-range positions get no pinned strip.
        if (pos > regions.size() - 1 || pos < 1) {
            return;
        }
        String title = regions.get(pos).parent;
        View child = parent.findViewHolderForLayoutPosition(pos).itemView;
        boolean shifted = false;

        // push the sticky header up when the next section's header reaches it
        if (pos + 1 < regions.size() && pos >= commonRegions.size()) {
            // Because the check above uses pos >= commonRegions.size(), the last common row can
            // push too; the strip moves only when the next row's parent differs and the current
            // row's bottom has risen above headerHeight.
            if (!PBUtils.isNullOrEmpty(title) && !title.equals(regions.get(pos + 1).parent)) {
                if (child.getHeight() + child.getTop() < headerHeight) {
                    // Paired with the restore at the end through shifted, so the shift affects only
                    // this strip.
                    c.save();
                    shifted = true;
                    // Moves up by the gap: with headerHeight 68, a child at top -30 and height 80
                    // has bottom 50, so the strip shifts up 18 px.
                    c.translate(0, child.getHeight() + child.getTop() - headerHeight);
                }
            }
        }
        // Nearly opaque white (alpha 0xF2) backs the strip so rows scrolling beneath it barely
        // show through the title.
        paint.setColor(0xF2FFFFFF);
        c.drawRect(parent.getPaddingLeft(), parent.getPaddingTop(), parent.getRight() - parent.getPaddingRight(), parent.getPaddingTop() + headerHeight, paint);
        paint.setColor(textColor);
        // Any row in the common section shows the common title rather than its parent.
        if (pos <= commonRegions.size()) {
            title = context.getResources().getString(PassportResources.Strings.psdk_phone_register_common_region);
        }
        paint.getTextBounds(title, 0, title.length(), textBounds);
        // Centres the text vertically: with headerHeight 68 and text 20 px tall, the baseline
        // lands 34 - 10 = 24 px above the strip's bottom edge, then drops by leftMargin / 4.
        c.drawText(title, leftMargin, parent.getPaddingTop() + headerHeight + (leftMargin / 4) - (headerHeight / 2.0F - textBounds.height() / 2.0F), paint);
        if (shifted) {
            c.restore();
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        if (regions != null && !regions.isEmpty() && (position <= regions.size() - 1)) {
            if (position > 0) {
                if (position == 1) {
                    // Every section start gets the same headerHeight top gap; rows that open no
                    // section keep the zero offsets set by super.
                    outRect.set(0, headerHeight, 0, 0);
                } else if (position >= commonRegions.size() + 1) {
                    // Uses the same tests as onDraw, so space is reserved for exactly the rows
                    // that get a header.
                    if (position == commonRegions.size() + 1 || (regions.get(position).parent != null && !regions.get(position).parent.equals(regions.get(position - 1).parent))) {
                        outRect.set(0, headerHeight, 0, 0);
                    }
                }
            }
        }
    }

}
