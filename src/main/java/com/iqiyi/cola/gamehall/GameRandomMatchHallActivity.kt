/*
 * Runs the random-match team hall screen: it sets up the layout, seat views, role picker list and
 * countdown view in response to callbacks from the base team-match activity. The role list is a
 * vertical RecyclerView whose selection index is held by roleBinder. A tap or a settled scroll
 * goes through selectRole, which redraws the list, scrolls to the role and, for user actions, asks
 * the presenter to change role. When choosing ends, hideChooseRoles replaces the list with a
 * single item holding the chosen role, and the countdown view moves from the counting style to the
 * countdown style before startCountDown feeds it seconds.
 */
package com.iqiyi.cola.gamehall

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.utils.DeviceUtils
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.RoleInfo
import com.iqiyi.cola.gamehall.model.TeamRoomInfo
import com.iqiyi.cola.gamehall.widget.RandomMatchCountDownView
import com.iqiyi.cola.gamehall.widget.GameHallClickListener
import com.iqiyi.cola.gamehall.widget.RoleAdapter
import com.iqiyi.cola.gamehall.widget.SmoothScrollLinearLayoutManager
import com.iqiyi.cola.models.User
import com.iqiyi.cola.view.TipsView
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import java.util.Locale

class GameRandomMatchHallActivity : BaseTeamMatchActivity() {

