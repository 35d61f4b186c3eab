/*
 * Drives a user profile screen by combining account, app-config, medal, level, friend-relation and
 * skin data from LoginSource and ChatService into RxJava Singles, then passing the results to
 * UserContract.UserView. loadUserInfo branches twice: on whether a userId is given, and on
 * appConfig.keyboardControl. Any value other than 1 picks a full profile zip reported through
 * onUserProfileLoaded; a value of 1 picks a reduced query reported through onUserInfoLoaded.
 * Flower and praise actions call sendGift, change the item's counters when the call fails, and
 * refresh the user's level data when it succeeds. Every subscription goes into one
 * CompositeDisposable, which execute() disposes; after that, newly added subscriptions are
 * disposed as soon as they are added.
 */
package com.iqiyi.cola.user

import android.content.Context
import com.hyphenate.easeui.EaseUI
import com.hyphenate.easeui.skin.SkinResource
import com.iqiyi.cola.chatsdk.api.model.ChatService
import com.iqiyi.cola.chatsdk.api.model.FriendRelationItem
import com.iqiyi.cola.chatsdk.source.RoomCategory
import com.iqiyi.cola.login.model.LoginSource
import com.iqiyi.cola.models.User
import com.iqiyi.cola.user.model.Badge
import com.iqiyi.cola.user.model.BadgeList
import com.iqiyi.cola.user.model.MedalTracesResp
import com.iqiyi.cola.user.model.UserLevel
import com.iqiyi.cola.user.widget.UserHeaderDelegate
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function5
import io.reactivex.functions.Function7
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

class UserPresenter constructor(val view: UserContract.UserView, val loginSource: LoginSource, private val chatSource: ChatService) : UserContract.UserPresenter {
    /**
     * Holds every subscription the presenter starts, so execute() can cancel all pending requests
     * at once.
     */
    private val disposables = CompositeDisposable()


    override fun showUserName(userId: String?) {
        // With no userId, the app config is still fetched and the screen is told it shows no other
        // user.
        if (userId == null) {
            disposables.add(loginSource.getAppConfig()
                    .subscribeBy(onError = {
                        view.onLoadError(it)
                    }, onSuccess = { appConfig ->
                        view.onLoginResult(false, appConfig)
                    }))
        } else {
            // Fetches the logged-in user and the config together, so the result says whether
            // userId is someone else: the pair's first value is the own account and the second is
            // the config.
            disposables.add(Singles.zip(loginSource.queryUserInfo2(), loginSource.getAppConfig())
                    .subscribeBy(onError = {
                        view.onLoadError(it)
                    }, onSuccess = { pair ->
                        val isOtherUser = pair.first.colaId != userId
                        view.onLoginResult(isOtherUser, pair.second)
                    }))
        }
    }

    override fun addFriend(colaId: String, sourceType: RoomCategory) {
        val manager = EaseUI.getInstance()
        // flatMap queries the relation only after addFriend succeeds, so the reported friendStatus
        // shows the state after the add. A failure in either call goes to onActionError instead.
        disposables.add(chatSource.addFriend(colaId, sourceType.value)
                .flatMap {
                    chatSource.getFriendRelation(colaId)
                }
                .subscribe({
                    view.onPageChanged(it.friendStatus)
                },{
                    view.onActionError(it)
                }))
    }

    /**
     * On the own profile, returns a fixed FriendRelationItem(-1000, -1000) without a network call,
     * so the zips below still get a value in that slot. For another user, a null id is passed as
     * an empty string.
     */
    private fun fetchFriendStatus(userId: String?, isOtherUser: Boolean): Single<FriendRelationItem> {
        return if (isOtherUser) {
            chatSource.getFriendRelation(userId ?: "")
        } else {
            Single.just(FriendRelationItem(-1000, -1000))
        }
    }

