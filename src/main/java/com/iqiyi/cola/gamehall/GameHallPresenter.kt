/*
 * Drives the game-hall team screen by sending team commands to GameController.sendGameSyncMsg and
 * by loading the data the view needs. Each command builds a small JSON body and tags it with a
 * TeamMsgType command name. loadRolesAndEnter chains the user lookup, the chat-session and
 * team-member loads, and the game asset download before it enters the team. Async results reach
 * the view only through a WeakReference, so a collected view is skipped. Every subscription goes
 * into one CompositeDisposable. execute clears them and removes the asset callback that
 * loadRolesAndEnter stored in gameIndex and gameAssetListener.
 */
package com.iqiyi.cola.gamehall

import android.content.Context
import android.util.Log
import com.google.gson.JsonObject
import com.iqiyi.cola.chatsdk.MsgType
import com.iqiyi.cola.chatsdk.api.model.ChatService
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.game.GameController
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.RoleInfo
import com.iqiyi.cola.gamehall.model.TeamMemberInfo
import com.iqiyi.cola.login.model.LoginSource
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.models.TeamMsgType
import com.iqiyi.net.Pageable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

class GameHallPresenter(
    view: GameHallContract.GameHallView,
    context: Context,
    loginSource: LoginSource,
    gameAsset: GameAssetManager
) : GameHallContract.Presenter {

    private val appContext = context
    private val loginSource = loginSource
    private val gameAsset = gameAsset

    private val disposables = CompositeDisposable()
    /**
     * Held weakly so that pending callbacks don't keep the view alive. Every use goes through
     * get()?., which does nothing once the view is gone.
     */
    private val viewRef = WeakReference(view)

    /**
     * Set only in loadRolesAndEnter's success path and read by execute. Until then they are 0 and
     * null.
     */
    private var gameIndex = 0
    private var gameAssetListener: GameAssetManager.Callback2? = null

    override fun createOrEnter(gameId: Int, teamRoomID: Long, teamAction: Int) {
        // The state is set before the action is checked, so it changes even when no message is
        // sent.
        GameController.setGameState(GameController.GameState.ACCEPT_AN_INVITATION_OR_JOIN_A_MATCH)
        val msg = JsonObject()
        msg.addProperty("gameId", gameId)
        // -1 is the default and means no room, so the key is omitted. For example,
        // createOrEnter(5) sends {"gameId":5}, while createOrEnter(5, 42, 2) sends
        // {"gameId":5,"teamRoomId":42} as MT_RETURN_TEAM.
        if (-1L != teamRoomID) {
            msg.addProperty("teamRoomId", teamRoomID)
        }
        Log.d(
            "GameHallPresenter",
            "createOrEnter: gameId = $gameId, teamRoomId = $teamRoomID, teamAction = $teamAction"
        )
        // teamAction 1 sends MT_ENTER_TEAM and 2 sends MT_RETURN_TEAM. Any other value sends
        // nothing.
        when (teamAction) {
            1 -> {
                GameController.sendGameSyncMsg(
                    30, GameSyncMsg(
                        gameId, msg.toString(),
                        TeamMsgType.MT_ENTER_TEAM.cmdName
                    )
                )
            }

            2 -> {
                GameController.sendGameSyncMsg(
                    30, GameSyncMsg(
                        gameId, msg.toString(),
                        TeamMsgType.MT_RETURN_TEAM.cmdName
                    )
                )
            }

            else -> {
            }
        }
    }

    override fun leaveRoom(gameId: Int, teamRoomID: Long) {
        val msg = JsonObject()
        msg.addProperty("teamRoomId", teamRoomID)
        GameController.sendGameSyncMsg(
            30, GameSyncMsg(
                gameId, msg.toString(),
                TeamMsgType.MT_LEAVE_TEAM.cmdName
            )
        )
        // Runs right after the leave message is handed off, and nothing here waits for a reply.
        GameController.resetGame()
    }

    override fun changeRole(gameId: Int, teamRoomID: Long, roleId: Int, currentRoleId: Int) {
        val msg = JsonObject()
        msg.addProperty("gameId", gameId)
        msg.addProperty("roleId", roleId)
        msg.addProperty("teamRoomId", teamRoomID)
        GameController.sendGameSyncMsg(
            30, GameSyncMsg(
                gameId, msg.toString(),
                TeamMsgType.IG_TM_ROLE_CHANGE.cmdName
            )
        )
    }

    override fun changeReady(
        gameId: Int, teamRoomID: Long, currentRoleId: Int,
        memberInfo: TeamMemberInfo
    ) {
        val msg = JsonObject()
        msg.addProperty("gameId", gameId)
        // Sends the opposite of the member's current state. A member who is not ready produces
        // status 1, and a ready member produces 0.
        msg.addProperty("status", if (!memberInfo.isStatusReady) 1 else 0)
        msg.addProperty("teamRoomId", teamRoomID)
        GameController.sendGameSyncMsg(
            30, GameSyncMsg(
                gameId, msg.toString(),
                TeamMsgType.IG_TM_READY.cmdName
            )
        )
    }

    override fun startGame(gameId: Int, teamRoomID: Long) {
        val msg = JsonObject()
        msg.addProperty("gameId", gameId)
        msg.addProperty("teamRoomId", teamRoomID)
        GameController.sendGameSyncMsg(
            30, GameSyncMsg(
                gameId, msg.toString(),
                TeamMsgType.MT_TEAM_START.cmdName
            )
        )
    }

    /**
     * Removes the asset listener for the last loaded game and disposes every pending subscription.
     * clear() leaves the CompositeDisposable usable, so later loads can still add to it.
     */
    override fun execute() {
        gameAsset.removeCallback(gameIndex, gameAssetListener)
        disposables.clear()
    }

    fun loadTeamMembers(cid: Long) {
        // Errors go to the empty handler, so on failure showTeamMembers is never called. cid is
        // not part of the request and is only passed back to the view.
        disposables.add(
            ChatService.getInstance().fetchPagedUsers(
                Pageable.create(
                    1,
                    Int.MAX_VALUE
                )
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    viewRef.get()?.showTeamMembers(cid, it)
                }, {})
        )
    }

    fun loadChatSessions(cid: Long) {
        // Reads all stored sessions for the account on the io scheduler, then filters them before
        // handing the survivors to the view on the main thread. Errors are dropped silently.
        disposables.add(
            Single.just(cid)
                .subscribeOn(Schedulers.io())
                .flatMap { mCid ->
                    Singles.zip(
                        Single.just(mCid),
                        Single.just(ChatDatabase.getInstance(Pair(appContext, cid.toString())).chatSessionDao.findAll().filterNotNull())
                    )
                }
                .subscribeOn(Schedulers.io())
                .map { (mCid, chatSessionInfo) ->
                    chatSessionInfo.filter { info ->
                        when (info.chatRoomType) {
                            // 组队
                            1 -> {
                                // A type-1 session is kept only when a group-user relation row
                                // exists for this room and user and that row's colaId is non-zero.
                                val item =
                                    ChatDatabase.getInstance(Pair(appContext, cid.toString())).chatGroupUserRelationDao.findRelation(
                                        info.chatRoomId,
                                        mCid ?: 0L
                                    )
                                item != null && item.colaId != 0L
                            }
                            else -> when {
                                // For every other room type, system and Cola sessions are always
                                // dropped, and so are sessions sent from the user's own id. Any
                                // remaining session is kept only if isFriend returns true.
                                info.itype == MsgType.MSG_TYPE_SYSTEM.label ||
                                        info.itype == MsgType.MSG_TYPE_COLA.label -> false
                                else -> {
                                    when (val from = info.from) {
                                        mCid -> false
                                        else -> {
                                            // 我的好友
                                            ChatDatabase.getInstance(Pair(appContext, cid.toString())).chatUserRelationDao.isFriend(
                                                mCid!!, from
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    viewRef.get()?.showChatSessions(cid, it)
                }, {})
        )
    }

    /**
     * Runs on success of the user lookup on the main thread. It starts the chat-session and member
     * loads without waiting for them, then registers the asset listener and fetches the game
     * detail. A failed user lookup or a failed asset load shows an error and never enters the
     * team.
     */
    override fun loadRolesAndEnter(gameId: Int, teamRoomID: Long, teamAction: Int) {
        val userSingle = loginSource.queryUserInfo2().observeOn(AndroidSchedulers.mainThread())
        disposables.add(
            userSingle.subscribeBy(
                onError = { err -> viewRef.get()?.showError(err) },
                onSuccess = { user ->
                    loadChatSessions(user.colaId.toLong())
                    loadTeamMembers(user.colaId.toLong())
                    gameIndex = gameId
                    gameAssetListener = object : GameAssetManager.Callback2 {
                        override fun onProgress(
                            loadingProgress: Float, currentSize: Long,
                            totalSize: Long
                        ) {
                            viewRef.get()?.showLoadingProgress(loadingProgress)
                        }

                        override fun onComplete(
                            gameDetail: GameDetail, roleInfos: java.util
                            .ArrayList<RoleInfo>
                        ) {
                            viewRef.get()?.showRoles(roleInfos, user, gameDetail)
                            // Entering or returning waits until assets are loaded and roles are
                            // shown.
                            createOrEnter(gameId, teamRoomID, teamAction)
                        }

                        override fun onError(errorCode: Int, throwable: Throwable) {
                            viewRef.get()?.showRoleLoadError(errorCode, throwable)
                        }
                    }
                    gameAsset.fetchGameDetail(gameId, gameAssetListener!!)
                }
            )
        )
    }

}
