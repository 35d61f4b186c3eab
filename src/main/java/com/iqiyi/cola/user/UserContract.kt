package com.iqiyi.cola.user

import android.content.Context
import com.iqiyi.cola.Callback2
import com.iqiyi.cola.ValueHolder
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
     */
    interface UserView: Callback2 {

        fun showUserName(userName: String)

        fun loadPage(userId: String, page: Int)

        /**
         * Category defaults to OTHER when the caller gives none.
         */
        fun addFriend(userId: String, category: RoomCategory = RoomCategory.OTHER)

        fun showBadge(userId: String, badge: Badge)

        fun updateTrace(userId: String, trace: MedalTracesResp.TimeLine, position: Int)

        fun setTraceState(userId: String, enabled: Boolean, trace: MedalTracesResp.TimeLine, position: Int)
        
        /**
         * Defaults: no user id, my = true, and not a load-more request.
         */
        fun loadUserInfo(userId: String? = null, my: Boolean = true, isLoadMore: Boolean = false)

        fun isLoading(): Boolean
    }

    /**
     * Holds the UserView through ValueHolder and receives one callback for each load outcome.
     */
    interface UserPresenter : ValueHolder<UserView> {
        /**
         * Delivers the whole profile in a single call.
         */
        fun onUserProfileLoaded(
            user: User, userInfo: UserHeaderDelegate.UserHeaderInfo,
            userBadges: BadgeList,
            gameLevels: GameLevelList,
            currentUser: User, traces: MedalTracesResp, showAddFriend: Boolean, userLevel: UserLevel)

        fun onUserInfoLoaded(user: User, currentUser: User, userLevel: UserLevel)

        fun onUserLevelLoaded(userLevel: UserLevel)

        fun onLoginResult(isLogin: Boolean, appConfig: AppConfig)

        fun onMedalLoaded(badgesList: BadgeList, badge: Badge, traces: MedalTracesResp)

        fun onBadgesTraceLoaded(rsp: MedalTracesResp)

        /**
         * Trace callbacks carry the list position so that only that row needs updating.
         */
        fun onTraceUpdated(trace: MedalTracesResp.TimeLine, position: Int)

        fun onTraceUpdateError(trace: MedalTracesResp.TimeLine, position: Int, error: Throwable)

        fun onTraceStateSet(trace: MedalTracesResp.TimeLine, position: Int)

        fun onTraceStateError(trace: MedalTracesResp.TimeLine, position: Int, error: Throwable)

        fun onTraceError(error: Throwable)

        fun onLoadError(error: Throwable)

        /**
         * Next-page failures come here, separate from onLoadError.
         */
        fun onLoadNextPageError(error: Throwable)

        fun onRequestError(error: Throwable)

        fun getContext(): Context

        fun changePage(page: Int)
    }
}
