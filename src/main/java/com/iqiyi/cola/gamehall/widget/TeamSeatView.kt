/*
 * Draws one team seat card with a colour style chosen from the XML mode, a Lottie character,
 * nickname, host tag, gender icon, medal and a state label. The style is applied during
 * construction through the mRes setter, which colours the nickname and sets the label and card
 * backgrounds. bind stores a member and a role and calls refresh, which either fills the child
 * views or, when either is null, clears them back to the waiting look. setRoleInfo swaps only the
 * character animation. All child lookups go through findCachedView.
 */
package com.iqiyi.cola.gamehall.widget

import android.annotation.SuppressLint
import android.content.Context
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.game.asset.RoleInfo
import com.iqiyi.cola.gamehall.model.TeamMemberInfo

@SuppressLint("SetTextI18n")
class TeamSeatView @JvmOverloads constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    companion object TeamSeatCompanion {
        /**
         * Indexed by mode - 1 modulo 4, so modes 1 to 4 give green, yellow, blue and red, and mode
         * 5 wraps back to green.
         */
        val seatStyles = arrayOf(
                SeatRes(R.drawable.pipei_card_green, R.drawable.pipei_pic_state_green, R.color.team_state_green, R.drawable.pipei_rankingbg_green),
                SeatRes(R.drawable.pipei_card_yellow, R.drawable.pipei_pic_state_yellow, R.color.team_state_yellow, R.drawable.pipei_rankingbg_yellow),
                SeatRes(R.drawable.pipei_card_blue, R.drawable.pipei_pic_state_blue, R.color.team_state_blue, R.drawable.pipei_rankingbg_blue),
                SeatRes(R.drawable.pipei_card_red, R.drawable.pipei_pic_state_red, R.color.team_state_red, R.drawable.pipei_rankingbg_red))

