/*
 * Shows one page of games as a grid built in code, not inflated. The adapter and the click
 * listener that setData installs read the same list by position, so cell n and tap n are the same
 * game. Each call replaces both.
 */
package com.hyphenate.easeui.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.hyphenate.easeui.gameitem.ColaGameItem
import com.iqiyi.cola.util.dpToPx

/**
 * One page of the chat's game picker: a grid of games (icon and name, four a row); a tap hands
 * the game to the listener.
 */
class ColaChatGameGridView(context: Context) : GridView(context) {

    init {
        numColumns = 4
    }

    fun setData(items: ArrayList<ColaGameItem>, listener: ColaChatGameChoice.GameItemListener) {
        adapter = object : BaseAdapter() {
            override fun getCount(): Int = items.size

            override fun getItem(position: Int): Any = items[position]

            override fun getItemId(position: Int): Long = position.toLong()

            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                // A recycled cell is reused as it is. A new cell gets the 50dp icon as child 0 and
                // the name as child 1, the order that getChildAt relies on below.
                val cell = convertView as? LinearLayout ?: LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER_HORIZONTAL
                    addView(ImageView(context), LinearLayout.LayoutParams(context.dpToPx(50f), context.dpToPx(50f)))
                    addView(TextView(context))
                }
                val game = items[position].gameDetail
                // Every bind loads into the reused ImageView through Glide, so a recycled cell
                // shows this game's icon rather than the previous one.
                Glide.with(context).load(game.gameSquareIcon).into(cell.getChildAt(0) as ImageView)
                (cell.getChildAt(1) as TextView).text = game.gameName
                return cell
            }
        }
        // A grid position maps straight to the item at that index in the list given to setData.
        setOnItemClickListener { _, _, position, _ -> listener.onGameItemSelected(items[position]) }
    }
}
