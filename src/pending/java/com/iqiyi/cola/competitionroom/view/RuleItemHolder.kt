package com.iqiyi.cola.competitionroom.view

import android.support.constraint.ConstraintLayout
import android.widget.TextView
import com.airbnb.epoxy.a.a.a_2
import com.iqiyi.cola.R

/**
 * RuleItemModel.bind casts topView's layout params to RecyclerView.LayoutParams.
 */
class RuleItemHolder : a_2(){

    val topView by a<ConstraintLayout>(R.id.competition_home_rule_item)
    val tvTitle by a<TextView>(R.id.tv_title)
    val tvContent by a<TextView>(R.id.tv_content)


}
