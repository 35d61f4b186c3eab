package com.iqiyi.cola.goldlottery.view.flow;

/**
 * Tells a {@link FlowTagLayout} which tags can be selected.
 */
public interface Selectable {
    /**
     * @param position position of tag
     * @return whether the tag at position can be selected
     */
    boolean isSelectable(int position);
}
