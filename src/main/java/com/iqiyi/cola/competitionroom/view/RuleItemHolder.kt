/*
 * Epoxy view holder that looks up a rule item's root ConstraintLayout and its title and content
 * TextViews by resource id.
 */
package com.iqiyi.cola.competitionroom.view

import android.support.constraint.ConstraintLayout
import android.widget.TextView
import com.airbnb.epoxy.kotlinsample.helpers.KotlinEpoxyHolder
import com.iqiyi.cola.R

class RuleItemHolder : KotlinEpoxyHolder(){

    val topView by bind<ConstraintLayout>(R.id.competition_home_rule_item)
    val tvTitle by bind<TextView>(R.id.tv_title)
    val tvContent by bind<TextView>(R.id.tv_content)


}
