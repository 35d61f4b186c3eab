/*
 * Runs the team lobby screen where up to four players take seats, pick roles, mark themselves
 * ready and start a match, acting as the view side of GameHallContract. onCreate reads the game
 * and room ids from the intent, builds the presenter and asks it to load roles and enter the room;
 * the presenter answers through showRoles, showTeamMembers, showChatSessions, showLoadingProgress
 * and the error callbacks. Room changes arrive as TeamRoomEvent posts on EventBus, and each
 * snapshot flows into updateTeamRoomInfo, which rebuilds the member and role maps, redraws the
 * seats and rewires the operation button. A GameStartConfigEvent hands control to GameController,
 * a match notice moves to WaitingActivity, and onDestroy undoes the registrations made along the
 * way.
 */
package com.iqiyi.cola.gamehall

import android.animation.ValueAnimator
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.util.ArrayMap
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hyphenate.easeui.EaseUI
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseActivity
import com.iqiyi.cola.chatsdk.ChatClient
import com.iqiyi.cola.chatsdk.IMMessage
import com.iqiyi.cola.chatsdk.db.model.ChatSessionInfo
import com.iqiyi.cola.chatsdk.model.isFriendInGame
import com.iqiyi.cola.chatsdk.model.isFriendRequest
import com.iqiyi.cola.chatsdk.model.isFriendRequestSuccess
import com.iqiyi.cola.exception.AppException
import com.iqiyi.cola.game.GameController
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.RoleInfo
import com.iqiyi.cola.game.event.GameStartConfigEvent
import com.iqiyi.cola.gamehall.event.TeamRoomEvent
import com.iqiyi.cola.gamehall.model.NBaseResp
import com.iqiyi.cola.gamehall.model.TeamMemberInfo
import com.iqiyi.cola.gamehall.model.TeamRoomInfo
import com.iqiyi.cola.gamehall.widget.FriendGameBinder
import com.iqiyi.cola.gamehall.widget.FriendGameDelegate
import com.iqiyi.cola.gamehall.widget.GameHallClickListener
import com.iqiyi.cola.gamehall.widget.GameHallLoadView
import com.iqiyi.cola.gamehall.widget.MultiTypeLockAdapter
import com.iqiyi.cola.gamehall.widget.RoleAdapter
import com.iqiyi.cola.gamehall.widget.TeamSeatView
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.login.model.LoginSource
import com.iqiyi.cola.main.UserComparator
import com.iqiyi.cola.models.TeamMsgType
import com.iqiyi.cola.models.User
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.share2.ShareManager
import com.iqiyi.cola.util.ScreenUtils
import com.iqiyi.cola.util.ToastUtils
import com.iqiyi.cola.util2.NotchUtil
import com.iqiyi.cola.util2.ThrottledAction
import com.iqiyi.net.ApiException
import com.jakewharton.rxbinding2.view.RxView
import com.gyf.barlibrary.BarHide
import com.gyf.barlibrary.ImmersionBar
import com.kaopiz.kprogresshud.KProgressHUD
import com.yqritc.recyclerview.flexibledivider.HorizontalDividerItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Implements GameHallView so the presenter can push roles, friends, chat groups, progress and
 * errors back into this screen; it also subscribes on EventBus, so it stays registered from
 * onCreate until onDestroy.
 */
class GameHallActivity : BaseActivity(), GameHallContract.GameHallView {

    /**
     * Assigned in onCreate before any other call uses it; the back guard, the button listeners and
     * onDestroy all go through it.
     */
    lateinit var presenter: GameHallContract.Presenter

    /**
     * Hands the contract the presenter built in onCreate.
     */
    override fun getValue(): GameHallContract.Presenter = presenter

    /**
     * The presenter is created in onCreate from this activity; a string cannot name one, so this
     * leaves it as it is.
     */
    override fun setValue(str: String) {
    }

    /**
     * Built lazily by initProgressHud on the first showProgress or showLoadingProgress call; until
     * then it is null, which is why hideProgress checks for null first.
     */
    private var progressHud: KProgressHUD? = null

    /**
     * Read from the application object in onCreate and passed to the presenter.
     */
    private lateinit var loginSource: LoginSource

    /**
     * Set only in showRoles; the onCreate local of the same name shadows it, so until roles arrive
     * this stays null and the pingback and the waiting screen get no game detail from it.
     */
    private var gameDetail: GameDetail? = null
    /**
     * -1 means no game; onCreate takes the intent extra, then overrides it with the parcelled
     * GameDetail's id when one is present.
     */
    private var gameId: Int = -1
    /**
     * Set in showRoles; updateTeamRoomInfo and the share handler read it, so both need roles to
     * have been shown first.
     */
    private lateinit var mUserInfo: User

    /**
     * Last room snapshot applied by updateTeamRoomInfo; null until the first one arrives, and that
     * null gates the match notice, isAllReady and isAllConfirmed.
     */
    private var teamRoomInfo: TeamRoomInfo? = null
    /**
     * -1 means no room yet; onCreate sets it from the intent and updateTeamRoomId from each server
     * snapshot. The custom setter forwards every value other than -1 to GameController, so a
     * missing room id is never pushed there.
     */
    private var teamRoomId: Long = -1
        set(value) {
            field = value
            if (field != -1L) {
                GameController.updateTeamRoomId(field)
            }
        }
    /**
     * Defaults to 1 unless the intent carries a teamAction extra; it is only passed through to
     * loadRolesAndEnter.
     */
    private var teamAction: Int = 1