    /**
     * Holds the selected index for the role list; replaced by a click-less one once the role is locked.
     */
    private var roleBinder = RoleAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_game_hall_random_match)

        when {
            // On tablets, fold screens, landscape pads and large screens the role list gets an
            // extra 18dp start margin. Other devices keep the layout's own margin.
            DeviceUtils.isTablet(this@GameRandomMatchHallActivity) || DeviceUtils.isFoldScreen(this@GameRandomMatchHallActivity) ||
                DeviceUtils.isLandscapePad(this@GameRandomMatchHallActivity) || DeviceUtils.isLargeScreen(this@GameRandomMatchHallActivity) -> {
                findViewById<RecyclerView>(R.id.charactersList).apply {
                    val params = layoutParams as ConstraintLayout.LayoutParams
                    params.marginStart = DensityUtils.dp2px(this@GameRandomMatchHallActivity, 18f)
                }
            }

        }

        findViewById<RandomMatchCountDownView>(R.id.countDownView).apply {
            // The view starts in the counting style. showCountDown later switches it to the
            // countdown style.
            setStyle(RandomMatchCountDownView.Style.COUNTING)
        }

    }

    override fun showTeamRoom(roleList: List<RoleInfo>, user: User, gameDetail: GameDetail, teamRoomInfo: TeamRoomInfo) {
        super.showTeamRoom(roleList, user, gameDetail, teamRoomInfo)
        findViewById<TextView>(R.id.gameNameTv).apply {
            text = String
                .format(Locale.CHINA, getString(R.string.game_mode_exit_template), gameDetail.gameName)
        }

        findViewById<Button>(R.id.backBtn).setOnClickListener(object : GameHallClickListener() {
            override fun onClick(v: View?) {
                super.onClick(v)
                onBackPressed()
            }
        })
        // Restores the role the server already has for this member, if it is in the role map.
        // isToNet is false, so the current role is not sent back to the presenter.
        getMyMemberInfo()?.let { self ->
            getRoleMap()[self.roleId]?.let { role ->
                selectRole(role, self.seat, getRoleList().indexOf(role), false)
            }
        }
    }

    override fun showRoleTips(gameDetail: GameDetail) {
        findViewById<TextView>(R.id.roleNameTv).setText(R.string.tips_title)
        findViewById<TipsView>(R.id.roleDescriptionTv).setTips(gameDetail.tips.toList())
        findViewById<TipsView>(R.id.roleDescriptionTv).startTips()
    }

    override fun hideRoleDescription() {
        findViewById<TipsView>(R.id.roleDescriptionTv).stopTips()
    }

    override fun bindSeatViews() {
        getSeatMap()[1] = findViewById(R.id.seat1)
        getSeatMap()[2] = findViewById(R.id.seat2)
        getSeatMap()[3] = findViewById(R.id.seat3)
        getSeatMap()[4] = findViewById(R.id.seat4)
    }

    override fun showChooseRoles(roleList: List<RoleInfo>) {
        findViewById<RecyclerView>(R.id.charactersList).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // A list of size 1 means the role is already locked by hideChooseRoles, so a
                // settled scroll no longer changes the selection.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (recyclerView.adapter as MultiTypeAdapter).items.size != 1) {
                    val layoutManager = findViewById<RecyclerView>(R.id.charactersList).layoutManager as SmoothScrollLinearLayoutManager
                    var firstPosition = layoutManager.findFirstVisibleItemPosition()
                    // Only indexes inside roleList are selected. For example, with 4 roles the
                    // list holds 7 items. A settled first position of 2 selects role 2 and sends
                    // it to the server. A first position of 5 is a placeholder and is skipped.
                    if (firstPosition <= roleList.size - 1) {
                        findViewById<RecyclerView>(R.id.charactersList).scrollToPosition(firstPosition)
                        (recyclerView.adapter as MultiTypeAdapter).run {
                            items[firstPosition].let {
                                // If no member info is available, seat 1 is used.
                                selectRole(it as RoleInfo, getMyMemberInfo()?.seat ?: 1, firstPosition, true)

                            }
                        }
                    }

                    val last = (findViewById<RecyclerView>(R.id.charactersList).layoutManager as SmoothScrollLinearLayoutManager).findLastVisibleItemPosition()
                    // Once the last real role is visible, the list is snapped to it.
                    if (last == roleList.size - 1) {
                        findViewById<RecyclerView>(R.id.charactersList).scrollToPosition(last)
                    }
                }
            }

        })


        findViewById<RecyclerView>(R.id.charactersList).apply {
            adapter = MultiTypeAdapter().apply {
                register(RoleInfo::class.java,
                    roleBinder.apply {
                        // A tap is tracked and then sent to the server with the role's index in
                        // getRoleList().
                        onRoleSelected = { role ->
                            GameHallTracker.trackRoleSelect()
                            selectRole(role, getMyMemberInfo()?.seat ?: 1, getRoleList().indexOf(role), true)
                        }
                    }
                )
                val items = Items()
                items.addAll(getRoleList())
                // empty placeholder entries after the real roles
                items.add(RoleInfo(-1, "", "", "", "", ""))
                items.add(RoleInfo(-1, "", "", "", "", ""))
                items.add(RoleInfo(-1, "", "", "", "", ""))
                this.items = items
            }
            layoutManager = SmoothScrollLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }

    }

    private fun selectRole(role: RoleInfo, seat: Int, position: Int, isToNet: Boolean) {
        // The index must be set before notifyDataSetChanged so the rebind draws the new selection.
        roleBinder.selectedPosition = position
        // The selection index lives in the role binder, not in the items, so the
        // whole list is rebound to redraw it.
        findViewById<RecyclerView>(R.id.charactersList).adapter!!.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.charactersList).scrollToPosition(position)

        // Only user-driven selections call changeRole. If there is no team room info, the room id
        // falls back to 0.
        if (isToNet) {
            getPresenter().changeRole(
                getGameId(),
                getTeamRoomInfo()?.teamRoomId ?: 0L,
                role.roleId,
                seat
            )
        }
    }

    override fun showCountDown() {
        findViewById<RandomMatchCountDownView>(R.id.countDownView).apply {
            setStyle(RandomMatchCountDownView.Style.COUNTDOWN)
        }

    }

    override fun hideChooseRoles() {
        findViewById<TextView>(R.id.selectRoleTv).apply {
            text = resources.getString(R.string.game_mode_lock_role)
        }

        findViewById<RecyclerView>(R.id.charactersList).apply {
            val adapter = (this.adapter as MultiTypeAdapter)
            if (adapter.items.size != 1) {
                // The locked role is read from getRoleList() at the binder's stored index, so that
                // index must still be valid for that list.
                val role = getRoleList()[roleBinder.selectedPosition]
                val roles = mutableListOf<RoleInfo>().apply {
                    add(role)
                }
                // The new binder marks its only item, index 0, as selected. No onRoleSelected
                // handler is set on it here.
                roleBinder = RoleAdapter().apply { selectedPosition = 0 }

                // update recycler
                findViewById<RecyclerView>(R.id.charactersList).apply {
                    // A fresh one-item adapter replaces the picker. Its size of 1 is what later
                    // skips the scroll logic and any repeated lock.
                    this.adapter = MultiTypeAdapter().apply {
                        register(RoleInfo::class.java, roleBinder)
                        val items = Items()
                        items.addAll(roles)
                        this.items = items
                    }
                    layoutManager = SmoothScrollLinearLayoutManager(context, RecyclerView.VERTICAL, false)
                }
            }
        }
    }

    override fun startCountDown(seconds: Long) {
        // The seconds are set before the view is made visible, so it does not appear with a stale
        // value.
        findViewById<RandomMatchCountDownView>(R.id.countDownView).setSeconds(seconds)

        if (findViewById<RandomMatchCountDownView>(R.id.countDownView).visibility != View.VISIBLE) {
            findViewById<RandomMatchCountDownView>(R.id.countDownView).visibility = View.VISIBLE
        }
    }
}
