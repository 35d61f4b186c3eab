package com.iqiyi.cola.gamehall

import android.os.Bundle
import android.support.v4.util.ArrayMap
import android.util.Log
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseActivity
import com.iqiyi.cola.chatsdk.db.model.ChatSessionInfo
import com.iqiyi.cola.game.GameController
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.RoleInfo
import com.iqiyi.cola.game.event.GameCancelledEvent
import com.iqiyi.cola.game.event.GameStartConfigEvent
import com.iqiyi.cola.gamehall.event.TeamRoomEvent
import com.iqiyi.cola.gamehall.model.NBaseResp
import com.iqiyi.cola.gamehall.model.TeamMemberInfo
import com.iqiyi.cola.gamehall.model.TeamRoomInfo
import com.iqiyi.cola.gamehall.widget.TeamSeatView
import com.iqiyi.cola.models.TeamMsgType
import com.iqiyi.cola.models.User
import com.iqiyi.cola.util.ToastUtils
import com.iqiyi.net.ApiException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.TimeUnit

/**
 * The team room the match halls (GameTeamMatchHallActivity, GameRandomMatchHallActivity) share. Opened with the
 * extras GameHallActivity reads ("gameDetail", "gameId", "teamRoomId", "teamAction"). It loads the user, the
 * friend and group lists and the game's roles through GameHallPresenter, enters the room over the game socket and
 * keeps the seats in step with the server's team notifications. The subclass supplies the layout and its views
 * through the open hooks below.
 */
abstract class BaseTeamMatchActivity : BaseActivity(), GameHallContract.GameHallView {

    private lateinit var presenter: GameHallContract.Presenter

    override fun getValue(): GameHallContract.Presenter = presenter

    /**
     * The presenter is created in onCreate from this activity; a string cannot name one.
     */
    override fun setValue(str: String) {
    }

    private var gameId = -1
    private var teamRoomId = -1L
    private var teamAction = 1
    private var user: User? = null
    private var gameDetail: GameDetail? = null
    private var teamRoomInfo: TeamRoomInfo? = null
    private var myMemberInfo: TeamMemberInfo? = null
    private val roleList = arrayListOf<RoleInfo>()
    private val roleMap = ArrayMap<Int, RoleInfo>()
    private val seatMap = ArrayMap<Int, TeamSeatView>()
    private var roomShown = false
    private var countDown: Disposable? = null

