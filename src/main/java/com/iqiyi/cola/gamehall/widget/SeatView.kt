/*
 * Shows one seat in a team room: a character image over a dock, a nickname with a gender icon, a
 * ready or invite tag, and a host tag. bind stores the member, the role and the seat state, then
 * refreshView picks what to show from the seat state and whether a member sits there. A seated
 * member who is ready, or who is the host in an invitation seat, is raised above the dock by a
 * translationY animation. An empty seat, or a member who is not ready in an invitation seat, is
 * lowered again. dockShown records the raised state and changes only when an animation ends. While
 * either animation runs, a new request to animate is dropped.
 */
package com.iqiyi.cola.gamehall.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.util.dp2px
import com.iqiyi.cola.game.asset.RoleInfo
import com.iqiyi.cola.gamehall.model.TeamMemberInfo
import kotlinx.android.synthetic.main.layout_seat_view.view.*

class SeatView : ConstraintLayout {
    companion object {
        /**
         * In dp; passed through dp2px to give the fallback for seatSizePx.
         */
        private const val DEFAULT_SEAT_SIZE = 30f
        /**
         * Values for bind's newSeatState; refreshView does nothing for any other value.
         */
        private const val EMPTY_SEAT = 1
        private const val INVITATION_SEAT = 2
    }

    // Setting this directly does not redraw the seat; bind assigns it and then refreshes.
    var memberInfo: TeamMemberInfo? = null
    private var roleInfo: RoleInfo? = null
    // Taken from styleable index 0 of ViewIds.Styleable.SeatView in initAttributes.
    private var seatSizePx = 100
    private var invitationListener: (() -> Unit)? = null
    // Starts as EMPTY_SEAT, so the first refreshView from the constructor draws a blank seat.
    private var seatState = EMPTY_SEAT
    // Both animators are created in initAttributes before its refreshView call, because
    // refreshView and isAnimating read them.
    private lateinit var prepareAnimator: ValueAnimator
    private lateinit var cancelPrepareAnimator: ValueAnimator
    // True once the raise animation has finished and false once the lowering has finished; it
    // stays unchanged while either animation is still running.
    private var dockShown: Boolean = false

