/*
 * Shows each GameRank as a list row with its Glide-loaded icon and name, tags the row view with
 * its item, and reports row taps with the row's position to an optional listener.
 */
package com.iqiyi.cola.supercompetition.binder

import android.view.LayoutInflater
import android.view.ViewGroup
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.supercompetition.model.GameRank
import com.iqiyi.cola.user.widget.UserViewHolder
import kotlinx.android.synthetic.main.layout_weekly_competition_game_item.view.*
import me.drakeet.multitype.ItemViewBinder

class GameItemBinder : ItemViewBinder<GameRank, UserViewHolder>() {

  var clickListener: ((GameRank, Int) -> Unit)? = null

  override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): UserViewHolder {
    val view = inflater.inflate(R.layout.layout_weekly_competition_game_item, parent, false)
    return UserViewHolder(view)
  }

  override fun onBindViewHolder(holder: UserViewHolder, item: GameRank) {
    holder.itemView.setTag(R.id.bind_data, item)

    GlideApp.with(holder.itemView.gameIconIv)
      .load(item.gameIcon)
      .into(holder.itemView.gameIconIv)

    holder.itemView.gameNameTv.text = item.gameName

    holder.itemView.setOnClickListener {
      // The position is read when the row is tapped, not when it is bound, so it can be
      // NO_POSITION (-1) while the row is being removed.
      clickListener?.invoke(item, holder.adapterPosition)
    }
  }
}
