/*
 * Renders one chat-row card for a game challenge and turns its taps into ActionClickListener
 * callbacks. A caller passes in a ViewState through updateState or the mState setter. For the
 * replay states it also passes a GameInvitingAutoView.State. Both paths end in applyStateViews,
 * which rewrites visibility, text and styling of the child views for that state. One clickHandler
 * reads the current mState and mAutoState to pick a callback, and the accept, change-opponent and
 * replay taps first compare the player's stamina from ChatService with the game's requiredSp from
 * GameMetaDatabase. chatType and gameId are plain fields read at apply or tap time, so set them
 * before the state or tap they should affect.
 */
package com.hyphenate.easeui.widget.chatrow

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.hyphenate.easeui.R
import com.iqiyi.cola.chatsdk.api.model.ChatService
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.util.DensityUtil
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.layout_game_inviting.view.*

class GameInvitingView : LinearLayout {

    // Card states. The *_RECEIVED values are used where the invitation came from the other side;
    // the *_REPLAY values add the replay button and the auto-replay view to the matching WIN, LOSS
    // or DRAW layout.
    enum class ViewState {
        PROCESSING, PROCESSING_RECEIVED,//邀请中
        REJECTED, REJECTED_RECEIVED,
        INVALID, WIN, LOSS, DRAW, WIN_REPLAY, LOSS_REPLAY, DRAW_REPLAY, GAMING,
        TEAM_GAME_RECEIVED
    }

    // The initial INVALID is stored straight into the backing field, so the setter does not run
    // during construction, before the layout is inflated.
    var mState: ViewState = ViewState.INVALID
        set(value) {
            // Views are applied before the field is stored, using INVAID as the auto state, so a
            // bare assignment re-enables the random button and hides the auto-replay view.
            // mAutoState is left untouched, so the replay-button dispatch keeps the value from the
            // last updateState.
            applyStateViews(value, GameInvitingAutoView.State.INVAID)
            field = value
        }

    // Written only by updateState; read by clickHandler to route replay-button taps.
    var mAutoState: GameInvitingAutoView.State = GameInvitingAutoView.State.INVAID

    // Callbacks fired by clickHandler and by the mask's long-press listener. The ones reached
    // after a stamina lookup run on a background scheduler thread, not on the main thread.
    interface ActionClickListener {
        fun onRandomMatch()
        fun onRejectChallenge()
        fun onRejectReceived()
        fun onChallengeAccepted(msg: ChatMessageInfo?)
        fun onPhysicalInsufficient()
        fun onInviteExpired()
        fun onOpponentExit()
        /**
         * noEnergy defaults to false; the replay button in COUNT_DOWN passes true.
         */
        fun onCancelAuto(noEnergy: Boolean = false)
        fun onShowPhysicalDialog()
        fun onDialogDismissed()
        fun onMaskLongPressed(view: View)
    }

    // Game used for the requiredSp lookup on every stamina-checked tap; it stays 0 until set
    // through setInviteGameId or directly.
    var gameId: Int = 0

