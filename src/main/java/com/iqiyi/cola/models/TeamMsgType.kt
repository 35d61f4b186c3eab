package com.iqiyi.cola.models

// 组队相关枚举
enum class TeamMsgType(val cmdName: String) {
    /**
     * cmdName is the command string. Renaming a constant leaves it unchanged.
     */
    MT_ENTER_TEAM("MTEnterTeam"), //进入组队页面
    IG_TM_ROLE_CHANGE("IGTMRoleChangeReq"), //切换角色/位置
    IG_TM_READY("IGTMReadyReq"), //玩家准备
    MT_TEAM_START("MTTeamStart"), //组队开始
    MT_RETURN_TEAM("MTReturnTeam"), //返回组队页面
    MT_LEAVE_TEAM("MTLeaveTeam"), //离开组队房间
}
