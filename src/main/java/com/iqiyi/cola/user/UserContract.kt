package com.iqiyi.cola.user

import android.content.Context
import com.iqiyi.cola.Callback2
import com.iqiyi.cola.chatsdk.source.RoomCategory
import com.iqiyi.cola.login.model.AppConfig
import com.iqiyi.cola.models.User
import com.iqiyi.cola.user.model.Badge
import com.iqiyi.cola.user.model.BadgeList
import com.iqiyi.cola.user.model.GameLevelList
import com.iqiyi.cola.user.model.MedalTracesResp
import com.iqiyi.cola.user.model.UserLevel
import com.iqiyi.cola.user.widget.UserHeaderDelegate

/**
 * Contract pairing the user screen with its presenter.
 */
interface UserContract {

    /**
     * Actions the screen can trigger: loading, friend requests and medal trace changes.
     * execute() (from Callback2) cancels the pending work when the screen goes away.
     */
    interface UserPresenter : Callback2 {

        /**
         * Without a user id the screen is told it shows its own profile.
         */
        fun showUserName(userId: String?)

        fun showUserLevel(token: String?, medalId: Int)

        /**
         * Category defaults to OTHER when the caller gives none.
         */
        fun addFriend(colaId: String, sourceType: RoomCategory = RoomCategory.OTHER)

        fun showBadge(userId: String?, item: Badge)

        fun showUserItems(colaId: String, item: MedalTracesResp.TimeLine, position: Int)

        fun showUserItemsPaged(colaId: String, add: Boolean, item: MedalTracesResp.TimeLine, position: Int)

        /**
         * Defaults: no user id (the signed-in user), a refresh, and not a user update.
         */
        fun loadUserInfo(userId: String? = null, refresh: Boolean = true, userUpdate: Boolean = false)

        fun isLoading(): Boolean
    }

    /**
     * The screen: holds its presenter and receives one callback for each load outcome.
     */
    interface UserView {
        var presenter: UserPresenter

        /**
         * Delivers the whole profile in a single call.
         */
        fun onUserProfileLoaded(
            user: User, userHeaderInfo: UserHeaderDelegate.UserHeaderInfo,
            badgeList: BadgeList,
            gameLevelList: GameLevelList,
            myUserInfo: User, medalTracesResp: MedalTracesResp, hasData: Boolean, userLevel: UserLevel)

        fun onUserInfoLoaded(user: User, selfUser: User, userLevel: UserLevel)

        fun onRelationLoaded(userLevel: UserLevel)

        fun onLoginResult(isSelf: Boolean, appConfig: AppConfig)

        fun onBadgeLoaded(badgeList: BadgeList, acquiredBadge: Badge, traces: MedalTracesResp)

        fun onListLoaded(medalTracesResp: MedalTracesResp)

        /**
         * Trace callbacks carry the list position so that only that row needs updating.
         */
        fun onItemLoaded(timeLine: MedalTracesResp.TimeLine, pos: Int)

        fun onItemLoadFailed(timeLine: MedalTracesResp.TimeLine, pos: Int, throwable: Throwable)

        fun onItemRemoved(timeLine: MedalTracesResp.TimeLine, pos: Int)

        fun onItemRemoveFailed(timeLine: MedalTracesResp.TimeLine, pos: Int, throwable: Throwable)

        fun onError(exception: Throwable)

        fun onLoadError(exception: Throwable)

        fun onLoadFinished()

        fun onActionError(exception: Throwable)

        fun onPageError(throwable: Throwable)

        fun onPageChanged(friendStatus: Int)

        fun showMessage(message: String)

        fun getContext2(): Context?
    }
}
