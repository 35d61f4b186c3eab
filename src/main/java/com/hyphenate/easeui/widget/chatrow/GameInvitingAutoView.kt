/*
 * Shows the bottom bar of a game invite, driven by a State value and by countdown ticks. Assigning
 * state calls applyState, which shows or hides the bar, the tip text and the countdown area and
 * sets the bar's background. updateCountDown writes each new number and animates it, and falls
 * back to INVAID once the count reaches zero. Every child lookup goes through findCachedView, so
 * each id is searched only once per view.
 */
package com.hyphenate.easeui.widget.chatrow

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.github.florent37.kotlin.pleaseanimate.PleaseAnim
import com.github.florent37.kotlin.pleaseanimate.please
import com.hyphenate.easeui.R

class GameInvitingAutoView : RelativeLayout {

    /**
     * Upper bound on the number shown: larger counts are clamped to this value.
     */
    private val maxCountDown = 60

    /**
     * Created lazily by findCachedView on first use.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Holds the scale pulse so the next number change can cancel it before starting a new one.
     */
    private var countDownAnimator: PleaseAnim? = null

    /**
     * The layout is applied before the field is stored. The initial INVAID does not go through
     * this setter, so the view starts as the layout inflates it.
     */
    var state: State = State.INVAID
        set(value) {
            applyState(value)
            field = value
        }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Attaches the inflated children to this view, so the ids used by findCachedView resolve
        // from here.
        LayoutInflater.from(context).inflate(R.layout.layout_game_inviting_bottom, this, true)
    }

    /**
     * Needs attrs, so the view is built from XML or with an explicit AttributeSet.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    enum class State(val label: String) {

        COUNT_DOWN("取消对战"),

        OPP_CANCEL("再来一局"),

        OPP_EXIT("更换对手"),

        PHY_NO_SUFF("买体力值"),

        INVAID("再来一局"),

    }

    /**
     * Each branch sets the bar's visibility itself rather than relying on the previous state's
     * settings.
     */
    private fun applyState(newState: State) {
        when (newState) {
            State.COUNT_DOWN -> {
                this.visibility = View.VISIBLE
                (findCachedView(R.id.mBottomLayout) as RelativeLayout).visibility = View.VISIBLE
                (findCachedView(R.id.mBottomLayout) as RelativeLayout).setBackgroundResource(R.drawable.bg_game_inviting_bottom_white)
                (findCachedView(R.id.mTipLayout) as TextView).visibility = View.GONE
                (findCachedView(R.id.mCountDownLayout) as RelativeLayout).visibility = View.VISIBLE
            }
            // Both cases show the same tip text and dark background.
            State.OPP_CANCEL,
            State.OPP_EXIT,
            -> {
                this.visibility = View.VISIBLE
                (findCachedView(R.id.mBottomLayout) as RelativeLayout).visibility = View.VISIBLE
                (findCachedView(R.id.mBottomLayout) as RelativeLayout).setBackgroundResource(R.drawable.bg_game_inviting_bottom_black)
                (findCachedView(R.id.mTipLayout) as TextView).visibility = View.VISIBLE
                (findCachedView(R.id.mTipLayout) as TextView).text = "对方取消自动对战"
                (findCachedView(R.id.mCountDownLayout) as RelativeLayout).visibility = View.GONE
            }
            State.PHY_NO_SUFF -> {
                this.visibility = View.VISIBLE
                (findCachedView(R.id.mBottomLayout) as RelativeLayout).visibility = View.VISIBLE
                (findCachedView(R.id.mBottomLayout) as RelativeLayout).setBackgroundResource(R.drawable.bg_game_inviting_bottom_black)
                (findCachedView(R.id.mTipLayout) as TextView).visibility = View.VISIBLE
                (findCachedView(R.id.mTipLayout) as TextView).text = "体力值不足,无法游戏"
                (findCachedView(R.id.mCountDownLayout) as RelativeLayout).visibility = View.GONE
            }
            // Only the whole view and the bar are hidden; the tip and countdown keep their last
            // settings.
            State.INVAID -> {
                this.visibility = View.GONE
                (findCachedView(R.id.mBottomLayout) as RelativeLayout).visibility = View.GONE
            }
        }
    }

    fun updateCountDown(countDown: Int) {
        if (countDown > 0) {
            // For example, 75 is shown as 60, while 12 is shown unchanged.
            val countDown = if (countDown > maxCountDown) maxCountDown else countDown
            // Compares the text already shown with the new number, so repeated calls with the same
            // value neither rewrite it nor restart the animations.
            if ((findCachedView(R.id.mCountDownNum) as TextView).text != countDown.toString()) {
                (findCachedView(R.id.mCountDownNum) as TextView).text = countDown.toString()
                countDownAnimator?.cancel()
                // scale pulse on the countdown number
                countDownAnimator =
                    please(0L) {
                        // The number shrinks to 0.9 at once, grows to 1.2 over 400 ms, then
                        // returns to 0.9 over 400 ms.
                        animate(findCachedView(R.id.mCountDownNum) as TextView) toBe { scale(0.9f, 0.9f) }
                    }.thenCouldYou(400L) {
                        animate(findCachedView(R.id.mCountDownNum) as TextView) toBe { scale(1.2f, 1.2f) }
                    }.thenCouldYou(400L) {
                        animate(findCachedView(R.id.mCountDownNum) as TextView) toBe { scale(0.9f, 0.9f) }
                    }.start()
                // alpha blink on the countdown number
                please(0L) {
                    animate(findCachedView(R.id.mCountDownNum) as TextView) toBe { alpha(0F) }
                }.thenCouldYou(100L) {
                    animate(findCachedView(R.id.mCountDownNum) as TextView) toBe { alpha(1F) }
                }.thenCouldYou(100L) {
                    animate(findCachedView(R.id.mCountDownNum) as TextView) toBe { alpha(0F) }
                }.thenCouldYou(600L).start()
            }
        } else {
            // A count of zero or below ends the countdown by hiding the whole bar.
            state = State.INVAID
        }
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null)
            viewCache = HashMap()

        // A null result is stored, but the elvis treats a cached null as a miss, so a missing id
        // is searched again on every call.
        return viewCache?.get(id) ?: findViewById<View>(id).apply {
            viewCache?.set(id, this)
        }
    }

}
