package com.iqiyi.cola.competitionroom.view

import android.support.constraint.ConstraintLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.airbnb.epoxy.a.a.a_2
import com.iqiyi.cola.R
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Property types here must match the widget types in the layout, since the model calls TextView,
 * ImageView and ProgressBar methods on them.
 */
class CompetitionRankHolder : a_2() {
    val itemView: ConstraintLayout by a(R.id.competition_end_rank_item)

    val titleView: TextView by a(R.id.tv_title)

    val championView: ImageView by a(R.id.iv_champion)

    val avatarView: CircleImageView by a(R.id.iv_user_avatar)

    val sexView: ImageView by a(R.id.iv_user_sex)

    val addFriendView: ImageView by a(R.id.iv_user_add_friend)

    val contentView: TextView by a(R.id.tv_content)

    val userForceView: TextView by a(R.id.tv_user_force)

    val ivUserForceView: ImageView by a(R.id.iv_user_force)

    val btDisagreeView: TextView by a(R.id.bt_user_disagree)

    val btAgreeView: TextView by a(R.id.bt_user_agree)

    val progressAddFriendView: ProgressBar by a(R.id.progress_add_friend)

    /**
     * Kept apart from progressAddFriendView so the add and agree requests each show their own
     * spinner.
     */
    val progressAgreeView: ProgressBar by a(R.id.progress_add_friend_agree)
}