    // userId = null 说明是查询自己
    override fun loadUserInfo(userId: String?, refresh: Boolean, needAnimation: Boolean) {
        // A non-null userId can still be the user's own id, so each inner branch compares it with
        // the logged-in colaId rather than assuming another user.
        if (userId != null) {
            val disposable = loginSource.getAppConfig()
                    .flatMap {
                        // A keyboardControl other than 1 selects the full profile (medals, game
                        // level, traces, skin). Exactly 1 selects the reduced path that loads only
                        // user info and relation.
                        if(it.keyboardControl != 1) {
                            // The first query is the logged-in account and the second is the
                            // profile being viewed, loaded with the caller's refresh flag.
                            Singles.zip(loginSource.queryUserInfo2(), loginSource.queryUserInfo2(userId, refresh))
                                    .flatMap { userPair ->
                                        val user = userPair.first
                                        val userTarget = userPair.second
                                        val isOtherUser = user.colaId != userId
                                        // The seven-way zip fails as a whole if any source fails.
                                        // Only medalList (which falls back to an empty BadgeList)
                                        // and the skin load recover on their own; any other error
                                        // reaches onLoadError. Results are packed as ((profile,
                                        // badges, gameRecord), (friendStatus, self, traces),
                                        // skin).
                                        Single.zip(Single.just(userTarget),
                                                loginSource
                                                        .medalList(userId).onErrorResumeNext { Single.just(BadgeList()) },
                                                loginSource.queryGameLevelInfo(userId),
                                                fetchFriendStatus(userId, isOtherUser),
                                                Single.just(user),
                                                loginSource.medalTraces(userId),
                                                loadSkinResource(view.getContext2(), userTarget),
                                                Function7 { profileUser, badgeList, gameRecord, friendStatus, selfUser, medalTraceInfo, skinResource ->
                                                    Triple(
                                                            Triple(profileUser, badgeList, gameRecord),
                                                            Triple(friendStatus, selfUser, medalTraceInfo),
                                                            skinResource
                                                    )
                                                })
                                    }
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .map {it ->
                                        val friendStatus = it.second.first
                                        val selfUser = it.second.second
                                        val medalTraceInfo = it.second.third
                                        val skinResource = it.third

                                        // Viewing oneself gives code 0 and skips the placeholder
                                        // relation; anyone else is translated by mapFriendStatus,
                                        // e.g. raw status 1 becomes 3.
                                        val friendStatusCode = if (selfUser.colaId == userId) 0 else mapFriendStatus(friendStatus)

                                        // colaId.toLong() throws on a non-numeric id. Because this
                                        // runs inside map, the exception ends the chain in
                                        // onLoadError.
                                        view.onUserProfileLoaded(it.first.first,
                                                createUserCardModel(it.first.first, friendStatusCode, skinResource),
                                                it.first.second, it.first.third,selfUser, medalTraceInfo, needAnimation,
                                                UserLevel(it.first.first.colaId.toLong(),
                                                        it.first.first.userLevel,
                                                        it.first.first.userExp,
                                                        it.first.first.totalExpForUserLevel,
                                                        it.first.first.goldNum,
                                                        it.first.first.sendGiftCount?:0,
                                                        it.first.first.acceptGiftCount?:0,
                                                        it.first.first.acceptPraise ?:0))
                                        // onPageChanged receives the raw friendStatus, not the
                                        // mapped code, and only when viewing another user.
                                        if (selfUser.colaId != userId) {
                                            view.onPageChanged(friendStatus.friendStatus)
                                        }
                                        // The true result only gives the chain a value type. The
                                        // view callbacks above are the real output and run on the
                                        // main thread because of observeOn.
                                        true
                                    }
                        } else {
                            // The reduced path loads the own account first, so it can decide
                            // whether a real relation lookup is needed for the target id.
                            loginSource.queryUserInfo2()
                                    .flatMap {  user ->
                                        val isOtherUser = user.colaId != userId
                                        Singles.zip(loginSource.queryUserInfo2(userId, refresh),
                                                Single.just(user),
                                                fetchFriendStatus(userId, isOtherUser)
                                        )
                                    }
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .map {
                                        val friendStatus = it.third
                                        val selfUser = it.second
                                        view.onUserInfoLoaded(it.first, selfUser, UserLevel(it.first.colaId.toLong(),
                                                        it.first.userLevel,
                                                        it.first.userExp,
                                                        it.first.totalExpForUserLevel,
                                                        it.first.goldNum,
                                                        it.first.sendGiftCount?:0,
                                                        it.first.acceptGiftCount?:0,
                                                        it.first.acceptPraise ?:0))

                                        if (selfUser.colaId != userId) {
                                            view.onPageChanged(friendStatus.friendStatus)
                                        }
                                        true
                                    }
                        }
                    }
                    .subscribeBy(onError = {
                        view.onLoadError(it)
                    })

            disposables.add(disposable)
        } else {
            // A null userId means the user's own profile, so no relation lookup is made and the
            // loaded user serves as both profile and self.
            val disposable = loginSource.getAppConfig()
                    .flatMap {
                        if(it.keyboardControl != 1) {
                            // The five-way zip calls medalTraces() without an id and fixes the
                            // card's action code at 0. As above, only the badge and skin sources
                            // have fallbacks.
                            loginSource.queryUserInfo2(userId, refresh)
                                    .flatMap { user ->
                                        Single.zip(Single.just(user),
                                                loginSource
                                                        .medalList(userId).onErrorResumeNext { Single.just(BadgeList()) },
                                                loginSource.queryGameLevelInfo(userId),
                                                loginSource.medalTraces(),
                                                loadSkinResource(view.getContext2(), user),
                                                Function5 { profileUser, badgeList, gameRecord, medalTraceInfo, skinResource ->
                                                    Pair(Triple(profileUser, badgeList, gameRecord), Pair(medalTraceInfo, skinResource))
                                                })
                                    }
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .map { it ->
                                        val medalTraceInfo = it.second.first
                                        val skinResource = it.second.second
                                        view.onUserProfileLoaded(it.first.first,
                                                createUserCardModel(it.first.first, 0, skinResource),
                                                it.first.second, it.first.third, it.first.first, medalTraceInfo, needAnimation,
                                                UserLevel(it.first.first.colaId.toLong(),
                                                        it.first.first.userLevel,
                                                        it.first.first.userExp,
                                                        it.first.first.totalExpForUserLevel,
                                                        it.first.first.goldNum,
                                                        it.first.first.sendGiftCount ?: 0,
                                                        it.first.first.acceptGiftCount ?: 0,
                                                        it.first.first.acceptPraise ?: 0))
                                        true
                                    }
                        } else {
                            // In the reduced own-profile path, the same user object is passed as
                            // both the shown user and the self user.
                            loginSource.queryUserInfo2(userId, refresh)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .map { user ->
                                        view.onUserInfoLoaded(user, user, UserLevel(user.colaId.toLong(),
                                                user.userLevel,
                                                user.userExp,
                                                user.totalExpForUserLevel,
                                                user.goldNum,
                                                user.sendGiftCount?:0,
                                                user.acceptGiftCount?:0,
                                                user.acceptPraise ?:0))
                                        true
                                    }
                        }
                    }
                    .subscribeBy(onError = {
                        view.onLoadError(it)
                    })

            disposables.add(disposable)
        }
    }

