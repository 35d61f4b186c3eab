/*
 * Fills the streak competition header. The intro text is the title followed directly by the
 * description, with no separator. The progress bar takes its max and current value from
 * streakProgressInfo. One box per treasure is added to the progress widget, and a summary line is
 * built from the bar's values. A tap on a box reaches onItemClick together with that treasure's
 * list index.
 */
package com.iqiyi.cola.supercompetition.binder

import android.annotation.SuppressLint
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.iqiyi.cola.R
import com.iqiyi.cola.supercompetition.model.ProgressTreasureInfo
import com.iqiyi.cola.supercompetition.model.StreaksInfo
import com.iqiyi.cola.supercompetition.widget.BoxProgressBar
import kotlinx.android.synthetic.main.layout_streak_competition_header_1.view.*
import me.drakeet.multitype.ItemViewBinder

class StreakHeaderBinder : ItemViewBinder<StreaksInfo, StreakHeaderBinder.StreakHeaderViewHolder>() {

    /**
     * Receives the treasure's position in streakProgressTreasureInfoList and the treasure that the
     * tapped box reports.
     */
    var onItemClick: ((Int, ProgressTreasureInfo) -> Unit)? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): StreakHeaderViewHolder {
        val view = inflater.inflate(R.layout.layout_streak_competition_header_1, parent, false)
        return StreakHeaderViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: StreakHeaderViewHolder, item: StreaksInfo) {
        holder.itemView.tag = 31
        holder.itemView.competitionIntroTv.text = item.title + item.competitionDescription
        // streakProgressInfo must be non-null at this point, because the !! throws otherwise.
        holder.itemView.boxProgressWidget.findViewById<BoxProgressBar>(R.id.progressBar).max = item.streakProgressInfo!!.totalProgress
        holder.itemView.boxProgressWidget.findViewById<BoxProgressBar>(R.id.progressBar).progress = item.streakProgressInfo!!.completedProgress

        // A null treasure list adds no boxes. The index is captured per box, so each tap reports
        // its own position; for example, the third treasure reports 2.
        item.streakProgressTreasureInfoList?.forEachIndexed {index,treasure->
            holder.itemView.boxProgressWidget.addBox(treasure) {
                onItemClick?.invoke(index,it)
            }
        }
        // Sets two divider colors: white first, then a color parsed from a hex string.
        holder.itemView.boxProgressWidget.findViewById<BoxProgressBar>(R.id.progressBar).mDividerColor = arrayOf(Color.WHITE, Color.parseColor("#4C21BFDA"))
        // The summary reads progress and max back from the bar, not from streakProgressInfo, so it
        // shows what the bar holds after the assignments above.
        holder.itemView.competitionProgressIntroTv.text = holder.itemView.context.getString(R.string.streaks_progress_templdate, holder.itemView.boxProgressWidget.findViewById<BoxProgressBar>(R.id.progressBar).progress, holder.itemView.boxProgressWidget.findViewById<BoxProgressBar>(R.id.progressBar).max)
    }


    class StreakHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
