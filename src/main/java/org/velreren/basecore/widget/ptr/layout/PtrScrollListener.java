package org.velreren.basecore.widget.ptr.layout;

import android.view.View;

/**
 * Scroll events of a pull-to-refresh widget's content view, in AbsListView terms.
 */
public interface PtrScrollListener<V extends View> {
    void onScrollStateChanged(V view, int scrollState);

    void onScroll(V view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