    override fun showUserLevel(token: String?, medalId: Int) {
         // Loads traces for a token and medal id, reporting the list or the error to the view. No
         // scheduler is set, so callbacks run wherever loginSource emits.
         disposables.add(loginSource.medalTraces(token, medalId)
                 .subscribeBy(onError = {
                     view.onError(it)
                 }, onSuccess = {
                     view.onListLoaded(it)
                 }))
    }

    override fun showUserItems(colaId: String, item: MedalTracesResp.TimeLine, position: Int) {
        // Sends type 1 (flower) with fixed count 1 for this trace item. If the call fails,
        // flowerNum and isSendFlower are each lowered by one before onItemLoadFailed. On success,
        // the view is updated and the target's level data refetched.
        val itemOperationDisposable = loginSource.sendGift(colaId, 1, 0, 0, item.traceId)
                .subscribeBy(onError = { throwable ->
                    item.flowerNum = item.flowerNum - 1
                    item.isSendFlower = item.isSendFlower - 1
                    view.onItemLoadFailed(item, position, throwable)
                }, onSuccess = {
                    view.onItemLoaded(item, position)
                    refreshUser(colaId)
                })
        disposables.add(itemOperationDisposable)
    }

    // type 1 鲜花、2 点赞
    override fun showUserItemsPaged(colaId: String, add: Boolean, item: MedalTracesResp.TimeLine, position: Int) {
        val itemOperationDisposable =
                loginSource.sendGift(colaId,2,0,if(!add) 1 else 0,item.traceId)
                .subscribeBy(onError = { throwable ->
                    item.praiseNum = if (add) item.praiseNum - 1 else item.praiseNum + 1
                    item.isPraise = (item.isPraise + 1) % 2
                    view.onItemRemoveFailed(item, position, throwable)
                }, onSuccess = {
                    view.onItemRemoved(item, position)
                    refreshUser(colaId)
                })
        disposables.add(itemOperationDisposable)
    }

