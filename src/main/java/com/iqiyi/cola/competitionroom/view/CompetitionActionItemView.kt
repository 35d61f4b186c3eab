/*
 * Renders one action button of the competition room: an icon loaded through Glide and a short
 * label, both chosen by an integer action type, plus a loading state. The constructor inflates the
 * layout; a caller then sets the type and may switch loading on and off, which also toggles
 * whether the item is enabled.
 */
package com.iqiyi.cola.competitionroom.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.gamehall.widget.SpinLoadingView

class CompetitionActionItemView : RelativeLayout {

    constructor(context: Context?, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        initView(context)
    }

    /**
     * 0 退出房间
     * 1 换房间
     * 2 送花
     * 3 取消
     * */
    fun setActionType(actionType: Int) {
        // Each known type sets both icon and label; any value other than 0 to 3 leaves the current
        // icon and text unchanged. Types 2 and 3 form a toggle pair, with 3 showing a different
        // flower icon under the cancel label.
        when (actionType) {
            0 -> {
                GlideApp.with(findViewById<ImageView>(ViewIds.Id.icon))
                        .load(R.drawable.jingsaifang_waitingpage_icon_exit)
                        .into(findViewById<ImageView>(ViewIds.Id.icon))

                findViewById<TextView>(ViewIds.Id.describe_text).text = "退出"
            }
            1 -> {
                GlideApp.with(findViewById<ImageView>(ViewIds.Id.icon))
                        .load(R.drawable.jingsaifang_waitingpage_icon_change)
                        .into(findViewById<ImageView>(ViewIds.Id.icon))
                findViewById<TextView>(ViewIds.Id.describe_text).text = "换房间"
            }

            2 -> {
                GlideApp.with(findViewById<ImageView>(ViewIds.Id.icon))
                        .load(R.drawable.jingsaifang_icon_songhua_normal)
                        .into(findViewById<ImageView>(ViewIds.Id.icon))
                findViewById<TextView>(ViewIds.Id.describe_text).text = "送花"
            }
            3 -> {
                GlideApp.with(findViewById<ImageView>(ViewIds.Id.icon))
                        .load(R.drawable.jingsaifang_icon_songhua)
                        .into(findViewById<ImageView>(ViewIds.Id.icon))
                findViewById<TextView>(ViewIds.Id.describe_text).text = "取消"
            }
        }
    }

    private fun initView(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.competition_action_item_layout, this)
    }

    /**
     * Loading hides the icon with INVISIBLE rather than GONE, so it keeps its space and the
     * spinner takes its place without the layout shifting; the item is disabled meanwhile, so
     * touches give no clicks until loading is turned off. Lookups use safe calls, so a missing
     * view is skipped.
     */
    fun setLoading(loading: Boolean) {
        if (loading) {
            findViewById<ImageView>(ViewIds.Id.icon)?.visibility = View.INVISIBLE
            findViewById<SpinLoadingView>(ViewIds.Id.loadingView)?.visibility = View.VISIBLE
            isEnabled = false
        } else {
            findViewById<ImageView>(ViewIds.Id.icon)?.visibility = View.VISIBLE
            findViewById<SpinLoadingView>(ViewIds.Id.loadingView)?.visibility = View.INVISIBLE
            isEnabled = true
        }
    }
}
