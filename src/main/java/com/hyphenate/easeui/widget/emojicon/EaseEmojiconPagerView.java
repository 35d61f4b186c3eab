/*
 * ViewPager whose pages are GridViews built by setData: each group's emoticons are cut into
 * consecutive pages of rows*columns items, kept in one ordered list that a fresh PagerAdapter
 * serves. A page-change listener registered at construction forwards selections and scrolls to the
 * PagerViewListener and tracks the previous page, which setData resets to 0. A tap on a grid cell
 * is looked up in that page's own item copy and reported as the selected emoticon.
 */
package com.hyphenate.easeui.widget.emojicon;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.hyphenate.easeui.adapter.ExpressionAdapter;
import com.hyphenate.easeui.message.MessageGroup;
import com.hyphenate.easeui.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of emoticon grids (rows x columns each), one run of pages per group; a tapped emoticon
 * goes to the listener.
 */
public class EaseEmojiconPagerView extends ViewPager {

    public interface PagerViewListener {
        void onPagerReady();

        void onPageSelected(int position);

        void onPageScrolled(int position, int offset);

        void onPageChanged(int oldPosition, int currentPosition);

        void onPageRemoved(int oldPosition, int currentPosition);

        void onEmojiconSelected(MessageInfo emojicon);
    }

    private final List<View> pages = new ArrayList<>();
    private PagerViewListener listener;
    /**
     * Last selected page, passed as oldPosition to onPageChanged; it is updated even when no
     * listener is set.
     */
    private int previousPosition;

    public EaseEmojiconPagerView(Context context) {
        this(context, null);
    }

    public EaseEmojiconPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.onPageSelected(position);
                    // onPageSelected comes first; swiping from page 0 to 1 then gives
                    // onPageChanged(0, 1).
                    listener.onPageChanged(previousPosition, position);
                }
                previousPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (listener != null) {
                    // Only the pixel offset is passed on; the fractional positionOffset is
                    // dropped.
                    listener.onPageScrolled(position, positionOffsetPixels);
                }
            }
        });
    }

    public void setPagerViewListener(PagerViewListener listener) {
        this.listener = listener;
    }

    /**
     * Splits each group into pages of rows x columns emoticons and shows the first page.
     */
    public void setData(List<MessageGroup> groups, int rows, int columns) {
        pages.clear();
        // Keeps the page step at least 1, so rows or columns of 0 cannot stall the loop below.
        int perPage = Math.max(1, rows * columns);
        for (MessageGroup group : groups) {
            List<MessageInfo> items = group.getMessages();
            // With 3x7 = 21 per page, 45 items give pages of 21, 21 and 3; an empty group adds no
            // page.
            for (int start = 0; start < items.size(); start += perPage) {
                // Copied because subList is only a view of the group's list; the click handler
                // indexes into this copy by cell position.
                final List<MessageInfo> pageItems = new ArrayList<>(items.subList(start, Math.min(items.size(), start + perPage)));
                GridView grid = new GridView(getContext());
                grid.setNumColumns(columns);
                grid.setAdapter(new ExpressionAdapter(getContext(), 1, pageItems, group.getType()));
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (listener != null) {
                            listener.onEmojiconSelected(pageItems.get(position));
                        }
                    }
                });
                pages.add(grid);
            }
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the View itself, as instantiateItem returns it, so identity
                // is the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Reset so the first onPageChanged after new data reports 0 as the old page.
        previousPosition = 0;
        if (listener != null) {
            listener.onPagerReady();
        }
    }
}
