/*
 * A vertical strip of index letters drawn in equal cells. Touching or dragging picks the cell
 * under the finger, shows its letter in the hint TextView and scrolls the LinearLayoutManager so
 * the first matching region sits at the top. The letters are # and A to Z unless
 * setNeedRealIndex(true) was called before setSourceData; then they become # plus the given
 * initials. Any action other than down or move hides the hint.
 */
package psdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.bean.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter index along the area-code list: touching a letter shows it in the hint view and
 * scrolls the list to the first region whose initial (Region.parent) is that letter; "#" stands
 * for the head of the list (local and hot regions).
 */
public class IndexBar extends View {

    private static final String HEAD_INDEX = "#";
    private static final String[] ALL_INDEXES = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> indexes = new ArrayList<>();
    /**
     * Read only inside setSourceData, so it must be set before that call to change the letters.
     */
    private boolean needRealIndex;
    private TextView pressedShowTextView;
    private LinearLayoutManager layoutManager;
    private List<Region> sourceData = new ArrayList<>();
    /**
     * The number of leading head regions in sourceData. Letter lookups skip them, so a hot region
     * never answers for its initial.
     */
    private int headCount;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // Twelve scaled pixels, so the letters follow the user's font size setting.
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        for (String index : ALL_INDEXES) {
            indexes.add(index);
        }
    }

    /** True shows only the initials present in the data; false shows # and A to Z. */
    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        this.needRealIndex = needRealIndex;
        return this;
    }

    public IndexBar setPressedShowTextView(TextView textView) {
        pressedShowTextView = textView;
        return this;
    }

    public IndexBar setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    /**
     * all is the whole list as shown (head regions first), head the hot regions and initials the
     * sorted initials of the rest.
     */
    public IndexBar setSourceData(List<Region> all, List<Region> head, List<String> initials) {
        sourceData = all == null ? new ArrayList<Region>() : all;
        headCount = head == null ? 0 : head.size();
        if (needRealIndex) {
            indexes.clear();
            indexes.add(HEAD_INDEX);
            if (initials != null) {
                indexes.addAll(initials);
            }
        }
        requestLayout();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indexes.isEmpty()) {
            return;
        }
        // Each letter gets an equal share of the height inside the padding. For example, 27
        // letters in 540 px with no padding gives 20 px cells.
        float cell = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) indexes.size();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // FontMetrics top is negative and bottom positive, so this offset places the baseline with
        // the glyph box centred in its cell.
        float baselineOffset = (cell - metrics.bottom - metrics.top) / 2f;
        float x = getWidth() / 2f;
        for (int i = 0; i < indexes.size(); i++) {
            canvas.drawText(indexes.get(i), x, getPaddingTop() + cell * i + baselineOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexes.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float cell = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) indexes.size();
                // The touch y becomes a cell index. For example, y = 45 with 20 px cells and no
                // padding gives 2, the letter B in the full list.
                int index = (int) ((event.getY() - getPaddingTop()) / cell);
                // Clamping means a finger dragged above or below the strip still selects the first
                // or last letter.
                index = Math.max(0, Math.min(indexes.size() - 1, index));
                String letter = indexes.get(index);
                if (pressedShowTextView != null) {
                    pressedShowTextView.setVisibility(View.VISIBLE);
                    pressedShowTextView.setText(letter);
                }
                int position = positionOf(letter);
                // -1, when no region has the letter, leaves the list where it is.
                if (position >= 0 && layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
                return true;
            // Up, cancel and any other action hide the hint. Returning true keeps this view
            // handling the gesture.
            default:
                if (pressedShowTextView != null) {
                    pressedShowTextView.setVisibility(View.GONE);
                }
                return true;
        }
    }

    /** The first list position for the letter, or -1 when no region has it. */
    int positionOf(String letter) {
        if (HEAD_INDEX.equals(letter)) {
            // # goes to the very top, head regions included, whenever there is any data.
            return sourceData.isEmpty() ? -1 : 0;
        }
        for (int i = 0; i < sourceData.size(); i++) {
            Region region = sourceData.get(i);
            // Entries before headCount are skipped because head regions come first. The first
            // later region whose parent equals the letter wins. For example, with 3 head regions
            // and region 3 having parent "A", "A" gives 3.
            if (i >= headCount && region != null && letter.equals(region.parent)) {
                return i;
            }
        }
        return -1;
    }
}
