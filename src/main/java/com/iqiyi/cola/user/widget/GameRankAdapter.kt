/*
 * Lays out one cell per game, with every size computed as a fraction of screen width. The cell at
 * selectedPosition gets a bigger icon, container, corner radius and title. selectedPosition is the
 * only state shared between binding and clicks: bind reads it to pick one of two size sets, and an
 * icon tap rewrites it, rebinds every cell, then reports the game. Because sizes depend on the
 * selection, a cell must be rebound whenever the selection changes.
 */
package com.iqiyi.cola.user.widget

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds.Id
import com.iqiyi.cola.base.BaseRecyclerAdapter
import com.iqiyi.cola.game.api.model.GameDetail
import com.iqiyi.cola.util.ScreenUtils

/**
 * Tracks one selected game. A tap redraws the list first, then passes the tapped game to onGameClick.
 */
class GameRankAdapter(val games: List<GameDetail>, val onGameClick: (GameDetail) -> Unit)
    : RecyclerView.Adapter<GameRankAdapter.GameViewHolder>() {

    /**
     * Index into games of the highlighted game. It starts at 0, so the first game is drawn large
     * before any tap; with an empty list nothing matches.
     */
    var selectedPosition = 0


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
        return GameViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_game_rank_cell, parent, false))
    }

    override fun getItemCount(): Int {
        return games.size
    }

    override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
        holder.bind(games[position])
    }

    inner class GameViewHolder(private val view: View) : BaseRecyclerAdapter.BaseViewHolder<GameDetail>(view) {


        override fun bind(data: GameDetail) {

            // Every cell's container is 25.6% of screen width, so just under four fit across: at
            // 1080 px that is 276 px.
            val containerParams: ViewGroup.LayoutParams = view.findViewById<LinearLayout>(Id.container).layoutParams
            containerParams.width = (0.256f * ScreenUtils.getScreenWidth(view.context)).toInt()
            view.findViewById<LinearLayout>(Id.container).layoutParams = containerParams

            val iconWidth: Int
            val iconMargin: Int
            val iconContainerRadius: Float
            val iconContainer: Float
            val titleSize: Float
            // The selection is matched through indexOf rather than the bound position, so equal
            // games all resolve to the first one's index and are drawn selected or unselected
            // together.
            if (selectedPosition == games.indexOf(data)) {
                iconWidth = (0.200f * ScreenUtils.getScreenWidth(view.context)).toInt()
                // Margins truncate toward zero. At 1080 px wide, the selected cell's -13/750 gives
                // -18 px, pulling the larger container up, while unselected cells get 2/750, which
                // is 2 px.
                iconMargin = (-13f * ScreenUtils.getScreenWidth(view.context) / 750f).toInt()
                iconContainerRadius = 0.04f * ScreenUtils.getScreenWidth(view.context)
                // At 1080 px the container is 262 px around a 216 px icon when selected and 210 px
                // around 172 px otherwise, with corner radius 43.2 versus 28.8 px.
                iconContainer = 0.24266666f * ScreenUtils.getScreenWidth(view.context)
                titleSize = 14f
            } else {
                iconWidth = (0.160f * ScreenUtils.getScreenWidth(view.context)).toInt()
                iconMargin = (2f * ScreenUtils.getScreenWidth(view.context) / 750f).toInt()
                iconContainerRadius = 0.026666667f * ScreenUtils.getScreenWidth(view.context)
                iconContainer = 0.19466667f * ScreenUtils.getScreenWidth(view.context)
                titleSize = 12f
            }

            //title size
            view.findViewById<TextView>(Id.gameName).setTextSize(titleSize)
            //game icon container radius
            view.findViewById<CardView>(Id.gameIconCard).radius = iconContainerRadius
            //game icon
            val iconParams = view.findViewById<ImageView>(Id.gameIcon).layoutParams as FrameLayout.LayoutParams
            iconParams.width = iconWidth
            iconParams.height = iconWidth
            view.findViewById<ImageView>(Id.gameIcon).layoutParams = iconParams

            //icon container
            val iconContainerParams = view.findViewById<RelativeLayout>(Id.gameIconContainer).layoutParams as LinearLayout.LayoutParams
            iconContainerParams.topMargin = iconMargin
            iconContainerParams.width = iconContainer.toInt()
            // Height copies the truncated width so the container stays square.
            iconContainerParams.height = iconContainerParams.width
            view.findViewById<RelativeLayout>(Id.gameIconContainer).layoutParams = iconContainerParams


            // The square placeholder shows while the icon loads and also when loading fails.
            GlideApp.with(view.findViewById<ImageView>(Id.gameIcon))
                    .load(data.gameSquareIcon)
                    .placeholder(R.drawable.game_placeholder_square)
                    .error(R.drawable.game_placeholder_square)
                    .into(view.findViewById<ImageView>(Id.gameIcon))

            view.findViewById<TextView>(Id.gameName).text = data.gameName
            // Only the icon reacts to taps; the rest of the cell does not.
            view.findViewById<ImageView>(Id.gameIcon).setOnClickListener {
                selectedPosition = games.indexOf(data)
                // Both the old and the new selected cell change size, so the whole list is rebound
                // rather than just the tapped cell.
                notifyDataSetChanged()
                onGameClick(data)
            }


        }
    }
}
