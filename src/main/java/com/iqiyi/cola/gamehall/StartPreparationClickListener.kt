/*
 * Click listener that refreshOperationButton sets on a non-leader's ready button. Each tap calls
 * changeReady on the activity's presenter with the game id, room id, selected role and this
 * member.
 */
package com.iqiyi.cola.gamehall

import android.view.View
import com.iqiyi.cola.gamehall.model.TeamMemberInfo
import com.iqiyi.cola.gamehall.model.TeamRoomInfo

class StartPreparationClickListener(
    val memberInfo: TeamMemberInfo,
    val activity: GameTeamMatchHallActivity,
    val teamRoomInfo: TeamRoomInfo
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.getPresenter().changeReady(
            activity.getGameId(),
            activity.getTeamRoomId(),
            activity.getSelectedRole(),
            memberInfo
        )
    }
}
