/*
 * Binds an intro row for the competition ranking list: its text is the rank_intro string filled
 * with the challenge end time, and when goldLotteryOpen is set it also carries a clickable link.
 * onBindViewHolder sets the text first, using buildLinkSpan in the link case. It then uses
 * item.type to choose the header image, the visibility of the header and margin views, and the
 * text colors. A tap on the link reaches linkClickListener through the span, which responds
 * because the TextView uses LinkMovementMethod.
 */
package com.iqiyi.cola.supercompetition.binder

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.login.model.AppConfig
import kotlinx.android.synthetic.main.layout_competition_rank_intro.view.*
import me.drakeet.multitype.ItemViewBinder

class RankIntroBinder : ItemViewBinder<RankIntroBinder.RankIntroItem, RankIntroBinder.RankIntroHolder>() {

    /**
     * type selects the header styling in onBindViewHolder; values other than 1 to 4 leave the
     * header views and colors as they were.
     */
    data class RankIntroItem(val challengeEndTime: String, val appConfig: AppConfig, val type: Int)

    /**
     * Read when a row is bound and passed into buildLinkSpan, so each span keeps the listener set
     * at that moment; changing it later does not affect rows already bound.
     */
    var linkClickListener: ((String) -> Unit)? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RankIntroHolder {
        val view = inflater.inflate(R.layout.layout_competition_rank_intro, parent, false)

        return RankIntroHolder(view)
    }

    override fun onBindViewHolder(holder: RankIntroHolder, item: RankIntroItem) {
        val challengeEndTime = item.challengeEndTime
        holder.itemView.setTag(34)
        // Without this movement method the TextView does not dispatch touches to the URLSpan, so
        // the link would not respond to taps.
        holder.itemView.rankIntro.movementMethod = LinkMovementMethod.getInstance()
        holder.itemView.rankIntro.setHintTextColor(Color.TRANSPARENT)
        if (item.appConfig.goldLotteryOpen) {
            holder.itemView.rankIntro.text =
                buildLinkSpan(holder.itemView.context.getString(R.string.rank_intro,
                                                                challengeEndTime,
                                                                holder.itemView.context.getString(R.string.win_vip_intro_href)),
                              holder.itemView.context.getString(R.string.win_vip_intro_href),
                              linkClickListener)

        } else {
            // With the lottery closed the link argument is an empty string, so no link text
            // appears and no span is built.
            holder.itemView.rankIntro.text =
                holder.itemView.context.getString(R.string.rank_intro, challengeEndTime, "")
        }

        // Types 1 and 2 load the same header drawable and type 3 loads another. Type 4 hides the
        // header and margin and switches the text and link colors.
        when (item.type) {
            1 -> {
                holder.itemView.rankHeaderIv.visibility = View.VISIBLE
                holder.itemView.marginView.visibility = View.VISIBLE
                GlideApp.with(holder.itemView.rankHeaderIv)
                        .load(R.drawable.match_leaderboard_type_1)
                        .into(holder.itemView.rankHeaderIv)
            }
            2 -> {
                holder.itemView.rankHeaderIv.visibility = View.VISIBLE
                holder.itemView.marginView.visibility = View.VISIBLE
                GlideApp.with(holder.itemView.rankHeaderIv)
                        .load(R.drawable.match_leaderboard_type_1)
                        .into(holder.itemView.rankHeaderIv)
            }
            3 -> {
                holder.itemView.rankHeaderIv.visibility = View.VISIBLE
                holder.itemView.marginView.visibility = View.VISIBLE
                GlideApp.with(holder.itemView.rankHeaderIv)
                        .load(R.drawable.match_leaderboard_type_2)
                        .into(holder.itemView.rankHeaderIv)
            }
            4 -> {
                holder.itemView.rankHeaderIv.visibility = View.GONE
                holder.itemView.marginView.visibility = View.GONE
                holder.itemView.rankIntro.setTextColor(ContextCompat.getColor(holder.itemView.context,
                                                                              R.color.color_43))
                holder.itemView.rankIntro.setLinkTextColor(ContextCompat.getColor(holder.itemView.context,
                                                                                  R.color.color_47))
            }

            else -> {
                //do nothing
            }
        }

    }

    // Turns the first occurrence of key in content into a link that reports clicks to linkClickListener
    private fun buildLinkSpan(content: String, key: String, linkClickListener: ((String) -> Unit)?): Spannable {
        // content is expected to contain key; the span covers only key's first occurrence, from
        // startIndex up to startIndex plus key's length.
        val startIndex = content.indexOf(key)
        val spannableStringBuilder = SpannableStringBuilder(content)

        spannableStringBuilder.setSpan(object : URLSpan(key) {
            override fun onClick(widget: View) {
                // url is the key given to the URLSpan constructor, so the listener receives the
                // link text. onClick is overridden without calling super, so the span does not
                // open the URL itself.
                linkClickListener?.invoke(url)
            }
        },
                                       startIndex,
                                       startIndex + key.length,
                                       Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        return spannableStringBuilder
    }

    class RankIntroHolder(view: View) : RecyclerView.ViewHolder(view)
}
