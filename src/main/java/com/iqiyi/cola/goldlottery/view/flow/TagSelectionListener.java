package com.iqiyi.cola.goldlottery.view.flow;

import java.util.List;

/**
 * Interface for receiving tag selection changes of a {@link FlowTagLayout}.
 */
public interface TagSelectionListener {
    /**
     * @param parent             the tag's parent FlowTagLayout
     * @param selectedTagIndexes selected tag positions
     */
    void onTagSelected(FlowTagLayout parent, List<Integer> selectedTagIndexes);
}
