/*
 * Binds one row of a user ranking for a game: avatar, nickname, rank badge or number, level name,
 * and either score labels or a star rating. The rank display depends on adapterPosition: the first
 * three rows show medal images and later rows a number. Game type 2 uses the label layout; other
 * types show the level icon and stars, and one named level uses a star count instead of a star
 * row. Tapping a row queries the login source for the current user and opens the tapped user's
 * profile, flagged by whether it belongs to someone else.
 */
package com.iqiyi.cola.user.widget

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds.Id
import com.iqiyi.cola.base.BaseRecyclerAdapter
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.user.UserProfileActivity
import com.iqiyi.cola.user.model.GameRank
import com.iqiyi.view.ImageCircleView
import me.drakeet.multitype.ItemViewBinder

class UserGameRankDelegate : ItemViewBinder<GameRank, UserGameRankDelegate.UserGameRankViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): UserGameRankViewHolder {
        return UserGameRankViewHolder(inflater.inflate(R.layout.user_game_rank_cell_layout, parent, false))
    }

    override fun onBindViewHolder(holder: UserGameRankViewHolder, item: GameRank) {
        holder.bind(item)
    }


    companion object {
        /**
         * Lives in the companion, so one value serves every row of every delegate. Each bind
         * copies it into descTV, and rows already bound keep the old text until they are rebound.
         */
        var descText = ""
    }

    inner class UserGameRankViewHolder(itemView: View) : BaseRecyclerAdapter.BaseViewHolder<GameRank>(itemView) {
        override fun bind(data: GameRank) {

            // The font is loaded from assets again on each bind and applied to the star, rank and
            // mark texts.
            val tf = Typeface.createFromAsset(itemView.context.assets, "fonts/DIN-Medium.otf")

            val starTextView = itemView.findViewById<TextView>(Id.starTV)
            starTextView.typeface = tf
            val rankTextView = itemView.findViewById<TextView>(Id.rankTV)
            rankTextView.typeface = tf
            val markTextView = itemView.findViewById<TextView>(Id.markTV)
            markTextView.typeface = tf
            val descTextView = itemView.findViewById<TextView>(Id.descTV)
            descTextView.text = descText

            // The listener is replaced on every bind, so it always refers to the row's current
            // data.
            itemView.setOnClickListener {
                (itemView.context.applicationContext as QYGameApp).loginSource.queryUserInfo2().subscribe({
                    PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "20", map = mapOf(
                            "rpage" to "Colagamelevel",
                            "block" to "Colagamelevel_set",
                            "position" to "0",
                            "rseat" to "Colagamelevel_set_userhead"
                    )))
                    // The current user's colaId is converted to Long to match the row's id. When
                    // userInfo is null the right side is null, the test fails and the other-user
                    // branch runs.
                    if (it.colaId.toLong() == data.userInfo?.colaId) {
                        // The last argument is false for the current user's own profile and true
                        // for anyone else's.
                        UserProfileActivity.launch(itemView.context, data.userInfo?.colaId.toString(), false)
                    } else {
                        UserProfileActivity.launch(itemView.context, data.userInfo?.colaId.toString(), true)
                    }
                }, NoOpErrorConsumer.instance)

            }


            //排名情况
            when (adapterPosition) {
                // Positions 0, 1 and 2 swap the numeric rank for gold, silver and copper medal
                // images.
                0 -> {
                    itemView.findViewById<ImageView>(Id.rankIV).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(Id.rankTV).visibility = View.GONE
                    itemView.findViewById<ImageView>(Id.rankIV).setImageResource(R.drawable.match_gold)
                }
                1 -> {

                    itemView.findViewById<ImageView>(Id.rankIV).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(Id.rankTV).visibility = View.GONE
                    itemView.findViewById<ImageView>(Id.rankIV).setImageResource(R.drawable.match_silver)
                }
                2 -> {

                    itemView.findViewById<ImageView>(Id.rankIV).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(Id.rankTV).visibility = View.GONE
                    itemView.findViewById<ImageView>(Id.rankIV).setImageResource(R.drawable.match_copper)

                }
                else -> {

                    // Each branch sets both visibilities, because recycled views may still hold
                    // the other state.
                    itemView.findViewById<ImageView>(Id.rankIV).visibility = View.GONE
                    itemView.findViewById<TextView>(Id.rankTV).visibility = View.VISIBLE
                    // The shown rank is one higher than the position: position 3 shows "4".
                    itemView.findViewById<TextView>(Id.rankTV).text = (adapterPosition + 1).toString()
                }
            }

            // default_icon is shown while the avatar loads and on failure.
            GlideApp.with(itemView.findViewById<ImageCircleView>(Id.iconIV))
                    .load(data.userInfo?.userIcon)
                    .placeholder(R.drawable.default_icon)
                    .error(R.drawable.default_icon)
                    .into(itemView.findViewById<ImageCircleView>(Id.iconIV))

            // With userInfo or gameInfo null these texts are set to null, which a TextView shows
            // as empty.
            itemView.findViewById<TextView>(Id.nickTV).text = data.userInfo?.nickName
            itemView.findViewById<TextView>(Id.gameLevelTV).text = data.gameInfo?.gameLevelName
            // Only gameType 2 selects the single layout; any other value, or a missing gameInfo or
            // gameType, falls to the level-and-stars layout.
            if (data.gameInfo?.gameType?.toInt() == 2) {
                itemView.findViewById<LinearLayout>(Id.single).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(Id.nonSingle).visibility = View.GONE

                // One score fills markTV and hides goalLL. Two scores put scores[0] in goalTV and
                // scores[1] in markTV. Any other count hides goalLL and clears goalTV and
                // markTV.
                if (data.gameInfo?.labels?.size == 1) {

                    itemView.findViewById<LinearLayout>(Id.goalLL).visibility = View.GONE
                    itemView.findViewById<TextView>(Id.markTV).text = data.gameInfo!!.labels!![0]
                } else if (data.gameInfo?.labels?.size == 2) {

                    itemView.findViewById<LinearLayout>(Id.goalLL).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(Id.goalTV).text = data.gameInfo!!.labels!![0]
                    itemView.findViewById<TextView>(Id.markTV).text = data.gameInfo!!.labels!![1]

                } else {
                    itemView.findViewById<LinearLayout>(Id.goalLL).visibility = View.GONE
                    itemView.findViewById<TextView>(Id.goalTV).text = ""
                    itemView.findViewById<TextView>(Id.markTV).text = ""
                }

            } else {
                itemView.findViewById<LinearLayout>(Id.single).visibility = View.GONE
                itemView.findViewById<LinearLayout>(Id.nonSingle).visibility = View.VISIBLE
                // No placeholder or error image is set for the level icon.
                GlideApp.with(itemView.findViewById<ImageView>(Id.gameLevelIV))
                        .load(data.gameInfo?.gameLevelIcon)
                        .into(itemView.findViewById<ImageView>(Id.gameLevelIV))

                itemView.findViewById<TextView>(Id.gameLevelTV).text = data.gameInfo?.gameLevelName
                // Only this exact level name shows a single star with a count: gameStar 12 shows
                // "x12", and a null gameStar shows "x0".
                if (data.gameInfo?.gameLevelName == "宗师") {
                    itemView.findViewById<LinearLayout>(Id.rateStyle1).visibility = View.GONE
                    itemView.findViewById<LinearLayout>(Id.rateStyle2).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(Id.starTV).text = "x" + (data.gameInfo?.gameStar ?: 0)
                } else {
                    itemView.findViewById<LinearLayout>(Id.rateStyle1).visibility = View.VISIBLE
                    itemView.findViewById<LinearLayout>(Id.rateStyle2).visibility = View.GONE
                    // Every child of rateStyle1 is cast to ImageView. The first gameStar children
                    // get game_settlement_stary3 and the rest game_settlement_starg3; for example,
                    // 5 children with gameStar 3 give children 0-2 the first image and 3-4 the
                    // second.
                    val count = itemView.findViewById<LinearLayout>(Id.rateStyle1).childCount
                    for (i in 0 until count) {
                        // i <= gameStar - 1 is the same as i < gameStar, so a null or zero
                        // gameStar marks none and a count above childCount marks them all.
                        if (i <= (data.gameInfo?.gameStar ?: 0) - 1) {
                            (itemView.findViewById<LinearLayout>(Id.rateStyle1).getChildAt(i) as ImageView).setImageResource(R.drawable.game_settlement_stary3)

                        } else {
                            (itemView.findViewById<LinearLayout>(Id.rateStyle1).getChildAt(i) as ImageView).setImageResource(R.drawable.game_settlement_starg3)
                        }
                    }
                }


            }

        }


    }
}