        /**
         * Maps a role id to the Lottie asset the character view plays; ids outside 1 to 4 look up
         * null.
         */
        private val avatarFiles: Map<Int, String> = mapOf(
                1 to "panda_106.zip",
                2 to "dragon_106.zip",
                3 to "rabbit_106.zip",
                4 to "chicken_106.zip")
    }

    private var mode: Int = 1

    private var roleInfo: RoleInfo? = null

    private var memberInfo: TeamMemberInfo? = null

    /**
     * Derived in refresh and shown through the label of seatStateIv; it starts as WAITING.
     */
    private var state: SeatState = SeatState.WAITING

    private var viewCache: HashMap<Int, View>? = null

    var mRes: SeatRes? = null
        set(value) {
            field = value
            // A null style does nothing, leaving the last colours and images in place.
            value?.let {
                val stateView: TextView = findCachedView(ViewIds.Id.seatStateIv) as TextView
                stateView.run {
                    (findCachedView(ViewIds.Id.nickNameTv) as WordsRestrictionTextView).setTextColor(ContextCompat.getColor(context, it.stateColorRes))
                    setBackgroundResource(it.statePicRes)
                    GlideApp.with(findCachedView(ViewIds.Id.bgIv) as ImageView)
                            .loadResourceId(it.cardRes)
                            .into(findCachedView(ViewIds.Id.bgIv) as ImageView)
                }
            }
        }

    init {
        init(context, attrs, defStyleAttr)
    }

    fun init(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
        LayoutInflater.from(context).inflate(R.layout.layout_seat_view, this)
        // With a null context the array is null and mode keeps its default of 1.
        val typeArray = context?.obtainStyledAttributes(attrs, ViewIds.StyleableIds.TeamSeatView)

        typeArray?.apply {
            // Reads the first attribute of the styleable, falling back to 1 when it is not set in
            // XML.
            mode = getInt(0, 1)
            recycle()
        }

        // A mode below 1 gives a negative index here, e.g. mode 0 yields -1, and throws.
        mRes = seatStyles[(mode - 1) % 4]

    }


    fun setRoleInfo(role: RoleInfo?) {
        // A null role changes nothing. Otherwise the character animation restarts and the bound
        // member's roleId follows the new role, but the nickname, state and medal are not
        // refreshed.
        role?.apply {

            (findCachedView(ViewIds.Id.characterIv) as LottieAnimationView).run {
                setAnimation(avatarFiles[role.roleId])
                playAnimation()
            }
            memberInfo?.roleId = role.roleId
            roleInfo = role
        }
    }

    fun bind(memberInfo: TeamMemberInfo?, roleInfo: RoleInfo?) {
        this.memberInfo = memberInfo
        this.roleInfo = roleInfo
        refresh()
    }

    private fun refresh() {
        // Both a member and a role must be present to show an occupied seat; if either is null the
        // seat is cleared and its state set to WAITING.
        if (null != memberInfo && null != roleInfo) {
            (findCachedView(ViewIds.Id.nickNameTv) as WordsRestrictionTextView).text = memberInfo?.nickName
                    ?: ""
            (findCachedView(ViewIds.Id.hostTagIv) as ImageView).run {
                visibility = if (memberInfo?.isMaster == true) View.VISIBLE else View.GONE
            }
            // A null status and any status other than the three listed fall back to UN_READY.
            state = when (memberInfo?.status) {
                TeamMemberInfo.statusNone -> SeatState.UN_READY
                TeamMemberInfo.statusReady -> SeatState.READY
                TeamMemberInfo.statusPlaying -> SeatState.SETTING
                else -> SeatState.UN_READY
            }
            (findCachedView(ViewIds.Id.characterIv) as LottieAnimationView).run {
                setAnimation(avatarFiles[roleInfo?.roleId])
                playAnimation()
            }
            GlideApp.with(findCachedView(ViewIds.Id.genderIv) as ImageView).loadResourceId(
                    if (memberInfo?.sex == 0) R.drawable.pipei_icon_nv else R.drawable.pipei_icon_nan
            ).into(findCachedView(ViewIds.Id.genderIv) as ImageView)
            // With an empty or null medal note, the medal views are cleared.
            if (!TextUtils.isEmpty(memberInfo?.medalNote)) {
                // With a null style the medal text is still set but no ranking image is loaded.
                mRes?.let {
                    (GlideApp.with(findCachedView(ViewIds.Id.medalRankIv) as ImageView).loadResourceId(it.rankingRes)
                            .into(findCachedView(ViewIds.Id.medalRankIv) as ImageView))
                }
                (findCachedView(ViewIds.Id.medalRankTv) as TextView).text = memberInfo?.medalNote
            } else {
                (findCachedView(ViewIds.Id.medalRankIv) as ImageView).setImageResource(0)
                (findCachedView(ViewIds.Id.medalRankTv) as TextView).text = ""
            }
        } else {
            (findCachedView(ViewIds.Id.nickNameTv) as WordsRestrictionTextView).text = ""
            (findCachedView(ViewIds.Id.hostTagIv) as ImageView).run {
                visibility = View.GONE
            }
            state = SeatState.WAITING
            (findCachedView(ViewIds.Id.genderIv) as ImageView).run {
                setImageResource(0)
            }
            (findCachedView(ViewIds.Id.characterIv) as LottieAnimationView).run {
                setImageResource(0)
            }
            (findCachedView(ViewIds.Id.medalRankIv) as ImageView).run {
                setImageResource(0)
            }
            (findCachedView(ViewIds.Id.medalRankTv) as TextView).text = ""
        }
        // Runs in both branches so the nickname colour and card image match the current style.
        mRes?.let {
            (findCachedView(ViewIds.Id.nickNameTv) as WordsRestrictionTextView).setTextColor(ContextCompat.getColor(context, it.stateColorRes))
            GlideApp.with(findCachedView(ViewIds.Id.bgIv) as ImageView).loadResourceId(it.cardRes).into(findCachedView(ViewIds.Id.bgIv) as ImageView)
        }
        (findCachedView(ViewIds.Id.seatStateIv) as TextView).run {
            // Written last so the label reflects the state chosen in either branch above.
            setText(state.getLabelRes())
        }
    }

    /**
     * Groups the four resources for one seat colour; the default colour and ranking ids are 0.
     */
    class SeatRes(@DrawableRes val cardRes: Int = R.drawable.pipei_card_red,
                  @DrawableRes val statePicRes: Int = R.drawable.pipei_pic_state_red,
                  @ColorRes val stateColorRes: Int = 0,
                  @DrawableRes val rankingRes: Int = 0)


    /**
     * Each state carries the string resource shown on the seat label.
     */
    enum class SeatState(private val label: Int) {
        WAITING(R.string.str_game_hall_wait),
        UN_READY(R.string.str_game_hall_unready),
        READY(R.string.str_game_hall_ready),
        SETTING(R.string.str_game_hall_calculation);

        fun getLabelRes() = label
    }

    // Looks up a child view by id, caching the result.
    fun findCachedView(id: Int): View {
        if (null == viewCache) {
            viewCache = hashMapOf()
        }
        // A null result from findViewById is cached and then fails the !! below, so each id must
        // exist in the inflated layout.
        if (null == viewCache?.get(id)) {
            viewCache?.set(id, findViewById(id))
        }
        return viewCache?.get(id)!!
    }
}
