/*
 * Defines the view and presenter pair for the match screen. MatchView holds its Presenter and is
 * told to show progress, roles, room info, user info, errors and skins. The Presenter, also a
 * Callback2, starts matching, selects a mode, joins a room and sets the match state.
 */
package com.iqiyi.cola.match

import android.content.Context
import com.hyphenate.easeui.skin.SkinResource
import com.iqiyi.cola.Callback2
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.RoleInfo
import com.iqiyi.cola.match.model.source.GameRoomInfo
import com.iqiyi.cola.models.User

interface MatchContract {
    interface MatchView {
        var presenter: Presenter

        fun showProgress(progress: Float)

        fun showRoles(gameDetail: GameDetail, list: List<RoleInfo>)

        fun showRoomInfo(gameRoomInfo: GameRoomInfo)

        fun showUserInfo(userInfo: User,strTitle: String)

        fun showError(error: Throwable)

        fun showErrorCode(code: Int, error: Throwable)

        fun showSkin(id: Int, resource: SkinResource)

        /**
         * roomPrepare defaults to true, so callers may pass only open.
         */
        fun onRequestPermissionsResult(open: Boolean, roomPrepare: Boolean = true)

        fun hideLoading()

        /**
         * The Context is nullable, so a presenter has to cope with a view that currently has none.
         */
        fun getContext(): Context?
    }

    interface Presenter : Callback2 {

        fun startMatch(gameDetail: GameDetail,type:Int,shareId:Long)
        fun selectMode(it: Int)
        fun joinRoom(it: Long)

        fun setMatchState(matchState: Int)
    }

}
