/*
 * Binds rows of up to three GameLevel entries into a three-slot layout for a MultiType list.
 * Creating a holder inflates the row; binding passes each entry to its GameLevelItemView and shows
 * or hides the second and third slots and their dividers based on which entries are present. All
 * slots share one click handler, which reads the GameLevel back from the clicked view's tag and
 * hands it to clickListener.
 */
package com.iqiyi.cola.user.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.user.model.GameLevel
import me.drakeet.multitype.ItemViewBinder

class GameLevelItemDelegate :ItemViewBinder<GameLevelItemDelegate.LevelRow,UserViewHolder>() {
    /**
     * Any of the three slots may be null, so a row can hold one, two or three levels.
     */
    class LevelRow(val first: GameLevel? = null, val second:GameLevel? = null, val third:GameLevel? = null)

    /**
     * Read at click time rather than at bind time, so it can be set or replaced after rows are
     * already bound.
     */
    var clickListener: ((GameLevel) -> Unit)? = null

    override fun onBindViewHolder(holder: UserViewHolder, item: LevelRow) {
        bindItem(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): UserViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): UserViewHolder {
        val view = inflater.inflate(R.layout.layout_up_view_type_8, parent, false)
        return UserViewHolder(view)
    }

    /**
     * One instance is shared by every slot in every row, so no handler object is created per bind.
     */
    private val viewClickHandler: (View) -> Unit = BindDataClickHandler()

    private inner class BindDataClickHandler : (View) -> Unit {
        override fun invoke(view: View) {
            handleClick(view)
        }

        fun handleClick(view: View) {
            // A missing tag or a tag that is not a GameLevel is silently ignored, so nothing is
            // forwarded for such clicks.
            view.getTag(R.id.bind_data)?.let {
                if (it is GameLevel) {
                    clickListener?.invoke(it)
                }
            }
        }
    }

    protected fun bindItem(holder: UserViewHolder, item: LevelRow) {
        holder.itemView.findViewById<GameLevelItemView>(ViewIds.Id.first).bind(item.first, viewClickHandler)
        // For example, a row built as LevelRow(a, b) gives VISIBLE for the second slot and GONE
        // for the third.
        val secondVisibility = if (item.second== null) View.GONE else View.VISIBLE
        val thirdVisibility = if (item.third == null) View.GONE else View.VISIBLE
        // Only the first row collapses empty slots; later rows keep them in place
        if (holder.position == 0) {
            holder.itemView.findViewById<GameLevelItemView>(ViewIds.Id.second).visibility = secondVisibility
            holder.itemView.findViewById<View>(ViewIds.Id.divider1).visibility = secondVisibility

            holder.itemView.findViewById<GameLevelItemView>(ViewIds.Id.third).visibility = thirdVisibility
            holder.itemView.findViewById<View>(ViewIds.Id.divider2).visibility = thirdVisibility
        } else {
            // In later rows both slots stay VISIBLE even when their entry is null, while the
            // dividers still follow the null check.
            holder.itemView.findViewById<GameLevelItemView>(ViewIds.Id.second).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(ViewIds.Id.divider1).visibility = secondVisibility

            holder.itemView.findViewById<GameLevelItemView>(ViewIds.Id.third).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(ViewIds.Id.divider2).visibility = thirdVisibility
        }
        // Slots are bound with their possibly null entry after visibility is settled, so the same
        // handler is attached in every case.
        holder.itemView.findViewById<GameLevelItemView>(ViewIds.Id.second).bind(item.second, viewClickHandler)
        holder.itemView.findViewById<GameLevelItemView>(ViewIds.Id.third).bind(item.third, viewClickHandler)
    }
}