    /**
     * This user's entry in the latest snapshot, found by colaId; when the user is not listed it is
     * null and the operation button keeps whatever listener it had.
     */
    private var currentMember: TeamMemberInfo? = null
    /**
     * This user's seat, 1 to 4, or -1 when not seated; role picks and ready changes are sent for
     * this seat.
     */
    private var mySeat: Int = -1
    /**
     * Built in setupRoleList; its selectedPosition of -1 tells updateTeamRoomInfo that no role has
     * been highlighted yet.
     */
    private lateinit var mRoleInfoItemBinder: RoleAdapter
    /**
     * Copy of the roles from showRoles; used to find a member's role index and passed on to
     * WaitingActivity.
     */
    private val roleList = arrayListOf<RoleInfo>()

    /**
     * colaId to member for the current snapshot; cleared and refilled on each update so members
     * who left drop out.
     */
    private val memberIdMap = ArrayMap<Long, TeamMemberInfo>()
    /**
     * roleId to role; only ever added to, so entries from earlier loads stay in it.
     */
    private val roleIdMap = ArrayMap<Int, RoleInfo>()

    /**
     * Seat number 1 to 4 mapped to its view, filled by bindSeatViews when roles are shown; lookups
     * before that find nothing and the binding is skipped.
     */
    private val seatViewMap = ArrayMap<Int, TeamSeatView>()

    /**
     * Subscription to incoming chat messages, made in showTeamMembers and disposed in onDestroy.
     */
    private var imDisposable: Disposable? = null
    /**
     * Cleared when moving to the waiting screen, so a back press after that neither sends
     * leaveRoom nor pops this activity.
     */
    private var isActive = true
    /**
     * Passed unchanged to GameController.startGameFromActivity when the game starts.
     */
    private val insets = floatArrayOf(26F, 0F, 26F, 52F)
    /**
     * Back presses pass through ThrottledAction, so this block runs only when invokeIfDue lets it;
     * the room is left before the base handler closes the screen.
     */
    private val backPressGuard = ThrottledAction {
        if (isActive) {
            presenter.leaveRoom(gameId, teamRoomId)
            // Calls the base handler directly; calling this class's onBackPressed here would route
            // back into the guard.
            super.onBackPressed()
        }
    }

    /**
     * Holds the share-button click subscription; disposed in onDestroy.
     */
    private val disposables = CompositeDisposable()
    /**
     * Base address for invite pages; the share handler appends gameId, colaId and teamRoomId as
     * query parameters.
     */
    private val inviteUrl =
            "http://invite.example/activity/wechat-invite/index.html"