    // Read only inside applyStateViews: 1 switches PROCESSING_RECEIVED to a single accept button,
    // and in both DRAW states any value other than 0 hides the portrait. A change shows only after
    // the next state is applied.
    var chatType = 0

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    // Inflation must come before the listener calls, because the synthetic view references resolve
    // against the inflated children. clickHandler is already initialised here, since property
    // initialisers run before a secondary constructor's body.
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_game_inviting, this, true)
        mRejectBtn.setOnClickListener(clickHandler)
        mAcceptBtn.setOnClickListener(clickHandler)
        mCancelBtn.setOnClickListener(clickHandler)
        mReplayBtn.setOnClickListener(clickHandler)
        mRandomBtn.setOnClickListener(clickHandler)
        // setOnClickListener also makes the mask clickable; applyStateViews later turns that off
        // in every state except TEAM_GAME_RECEIVED.
        mMaskView.setOnClickListener(clickHandler)

        // Returning true consumes the long press, so a normal click does not also fire when it
        // ends.
        mMaskView.setOnLongClickListener {
            actionClickListener?.onMaskLongPressed(it)
            true
        }
    }

    var actionClickListener: ActionClickListener? = null

    // Same as assigning actionClickListener; a second call replaces the first listener.
    fun setOnActionClickLinstener(actionClickListener: ActionClickListener) {
        this.actionClickListener = actionClickListener
    }

    // Every branch sets the same group of views, because properties from the previous state stay
    // on a reused view unless overwritten. Only the three *_REPLAY branches pass autoState to the
    // replay button and mGameInvitingAutoView; the others reset that view to INVAID.
    private fun applyStateViews(state: ViewState, autoState: GameInvitingAutoView.State) {

        //体力少时禁用快速匹配
        if (autoState == GameInvitingAutoView.State.PHY_NO_SUFF) {
            // The button stays disabled until a later apply with a different auto state takes the
            // else branch.
            mRandomBtn.setTextColor(Color.parseColor("#C9D7FF"))
            mRandomBtn.isClickable = false
            mRandomBtn.isEnabled = false
        } else {
            mRandomBtn.setTextColor(Color.parseColor("#4977FF"))
            mRandomBtn.isClickable = true
            mRandomBtn.isEnabled = true
        }

        when (state) {
            // Sent challenge still waiting: countdown shown and both action buttons shown. In this
            // state the accept-side button means change opponent, and clickHandler maps it to the
            // stamina-checked reject path.
            ViewState.PROCESSING -> {
                mCountDownLabel.visibility = VISIBLE
                mCountDownMask.visibility = VISIBLE
                mMaskView.visibility = GONE
                mMaskView.setBackgroundResource(R.drawable.bg_chat_row_game_inviting_name)
                mMaskView.isClickable = false
                mResultView.visibility = GONE
                mPortraitView.visibility = GONE
                mCancelBtn.visibility = GONE
                mActionSegment.visibility = VISIBLE
                mRejectBtn.visibility = VISIBLE
                mAcceptBtn.text = "换个对手"
                mRejectBtn.text = "取消挑战"
                mEmpty.visibility = VISIBLE
                mAcceptBtn.setTextColor(resources.getColor(R.color.color_4977FF))
                mAcceptBtn.setBackgroundResource(R.drawable.btn_game_play_self)
                mReplayBtn.visibility = GONE
                mGameResultLayout.visibility = GONE
                mGameInvitingAutoView.state = GameInvitingAutoView.State.INVAID
            }
            ViewState.PROCESSING_RECEIVED -> {

                mCountDownLabel.visibility = VISIBLE
                mCountDownMask.visibility = VISIBLE
                mMaskView.visibility = GONE
                mMaskView.setBackgroundResource(R.drawable.bg_chat_row_game_inviting_name)
                mMaskView.isClickable = false
                mResultView.visibility = GONE
                mPortraitView.visibility = GONE
                mCancelBtn.visibility = GONE
                mActionSegment.visibility = VISIBLE


                // chatType 1 hides reject and the spacer, leaving one wide accept button; any
                // other value shows a reject and accept pair.
                if (chatType == 1) {
                    mRejectBtn.visibility = GONE
                    mEmpty.visibility = GONE
                    mAcceptBtn.text = "接受挑战"
                    mAcceptBtn.setTextColor(resources.getColor(R.color.color_4977FF))
                    mAcceptBtn.setBackgroundResource(R.drawable.btn_game_inviting)
                } else {
                    mRejectBtn.visibility = VISIBLE
                    mRejectBtn.text = "拒绝"
                    mAcceptBtn.text = "接受"
                    mAcceptBtn.setTextColor(resources.getColor(R.color.color_ffffff))
                    mEmpty.visibility = GONE
                    mAcceptBtn.setBackgroundResource(R.drawable.cola_btn_game_accept)
                }
                mReplayBtn.visibility = GONE
                mGameResultLayout.visibility = GONE
                mGameInvitingAutoView.state = GameInvitingAutoView.State.INVAID
            }

            // The only state whose mask is clickable, so a tap on the card itself goes to the
            // accept path in clickHandler.
            ViewState.TEAM_GAME_RECEIVED -> {
                mCountDownLabel.visibility = GONE
                mCountDownMask.visibility = GONE
                mMaskView.visibility = View.VISIBLE
                mMaskView.setBackgroundResource(R.drawable.bg_chat_row_muti_game_inviting_click)
                mMaskView.isClickable = true
                mResultView.visibility = GONE
                mPortraitView.visibility = GONE
                mCancelBtn.visibility = GONE
                mActionSegment.visibility = VISIBLE
                mRejectBtn.visibility = GONE
                mEmpty.visibility = GONE
                mAcceptBtn.text = "多人PK，邀你组队"
                mAcceptBtn.setTextColor(resources.getColor(R.color.color_ffffff))
                mAcceptBtn.setBackgroundResource(R.drawable.chat_button_grouppk_normal)
                mReplayBtn.visibility = GONE
                mGameResultLayout.visibility = GONE
                mGameInvitingAutoView.state = GameInvitingAutoView.State.INVAID
            }
            // REJECTED, REJECTED_RECEIVED and INVALID share one layout: a non-clickable status
            // label and no action segment. Only the label text differs.
            ViewState.REJECTED -> {
                mCountDownLabel.visibility = GONE
                mCountDownMask.visibility = GONE
                mMaskView.visibility = View.VISIBLE
                mMaskView.setBackgroundResource(R.drawable.bg_chat_row_game_inviting_name)
                mMaskView.isClickable = false
                mResultView.visibility = GONE
                mPortraitView.visibility = GONE
                mCancelBtn.visibility = View.VISIBLE
                mCancelBtn.isClickable = false
                mCancelBtn.text = "对方已拒绝"
                mCancelBtn.setTextColor(resources.getColor(R.color.color_000000))
                mCancelBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                mActionSegment.visibility = GONE
                mReplayBtn.visibility = GONE
                mGameResultLayout.visibility = GONE
                mGameInvitingAutoView.state = GameInvitingAutoView.State.INVAID
            }
            ViewState.REJECTED_RECEIVED -> {
                mCountDownLabel.visibility = GONE
                mCountDownMask.visibility = GONE
                mMaskView.visibility = View.VISIBLE
                mMaskView.setBackgroundResource(R.drawable.bg_chat_row_game_inviting_name)
                mMaskView.isClickable = false
                mResultView.visibility = GONE
                mPortraitView.visibility = GONE
                mCancelBtn.visibility = View.VISIBLE
                mCancelBtn.isClickable = false
                mCancelBtn.text = "已拒绝"
                mCancelBtn.setTextColor(resources.getColor(R.color.color_000000))
                mCancelBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                mActionSegment.visibility = GONE
                mReplayBtn.visibility = GONE
                mGameResultLayout.visibility = GONE
                mGameInvitingAutoView.state = GameInvitingAutoView.State.INVAID
            }
            ViewState.INVALID -> {
                mCountDownLabel.visibility = GONE
                mCountDownMask.visibility = GONE
                mMaskView.visibility = View.VISIBLE
                mMaskView.setBackgroundResource(R.drawable.bg_chat_row_game_inviting_name)
                mMaskView.isClickable = false
                mResultView.visibility = GONE
                mPortraitView.visibility = GONE
                mCancelBtn.visibility = View.VISIBLE
                mCancelBtn.isClickable = false
                mCancelBtn.text = "已失效"
                mCancelBtn.setTextColor(resources.getColor(R.color.color_000000))
                mCancelBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                mActionSegment.visibility = GONE
                mReplayBtn.visibility = GONE
                mGameResultLayout.visibility = GONE
                mGameInvitingAutoView.state = GameInvitingAutoView.State.INVAID
            }
            // Unlike the result states, the mask is hidden here and mResultView keeps whatever
            // background it last had, since only its visibility is set.
            ViewState.GAMING -> {

                mCountDownLabel.visibility = GONE
                mCountDownMask.visibility = GONE
                mCancelBtn.visibility = View.VISIBLE
                mCancelBtn.isClickable = false
                mActionSegment.visibility = GONE
                mMaskView.visibility = GONE
                mMaskView.setBackgroundResource(R.drawable.bg_chat_row_game_inviting_name)
                mMaskView.isClickable = false
                mResultView.visibility = GONE
                mPortraitView.visibility = GONE
                mCancelBtn.text = "游戏中"
                mCancelBtn.setTextColor(resources.getColor(R.color.color_000000))
                mCancelBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                mReplayBtn.visibility = GONE
                mGameResultLayout.visibility = GONE
                mGameInvitingAutoView.state = GameInvitingAutoView.State.INVAID
            }
            ViewState.WIN -> {
                mCountDownLabel.visibility = GONE
                mCountDownMask.visibility = GONE
                mCancelBtn.visibility = View.VISIBLE
                mCancelBtn.isClickable = false
                mActionSegment.visibility = GONE
                mMaskView.visibility = View.VISIBLE
                mMaskView.setBackgroundResource(R.drawable.bg_chat_row_game_inviting_name)
                mMaskView.isClickable = false
                mResultView.visibility = View.VISIBLE
                mResultView.setBackgroundResource(R.drawable.cola_game_win)
                mPortraitView.visibility = View.VISIBLE
                // WIN and WIN_REPLAY use this red border. DRAW uses green and LOSS uses grey, each
                // with width 5.
                mPortraitView.borderColor = Color.rgb(255, 65, 103)
                mPortraitView.borderWidth = 5
                mCancelBtn.text = "已结束"
                mCancelBtn.setTextColor(resources.getColor(R.color.color_000000))
                mCancelBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                mReplayBtn.visibility = GONE
                mGameResultLayout.visibility = GONE
                mGameInvitingAutoView.state = GameInvitingAutoView.State.INVAID
            }
            ViewState.DRAW -> {
                mCountDownLabel.visibility = GONE
                mCountDownMask.visibility = GONE
                mCancelBtn.visibility = View.VISIBLE
                mCancelBtn.isClickable = false
                mActionSegment.visibility = GONE
                mMaskView.visibility = View.VISIBLE
                mMaskView.setBackgroundResource(R.drawable.bg_chat_row_game_inviting_name)
                mMaskView.isClickable = false
                mResultView.visibility = View.VISIBLE
                mResultView.setBackgroundResource(R.drawable.cola_game_draw)
                mPortraitView.visibility = View.VISIBLE
                // Overrides the VISIBLE set on the line above. For example, chatType 0 keeps the
                // portrait and chatType 1 hides it. WIN and LOSS always show it.
                if (chatType == 0) {
                    mPortraitView.visibility = View.VISIBLE;
                } else {
                    mPortraitView.visibility = View.GONE;
                }
                mPortraitView.borderColor = Color.rgb(125, 209, 55)
                mPortraitView.borderWidth = 5
                mCancelBtn.text = "已结束"
                mCancelBtn.setTextColor(resources.getColor(R.color.color_000000))
                mCancelBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                mReplayBtn.visibility = GONE
                mGameResultLayout.visibility = GONE
                mGameInvitingAutoView.state = GameInvitingAutoView.State.INVAID
            }
            ViewState.LOSS -> {
                mCountDownLabel.visibility = GONE
                mCountDownMask.visibility = GONE
                mCancelBtn.visibility = View.VISIBLE
                mCancelBtn.isClickable = false
                mActionSegment.visibility = GONE
                mMaskView.visibility = View.VISIBLE
                mMaskView.setBackgroundResource(R.drawable.bg_chat_row_game_inviting_name)
                mMaskView.isClickable = false
                mResultView.visibility = View.VISIBLE
                mResultView.setBackgroundResource(R.drawable.cola_game_loss)
                mPortraitView.visibility = View.VISIBLE

                mPortraitView.borderColor = Color.rgb(161, 168, 192)
                mPortraitView.borderWidth = 5
                mCancelBtn.text = "已结束"
                mCancelBtn.setTextColor(resources.getColor(R.color.color_000000))
                mCancelBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                mReplayBtn.visibility = GONE
                mGameResultLayout.visibility = GONE
                mGameInvitingAutoView.state = GameInvitingAutoView.State.INVAID
            }
            ViewState.WIN_REPLAY -> {
                mCountDownLabel.visibility = GONE
                mCountDownMask.visibility = GONE
                mCancelBtn.visibility = View.VISIBLE
                mCancelBtn.isClickable = false
                mActionSegment.visibility = GONE
                mMaskView.visibility = View.VISIBLE
                mMaskView.setBackgroundResource(R.drawable.bg_chat_row_game_inviting_name)
                mMaskView.isClickable = false
                mResultView.visibility = View.VISIBLE
                mResultView.setBackgroundResource(R.drawable.cola_game_win)
                mPortraitView.visibility = View.VISIBLE
                mPortraitView.borderColor = Color.rgb(255, 65, 103)
                mPortraitView.borderWidth = 5
                mCancelBtn.text = "已结束"
                mCancelBtn.setTextColor(resources.getColor(R.color.color_000000))
                mCancelBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                mReplayBtn.visibility = VISIBLE
                mGameResultLayout.visibility = VISIBLE
                // The replay button's text comes from the auto state's label, so it changes with
                // each updateState call.
                mReplayBtn.text = autoState.label
                mGameInvitingAutoView.state = (autoState)
            }
            ViewState.DRAW_REPLAY -> {
                mCountDownLabel.visibility = GONE
                mCountDownMask.visibility = GONE
                mCancelBtn.visibility = View.VISIBLE
                mCancelBtn.isClickable = false
                mActionSegment.visibility = GONE
                mMaskView.visibility = View.VISIBLE
                mMaskView.setBackgroundResource(R.drawable.bg_chat_row_game_inviting_name)
                mMaskView.isClickable = false
                mResultView.visibility = View.VISIBLE
                mResultView.setBackgroundResource(R.drawable.cola_game_draw)
                mPortraitView.visibility = View.VISIBLE
                if (chatType == 0) {
                    mPortraitView.visibility = View.VISIBLE;
                } else {
                    mPortraitView.visibility = View.GONE;
                }
                mPortraitView.borderColor = Color.rgb(125, 209, 55)
                mPortraitView.borderWidth = 5
                mCancelBtn.text = "已结束"
                mCancelBtn.setTextColor(resources.getColor(R.color.color_000000))
                mCancelBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                mReplayBtn.visibility = VISIBLE
                mGameResultLayout.visibility = VISIBLE
                mReplayBtn.text = autoState.label
                mGameInvitingAutoView.state = (autoState)
            }
            ViewState.LOSS_REPLAY -> {
                mCountDownLabel.visibility = GONE
                mCountDownMask.visibility = GONE
                mCancelBtn.visibility = View.VISIBLE
                mCancelBtn.isClickable = false
                mActionSegment.visibility = GONE
                mMaskView.visibility = View.VISIBLE
                mMaskView.setBackgroundResource(R.drawable.bg_chat_row_game_inviting_name)
                mMaskView.isClickable = false
                mResultView.visibility = View.VISIBLE
                mResultView.setBackgroundResource(R.drawable.cola_game_loss)
                mPortraitView.visibility = View.VISIBLE

                mPortraitView.borderColor = Color.rgb(161, 168, 192)
                mPortraitView.borderWidth = 5
                mCancelBtn.text = "已结束"
                mCancelBtn.setTextColor(resources.getColor(R.color.color_000000))
                mCancelBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                mReplayBtn.visibility = VISIBLE
                mGameResultLayout.visibility = VISIBLE
                mReplayBtn.text = autoState.label
                mGameInvitingAutoView.state = (autoState)
            }

        }
    }

    // Example: a 7-character name keeps its first 5 characters and gets "...", and a 5-character
    // name is shown as is.
    fun setGameName(gameName: String) {
        if (!TextUtils.isEmpty(gameName)) {
            // An empty name is ignored, so the previous name stays shown. Otherwise names longer
            // than 5 characters show their first 5 and "...".
            mGameNameLabel.text = if (gameName.length > 5) gameName.substring(0, 5) + "..." else gameName
        }
    }

    fun setInviteGameId(id: Int) {
        this.gameId = id
    }

    // Only a non-positive value changes state. Assigning mState applies the INVALID layout, which
    // hides the countdown views again.
    fun setCountDownLabel(countDown: Int) {

        if (countDown <= 0) {
            mState = ViewState.INVALID
        } else {
            // Caps the shown seconds at 60. For example, 75 shows "60" and 12 shows "12". The
            // countdown views are forced visible even if the current state had hidden them.
            val containDown = if (countDown > 60) 60 else countDown
            mCountDownLabel.text = containDown.toString()
            mCountDownLabel.visibility = VISIBLE
            mCountDownMask.visibility = VISIBLE
        }
    }

    fun setAutoCountDown(countDown: Int) {
        // Passes the value on to the auto-replay view. It is only shown in the *_REPLAY states.
        mGameInvitingAutoView.updateCountDown(countDown)
    }

    // The mState setter first applies the views with INVAID; the explicit call then reapplies them
    // with the real autoState. Keep this order, or the setter's pass would be the last one and
    // would undo autoState.
    fun updateState(state: ViewState, autoState: GameInvitingAutoView.State) {
        this.mState = state
        this.mAutoState = autoState
        applyStateViews(state, autoState)
    }

    // Routes each tap by view id and then by the current mState or mAutoState; taps in states with
    // no matching branch do nothing.
    private val clickHandler: (View) -> Unit = {
        when (it.id) {
            // The reject button is shown only in PROCESSING and in PROCESSING_RECEIVED when
            // chatType is not 1; each of those fires a different callback.
            R.id.mRejectBtn -> {
                if (mState == ViewState.PROCESSING_RECEIVED) {
                    actionClickListener?.onRejectReceived()
                } else if (mState == ViewState.PROCESSING) {
                    actionClickListener?.onRejectChallenge()
                }
            }

            R.id.mMaskView, R.id.mAcceptBtn -> {

                // Both map and subscribe run on io threads here. If findById finds no row, the !!
                // throws inside map and only the error callback runs, so no listener method is
                // called.
                if (mState == ViewState.PROCESSING) {
                    // The stamina answer arrives on the main thread; the game lookup (Room) and the
                    // listener calls below run on an RxJava io thread. The listener must switch to
                    // the main thread before touching views.
                    ChatService.create().getPhysicalItem().subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map {
                        //体力是否小于游戏要求体力
                        it.staminaPoints < GameMetaDatabase.getInstance(context).gameDetailDao.findById(gameId)!!.requiredSp
                    }.subscribe({ isShowDialog ->
                        if (isShowDialog) {
                            //要求展开体力弹框
                            actionClickListener?.onShowPhysicalDialog()
                        } else {
                            //参照拒绝按钮处理
                            actionClickListener?.onRejectChallenge()
                            // Called straight after onRejectChallenge on the same background
                            // thread, with no dialog shown on this path.
                            actionClickListener?.onDialogDismissed()
                        }
                    }, {
                        it.printStackTrace()
                    })
                } else if (mState == ViewState.PROCESSING_RECEIVED || mState == ViewState.TEAM_GAME_RECEIVED) {

                    // Stamina exactly equal to requiredSp counts as enough. Only a strictly lower
                    // value opens the stamina dialog. The game lookup (Room) runs off the main thread.
                    ChatService.create().getPhysicalItem().subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map {
                        //体力是否小于游戏要求体力
                        it.staminaPoints < GameMetaDatabase.getInstance(context).gameDetailDao.findById(gameId)!!.requiredSp
                    }.subscribe({ isShowDialog ->
                        if (isShowDialog) {
                            //要求展开体力弹框
                            actionClickListener?.onShowPhysicalDialog()
                        } else {
                            //参照接收按钮处理
                            actionClickListener?.onChallengeAccepted(null)
                        }
                    }, {
                        it.printStackTrace()
                    })
                }
            }
            // The cancel button is visible only as a non-clickable status label in the states
            // applyStateViews sets, so this branch is reached only if it is clicked while mState
            // is PROCESSING.
            R.id.mCancelBtn -> {
                if (mState == ViewState.PROCESSING) {
                    actionClickListener?.onRejectChallenge()
                }
            }

            // No state check here. A tap is dropped only while applyStateViews has the button
            // disabled for PHY_NO_SUFF.
            R.id.mRandomBtn -> {
                actionClickListener?.onRandomMatch()
            }

            // Dispatches on mAutoState instead of mState, so it depends on the last updateState
            // call.
            R.id.mReplayBtn -> {
                when (mAutoState) {
                    GameInvitingAutoView.State.COUNT_DOWN -> {
                        actionClickListener?.onCancelAuto(true)
                    }
                    GameInvitingAutoView.State.PHY_NO_SUFF -> {
                        actionClickListener?.onPhysicalInsufficient()
                    }
                    GameInvitingAutoView.State.INVAID, GameInvitingAutoView.State.OPP_CANCEL -> {
                        // No observeOn here, so map and both callbacks run on whatever thread the
                        // stamina source emits on. Stamina below requiredSp opens the dialog;
                        // otherwise onInviteExpired fires.
                        ChatService.create().getPhysicalItem().subscribeOn(Schedulers.io()).map {
                            it.staminaPoints < GameMetaDatabase.getInstance(context).gameDetailDao.findById(gameId)!!.requiredSp
                        }.subscribe({ isShowDialog ->
                            if (isShowDialog) {
                                actionClickListener?.onShowPhysicalDialog()
                            } else {
                                actionClickListener?.onInviteExpired()
                            }
                        }, {
                            it.printStackTrace()
                        })
                    }
                    GameInvitingAutoView.State.OPP_EXIT -> {
                        actionClickListener?.onOpponentExit()
                    }

                }
            }
        }

    }
}