    /**
     * Forces a fresh query of the user and reports only the derived UserLevel through
     * onRelationLoaded. Null gift and praise counts become 0.
     */
    fun refreshUser(colaId: String?) {
        loginSource.queryUserInfo2(colaId, true)
                .subscribeBy(onSuccess = {
                    view.onRelationLoaded(UserLevel(it.colaId.toLong(),
                            it.userLevel,
                            it.userExp,
                            it.totalExpForUserLevel,
                            it.goldNum,
                            it.sendGiftCount ?: 0,
                            it.acceptGiftCount ?: 0,
                            it.acceptPraise ?: 0))
                })
                .addTo(disposables)
    }

    override fun showBadge(userId: String?, item: Badge) {
        // acquireBadge yields a Boolean. False is turned into AcquireBadgeException, so the flow
        // ends in onPageError like any network error.
        loginSource.acquireBadge(item.medalId)
                .flatMap {
                    if (!it) throw AcquireBadgeException()
                    // Reloads badges and traces after acquiring. Unlike loadUserInfo, medalList
                    // has no fallback here, so its failure also reaches onPageError.
                    Singles.zip(loginSource.medalList(userId), loginSource.medalTraces(userId))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    view.onPageError(it)
                }, onSuccess = {
                    view.onBadgeLoaded(it.first, item, it.second)
                })
                .addTo(disposables)
    }

    override fun isLoading(): Boolean {
        // Returns whatever consumeGiftFirst reports, with no state of the presenter involved.
        return loginSource.consumeGiftFirst()
    }

    private fun loadSkinResource(context: Context?, user: User): Single<SkinResource> {
        // A null or 0 skin id needs no load and yields an empty SkinResource(0, null, null, null,
        // 0).
        if (user.centerSkinResId == null || user.centerSkinResId == 0) {
            return Single.just(SkinResource(0, null, null, null, 0))
        }
        // context!! throws when the view has no context. The call happens inside flatMap, so that
        // error goes to onLoadError. Load errors, or an observable that completes empty, fall back
        // to the same empty SkinResource.
        return Single.fromObservable(com.hyphenate.easeui.skin.SkinManager.getInstance(context!!).loadSkin(user.centerSkinResId!!))
                .onErrorResumeNext(Single.just(SkinResource(0, null, null, null, 0)))
    }

    override fun execute() {
        // Cancels every tracked request. Calls made after this are disposed on arrival, so their
        // view callbacks never run.
        disposables.dispose()
    }

    private fun createUserCardModel(user: User, friendStatus: Int, skinResource: SkinResource): UserHeaderDelegate.UserHeaderInfo {
        // The friendStatus code becomes the header's actionType, and User.sex is carried over as
        // gender.
        return UserHeaderDelegate.UserHeaderInfo(
                colaId = user.colaId,
                nickName = user.nickName,
                userIcon = user.userIcon,
                age = user.age,
                city = user.city,
                constellation = user.constellation,
                gender = user.sex,
                actionType = friendStatus,
                skin = skinResource
        )
    }


    private fun mapFriendStatus(friendRelationItem: FriendRelationItem): Int {
        // Relation statuses 2 and 0 give 2, and 1 gives 3. Anything else, including the -1000
        // placeholder, gives 1.
        return when (friendRelationItem.friendStatus) {
            2, 0 -> 2
            1 -> 3
            else -> 1
        }
    }
}
