/*
 * Renders the header row of the all-round competition list from an AllRoundHeaderItem: intro text,
 * a rank intro with an optional clickable link, a treasure-box progress bar with its boxes, a
 * progress summary and a round widget. The binder inflates a fixed layout for the holder and hands
 * binding to it. The holder is an inner class so it can read the binder's four click listeners.
 * Those listeners are the only way clicks on rounds, games, boxes and the link leave this code,
 * and a null listener makes the click do nothing.
 */
package com.iqiyi.cola.supercompetition.binder

import android.annotation.SuppressLint
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.login.model.AppConfig
import com.iqiyi.cola.supercompetition.model.AllRoundInfo
import com.iqiyi.cola.supercompetition.model.CycleTreasureInfo
import com.iqiyi.cola.supercompetition.model.GameProgressInfo
import com.iqiyi.cola.supercompetition.model.ProgressTreasureInfo
import com.iqiyi.cola.supercompetition.widget.BoxProgressBar
import com.iqiyi.cola.supercompetition.widget.GameRoundWidget
import com.iqiyi.cola.supercompetition.widget.TreasureBoxProgressWidget
import me.drakeet.multitype.ItemViewBinder

class AllRoundHeaderBinder : ItemViewBinder<AllRoundHeaderBinder.AllRoundHeaderItem, AllRoundHeaderBinder.AllRoundHeaderViewHolder>() {

    /**
     * The round, game and box listeners are read inside click lambdas, so assigning them after
     * binding still takes effect.
     */
    var roundClickListener: ((GameProgressInfo) -> Unit)? = null
    var gameClickListener: ((CycleTreasureInfo) -> Unit)? = null
    var treasureBoxClickListener: ((index: Int, treasureInfo: ProgressTreasureInfo) -> Unit)? = null
    /**
     * Unlike the others, this listener is passed by value into buildLinkText during bind, so a
     * change only reaches rows bound afterwards.
     */
    var linkClickListener: ((link: String) -> Unit)? = null


    override fun onBindViewHolder(holder: AllRoundHeaderViewHolder, item: AllRoundHeaderItem) {
        bindHeader(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AllRoundHeaderViewHolder {
        return inflateHeader(inflater, parent)
    }

    protected fun inflateHeader(inflater: LayoutInflater, parent: ViewGroup): AllRoundHeaderViewHolder {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        return AllRoundHeaderViewHolder(inflater.inflate(R.layout.layout_all_round_competition_list_header, parent, false))
    }

    protected fun bindHeader(holder: AllRoundHeaderViewHolder, item: AllRoundHeaderItem) {
        holder.bind(item)
    }

    data class AllRoundHeaderItem(val allRoundInfo: AllRoundInfo, val appConfig: AppConfig)


    /**
     * Inner so that bind can reach the binder's listener properties.
     */
    inner class AllRoundHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Looks up each view by id on every bind and overwrites the texts and bar values, so a
         * recycled holder shows the current item's data for them.
         */
        @SuppressLint("SetTextI18n")
        fun bind(headerItem: AllRoundHeaderItem) {
            val allRoundInfo = headerItem.allRoundInfo
            itemView.findViewById<TextView>(ViewIds.Id.competitionIntroTv).apply {
                text = allRoundInfo.title + allRoundInfo.competitionDescription
            }
            itemView.findViewById<TextView>(ViewIds.Id.rankIntro).apply {
                // Without LinkMovementMethod the URLSpan set by buildLinkText would not receive
                // taps.
                movementMethod = LinkMovementMethod.getInstance()
                setHintTextColor(Color.TRANSPARENT)
            }
            // When gold lottery is open, the href string fills the template's last argument and is
            // made clickable. Otherwise an empty string fills it and the text carries no link.
            if (headerItem.appConfig.goldLotteryOpen) {
                itemView.findViewById<TextView>(ViewIds.Id.rankIntro).apply {
                    text = buildLinkText(itemView.context.getString(R.string.rank_intro, allRoundInfo.challengeEndTime, itemView.context.getString(R.string.win_vip_intro_href)), itemView.context.getString(R.string.win_vip_intro_href), linkClickListener)
                }
            } else {
                itemView.findViewById<TextView>(ViewIds.Id.rankIntro).apply {
                    text = itemView.context.getString(R.string.rank_intro, allRoundInfo.challengeEndTime, "")
                }
            }

            // Requires selfProgressInfo to be non-null, since the !! throws otherwise.
            itemView.findViewById<TreasureBoxProgressWidget>(ViewIds.Id.boxProgressWidget).findViewById<BoxProgressBar>(ViewIds.Id.progressBar).max = allRoundInfo.selfProgressInfo!!.totalProgress
            itemView.findViewById<TreasureBoxProgressWidget>(ViewIds.Id.boxProgressWidget).findViewById<BoxProgressBar>(ViewIds.Id.progressBar).progress = allRoundInfo.selfProgressInfo!!.completedProgress
            // Each box's callback pairs the info the widget reports with that box's list index. A
            // null list adds no boxes.
            allRoundInfo.progressTreasureInfoList?.forEachIndexed { index, progressTreasureInfo ->
                itemView.findViewById<TreasureBoxProgressWidget>(ViewIds.Id.boxProgressWidget).addBox(progressTreasureInfo, { treasureBoxClickListener?.invoke(index, it) })
            }

            itemView.findViewById<TextView>(ViewIds.Id.competitionProgressIntroTv).apply {
                // Reads progress and max back from the bar rather than the model. For example,
                // completed 3 of total 10 formats the template with 3 and 10.
                text = itemView.context.getString(R.string.all_round_progress_templdate, itemView.findViewById<TreasureBoxProgressWidget>(ViewIds.Id.boxProgressWidget).findViewById<BoxProgressBar>(ViewIds.Id.progressBar).progress, itemView.findViewById<TreasureBoxProgressWidget>(ViewIds.Id.boxProgressWidget).findViewById<BoxProgressBar>(ViewIds.Id.progressBar).max)
            }

            // Round and game clicks go through lambdas that look up the listeners at click time.
            itemView.findViewById<GameRoundWidget>(ViewIds.Id.gameRoundWidget).bindRoundInfo(allRoundInfo, { roundClickListener?.invoke(it) }, { gameClickListener?.invoke(it) })
        }

        // Makes the link part of the text clickable and forwards clicks to the listener
        private fun buildLinkText(allText: String, link: String, listener: ((link: String) -> Unit)?): Spannable {
            // Only the first occurrence of link is spanned, and link must occur in allText for the
            // span range to be valid.
            val linkStart = allText.indexOf(link)
            val text = SpannableStringBuilder(allText)
            run {
                // onClick is overridden so a tap goes to listener with the span's url, which is
                // the same link string, instead of URLSpan's default opening of it. The span
                // covers link exactly, e.g. start 10 and length 7 gives range 10 to 17.
                text.setSpan(object : URLSpan(link) {
                    override fun onClick(v: View?) {
                        listener?.invoke(url)
                    }
                }, linkStart, linkStart + link.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
            return text
        }
    }
}