    private val isAnimating: Boolean
        get() = cancelPrepareAnimator.isRunning || prepareAnimator.isRunning


    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        initAttributes(context, attributeSet, defStyleAttr)
    }

    fun initAttributes(context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int) {
        // Inflation has to come first, because the synthetic view references used below
        // (roleParentRL, characterIv and others) resolve only against the inflated children.
        LayoutInflater.from(context).inflate(R.layout.layout_seat_view, this)

        context?.apply {
            val typedArray = obtainStyledAttributes(attributeSet, ViewIds.Styleable.SeatView)
            typedArray?.apply {
                // getDimensionPixelSize returns the fallback when the attribute is not set in XML.
                seatSizePx = getDimensionPixelSize(0, this@SeatView.dp2px(DEFAULT_SEAT_SIZE).toInt())
            }
            typedArray?.recycle()
        }

        // Both animators move roleParentRL between translationY 0 and dp2px(-30f) over 300 ms. A
        // negative translation moves the view up, so prepareAnimator raises it and
        // cancelPrepareAnimator lowers it back to 0.
        prepareAnimator = ObjectAnimator.ofFloat(roleParentRL, "translationY", 0f, this@SeatView.dp2px(-30f)).setDuration(300)
        cancelPrepareAnimator = ObjectAnimator.ofFloat(roleParentRL, "translationY", this@SeatView.dp2px(-30f), 0f).setDuration(300)

        // memberInfo is null and dockShown is false at this point, so the empty seat is drawn at
        // once with no animation.
        refreshView()
    }

    // The listener is only reachable while the seat is INVITATION_SEAT with no member, because
    // only that branch installs the click handler.
    fun setInvitationListener(listener: () -> Unit) {
        invitationListener = listener
    }

    // This loads the image outside bind, so a later refresh that has a non-null role replaces it.
    fun loadCharacterImage(info: RoleInfo) {
        GlideApp.with(characterIv).load(info.roleStageImage).into(characterIv)
    }

    // All three values are replaced together before the redraw. A null role skips the image load,
    // so characterIv keeps whatever image it showed before.
    fun bind(newMemberInfo: TeamMemberInfo?, newRoleInfo: RoleInfo?, newSeatState: Int) {
        seatState = newSeatState
        memberInfo = newMemberInfo
        roleInfo = newRoleInfo
        refreshView()
    }

    private fun refreshView() {
        val info = memberInfo
        val role = roleInfo
        when (seatState) {
            EMPTY_SEAT -> {
                when (info) {
                    null -> {
                        setOnClickListener(null)
                        hostTagIv.visibility = View.GONE
                        // A raised seat is lowered first and its contents are reset in the
                        // callback. If an animation is already running, playCancelAnimation
                        // returns without running that callback, so the reset is skipped.
                        if (dockShown) {
                            playCancelAnimation {
                                characterIv.setImageResource(R.drawable.team_pic_empty)
                                nickNameTv.text = ""
                                nickNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                                stateTv.setImageResource(R.drawable.common_pic_yizhunbei2x)
                                stateTv.visibility = View.INVISIBLE
                            }
                            return
                        } else {
                            characterIv.setImageResource(R.drawable.team_pic_empty)
                            nickNameTv.text = ""
                            nickNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                            stateTv.setImageResource(R.drawable.common_pic_yizhunbei2x)
                            stateTv.visibility = View.INVISIBLE
                            return
                        }
                    }
                    else -> {
                        // A member who is not ready falls through with no change, so the seat
                        // keeps whatever it showed before.
                        if (info.isStatusReady) {
                            role?.let {
                                GlideApp.with(characterIv).load(it.roleStageImage).into(characterIv)
                            }
                            nickNameTv.text = info.nickName
                            nickNameTv.setCompoundDrawablesWithIntrinsicBounds(
                                    ContextCompat.getDrawable(context, if (info.sex == 0) R.drawable.common_female2x else R.drawable.common_male2x), null, null, null)
                            nickNameTv.setCompoundDrawablePadding(this@SeatView.dp2px(5f).toInt())
                            stateTv.setImageResource(R.drawable.common_pic_yizhunbei2x)
                            stateTv.visibility = View.VISIBLE
                            if (!dockShown) {
                                playPrepareAnimation {}
                            }
                        }
                    }
                }
            }
            INVITATION_SEAT -> {
                when (info) {
                    null -> {
                        // This mirrors the empty branch, but the invite handler is installed only
                        // after the seat has lowered. The member branch has cleared the listener,
                        // so the seat does not respond to taps while it lowers.
                        if (dockShown) {
                            playCancelAnimation {
                                characterIv.setImageResource(R.drawable.team_pic_jiahaoyou2x)
                                nickNameTv.text = ""
                                nickNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                                hostTagIv.visibility = View.GONE
                                stateTv.setImageResource(R.drawable.common_pic_yaoqinghaoyou2x)
                                stateTv.visibility = View.VISIBLE

                                setOnClickListener(object : OnClickListener {
                                    override fun onClick(view: View?) {
                                        invitationListener?.invoke()
                                    }
                                })
                            }
                            return
                        } else {
                            characterIv.setImageResource(R.drawable.team_pic_jiahaoyou2x)
                            nickNameTv.text = ""
                            nickNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                            hostTagIv.visibility = View.GONE
                            stateTv.setImageResource(R.drawable.common_pic_yaoqinghaoyou2x)
                            stateTv.visibility = View.VISIBLE

                            setOnClickListener(object : OnClickListener {
                                override fun onClick(view: View?) {
                                    invitationListener?.invoke()
                                }
                            })
                            return
                        }
                    }
                    else -> {
                        // An occupied seat must not start an invitation, so any invite handler
                        // left from the empty state is removed.
                        setOnClickListener(null)

                        role?.let {
                            GlideApp.with(characterIv).load(it.roleStageImage).into(characterIv)
                        }
                        nickNameTv.text = info.nickName
                        nickNameTv.setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(context, if (info.sex == 0) R.drawable.common_female2x else R.drawable.common_male2x), null, null, null)
                        nickNameTv.setCompoundDrawablePadding(this@SeatView.dp2px(5f).toInt())

                        // The host counts as ready, so it gets the ready tag, the host tag and the
                        // raised position even if its own status is not ready.
                        if (info.isMaster || info.isStatusReady) {
                            stateTv.setImageResource(R.drawable.common_pic_yizhunbei2x)
                            stateTv.visibility = View.VISIBLE
                            hostTagIv.visibility = if (info.isMaster) View.VISIBLE else View.GONE
                            if (!dockShown) {
                                playPrepareAnimation {}
                            }
                        } else {
                            // A member who is not ready is lowered if the role was raised or is
                            // being raised.
                            if (prepareAnimator.isRunning) {
                                // Animator.cancel calls onAnimationEnd after onAnimationCancel, so
                                // the end listener still runs and sets dockShown to true. The
                                // check below then lowers the seat, starting from the fixed start
                                // value of cancelPrepareAnimator, which is the full raised offset.
                                prepareAnimator.cancel()
                            }
                            if (dockShown) {
                                playCancelAnimation {}
                            }
                            stateTv.setImageResource(R.drawable.common_pic_zhunbei2x)
                            stateTv.visibility = View.VISIBLE
                            hostTagIv.visibility = View.GONE
                            return
                        }
                    }
                }
            }
        }
    }

    // The listener is added on each call and removes itself when the animation ends, so listeners
    // do not pile up. When the guard returns early, action is dropped, not queued.
    private fun playPrepareAnimation(action: (() -> Unit)?) {
        if (isAnimating) {
            return
        }
        prepareAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator?) {
                // The dock switches to its selected image and dockShown is set before action runs,
                // so action sees the raised state.
                dockIv.setImageResource(R.drawable.common_select_dizuo2x)
                dockShown = true

                action?.invoke()

                prepareAnimator.removeListener(this)
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationStart(animation: Animator?) {}
        })
        prepareAnimator.start()
    }

    // This mirrors playPrepareAnimation: on end it restores the normal dock, clears dockShown and
    // then runs action.
    private fun playCancelAnimation(action: (() -> Unit)?) {
        if (isAnimating) {
            return
        }
        cancelPrepareAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator?) {
                dockIv.setImageResource(R.drawable.common_normal_dizuo2x)
                dockShown = false

                action?.invoke()

                cancelPrepareAnimator.removeListener(this)
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationStart(animation: Animator?) {}
        })
        cancelPrepareAnimator.start()
    }
}
