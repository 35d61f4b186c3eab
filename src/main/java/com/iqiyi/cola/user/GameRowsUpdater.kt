/*
 * Rebuilds the nested game-level list inside one game records row. It empties that row's
 * MultiTypeAdapter, splits the games into rows of at most three, adds one
 * GameLevelItemDelegate.LevelRow per row and refreshes the whole list. It runs as the
 * onBindViewHolder callback of a SectionListDelegate.
 */
package com.iqiyi.cola.user

import android.support.v7.widget.RecyclerView
import com.iqiyi.cola.user.model.GameLevelList
import com.iqiyi.cola.user.widget.GameLevelItemDelegate
import com.iqiyi.cola.user.widget.UserViewHolder
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

internal object GameRowsUpdater :  (UserViewHolder, RecyclerView, GameLevelList) -> Unit {
    override fun invoke(vh: UserViewHolder, recyclerView: RecyclerView, gameList: GameLevelList) {
        val listAdapter = recyclerView.adapter
        if ((listAdapter is MultiTypeAdapter) ) {
            val items = listAdapter.items
            // Old rows are dropped first, so each bind starts from an empty list.
            items.clear()
            if (items is Items) {
                // rows of up to three games each
                val map = gameList.withIndex().groupBy { it.index / 3 }

                // groupBy keeps keys in first-seen order, so rows follow the list order. For
                // example, seven games give keys 0, 1 and 2, with rows of 3, 3 and 1 games.
                map.forEach { entry ->
                    val rowData = entry.value.map { it.value }
                    when (rowData.size) {
                        1 -> {
                            items.add(GameLevelItemDelegate.LevelRow(rowData[0]))
                        }
                        2 -> {
                            items.add(GameLevelItemDelegate.LevelRow(rowData[0], rowData[1]))
                        }
                        3 -> {
                            items.add(GameLevelItemDelegate.LevelRow(rowData[0], rowData[1], rowData[2]))
                        }
                    }
                }
            }
        }
        // The whole list is announced as changed, since the old rows were replaced.
        listAdapter!!.notifyDataSetChanged()
    }
}
