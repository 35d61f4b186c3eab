package com.iqiyi.cola.adventure.view

import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.widget.EditText
import android.widget.TextView
import com.airbnb.epoxy.a.a.a_2
import com.iqiyi.cola.R

/**
 * Views of one editable step row, each referred to by its resource id.
 */
class AdventureStepEditHolder : a_2() {
    val itemView by a<ConstraintLayout>(R.id.adventure_step_1_text_item)
    val groupView by a<Group>(R.id.group)
    val editView by a<EditText>(R.id.item_edit)
    val tipView by a<TextView>(R.id.item_tip)
}