    /**
     * Reapplies full-screen mode each time the window regains focus, so the navigation bar is
     * hidden again after focus returns.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            ImmersionBar.with(this)
                    .fullScreen(true)
                    .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                    .init()
        }
    }

    /**
     * EventBus registration comes before the presenter starts entering the room, so room events
     * posted while entering can reach this screen; the loading overlay is shown before the content
     * view is set and stays up until a snapshot or an error hides it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setConfigStatusBar(false)
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init()
        EventBus.getDefault().register(this)

        // The application context must be a QYGameApp, or this cast throws ClassCastException.
        loginSource = (applicationContext as QYGameApp).loginSource

        // A local that shadows the field: a failing unparcel yields null instead of crashing, and
        // only the gameId override and setupFriendTabs use it.
        val gameDetail: GameDetail? = try {
            intent.getParcelableExtra("gameDetail")
        } catch (e: Exception) {
            null
        }
        // A GameDetail extra wins over the plain gameId extra; with neither, gameId stays -1.
        gameId = intent.getIntExtra("gameId", -1)
        if (gameDetail != null) {
            gameId = gameDetail.gameId
        }
        // Assigning through the setter forwards a real room id to GameController at once.
        teamRoomId = intent.getLongExtra("teamRoomId", -1)

        teamAction = intent.getIntExtra("teamAction", teamAction)

        presenter = GameHallPresenter(this@GameHallActivity, applicationContext, loginSource, GameAssetManager.getInstance(this))

        // The overlay's back button leads to onBackPressed, so leaving during load still goes
        // through leaveRoom.
        showProgress()

        GameController.setGameState(GameController.GameState.ACCEPT_AN_INVITATION_OR_JOIN_A_MATCH)

        // The game's roles load first (they fill the seats); the presenter then creates or enters the room.
        presenter.loadRolesAndEnter(gameId, teamRoomId, teamAction)

        setContentView(R.layout.activity_game_hall_team_match)

        // Chat notifications are turned off while in the lobby and turned back on in onDestroy.
        EaseUI.getInstance().getNotifier().disable()

        // Receives the local gameDetail from the intent, not the field, for the share title and
        // icon.
        setupFriendTabs(gameDetail)

        // Music starts here, pauses and resumes with the activity and is released in onDestroy.
        GameHallBgmPlayer.init(application)
        GameHallBgmPlayer.playHallBgm()

        // On notched screens the start guideline is pushed in by the left safe inset so content
        // clears the cutout.
        if (NotchUtil.hasNotch(this@GameHallActivity)) {
            val leftMargin = NotchUtil.getSafeInsetLeft(this@GameHallActivity)
            findViewById<View>(R.id.startGuideline).layoutParams = (findViewById<View>(R.id.startGuideline).layoutParams as ConstraintLayout.LayoutParams).apply {
                marginStart = leftMargin
            }
        }

        // The highlight over the operation button loops without end from the bundled animation
        // file.
        findViewById<LottieAnimationView>(R.id.operationBtnMask).setAnimation("buttonlight.zip")
        findViewById<LottieAnimationView>(R.id.operationBtnMask).repeatMode = ValueAnimator.RESTART
        findViewById<LottieAnimationView>(R.id.operationBtnMask).repeatCount = ValueAnimator.INFINITE
        findViewById<LottieAnimationView>(R.id.operationBtnMask).playAnimation()
        (GlideApp.with(findViewById<View>(R.id.backBg))
                .load(R.drawable.pipei_back_di)
                .into(object : SimpleTarget<Drawable>() {
                    // These three images become view backgrounds rather than image sources, so a
                    // custom target assigns them once the load finishes.
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        findViewById<View>(R.id.backBg).background = resource
                    }
                }))
        (GlideApp.with(findViewById<LinearLayout>(R.id.tabBg))
                .load(R.drawable.pipei_pic_tab_di)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {

                        findViewById<LinearLayout>(R.id.tabBg).background = resource
                    }
                }))
        (GlideApp.with(findViewById<ImageView>(R.id.operationBtn))
                .load(R.drawable.pipei_btn_zhunbei)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {

                        findViewById<ImageView>(R.id.operationBtn).background = resource
                    }
                }))
        // The remaining images are loaded straight into each view's image source.
        GlideApp.with(findViewById<ImageView>(R.id.backBtn))
                .load(R.drawable.pipei_hall_btn_back)
                .into(findViewById<ImageView>(R.id.backBtn))
        GlideApp.with(findViewById<ImageView>(R.id.seatsDivider))
                .load(R.drawable.pipei_line_zhunbeizhuangtai)
                .into(findViewById<ImageView>(R.id.seatsDivider))
        GlideApp.with(findViewById<ImageView>(R.id.rolesSelectionDivider))
                .load(R.drawable.pipei_line_dianji)
                .into(findViewById<ImageView>(R.id.rolesSelectionDivider))
        GlideApp.with(findViewById<ImageView>(R.id.friendTabBtn))
                .load(R.drawable.pic_tab_haoyou)
                .into(findViewById<ImageView>(R.id.friendTabBtn))
        GlideApp.with(findViewById<ImageView>(R.id.groupTabBtn))
                .load(R.drawable.pipei_pic_tab_qunliao)
                .into(findViewById<ImageView>(R.id.groupTabBtn))
        GlideApp.with(findViewById<ImageView>(R.id.noFriendIV1))
                .load(R.drawable.team_pic_meiyliaot)
                .into(findViewById<ImageView>(R.id.noFriendIV1))
        GlideApp.with(findViewById<ImageView>(R.id.noFriendIV2))
                .load(R.drawable.team_pic_tuzi)
                .into(findViewById<ImageView>(R.id.noFriendIV2))
        GlideApp.with(findViewById<ImageView>(R.id.noGroupIV1))
                .load(R.drawable.team_pic_meiyqunx)
                .into(findViewById<ImageView>(R.id.noGroupIV1))
        GlideApp.with(findViewById<ImageView>(R.id.noGroupIV2))
                .load(R.drawable.team_pic_tuzi)
                .into(findViewById<ImageView>(R.id.noGroupIV2))
        GlideApp.with(findViewById<ImageView>(R.id.underline))
                .load(R.drawable.pipei_underline)
                .into(findViewById<ImageView>(R.id.underline))
        GlideApp.with(findViewById<ImageView>(R.id.weixinTabBtn))
                .load(R.drawable.pipei_btn_weixin)
                .into(findViewById<ImageView>(R.id.weixinTabBtn))
    }


    /**
     * Builds the overlay on first use, then shows it.
     */
    fun showProgress() {
        if (progressHud == null) {
            initProgressHud()
        }
        progressHud?.show()
    }

