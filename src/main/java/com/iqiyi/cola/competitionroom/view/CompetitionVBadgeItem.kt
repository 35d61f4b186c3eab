/*
 * Inflates a badge layout into itself when constructed; setUpViews then fills it from a Badge. It
 * loads medalIcon into the image with Glide and sets medalName as the label. No state is kept
 * beyond the inflated views, so setUpViews can be called again to rebind the same view.
 */
package com.iqiyi.cola.competitionroom.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.user.model.Badge

class CompetitionVBadgeItem(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        RelativeLayout(context, attrs, defStyleAttr) {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_competition_user_profile_badge_item,
                this)
    }

    fun setUpViews(badge: Badge) {
        // Glide scopes this request to the host of the image view, so the load is dropped if that
        // host is destroyed.
        val requests = GlideApp.with(findViewById<ImageView>(R.id.badgeItemImage))
        // the status is read but the same icon is loaded for every status
        badge.status?.toInt()
        requests.load(badge.medalIcon).into(findViewById<ImageView>(R.id.badgeItemImage))
        findViewById<TextView>(R.id.badgeItemName).text = badge.medalName
    }
}
