/*
 * Epoxy model that writes its content attribute into the rule TextView of an
 * AdventureRuleTextHolder on each bind.
 */
package com.iqiyi.cola.adventure.view

import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelWithHolder

abstract class AdventureTipTextModel : EpoxyModelWithHolder<AdventureRuleTextHolder>() {

    @EpoxyAttribute
    lateinit var content : String

    override fun bind(holder: AdventureRuleTextHolder) {
        super.bind(holder)
        val contentView = holder.contentView
        contentView.text = content

    }

}
