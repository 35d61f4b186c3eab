/*
 * Holder that exposes the rule TextView adventure_step_rule_item_view through the inherited bind
 * delegate.
 */
package com.iqiyi.cola.adventure.view

import android.widget.TextView
import com.airbnb.epoxy.kotlinsample.helpers.KotlinEpoxyHolder
import com.iqiyi.cola.R

class AdventureRuleTextHolder : KotlinEpoxyHolder() {
    val contentView by bind<TextView>(R.id.adventure_step_rule_item_view)
}
