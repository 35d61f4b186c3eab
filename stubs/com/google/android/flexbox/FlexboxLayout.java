// Stand-in for com.google.android.flexbox.FlexboxLayout (flexbox 1.0.0 is not served by Maven Central):
// lays its children out in lines along the main axis (row or column), wrapping to a new line when
// flexWrap allows it, and spreads each line by justifyContent.
package com.google.android.flexbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Measures each visible child, splits the children into lines with buildLines and stacks the lines
 * along the cross axis; onMeasure and onLayout each rebuild the lines from the measured sizes.
 * Unlike the library there is no flexGrow, flexShrink, order, alignItems or alignContent here, so
 * children keep their measured size and sit at the start of their line on the cross axis instead
 * of being stretched.
 */
public class FlexboxLayout extends ViewGroup {
    private int mFlexDirection = FlexDirection.ROW;
    private int mFlexWrap = FlexWrap.NOWRAP;
    private int mJustifyContent = JustifyContent.FLEX_START;

    public FlexboxLayout(Context context) {
        super(context);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlexboxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getFlexDirection() {
        return mFlexDirection;
    }

    public void setFlexDirection(int flexDirection) {
        mFlexDirection = flexDirection;
        requestLayout();
    }

    public int getFlexWrap() {
        return mFlexWrap;
    }

    public void setFlexWrap(int flexWrap) {
        mFlexWrap = flexWrap;
        requestLayout();
    }

    public int getJustifyContent() {
        return mJustifyContent;
    }

    public void setJustifyContent(int justifyContent) {
        mJustifyContent = justifyContent;
        requestLayout();
    }

    /**
     * ROW_REVERSE and COLUMN_REVERSE place children in the same order as ROW and COLUMN here,
     * whereas the library reverses the main axis for them.
     */
    private boolean isRow() {
        return mFlexDirection == FlexDirection.ROW || mFlexDirection == FlexDirection.ROW_REVERSE;
    }

    /** Children of each line, in order. */
    private List<List<View>> buildLines(int mainLimit) {
        List<List<View>> lines = new ArrayList<>();
        List<View> line = new ArrayList<>();
        int used = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int size = mainSize(child);
            // Any value other than NOWRAP wraps, so WRAP_REVERSE stacks new lines in the same
            // direction as WRAP here, unlike the library. A child that is wider than mainLimit
            // still sits alone on its own line.
            if (mFlexWrap != FlexWrap.NOWRAP && !line.isEmpty() && used + size > mainLimit) {
                lines.add(line);
                line = new ArrayList<>();
                used = 0;
            }
            line.add(child);
            used += size;
        }
        if (!line.isEmpty()) lines.add(line);
        return lines;
    }

    private int mainSize(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        return isRow() ? child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin
                : child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    private int crossSize(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        return isRow() ? child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin
                : child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        int padMain = isRow() ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int padCross = isRow() ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int mainSpecMode = MeasureSpec.getMode(isRow() ? widthMeasureSpec : heightMeasureSpec);
        int mainLimit = (mainSpecMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : (isRow() ? widthSize : heightSize) - padMain);
        int mainUsed = 0;
        int crossUsed = 0;
        for (List<View> line : buildLines(mainLimit)) {
            int lineMain = 0;
            int lineCross = 0;
            for (View child : line) {
                lineMain += mainSize(child);
                lineCross = Math.max(lineCross, crossSize(child));
            }
            mainUsed = Math.max(mainUsed, lineMain);
            crossUsed += lineCross;
        }
        int w = isRow() ? mainUsed + padMain : crossUsed + padCross;
        int h = isRow() ? crossUsed + padCross : mainUsed + padMain;
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int mainLimit = isRow() ? width - getPaddingLeft() - getPaddingRight()
                : height - getPaddingTop() - getPaddingBottom();
        int cross = isRow() ? getPaddingTop() : getPaddingLeft();
        for (List<View> line : buildLines(mainLimit)) {
            int lineMain = 0;
            int lineCross = 0;
            for (View child : line) {
                lineMain += mainSize(child);
                lineCross = Math.max(lineCross, crossSize(child));
            }
            // With NOWRAP, a line longer than mainLimit gets a free space of 0 and its children
            // run past the end. The library would shrink them instead, because flexShrink defaults
            // to 1 there.
            int free = Math.max(0, mainLimit - lineMain);
            float start;
            float gap = 0;
            switch (mJustifyContent) {
                case JustifyContent.FLEX_END:
                    start = free;
                    break;
                case JustifyContent.CENTER:
                    start = free / 2f;
                    break;
                case JustifyContent.SPACE_BETWEEN:
                    start = 0;
                    gap = line.size() > 1 ? free / (float) (line.size() - 1) : 0;
                    break;
                case JustifyContent.SPACE_AROUND:
                    gap = free / (float) line.size();
                    start = gap / 2f;
                    break;
                default:
                    start = 0;
            }
            float main = (isRow() ? getPaddingLeft() : getPaddingTop()) + start;
            for (View child : line) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int cw = child.getMeasuredWidth();
                int ch = child.getMeasuredHeight();
                if (isRow()) {
                    int left = (int) main + lp.leftMargin;
                    int top = cross + lp.topMargin;
                    child.layout(left, top, left + cw, top + ch);
                } else {
                    int left = cross + lp.leftMargin;
                    int top = (int) main + lp.topMargin;
                    child.layout(left, top, left + cw, top + ch);
                }
                main += mainSize(child) + gap;
            }
            cross += lineCross;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) return new LayoutParams((MarginLayoutParams) p);
        return new LayoutParams(p);
    }

    /**
     * Holds only the margins. Flex attributes set in XML, such as layout_flexGrow or
     * layout_alignSelf, are ignored here, while the library reads and applies them.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }
}
