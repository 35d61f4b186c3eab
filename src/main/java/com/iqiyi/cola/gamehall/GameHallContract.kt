package com.iqiyi.cola.gamehall

import com.iqiyi.cola.Callback2
import com.iqiyi.cola.ValueHolder
import com.iqiyi.cola.chatsdk.db.model.ChatSessionInfo
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.RoleInfo
import com.iqiyi.cola.gamehall.model.TeamMemberInfo
import com.iqiyi.cola.models.User

interface GameHallContract {

    companion object

    /**
     * The view holds its presenter through ValueHolder.
     */
    interface GameHallView : ValueHolder<Presenter> {
        // 显示队伍成员列表
        fun showTeamMembers(
            teamRoomID: Long, teamMembers: List<User>
        )

        // 显示队伍最近联系人列表
        fun showChatSessions(teamRoomID: Long, chatSessions: List<ChatSessionInfo>)

        // 显示游戏加载的进度
        fun showLoadingProgress(progress: Float)

        // 显示游戏内可以使用的角色，以及关联的用户信息
        fun showRoles(roles: List<RoleInfo>, user: User, gameDetail: GameDetail)

        /**
         * Called when the user-info query fails, before any game assets are requested.
         */
        fun showError(throwable: Throwable)

        /**
         * errorCode is passed through unchanged from GameAssetManager's onError.
         */
        fun showRoleLoadError(errorCode: Int, throwable: Throwable)
    }

    /**
     * GameHallPresenter uses the inherited execute() as teardown. It drops the asset callback and
     * the pending subscriptions. createOrEnter sends nothing for a teamAction other than 1 or 2.
     */
    interface Presenter : Callback2 {

        // 创建、加入或返回队伍
        // @param teamRoomID 当前队伍 ID，当创建队伍时传 -1
        // @param teamAction 1 for create and enter, 2 for return from game
        fun createOrEnter(gameId: Int, teamRoomID: Long = -1L, teamAction: Int = 1)

        /**
         * Fetches the user first, then the game assets. createOrEnter runs only after the assets
         * report completion.
         */
        fun loadRolesAndEnter(gameId: Int, teamRoomID: Long, teamAction: Int)

        // 离开当前队伍
        // @param teamRoomID 当前队伍 ID
        fun leaveRoom(gameId: Int, teamRoomID: Long)

        // 切换角色
        // @param roleId 要切到哪个角色
        // @param teamRoomID 当前队伍 ID
        fun changeRole(gameId: Int, teamRoomID: Long, roleId: Int, currentRoleId: Int)

        // 切换当前用户的准备状态
        // @param teamMember 要切换的用户
        // @param teamRoomID 当前队伍 ID
        // @param currentRoleId 当前用户正在使用的角色
        fun changeReady(
            gameId: Int, teamRoomID: Long, currentRoleId: Int,
            teamMember: TeamMemberInfo
        )

        // 开始游戏
        // @param teamRoomID 当前队伍 ID
        fun startGame(gameId: Int, teamRoomID: Long)
    }


}
