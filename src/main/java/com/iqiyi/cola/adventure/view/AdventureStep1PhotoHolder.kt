/*
 * Holds typed references to the views of one photo item in step 1, an add button, the avatar image
 * and a delete icon, each resolved by its layout id.
 */
package com.iqiyi.cola.adventure.view

import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.widget.ImageView
import android.widget.RelativeLayout
import com.airbnb.epoxy.kotlinsample.helpers.KotlinEpoxyHolder
import com.iqiyi.cola.R

class AdventureStep1PhotoHolder : KotlinEpoxyHolder() {
    val itemView by bind<ConstraintLayout>(R.id.adventure_step_1_photo_item)
    /**
     * A ConstraintLayout Group, so one visibility change applies to every view it references.
     */
    val groupView by bind<Group>(R.id.group)
    val addView by bind<RelativeLayout>(R.id.item_add)
    val avatarView by bind<ImageView>(R.id.item_avatar)
    val deleteView by bind<ImageView>(R.id.item_delete)
}
