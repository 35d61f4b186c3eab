/*
 * Shows one badge as an icon and a name. The constructor inflates the item layout into this view,
 * and setUpViews then fills it from a Badge.
 */
package com.iqiyi.cola.user.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.user.model.Badge

class UPVBadgeItem: RelativeLayout {
    
    /**
     * Delegates with a default style attribute of zero, so both constructors end up inflating the
     * layout.
     */
    constructor(context: Context?, attrs: AttributeSet?): this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        inflateLayout()
    }
    
    private fun inflateLayout() {
        val layoutInflater = LayoutInflater.from(context)
        // Passing this as the root attaches the inflated children to this view, which lets
        // findViewById in setUpViews find them.
        layoutInflater.inflate(R.layout.layout_user_profile_badge_item, this)
    }
    
    fun setUpViews(badge: Badge) {
        // Glide scopes the request to the badge image view, and into() on the same view replaces
        // any earlier load.
        val requests = GlideApp
            .with(findViewById<ImageView>(ViewIds.Id.badgeItemImage))
        badge.status
        requests
            .load(badge.medalIcon)
            .into(findViewById<ImageView>(ViewIds.Id.badgeItemImage))
            
        findViewById<TextView>(ViewIds.Id.badgeItemName).apply {
            text = badge.medalName
        }
    }
}
