package com.iqiyi.cola.adventure.view

import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.widget.ImageView
import android.widget.RelativeLayout
import com.airbnb.epoxy.a.a.a_2
import com.iqiyi.cola.R

/**
 * View handles for one photo cell; groupView is a ConstraintLayout Group, so its visibility
 * applies to every view it references.
 */
class AdventureStep1PhotoHolder : a_2() {
    val itemView by a<ConstraintLayout>(R.id.adventure_step_1_photo_item)
    val groupView by a<Group>(R.id.group)
    val addView by a<RelativeLayout>(R.id.item_add)
    val avatarView by a<ImageView>(R.id.item_avatar)
    val deleteView by a<ImageView>(R.id.item_delete)
}
