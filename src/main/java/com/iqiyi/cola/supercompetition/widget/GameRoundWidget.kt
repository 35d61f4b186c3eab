/*
 * Shows up to nine game slots in a fixed, inflated layout. The constructor collects the slot views
 * in id order, so a list index maps directly to a slot position. bindRoundInfo then fills the
 * slots from the round model. Each game progress entry is bound to the slot at its own index. The
 * cycle treasure, if any, is bound to the ninth slot.
 */
package com.iqiyi.cola.supercompetition.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds.Id
import com.iqiyi.cola.supercompetition.model.AllRoundInfo
import com.iqiyi.cola.supercompetition.model.CycleTreasureInfo
import com.iqiyi.cola.supercompetition.model.GameProgressInfo

class GameRoundWidget : ConstraintLayout {
    /**
     * The entries follow imageView1 to imageView9, so index 0 is the first slot and index 8 the
     * ninth. Entries may be null, and every call on them uses ?., so a missing view is simply
     * skipped.
     */
    private val gameViews = mutableListOf<CompositeGameView?>()
    private val separatorViews = mutableListOf<View>()

    constructor(context: Context?, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(
        context: Context?,
        attributeSet: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attributeSet, defStyleAttr) {

        // Inflating with this as the root attaches the layout's children to this widget. The
        // findViewById lookups below depend on that, so they must run after this line.
        LayoutInflater.from(context).inflate(R.layout.layout_box_progressbar, this)

        gameViews.add(findViewById<CompositeGameView>(Id.imageView1))
        gameViews.add(findViewById<CompositeGameView>(Id.imageView2))
        gameViews.add(findViewById<CompositeGameView>(Id.imageView3))
        gameViews.add(findViewById<CompositeGameView>(Id.imageView4))
        gameViews.add(findViewById<CompositeGameView>(Id.imageView5))
        gameViews.add(findViewById<CompositeGameView>(Id.imageView6))
        gameViews.add(findViewById<CompositeGameView>(Id.imageView7))
        gameViews.add(findViewById<CompositeGameView>(Id.imageView8))
        gameViews.add(findViewById<CompositeGameView>(Id.imageView9))

        separatorViews.add(findViewById(Id.view1))
        separatorViews.add(findViewById(Id.view2))
        separatorViews.add(findViewById(Id.view3))
        separatorViews.add(findViewById(Id.view4))
        separatorViews.add(findViewById(Id.view5))
        separatorViews.add(findViewById(Id.view6))
        separatorViews.add(findViewById(Id.view7))
        separatorViews.add(findViewById(Id.view8))

    }

    fun bindRoundInfo(
        allRoundInfo: AllRoundInfo,
        onGameClick: ((GameProgressInfo) -> Unit)?,
        onCycleClick: ((CycleTreasureInfo) -> Unit)?
    ) {

        // A null list binds nothing. Entry i goes to gameViews[i], so only nine entries fit. A
        // tenth entry would throw IndexOutOfBoundsException.
        allRoundInfo.gameProgressInfoList?.forEachIndexed { index, gameProgressInfo ->
            gameViews[index]?.bindCard(gameProgressInfo, onGameClick)
        }

        // the ninth view shows the cycle treasure
        allRoundInfo.cycleTreasureInfo?.let { gameViews[8]?.bindCircle(it, onCycleClick) }
    }

    companion object
}