    /**
     * Builds the full-screen overlay: cancelling it finishes the activity, and its custom
     * GameHallLoadView carries a back button wired to onBackPressed, which shares the throttled
     * leave path.
     */
    private fun initProgressHud() {
        progressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .setCancellable(true)
                .setAutoDismiss(false)
                .setGraceTime(0)
                .setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))
                .setCancellable(DialogInterface.OnCancelListener {
                    finish()
                })
        val backHall = GameHallLoadView(this)
        backHall.setBackPressed {
            onBackPressed()
        }
        backHall.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        progressHud = progressHud?.setCustomView(backHall)
    }

    /**
     * Does nothing when the overlay was never built or is already hidden, so error paths can call
     * it freely.
     */
    fun hideProgress() {
        if (progressHud == null) {
            return
        }
        if (progressHud!!.isShowing()) {
            progressHud!!.dismiss()
        }
    }

    /**
     * Presenter callback once roles are loaded. Seats are bound here rather than in onCreate, so
     * seat lookups before this find nothing. If the activity is already destroyed it only calls
     * finish and returns.
     */
    override fun showRoles(roleList: List<RoleInfo>, user: User, gameDetail: GameDetail) {
        if (this.isDestroyed) {
            finish()
            return
        }
        bindSeatViews()
        this.mUserInfo = user
        this.roleList.clear()
        this.roleList.addAll(roleList)

        setupRoleList(roleList)
        // Fills the exit-title template with the game name.
        findViewById<TextView>(R.id.gameNameTv).text = String.format(Locale.CHINA, getString(R.string.game_mode_exit_template), gameDetail.gameName)
        // The title back button goes through onBackPressed, so it shares the throttle and
        // leaveRoom with the back key.
        findViewById<ImageView>(R.id.backBtn).setOnClickListener(object : GameHallClickListener() {
            override fun onClick(view: View?) {
                super.onClick(view)
                onBackPressed()
            }
        })

        this.gameDetail = gameDetail
    }

    /**
     * Logs, hides the overlay and toasts the message; ApiException supplies errMessage, other
     * throwables their message. The screen stays open.
     */
    override fun showError(throwable: Throwable) {
        Logger.log("GameHallActivity", "onError: " + throwable.message)
        hideProgress()
        when (throwable) {
            is ApiException -> ToastUtils.showToast(this, throwable.errMessage)
            is AppException -> ToastUtils.showToast(this, throwable.message)
            else -> ToastUtils.showToast(this, throwable.message)
        }
    }

    /**
     * Progress arrives as a fraction: 0.42 shows as 42 on the overlay. Builds and shows the
     * overlay if needed, and does nothing once the activity is destroyed.
     */
    override fun showLoadingProgress(progress: Float) {
        Log.d("GameHallActivity", "onGamePreparingProgress: $progress")
        if (this.isDestroyed) {
            return
        }
        if (progressHud == null) {
            initProgressHud()
            progressHud?.show()
        } else {
            if (!progressHud!!.isShowing()) {
                progressHud?.show()
            }
        }
        progressHud?.setProgress((progress * 100).toInt())
    }

    /**
     * Code 0 shows a fixed toast, and an ApiException shows its own message; the finally block
     * resets the game and closes the screen even if a toast throws.
     */
    override fun showRoleLoadError(code: Int, throwable: Throwable) {
        Log.d("GameHallActivity", "onPreparingGameFailed: $code")
        try {
            if (code == 0) {
                ToastUtils.showToast(this@GameHallActivity, "没有网络连接")
            }

            if (throwable is ApiException) {
                ToastUtils.showToast(this@GameHallActivity, throwable.errMessage)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            GameController.resetGame()
            finish()
        }
    }

    /**
     * Toast helper for messages from outside the contract callbacks.
     */
    fun showMessage(message: String) {
        ToastUtils.showToast(this@GameHallActivity, message)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Music follows the activity: resumed here, paused in onPause.
        GameHallBgmPlayer.resume()
    }

    override fun onPause() {
        super.onPause()
        GameHallBgmPlayer.pause()
    }

    /**
     * Binds each member into the view for its seat, with its role looked up in roleIdMap; a seat
     * outside 1 to 4 finds no view, and an unknown role binds as null.
     */
    private fun updateSeats(memberInfos: List<TeamMemberInfo>) =
            memberInfos.forEach {
                seatViewMap[it.seat]?.bind(it, roleIdMap[it.roleId])
            }

    /**
     * 清除未被占用座位的用户信息
     */
    private fun clearEmptySeats(usingSeats: Set<Int>?) =
            (1..4)
                    .filter { usingSeats == null || !usingSeats.contains(it) }
                    .forEach { clearSeat(it) }

    /**
     * 移除某座位
     */
    private fun clearSeat(seat: Int) {
        // Binding null member and null role shows the seat as empty.
        seatViewMap[seat]?.bind(null, null)
    }

    /**
     * Runs on the posting thread, so Gson parsing happens there and every UI change goes through
     * runOnUiThread. The four notify commands carry a bare TeamRoomInfo and are dropped when they
     * name another room; the MT_ replies carry an NBaseResp wrapper and fall to showResultError
     * when not successful.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onGameSyncMessageReceive(event: TeamRoomEvent) {
        var msg = event.msg
        var cmd = msg.cmd
        if ("IGTMLeaveNotify" == cmd) {
            //离开队伍
            val teamRoomInfo = gson.fromJson(msg.content, TeamRoomInfo::class.java)
            // Example: a notify for room 7 while teamRoomId is 5 is ignored.
            if (teamRoomId != teamRoomInfo.teamRoomId) {
                return
            }
            runOnUiThread { updateTeamRoomInfo(teamRoomInfo) }
        } else if ("IGTMAddNotify" == cmd) {
            //加入队伍
            val teamRoomInfo = gson.fromJson(msg.content, TeamRoomInfo::class.java)
            if (teamRoomId != teamRoomInfo.teamRoomId) {
                return
            }
            runOnUiThread { updateTeamRoomInfo(teamRoomInfo) }
        } else if ("IGTMRoleChangeNotify" == cmd) {
            //改变角色
            val teamRoomInfo = gson.fromJson(msg.content, TeamRoomInfo::class.java)
            if (teamRoomId != teamRoomInfo.teamRoomId) {
                return
            }
            runOnUiThread { updateTeamRoomInfo(teamRoomInfo) }
        } else if ("IGTMReadyNotify" == cmd) {
            //改变准备状态
            val teamRoomInfo = gson.fromJson(msg.content, TeamRoomInfo::class.java)
            if (teamRoomId != teamRoomInfo.teamRoomId) {
                return
            }
            runOnUiThread { updateTeamRoomInfo(teamRoomInfo) }
        } else if ("IGTMMatchNotify" == cmd) {
            //开始匹配
            runOnUiThread { if (teamRoomInfo != null) navigateToWaiting() }
        } else if (cmd == TeamMsgType.MT_ENTER_TEAM.cmdName) {
            // The anonymous TypeToken keeps the generic NBaseResp<TeamRoomInfo> type, so Gson can
            // fill data with a TeamRoomInfo.
            val ret = gson.fromJson<NBaseResp<TeamRoomInfo>>(msg.content, object : TypeToken<NBaseResp<TeamRoomInfo>>() {}.type)
            runOnUiThread {
                val teamRoomInfo = ret.data
                // An enter reply counts only if it succeeded and lists at least one member;
                // anything else opens the error dialog.
                if (ret.isSuccess && teamRoomInfo!!.teamMemberInfoList.isNotEmpty()) {
                    updateTeamRoomInfo(teamRoomInfo)
                } else {
                    showResultError(ret)
                }
            }
        } else if (cmd == TeamMsgType.IG_TM_ROLE_CHANGE.cmdName
                || cmd == TeamMsgType.IG_TM_READY.cmdName
                || cmd == TeamMsgType.MT_TEAM_START.cmdName) {
            // Role, ready and start replies change nothing on this screen.
            return
        } else if (cmd == TeamMsgType.MT_RETURN_TEAM.cmdName) {
            // Return and leave replies apply their snapshot on success and show the error dialog
            // otherwise.
            val ret = gson.fromJson<NBaseResp<TeamRoomInfo>>(msg.content, object : TypeToken<NBaseResp<TeamRoomInfo>>() {}.type)
            runOnUiThread {
                if (ret.isSuccess) {
                    val teamRoomInfo = ret.data
                    updateTeamRoomInfo(teamRoomInfo!!)
                } else {
                    showResultError(ret)
                }
            }
        } else if (cmd == TeamMsgType.MT_LEAVE_TEAM.cmdName) {
            val ret = gson.fromJson<NBaseResp<TeamRoomInfo>>(msg.content, object : TypeToken<NBaseResp<TeamRoomInfo>>() {}.type)
            runOnUiThread {
                if (ret.isSuccess) {
                    val teamRoomInfo = ret.data
                    updateTeamRoomInfo(teamRoomInfo!!)
                } else {
                    showResultError(ret)
                }
            }
        }
    }

    /**
     * Central refresh for every room snapshot: hides the overlay, records the room id here and in
     * the two list delegates, rebuilds the member map, clears and refills the seats, then rewires
     * the operation button. Any exception is logged and the rest of the update is skipped, so a
     * failure midway can leave seats partly drawn.
     */
    private fun updateTeamRoomInfo(teamRoomInfo: TeamRoomInfo) {

        hideProgress()
        try {
            teamRoomId = teamRoomInfo.teamRoomId
            // The friend and group list delegates get the same room id through these shared
            // fields.
            FriendGameDelegate.teamRoomId = teamRoomId
            FriendGameBinder.sharedGameId = teamRoomId
            this.teamRoomInfo = teamRoomInfo
            this.teamRoomInfo?.let { roomInfo ->
                val members = roomInfo.teamMemberInfoList
                // Duplicate colaIds keep the last member listed.
                val memberInfoMap = members.mapIndexed { _, member -> member.colaId to member }.toMap()
                val usingSeats = members.map { it.seat }.toSet()
                memberIdMap.clear()
                memberIdMap.putAll(memberInfoMap)
                // The user's colaId is converted to Long to match the map keys; if the user is not
                // in the list currentMember becomes null and mySeat -1.
                currentMember = memberInfoMap[mUserInfo.colaId.toLong()]

                //我的座位
                mySeat = currentMember?.seat ?: -1

                val roleMap = roleList.associateBy { it.roleId }

                roleIdMap.putAll(roleMap)

                // 清空无人座位
                clearEmptySeats(usingSeats)

                // 有人座位显示
                updateSeats(memberIdMap.values.toList())
            }

            // Runs only when this user is in the room; inside, roleId, isMaster and isStatusReady
            // are this member's own fields.
            currentMember?.run {
                val oldSelectedRole = mRoleInfoItemBinder.selectedPosition

                // Highlights the member's role only while nothing is selected, so later snapshots
                // keep the user's own pick. If the role is not in the list indexOfFirst gives -1
                // and the check repeats on the next snapshot.
                if (roleList.isNotEmpty() && oldSelectedRole == -1) {
                    // 选中当前成员所用角色
                    val newSelectedRole = roleList.indexOfFirst {
                        it.roleId == roleId
                    }

                    mRoleInfoItemBinder.selectedPosition = newSelectedRole
                    findViewById<RecyclerView>(R.id.rolesList).adapter!!.notifyDataSetChanged()
                }

                // The host gets the start image; the listener is replaced on every snapshot, so it
                // always checks the latest room.
                if (isMaster) {
                    (GlideApp.with(findViewById<ImageView>(R.id.operationBtn))
                            .load(R.drawable.pipei_btn_start)
                            .into(findViewById<ImageView>(R.id.operationBtn)))
                    findViewById<ImageView>(R.id.operationBtn)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    // Start is requested only when every member is ready. The
                                    // toasts below explain a refusal: one when every member
                                    // reports playing, one when someone is not ready; with no
                                    // snapshot neither fires.
                                    if (isAllReady()) {
                                        sendTeamPingback()
                                        presenter.startGame(gameId, teamRoomId)
                                    }

                                    when {
                                        this@GameHallActivity.teamRoomInfo != null ->
                                            when {
                                                isAllConfirmed() -> ToastUtils.showToast(this@GameHallActivity,
                                                        "有人正在结算中,无法开始游戏")
                                                isAllReady().not() -> ToastUtils.showToast(this@GameHallActivity,
                                                        "还有人未准备,无法开始游戏")
                                            }
                                    }
                                }
                            })
                } else {
                    // 普通成员按钮显示
                    GlideApp.with(findViewById<ImageView>(R.id.operationBtn))
                            .load(if (isStatusReady) R.drawable.pipei_btn_quxiaozhunbei else R.drawable.pipei_btn_zhunbei)
                            .into(findViewById<ImageView>(R.id.operationBtn))
                    // Regular members see the ready or cancel image matching isStatusReady, and a
                    // click passes this member and seat to changeReady.
                    findViewById<ImageView>(R.id.operationBtn)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    presenter.changeReady(gameId, teamRoomId, mySeat, this@run)
                                }
                            })
                }
            }
        } catch (ex: Exception) {
            // Errors are logged only; the screen keeps its last drawn state.
            Log.d("GameHallActivity", "updateTeamRoomInfo: $ex")
        }

    }

    /**
     * 显示错误返回值
     */
    private fun <T> showResultError(ret: NBaseResp<T>) {
        // Shows a dialog that cannot be dismissed by back or outside taps, carrying the server
        // message. Its button retries createOrEnter for the codes in errorCodes, finishes the
        // screen for E02001, and otherwise just closes the dialog.
        hideProgress()

        val errDialogFragment = SimpleDialogFragment()
        errDialogFragment.isCancelable = false
        errDialogFragment.setButtonText("知道了")
        errDialogFragment.setMessage(ret.msg)
        errDialogFragment.setOnButtonClick {
            if (ret.code in errorCodes) {
                presenter.createOrEnter(gameId)
            } else if (ret.code == "E02001") {
                finish()
            } else {
                errDialogFragment.dismissAllowingStateLoss()
            }
        }
        errDialogFragment.show(supportFragmentManager, "HintDialogFragment")
    }

    /**
     * Delivered on the main thread; hands the config, its game model and the insets to
     * GameController to launch the game, then closes the lobby.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveStartGameEvent(event: GameStartConfigEvent) {
        val gameStartConfig = event.gameStartConfig
        val gameDetail = event.gameStartConfig.gameModel

        GameController.startGameFromActivity(this, gameStartConfig, gameDetail, insets)
        finish()
    }

    /**
     * Every back path, whether the key, the overlay button or the title button, ends here.
     */
    override fun onBackPressed() {
        backPressGuard.invokeIfDue()
    }

    /**
     * Sizes both lists to the screen height minus 85dp in pixels, wires the two tab areas to swap
     * the friend and group panels, and sets up the share button. Example: if dp2px turns 85dp into
     * 255px, a 1080px screen gives each list 825px.
     */
    private fun setupFriendTabs(gameDetail: GameDetail?) {

        val realFriendHeight = ScreenUtils.getScreenHeight(this) - (ToastUtils.dp2px(this, 85f)).toInt()
        findViewById<RecyclerView>(R.id.friendlistRV).layoutParams.height = realFriendHeight
        val realGroupHeight = ScreenUtils.getScreenHeight(this) - (ToastUtils.dp2px(this, 85f)).toInt()
        findViewById<RecyclerView>(R.id.grouplistRV).layoutParams.height = realGroupHeight

        // The left tab shows the friend panel and its tab image; the right tab below does the
        // opposite.
        findViewById<View>(R.id.tabBgLeft).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<FrameLayout>(R.id.friendlistFL).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.grouplistFL).visibility = View.GONE
                findViewById<ImageView>(R.id.friendTabBtn).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.groupTabBtn).visibility = View.GONE
            }
        })
        findViewById<View>(R.id.tabBgRight).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<FrameLayout>(R.id.friendlistFL).visibility = View.GONE
                findViewById<FrameLayout>(R.id.grouplistFL).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.friendTabBtn).visibility = View.GONE
                findViewById<ImageView>(R.id.groupTabBtn).visibility = View.VISIBLE
            }
        })


        // throttleFirst drops repeated taps within 2 seconds, observed on the main thread.
        disposables.add(RxView.clicks(findViewById<ImageView>(R.id.weixinTabBtn))
                .throttleFirst(2L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe {

                    // When the share app is missing only a toast is shown.
                    if (ShareManager.isWechatInstalled(this)) {
                        ShareManager.init(this, false)

                        // Needs mUserInfo from showRoles; gameDetail here is the onCreate local,
                        // so an empty name or icon is used when the intent had none.
                        val shareTitle = String.format(
                                getString(R.string.invite_you_game),
                                mUserInfo.nickName,
                                gameDetail?.gameName ?: ""
                        )
                        val description = getString(R.string.share_description)

                        // Example: gameId 12, colaId abc and room 5 add gameId=12, colaId=abc and
                        // teamRoomId=5 to the query; before a room exists teamRoomId is -1.
                        val url = Uri.parse(inviteUrl).buildUpon()
                                .appendQueryParameter("gameId", gameId.toString())
                                .appendQueryParameter("colaId", mUserInfo.colaId)
                                .appendQueryParameter("teamRoomId", teamRoomId.toString())
                                .toString()
                        ShareManager.shareWebPage(2, this@GameHallActivity, url,
                                shareTitle, gameDetail?.gameMiddleIcon ?: "", description)
                    } else {
                        ToastUtils.showToast(this, "应用未安装")
                    }
                }
        )
    }

    // 座位
    private fun bindSeatViews() {
        // Seat n gets seatStyles[n-1] and key n, so the server's seat numbers 1 to 4 map to these
        // four views.
        findViewById<TeamSeatView>(R.id.seat1).let {
            it.mRes = TeamSeatView.seatStyles[0]
            seatViewMap[1] = it
        }
        findViewById<TeamSeatView>(R.id.seat2).let {
            it.mRes = TeamSeatView.seatStyles[1]
            seatViewMap[2] = it
        }
        findViewById<TeamSeatView>(R.id.seat3).let {
            it.mRes = TeamSeatView.seatStyles[2]
            seatViewMap[3] = it
        }
        findViewById<TeamSeatView>(R.id.seat4).let {
            it.mRes = TeamSeatView.seatStyles[3]
            seatViewMap[4] = it
        }
    }

    /**
     * Users are sorted before the adapter is filled, and each status change below re-sorts them in
     * place. Errors from the message stream are logged.
     */
    override fun showTeamMembers(chatRoomId: Long, users: List<User>) {
        // An empty list shows the placeholder images; otherwise the list is cast to MutableList
        // and sorted in place, so the presenter must pass a mutable list.
        if (users.isEmpty()) {
            findViewById<ImageView>(R.id.noFriendIV1).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.noFriendIV2).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.noFriendIV1).visibility = View.GONE
            findViewById<ImageView>(R.id.noFriendIV2).visibility = View.GONE
            Collections.sort(users as MutableList<User>, UserComparator())
        }
        // Each incoming chat message is parsed as IMMessage; bodies that fail to parse are logged
        // and skipped.
        imDisposable = (ChatClient.getInstance(applicationContext)).receivedSubject.subscribe({
            val msg = try {
                gson.fromJson(it.body, IMMessage::class.java)
            } catch (e: Exception) {
                Log.d("GameHallActivity", "showTeamMembers: $e")
                null
            } ?: return@subscribe
            // Three notices update a friend's presence by matching msgId to the friend's colaId,
            // then re-sort and redraw: a friend request sets online 1 with no game, a request
            // success sets online 0, and an in-game notice sets online 1 with the sent game and
            // matching flag.
            if (msg.isFriendRequest()) {
                runOnUiThread {
                    (findViewById<RecyclerView>(R.id.friendlistRV).adapter as MultiTypeLockAdapter).apply {
                        // The adapter's items are cast to List<User> and sorted in place, so
                        // notifyDataSetChanged shows the new order.
                        val friends = items as List<User>
                        for (user in friends) {
                            if (user.colaId.toLong() == msg.msgId) {
                                user.online = 1L
                                user.playGameId = 0
                                user.teamMatching = false
                            }
                        }
                        Collections.sort(friends, UserComparator())
                    }
                    findViewById<RecyclerView>(R.id.friendlistRV).adapter!!.notifyDataSetChanged()
                }

            } else if (msg.isFriendRequestSuccess()) {
                runOnUiThread {
                    (findViewById<RecyclerView>(R.id.friendlistRV).adapter as MultiTypeLockAdapter).apply {
                        val friends = items as List<User>
                        for (user in friends) {
                            if (user.colaId.toLong() == msg.msgId) {
                                user.online = 0L
                                user.playGameId = 0
                                user.teamMatching = false
                            }
                        }
                        Collections.sort(friends, UserComparator())
                    }
                    findViewById<RecyclerView>(R.id.friendlistRV).adapter!!.notifyDataSetChanged()
                }
            } else if (msg.isFriendInGame()) {
                runOnUiThread {
                    // The in-game notice body is JSON read with getBoolean for teamMatching and
                    // getInt for gameId.
                    val data = msg.message.toString()
                    val jsonObject = JSONObject(data)
                    val teamMatching = jsonObject.getBoolean("teamMatching")
                    val gameId = jsonObject.getInt("gameId")

                    (findViewById<RecyclerView>(R.id.friendlistRV).adapter as MultiTypeLockAdapter).apply {
                        val friends = items as List<User>
                        for (user in friends) {
                            if (user.colaId.toLong() == msg.msgId) {
                                user.online = 1L
                                user.playGameId = gameId
                                user.teamMatching = teamMatching
                            }
                        }
                        Collections.sort(friends, UserComparator())
                    }
                    findViewById<RecyclerView>(R.id.friendlistRV).adapter!!.notifyDataSetChanged()
                }
            }
        }, { Log.d("GameHallActivity", "showTeamMembers: $it") })


        // Each User row uses FriendGameDelegate with the chat room and this screen's game id.
        findViewById<RecyclerView>(R.id.friendlistRV).run {
            layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)

            adapter = MultiTypeLockAdapter().also {
                it.register(User::class.java, FriendGameDelegate(chatRoomId, this@GameHallActivity.gameId))
                val items = Items()
                for (mutableItem in users) {
                    items.add(mutableItem)
                }
                it.setItems(items)
            }
        }

    }

    /**
     * Keeps only sessions whose chatRoomType is 1 for the group list, and shows the placeholder
     * images when none remain.
     */
    override fun showChatSessions(chatRoomId: Long, chatSessionInfo: List<ChatSessionInfo>) {
        val list = ArrayList<ChatSessionInfo>()
        for (session in chatSessionInfo) {
            if (session.chatRoomType == 1) {
                list.add(session)
            }
        }

        findViewById<RecyclerView>(R.id.grouplistRV).run {
            layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
            adapter = MultiTypeLockAdapter().also {
                it.register(ChatSessionInfo::class.java, FriendGameBinder(chatRoomId, this@GameHallActivity.gameId))
                val items = Items()
                for (mutableItem in list) {
                    items.add(mutableItem)
                }
                it.setItems(items)
            }
        }
        if (list.isEmpty()) {
            findViewById<ImageView>(R.id.noGroupIV1).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.noGroupIV2).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.noGroupIV1).visibility = View.GONE
            findViewById<ImageView>(R.id.noGroupIV2).visibility = View.GONE
        }
    }

    /**
     * Tapping a role plays a click, updates this user's seat view at once and sends the change to
     * the server; a 6dp transparent divider spaces the horizontal list.
     */
    private fun setupRoleList(roles: List<RoleInfo>) {
        mRoleInfoItemBinder = RoleAdapter().apply {
            onRoleSelected = {
                GameHallBgmPlayer.playClickSound()
                selectRole(it, mySeat, true)
            }
        }

        val adapter = MultiTypeAdapter()
                .also {
                    it.register(RoleInfo::class.java, mRoleInfoItemBinder)
                    val items = Items()
                    items.addAll(roles)
                    it.setItems(items)
                }
        findViewById<RecyclerView>(R.id.rolesList).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        val decoration = HorizontalDividerItemDecoration.Builder(this).colorResId(android.R.color.transparent).size(ToastUtils.dp2px(this, 6f).toInt()).build()
        findViewById<RecyclerView>(R.id.rolesList).addItemDecoration(decoration)

        findViewById<RecyclerView>(R.id.rolesList).adapter = adapter
    }

    /**
     * Updates the seat view first, then the server. With no snapshot the room id sent is 0; with
     * mySeat -1 no view is found, so only the request goes out.
     */
    private fun selectRole(roleInfo: RoleInfo, seat: Int, notifyServer: Boolean) {
        // 更新UI
        seatViewMap[seat]?.setRoleInfo(roleInfo)

        // 通知服务器
        if (notifyServer) {
            presenter.changeRole(gameId, teamRoomInfo?.teamRoomId ?: 0L, roleInfo.roleId, seat)
        }

    }

    /**
     * Tears down what onCreate and the callbacks set up: overlay, presenter work through execute,
     * subscriptions, EventBus, the chat notifier, music and the chat message subscription.
     */
    override fun onDestroy() {
        hideProgress()
        presenter.execute()
        disposables.dispose()
        EventBus.getDefault().unregister(this)
        EaseUI.getInstance().getNotifier().enable()
        GameHallBgmPlayer.release()
        imDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * Clears isActive first so the back guard stops acting, then passes the game detail, snapshot
     * and role list to WaitingActivity and closes this screen.
     */
    private fun navigateToWaiting() {
        this.isActive = false
        val intent = Intent(this@GameHallActivity, WaitingActivity::class.java).apply {
            putExtra("gameDetail", gameDetail)
            putExtra("teamRoomInfo", teamRoomInfo)
            putParcelableArrayListExtra("teamRoleList", this@GameHallActivity.roleList)
        }
        startActivity(intent)
        finish()
    }

    /**
     * fold starts at true and ANDs each member's ready flag, so an empty member list gives true
     * while no snapshot gives false.
     */
    private fun isAllReady(): Boolean = teamRoomInfo?.let {
        it.teamMemberInfoList.fold(true) { all, t -> all && t.isStatusReady }
    } ?: false

    /**
     * Same fold over the playing flag.
     */
    private fun isAllConfirmed(): Boolean = teamRoomInfo?.let {
        it.teamMemberInfoList.fold(true) { all, t -> all && t.isStatusPlaying }
    } ?: false

    /**
     * rseat is the member count as text and r the game id; both become the text null when there is
     * no snapshot or no game detail yet.
     */
    private fun sendTeamPingback() {
        PingbackManager2.send(
                PingbackManager2.buildPingback(
                        type = "20",
                        map = mapOf(
                                "rpage" to "colateam",
                                "block" to "colateam_teamnum",
                                "position" to "0",
                                "rseat" to (teamRoomInfo?.teamMemberInfoList?.size).toString(),
                                "r" to gameDetail?.gameId.toString())
                )
        )
    }

    companion object {

        /**
         * One Gson instance shared by the room event handler and the chat message parser.
         */
        val gson = Gson()

        /**
         * Server codes whose dialog button retries createOrEnter.
         */
        private val errorCodes =
                setOf("E03000", "E03001")
    }
}
