package com.iqiyi.cola.goldlottery.view.flow;

import android.view.View;

/**
 * Interface for handling tag click events.
 * Applies to {@link FlowTagLayout}.
 */
public interface TagClickListener {
    /**
     * Callback method for tag's click event.
     *
     * @param parent   tag's flowTagLayout
     * @param view     tag
     * @param position tag's position
     */
    void onTagClick(FlowTagLayout parent, View view, int position);
}
