/*
 * Holder for an editable step row that exposes its root ConstraintLayout, a Group, the EditText
 * and a tip TextView, each looked up by id through the inherited bind delegate.
 */
package com.iqiyi.cola.adventure.view

import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.widget.EditText
import android.widget.TextView
import com.airbnb.epoxy.kotlinsample.helpers.KotlinEpoxyHolder
import com.iqiyi.cola.R

class AdventureStepEditHolder : KotlinEpoxyHolder() {
    val itemView by bind<ConstraintLayout>(R.id.adventure_step_1_text_item)
    val groupView by bind<Group>(R.id.group)
    val editView by bind<EditText>(R.id.item_edit)
    val tipView by bind<TextView>(R.id.item_tip)
}
