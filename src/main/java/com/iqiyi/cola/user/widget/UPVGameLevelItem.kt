/*
 * Shows one game level entry. The constructor inflates the item layout into this ConstraintLayout,
 * and setUpViews then fills it from one GameLevel: the game icon with rounded corners, the level
 * icon unchanged, and the game name as text.
 */
package com.iqiyi.cola.user.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.cola.user.model.GameLevel
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class UPVGameLevelItem: ConstraintLayout {
    
    /**
     * Passes a default style attribute of zero to the three-argument constructor, so both
     * constructors inflate the layout.
     */
    constructor(context: Context?, attrs: AttributeSet?): this(context, attrs, 0)
    
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        inflateLayout()
    }
    
    private fun inflateLayout() {
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.layout_user_profile_game_level_item, this)
    }
    
    fun setUpViews(gameLevelItem: GameLevel) {
        GlideApp
            .with(findViewById<ImageView>(ViewIds.Id.gameLevelItemImage))
            .load(gameLevelItem.gameSquareIcon)
            .apply(RequestOptions.bitmapTransform(RoundedCornersTransformation(DensityUtil.dpToPx(context, 12f), 0)))
            .into(findViewById<ImageView>(ViewIds.Id.gameLevelItemImage))
        
        GlideApp
            .with(findViewById<ImageView>(ViewIds.Id.gameLevelItemLevel))
            .load(gameLevelItem.gameLevelIcon)
            .into(findViewById<ImageView>(ViewIds.Id.gameLevelItemLevel))
            
        findViewById<TextView>(ViewIds.Id.gameLevelItemName).apply {
            text = gameLevelItem.gameName
        }
    }
}