    /**
     * Passed unchanged to GameController.startGameFromActivity, as GameHallActivity does.
     */
    private val insets = floatArrayOf(26F, 0F, 26F, 52F)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)

        // gameDetail.gameId overrides the "gameId" extra when present.
        val detail: GameDetail? = try {
            intent.getParcelableExtra("gameDetail")
        } catch (e: Exception) {
            null
        }
        gameId = detail?.gameId ?: intent.getIntExtra("gameId", -1)
        teamRoomId = intent.getLongExtra("teamRoomId", -1)
        teamAction = intent.getIntExtra("teamAction", teamAction)

        presenter = GameHallPresenter(this, applicationContext, (applicationContext as QYGameApp).loginSource,
                GameAssetManager.getInstance(this))
        // The subclass sets its layout after this returns; every view hook runs later, from the presenter's
        // asynchronous results.
        presenter.loadRolesAndEnter(gameId, teamRoomId, teamAction)
    }

    fun getPresenter(): GameHallContract.Presenter = presenter

    fun getGameId(): Int = gameId

    fun getTeamRoomId(): Long = teamRoomId

    fun getTeamRoomInfo(): TeamRoomInfo? = teamRoomInfo

    fun getUserInfo(): User? = user

    fun getMyMemberInfo(): TeamMemberInfo? = myMemberInfo

    fun getRoleList(): List<RoleInfo> = roleList

    fun getRoleMap(): MutableMap<Int, RoleInfo> = roleMap

    fun getSeatMap(): MutableMap<Int, TeamSeatView> = seatMap

    /**
     * The role the server holds for this user; 0 before the room is entered.
     */
    fun getSelectedRole(): Int = myMemberInfo?.roleId ?: 0

    /**
     * Enables or disables the operation button, where the layout has one.
     */
    fun setOperable(operable: Boolean) {
        findViewById<View>(R.id.operationBtn)?.isEnabled = operable
    }

    /** Puts the layout's seat views into getSeatMap(), keyed by seat number. */
    abstract fun bindSeatViews()

    /** The roles of the game are known: show them for choosing. */
    open fun showChooseRoles(roleList: List<RoleInfo>) {}

    /** The match has begun: the role can no longer change. */
    open fun hideChooseRoles() {}

    open fun showRoleTips(gameDetail: GameDetail) {}

    open fun hideRoleDescription() {}

    /** The first room snapshot after the roles are shown. */
    open fun showTeamRoom(roleList: List<RoleInfo>, user: User, gameDetail: GameDetail, teamRoomInfo: TeamRoomInfo) {}

    /** Every later room snapshot. */
    open fun refreshOperationButton(teamRoomInfo: TeamRoomInfo) {}

    /**
     * This user's own entry changed in a snapshot: its seat is redrawn.
     */
    open fun onMemberUpdated(seatNum: Int, memberInfo: TeamMemberInfo) {
        seatMap[seatNum]?.bind(memberInfo, roleMap[memberInfo.roleId])
    }

    /** The server accepted the start: the team is being matched. */
    open fun showMatching() {}

    /** The game the match found was left while loading. */
    open fun onMatchCancelled() {}

    /** The invite lists lock once the match has begun. */
    open fun lockListAdapters() {}

    open fun showFriendList(roomId: Long, users: List<User>) {}

    open fun showGroupList(roomId: Long, chatSessionInfos: List<ChatSessionInfo>) {}

    /** The start countdown begins. */
    open fun showCountDown() {}

    /** One tick of the start countdown, seconds left. */
    open fun startCountDown(seconds: Long) {}

    override fun showRoles(roles: List<RoleInfo>, user: User, gameDetail: GameDetail) {
        if (isDestroyed) {
            finish()
            return
        }
        this.user = user
        this.gameDetail = gameDetail
        roleList.clear()
        roleList.addAll(roles)
        roleMap.putAll(roles.associateBy { it.roleId })
        bindSeatViews()
        showChooseRoles(roleList)
        showRoleTips(gameDetail)
    }

    override fun showTeamMembers(teamRoomID: Long, teamMembers: List<User>) {
        showFriendList(teamRoomID, teamMembers)
    }

    override fun showChatSessions(teamRoomID: Long, chatSessions: List<ChatSessionInfo>) {
        showGroupList(teamRoomID, chatSessions)
    }

    override fun showLoadingProgress(progress: Float) {
        Log.d(TAG, "loading game: $progress")
    }

    override fun showError(throwable: Throwable) {
        ToastUtils.showToast(this, if (throwable is ApiException) throwable.errMessage else throwable.message)
    }

    /**
     * The game's assets could not be loaded: the room cannot be played, so the hall closes.
     */
    override fun showRoleLoadError(errorCode: Int, throwable: Throwable) {
        if (errorCode == 0) {
            ToastUtils.showToast(this, "没有网络连接")
        } else if (throwable is ApiException) {
            ToastUtils.showToast(this, throwable.errMessage)
        }
        GameController.resetGame()
        finish()
    }

    /**
     * POSTING delivers on the socket's thread, so view work goes through runOnUiThread. Notices of
     * another room are dropped.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onTeamRoomEvent(event: TeamRoomEvent) {
        val msg = event.msg
        when (msg.cmd) {
            "IGTMLeaveNotify", "IGTMAddNotify", "IGTMRoleChangeNotify", "IGTMReadyNotify" -> {
                val room = gson.fromJson(msg.content, TeamRoomInfo::class.java)
                if (room.teamRoomId == teamRoomId) {
                    runOnUiThread { updateTeamRoomInfo(room) }
                }
            }
            "IGTMMatchNotify" -> runOnUiThread { startMatchCountDown() }
            TeamMsgType.MT_ENTER_TEAM.cmdName, TeamMsgType.MT_RETURN_TEAM.cmdName -> {
                val ret = gson.fromJson<NBaseResp<TeamRoomInfo>>(msg.content,
                        object : TypeToken<NBaseResp<TeamRoomInfo>>() {}.type)
                runOnUiThread {
                    val room = ret.data
                    if (ret.isSuccess && room != null) {
                        updateTeamRoomInfo(room)
                    } else {
                        ToastUtils.showToast(this, ret.msg)
                    }
                }
            }
            TeamMsgType.MT_TEAM_START.cmdName -> {
                val ret = gson.fromJson<NBaseResp<Any>>(msg.content, object : TypeToken<NBaseResp<Any>>() {}.type)
                runOnUiThread {
                    if (ret.isSuccess) showMatching() else ToastUtils.showToast(this, ret.msg)
                }
            }
        }
    }

    /**
     * Seats are redrawn from the full snapshot: empty seats are cleared, taken ones bound.
     */
    private fun updateTeamRoomInfo(room: TeamRoomInfo) {
        teamRoomId = room.teamRoomId
        teamRoomInfo = room
        val me = room.teamMemberInfoList.firstOrNull { it.colaId.toString() == user?.colaId }
        val myChanged = me != null && me != myMemberInfo
        myMemberInfo = me
        val taken = room.teamMemberInfoList.map { it.seat }.toSet()
        seatMap.keys.filter { it !in taken }.forEach { seatMap[it]?.bind(null, null) }
        room.teamMemberInfoList.filter { it !== me }.forEach { seatMap[it.seat]?.bind(it, roleMap[it.roleId]) }
        if (me != null && myChanged) {
            onMemberUpdated(me.seat, me)
        }
        val detail = gameDetail
        val self = user
        if (!roomShown && detail != null && self != null) {
            roomShown = true
            showTeamRoom(roleList, self, detail, room)
        } else {
            refreshOperationButton(room)
        }
    }

    /**
     * The team was matched: roles and invites lock and the game starts at the end of a 5 s countdown, when the
     * server's start config arrives.
     */
    private fun startMatchCountDown() {
        if (countDown != null) return
        hideChooseRoles()
        hideRoleDescription()
        lockListAdapters()
        showCountDown()
        countDown = Observable.intervalRange(0, COUNT_DOWN_SECONDS, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { startCountDown(COUNT_DOWN_SECONDS - it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGameCancelled(event: GameCancelledEvent) {
        onMatchCancelled()
    }

    /**
     * The hall closes once the game is launched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveStartGameEvent(event: GameStartConfigEvent) {
        val config = event.gameStartConfig
        GameController.startGameFromActivity(this, config, config.gameModel, insets)
        finish()
    }

    override fun onBackPressed() {
        presenter.leaveRoom(gameId, teamRoomId)
        super.onBackPressed()
    }

    override fun onDestroy() {
        countDown?.dispose()
        presenter.execute()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        private const val TAG = "BaseTeamMatchActivity"
        private const val COUNT_DOWN_SECONDS = 5L
        val gson = Gson()
    }
}
