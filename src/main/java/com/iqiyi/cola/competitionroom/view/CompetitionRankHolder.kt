/*
 * Exposes the views of one ranking row for CompetitionRankModel, which fills in their text,
 * visibility and images and attaches click streams to the agree, disagree and add-friend buttons
 * on each bind.
 */
package com.iqiyi.cola.competitionroom.view

import android.support.constraint.ConstraintLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.airbnb.epoxy.kotlinsample.helpers.KotlinEpoxyHolder
import com.iqiyi.cola.R
import de.hdodenhof.circleimageview.CircleImageView

class CompetitionRankHolder : KotlinEpoxyHolder() {
    val itemView: ConstraintLayout by bind(R.id.competition_end_rank_item)

    val titleView: TextView by bind(R.id.tv_title)

    val championView: ImageView by bind(R.id.iv_champion)

    val avatarView: CircleImageView by bind(R.id.iv_user_avatar)

    val sexView: ImageView by bind(R.id.iv_user_sex)

    val addFriendView: ImageView by bind(R.id.iv_user_add_friend)

    val contentView: TextView by bind(R.id.tv_content)

    val userForceView: TextView by bind(R.id.tv_user_force)

    /**
     * Icon shown next to userForceView; the model always shows or hides the two together.
     */
    val ivUserForceView: ImageView by bind(R.id.iv_user_force)

    val btDisagreeView: TextView by bind(R.id.bt_user_disagree)

    val btAgreeView: TextView by bind(R.id.bt_user_agree)

    /**
     * Shown by the model while addFriendLoading is true.
     */
    val progressAddFriendView: ProgressBar by bind(R.id.progress_add_friend)

    /**
     * Shown by the model while agreeLoading is true.
     */
    val progressAgreeView: ProgressBar by bind(R.id.progress_add_friend_agree)
}
