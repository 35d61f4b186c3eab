/*
 * Runs the team-room screen for a team match. Overrides fill in the title, seats, the friend and
 * group invite lists, role tips and the role picker. The class also decides what the single
 * operation button shows and does. The button's state depends on whether the local member leads
 * the team, on the countingDown and startPending flags, and on the member's ready state.
 * showTeamRoom sets the button first, and refreshOperationButton recomputes it on later room
 * updates. Start and ready taps are passed to the presenter. The share click subscription is held
 * in disposables, which onDestroy clears.
 */
package com.iqiyi.cola.gamehall

import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.db.model.ChatSessionInfo
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.RoleInfo
import com.iqiyi.cola.gamehall.model.TeamMemberInfo
import com.iqiyi.cola.gamehall.model.TeamRoomInfo
import com.iqiyi.cola.gamehall.widget.FriendGameBinder
import com.iqiyi.cola.gamehall.widget.FriendGameDelegate
import com.iqiyi.cola.gamehall.widget.GameHallClickListener
import com.iqiyi.cola.gamehall.widget.MultiTypeLockAdapter
import com.iqiyi.cola.models.User
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.share.ShareHelper
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util.ScreenUtils
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_game_hall_team_match.*
import me.drakeet.multitype.Items
import java.util.Locale
import java.util.concurrent.TimeUnit

class GameTeamMatchHallActivity : BaseTeamMatchActivity() {

    /**
     * Base page for the invite link; gameId, colaId and teamRoomId are appended to it as query
     * parameters each time the user shares.
     */
    private val inviteUrl = "http://share.example/activity/wechat-invite/index.html"

    /**
     * Stored by showTeamRoom and null until then, so a share made earlier uses empty strings for
     * the game name and icon.
     */
    private var gameDetail: GameDetail? = null

    private val disposables = CompositeDisposable()

    /**
     * Set by startCountDown. Once it is true, refreshOperationButton shows the about-to-start
     * image with no click listener, for both the leader and other members, ahead of every other
     * state.
     */
    @Volatile
    private var countingDown = false

