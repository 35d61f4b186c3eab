/*
 * Declares what a list host exposes: its visible range and item count, the view type, id, enabled
 * state and view for each position (with or without a view to reuse), list padding on each side, a
 * section indexer, child drawing and default layout params, and long-click and touch callbacks.
 */
package org.velreren.basecore.widget.ptr.layout;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

public interface PtrListHost {
    boolean drawChild(Canvas canvas, View child, long drawingTime);

    ViewGroup.LayoutParams generateDefaultLayoutParams();

    int getFirstVisiblePosition();

    int getItemCount();

    int getItemViewType(int position);

    int getLastVisiblePosition();

    int getListPaddingBottom();

    int getListPaddingLeft();

    int getListPaddingRight();

    int getListPaddingTop();

    SectionIndexer getSectionIndexer();

    long getItemId(int position);

    View getItemView(int position);

    View getItemView(int position, View convertView);

    boolean isEmpty();

    boolean isEnabledAt(int position);

    boolean isListEmpty();

    boolean onItemLongClick(View view, int position, long id);

    void onTouch(MotionEvent event);
}
