/*
 * Renders a vertical rank-list header from an inflated layout. setType styles it for one of four
 * type codes. Each type first gets the same 15dp horizontal margins. It then gets its own
 * background drawable and one text color, applied to all three title TextViews. Any other code
 * leaves the view untouched.
 */
package com.iqiyi.cola.supercompetition.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds.Id
import com.iqiyi.cola.util.dpToPx

class RankHeaderItemView : LinearLayout {
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Vertical orientation makes the inflated children stack top to bottom inside this
        // LinearLayout.
        orientation = LinearLayout.VERTICAL
        LayoutInflater.from(context).inflate(R.layout.layout_all_round_rank_item_header, this)
    }

    /**
     * Called without an argument, this uses type 2. Types 1 and 2 both use color_40 and differ
     * only in background. Type 3 uses color_38 and type 4 uses color_4_alpha_80. Any value outside
     * 1 to 4 matches no branch, so even the margins are not applied.
     */
    fun setType(type: Int = 2) {
        when(type){
            2 -> {
                applyHeaderMargins()
                findViewById<ConstraintLayout>(Id.rankItemHeaderBgView).setBackgroundResource(R.drawable.all_round_rank_list_title)
                findViewById<TextView>(Id.rankTitle).setTextColor(ContextCompat.getColor(context, R.color.color_40))
                findViewById<TextView>(Id.rankAwardTitle).setTextColor(ContextCompat.getColor(context, R.color.color_40))
                findViewById<TextView>(Id.rankUserTitle).setTextColor(ContextCompat.getColor(context, R.color.color_40))
            }
            4 -> {
                applyHeaderMargins()
                findViewById<ConstraintLayout>(Id.rankItemHeaderBgView).setBackgroundResource(R.drawable.love_pet_rank_list_title)
                findViewById<TextView>(Id.rankTitle).setTextColor(ContextCompat.getColor(context, R.color.color_4_alpha_80))
                findViewById<TextView>(Id.rankAwardTitle).setTextColor(ContextCompat.getColor(context, R.color.color_4_alpha_80))
                findViewById<TextView>(Id.rankUserTitle).setTextColor(ContextCompat.getColor(context, R.color.color_4_alpha_80))
            }
            1 -> {
                applyHeaderMargins()
                findViewById<ConstraintLayout>(Id.rankItemHeaderBgView).setBackgroundResource(R.drawable.super_competition_rank_list_title)
                findViewById<TextView>(Id.rankTitle).setTextColor(ContextCompat.getColor(context, R.color.color_40))
                findViewById<TextView>(Id.rankAwardTitle).setTextColor(ContextCompat.getColor(context, R.color.color_40))
                findViewById<TextView>(Id.rankUserTitle).setTextColor(ContextCompat.getColor(context, R.color.color_40))
            }
            3 -> {
                applyHeaderMargins()
                findViewById<ConstraintLayout>(Id.rankItemHeaderBgView).setBackgroundResource(R.drawable.streaks_rank_list_title)
                findViewById<TextView>(Id.rankTitle).setTextColor(ContextCompat.getColor(context, R.color.color_38))
                findViewById<TextView>(Id.rankAwardTitle).setTextColor(ContextCompat.getColor(context, R.color.color_38))
                findViewById<TextView>(Id.rankUserTitle).setTextColor(ContextCompat.getColor(context, R.color.color_38))
            }
        }
    }

    /**
     * The cast works only if the view's params are LinearLayout.LayoutParams, which is the case
     * when its parent is a LinearLayout. Otherwise it throws ClassCastException.
     */
    fun applyHeaderMargins() {
        val params =
            findViewById<ConstraintLayout>(Id.rankItemHeaderBgView).layoutParams as LinearLayout.LayoutParams
        // The Float pixel value is truncated by toInt rather than rounded. For example, 41.25
        // becomes 41 and 41.9 becomes 41.
        params.marginStart = context.dpToPx(15f).toInt()
        params.marginEnd = context.dpToPx(15f).toInt()
        // Assigning the params back goes through setLayoutParams, which requests a new layout.
        // Changing the margins on the object alone would not trigger that.
        findViewById<ConstraintLayout>(Id.rankItemHeaderBgView).layoutParams = params
    }
}