    /**
     * Set when the leader taps start, in the listener from showTeamRoom or from a refresh. While it
     * is set and no countdown runs, refreshOperationButton shows the matching state instead of a
     * start button.
     */
    private var startPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_hall_team_match)
        setupListHeights()
        // Each tab shows its own list frame, hides the other and sets both tab icons, so the icon
        // pair always matches the visible list.
        friendTabBtn.setOnClickListener {
            friendlistFL.visibility = View.VISIBLE
            grouplistFL.visibility = View.GONE
            friendTabBtn.setImageResource(R.drawable.team_btn_haoyou2x)
            groupTabBtn.setImageResource(R.drawable.team_btn_qunliao2x)
        }
        groupTabBtn.setOnClickListener {
            friendlistFL.visibility = View.GONE
            grouplistFL.visibility = View.VISIBLE
            friendTabBtn.setImageResource(R.drawable.team_btn_haoyou)
            groupTabBtn.setImageResource(R.drawable.team_btn_qunliao)
        }
        // throttleFirst lets the first click through and drops further clicks for 2 seconds on the
        // main thread, so quick repeated taps start only one share.
        disposables.add(RxView.clicks(weixinTabBtn)
            .throttleFirst(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe {
                ShareHelper.init(this, false)
                val title = String.format(
                    getString(R.string.invite_you_game),
                    getUserInfo()?.nickName, gameDetail?.gameName ?: ""
                )
                val description = getString(R.string.share_description)
                // Uri.Builder encodes each value, so gameId 12 adds gameId=12 to the query without
                // manual escaping.
                val url = Uri.parse(inviteUrl).buildUpon()
                    .appendQueryParameter("gameId", getGameId().toString())
                    .appendQueryParameter("colaId", getUserInfo()?.colaId.toString())
                    .appendQueryParameter("teamRoomId", getTeamRoomId().toString())
                    .toString()
                // The icon falls back to an empty string when no game detail has been stored yet.
                ShareHelper.shareWebPage(
                    2, this, url, title,
                    gameDetail?.gameMiddleIcon ?: "", description
                )
            })
    }

    /**
     * Both lists get the screen height minus 145dp, which DensityUtils converts to pixels, so each
     * list fills the screen below the fixed header area.
     */
    private fun setupListHeights() {
        friendlistRV.layoutParams.height = ScreenUtils.getScreenHeight(this) - DensityUtils.dp2px(this, 145F)
        grouplistRV.layoutParams.height = ScreenUtils.getScreenHeight(this) - DensityUtils.dp2px(this, 145F)
    }

    /**
     * Runs after the base class has handled the room. It sets the title, stores gameDetail for
     * sharing and wires the back button. It then sets the operation button by role: the leader
     * gets a start button, and other members get a ready toggle.
     */
    override fun showTeamRoom(
        roleList: List<RoleInfo>,
        user: User,
        gameDetail: GameDetail,
        teamRoomInfo: TeamRoomInfo
    ) {
        super.showTeamRoom(roleList, user, gameDetail, teamRoomInfo)
        // Locale.CHINA fixes how the exit template is formatted, whatever the device locale.
        gameNameTv.text = String.format(
            Locale.CHINA,
            getString(R.string.game_mode_exit_template),
            gameDetail.gameName
        )
        this.gameDetail = gameDetail
        backBtn.setOnClickListener(object : GameHallClickListener(){
            override fun onClick(v: View?) {
                super.onClick(v)
                onBackPressed()
            }
        })

        // If getMyMemberInfo returns null, nothing below runs and the button keeps whatever the
        // layout gave it.
        getMyMemberInfo()?.run {
            // notifyServer is false, so the role already held in the room data does not trigger a
            // changeRole request.
            getRoleMap()[roleId]?.run { selectRole(this, seat, false) }
            if (isMaster) {
                GlideApp.with(operationBtn).load(R.drawable.game_hall_start_game)
                    .into(operationBtn)
                operationBtn.setOnClickListener {
                    // rseat is the member count of the teamRoomInfo captured when this listener
                    // was set, read at tap time; later refreshes install their own listener.
                    PingbackManager2.send(
                        PingbackManager2.buildPingback(
                            type = "20", map = mapOf(
                                "rpage" to "6",
                                "block" to "61",
                                "position" to "2",
                                "rseat" to teamRoomInfo.teamMemberInfoList.size.toString()
                            )
                        )
                    )

                    // The flag is set before the request. A refresh that arrives while the start
                    // is in flight then shows the matching state, not a second start button.
                    startPending = true
                    getPresenter().startGame(getGameId(), getTeamRoomId())
                }
            } else {
                // A member who is already ready sees the cancel image, and any other member sees
                // start preparation. The tap sends changeReady through PreparationClickListener.
                GlideApp.with(operationBtn).load(
                    if (isStatusReady) R.drawable.game_hall_cancel_preparation else R.drawable.game_hall_start_preparation
                ).into(operationBtn)
                operationBtn.setOnClickListener(
                    PreparationClickListener(
                        this,
                        this@GameTeamMatchHallActivity,
                        teamRoomInfo
                    )
                )
            }
        }


    }

    /**
     * Recomputes the button on every room update with a fixed precedence: a running countdown
     * first, then a pending start, then the idle button. The leader and other members follow the
     * same order, and only the idle button differs.
     */
    override fun refreshOperationButton(teamRoomInfo: TeamRoomInfo) {
        super.refreshOperationButton(teamRoomInfo)
        getMyMemberInfo()?.apply {
            if (isMaster) {
                if (countingDown) {
                    GlideApp.with(operationBtn)
                        .load(R.drawable.common_btn_jijiangkaishi2x)
                        .into(operationBtn)
                    // Removing the listener makes the button do nothing during the countdown.
                    operationBtn.setOnClickListener(null)
                } else if(startPending){
                    // showMatching also clears the listener, so no second start request can be
                    // sent while matching.
                    showMatching()
                } else {
                    GlideApp.with(operationBtn).load(R.drawable.game_hall_start_game)
                        .into(operationBtn)
                    operationBtn.setOnClickListener {
                        PingbackManager2.send(
                            PingbackManager2.buildPingback(
                                type = "20",
                                map = mapOf(
                                    "rpage" to "6",
                                    "block" to "61",
                                    "position" to "2",
                                    "rseat" to teamRoomInfo.teamMemberInfoList.size.toString()
                                )
                            )
                        )
                        startPending = true
                        getPresenter().startGame(getGameId(), getTeamRoomId())
                    }
                }
            } else {
                if (countingDown) {
                    GlideApp.with(operationBtn)
                        .load(R.drawable.common_btn_jijiangkaishi2x)
                        .into(operationBtn)
                    operationBtn.setOnClickListener(null)
                }else if(startPending){
                    showMatching()
                } else {
                    GlideApp.with(operationBtn).load(
                        if (isStatusReady) R.drawable.game_hall_cancel_preparation else R.drawable.game_hall_start_preparation
                    ).into(operationBtn)
                    // On refresh, non-leaders get StartPreparationClickListener, which sends the
                    // same changeReady call as the one set in showTeamRoom.
                    operationBtn.setOnClickListener(
                        StartPreparationClickListener(
                            this,
                            this@GameTeamMatchHallActivity,
                            teamRoomInfo
                        )
                    )
                }
            }
        }
    }

    /**
     * Keys 1 to 4 are the seat numbers; showChooseRoles falls back to seat 1 when the local member
     * is missing.
     */
    override fun bindSeatViews() {
        getSeatMap()[1] = seat1
        getSeatMap()[2] = seat2
        getSeatMap()[3] = seat3
        getSeatMap()[4] = seat4
    }

    /**
     * After the base class updates the seat, the button image follows the updated member's ready
     * state: cancel if ready, start preparation otherwise.
     */
    override fun onMemberUpdated(seatNum: Int, memberInfo: TeamMemberInfo) {
        super.onMemberUpdated(seatNum, memberInfo)
        GlideApp.with(operationBtn).load(
            if (memberInfo.isStatusReady) R.drawable.game_hall_cancel_preparation else R.drawable.game_hall_start_preparation
        ).into(operationBtn)
    }

    /**
     * Clearing the listener stops repeat taps while matching runs.
     */
    override fun showMatching() {
        GlideApp.with(operationBtn)
            .load(R.drawable.common_btn_pipeizhong2x)
            .into(operationBtn)
        operationBtn.setOnClickListener(null)
    }

    /**
     * Builds a new adapter on every call instead of updating the old one. The two empty
     * placeholders show only when users is empty.
     */
    override fun showFriendList(roomId: Long, users: List<User>) {
        if (users.isNotEmpty()) {
            noFriendIV1.visibility = View.GONE
            noFriendIV2.visibility = View.GONE
        } else {
            noFriendIV1.visibility = View.VISIBLE
            noFriendIV2.visibility = View.VISIBLE
        }
        friendlistRV.layoutManager = LinearLayoutManager(friendlistRV.context)
        val adapter = MultiTypeLockAdapter()
        // The delegate gets roomId and the current game id for every User row it binds.
        val binder = FriendGameDelegate(roomId, getGameId())
        adapter.register(User::class.java, binder)
        val items: Items = Items()
        for (user in users) {
            items.add(user)
        }
        adapter.setItems(items)
        friendlistRV.adapter = adapter
    }

    override fun hideRoleDescription() {
        roleDescriptionTv.stopTips()
    }

    override fun showRoleTips(gameDetail: GameDetail) {
        roleNameTv.visibility = View.VISIBLE
        roleDescriptionTv.visibility = View.VISIBLE
        roleNameTv.text = getString(R.string.tips_title)
        roleDescriptionTv.setTips(gameDetail.tips.toList())
        roleDescriptionTv.startTips()
    }

    override fun showGroupList(roomId: Long, chatSessionInfos: List<ChatSessionInfo>) {
        // Only sessions of type 1 are listed here
        val filteredGroups = chatSessionInfos.filter { it.chatRoomType == 1 }
        grouplistRV.layoutManager = LinearLayoutManager(grouplistRV.context)
        val adapter = MultiTypeLockAdapter()
        val binder = FriendGameBinder(roomId, getGameId())
        adapter.register(ChatSessionInfo::class.java, binder)
        val items: Items = Items()
        for (group in filteredGroups) {
            items.add(group)
        }
        adapter.setItems(items)
        grouplistRV.adapter = adapter
        // The placeholders follow the filtered list, so a user with only other session types still
        // sees the empty state.
        if (filteredGroups.isEmpty()) {
            noGroupIV1.visibility = View.VISIBLE
            noGroupIV2.visibility = View.VISIBLE
        } else {
            noGroupIV1.visibility = View.GONE
            noGroupIV2.visibility = View.GONE
        }
    }

    override fun showChooseRoles(roleList: List<RoleInfo>) {
        // The layout is shared with GameHallActivity, which keeps these views hidden.
        chooseRoleView.visibility = View.VISIBLE
        // The picker's second callback argument is ignored. The seat comes from the local member,
        // or is 1 when none is found.
        chooseRoleView.bindRoles(roleList) { role, _ ->
            selectRole(role, getMyMemberInfo()?.run { seat } ?: 1)
        }
    }

    /**
     * changeRole is sent only when notifyServer is true. The room id falls back to 0L when
     * getTeamRoomInfo returns null.
     */
    private fun selectRole(role: RoleInfo, seatNum: Int, notifyServer: Boolean = true) {
        if (notifyServer) {
            getPresenter().changeRole(getGameId(), getTeamRoomInfo()?.teamRoomId ?: 0L, role.roleId, seatNum)
        }
    }

    /**
     * Disposables are cleared before super, so the throttled share subscription stops and its
     * handler cannot run on a destroyed activity.
     */
    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    override fun hideChooseRoles() {
        // The picker stays visible but locks its selection instead of being hidden.
        chooseRoleView.lockSelection()
    }

    /**
     * Shows the about-to-start image and locks both lists. Both casts need showFriendList and
     * showGroupList to have set adapters first, otherwise a null adapter fails the cast.
     */
    override fun lockListAdapters() {
        GlideApp.with(operationBtn)
            .load(R.drawable.common_btn_jijiangkaishi2x)
            .into(operationBtn)
        (friendlistRV.adapter as MultiTypeLockAdapter).lockUI(true)
        (grouplistRV.adapter as MultiTypeLockAdapter).lockUI(true)
    }

    override fun onMatchCancelled() {
        setOperable(false)
        GlideApp.with(operationBtn)
            .load(R.drawable.common_btn_pipeizhong2x)
            .into(operationBtn)

    }

    /**
     * countingDown makes later refreshes keep the button inert. The image for each second comes
     * from getCountDownResource, and visibility is changed only when the view is not already
     * shown.
     */
    override fun startCountDown(seconds: Long) {
        countingDown = true
        countDownIv.setImageResource(getCountDownResource(seconds))
        if (countDownIv.visibility != View.VISIBLE) {
            countDownIv.visibility = View.VISIBLE
        }
    }

    /**
     * Values 1 to 5 map to their own images; 0, negatives and anything above 5 fall back to
     * account_0, so 7 shows account_0.
     */
    private fun getCountDownResource(seconds: Long): Int = when (seconds) {
        1L -> R.drawable.account_1
        2L -> R.drawable.account_2
        3L -> R.drawable.account_3
        4L -> R.drawable.account_4
        5L -> R.drawable.account_5
        else -> R.drawable.account_0
    }
}
