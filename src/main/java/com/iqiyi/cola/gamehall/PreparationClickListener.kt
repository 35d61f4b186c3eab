/*
 * Click listener for a non-leader's ready toggle. Each tap asks the activity's presenter to change
 * readiness for this member, using the current game id, room id and selected role.
 */
package com.iqiyi.cola.gamehall

import android.view.View
import com.iqiyi.cola.gamehall.model.TeamMemberInfo
import com.iqiyi.cola.gamehall.model.TeamRoomInfo

class PreparationClickListener(
    val memberInfo: TeamMemberInfo,
    val activity: GameTeamMatchHallActivity,
    val teamRoomInfo: TeamRoomInfo
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.getPresenter().changeReady(
            activity.getGameId(), activity.getTeamRoomId(), activity.getSelectedRole(), memberInfo
        )
    }
}
