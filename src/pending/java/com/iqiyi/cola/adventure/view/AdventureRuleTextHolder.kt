package com.iqiyi.cola.adventure.view

import android.widget.TextView
import com.airbnb.epoxy.a.a.a_2
import com.iqiyi.cola.R

/**
 * AdventureTipTextModel writes its content into contentView.
 */
class AdventureRuleTextHolder : a_2() {
    val contentView by a<TextView>(R.id.adventure_step_rule_item_view)
}
