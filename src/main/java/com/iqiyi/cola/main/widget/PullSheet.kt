/*
 * Lets the user pull a hidden header down over a list, then snaps it either fully open or back out
 * of sight. The first child is the header, hidden by a top margin equal to minus its measured
 * height, and the second is a RecyclerView; the pull handling only steps in while the list shows
 * its first item completely. dispatchTouchEvent moves the margin by finger travel and calls
 * updateHeader to size, space and fade three dots and to vibrate at 80dp. On release, settleHeader
 * animates the margin in ten ticks to 0 or to fully hidden. show and hide drive the same margin
 * from code, and all three share the single animation handle.
 */
package com.iqiyi.cola.main.widget

import android.content.Context
import android.os.Vibrator
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.iqiyi.cola.util.dp2px
import com.iqiyi.cola.log.Logger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Expects child 0 to be a FrameLayout whose first child is a ConstraintLayout holding at least
 * three dots and whose second child has FrameLayout params, and child 1 to be a RecyclerView with
 * a LinearLayoutManager; other layouts make the casts fail.
 */
class PullSheet(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet) {

    /**
     * While false, every touch takes the default path and the header is never dragged.
     */
    var enable = false

    /**
     * Y of the last move that changed the header margin; drag offsets are measured from it.
     */
    private var lastY = -1f

    /**
     * Visible header height at the previous updateHeader call, kept so the vibration fires only
     * when crossing 80dp upward; -1 before the first call.
     */
    private var lastHeight = -1

    /**
     * Running margin animation; ACTION_DOWN, show and hide dispose it so a finger or a call takes
     * over from it.
     */
    private var animation: Disposable? = null

    private var vibrator: Vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    /**
     * Set by show so repeated calls don't restart the slide; within this class only hide clears
     * it.
     */
    var showing = false
    /**
     * Visibility wanted for the dots, applied last in updateHeader: false once the header has
     * fully opened, true once it is hidden again.
     */
    private var dotsVisible = true

    /**
     * Points of the current gesture, used on ACTION_UP to tell a tap from a drag.
     */
    var moves: ArrayList<Pair<Float, Float>> = ArrayList()

    /**
     * Returning true without calling super consumes an event so the children never see it;
     * returning false on a move also keeps it from them but reports it unhandled.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        Logger.log("PullSheet", ev.action.toString())
        if (!enable) return super.dispatchTouchEvent(ev)
        val header = getChildAt(0)
        val recycleView = getChildAt(1) as RecyclerView
        val layoutManager = recycleView.layoutManager as LinearLayoutManager
        // When the first completely visible item is anything but 0, the default dispatch handles the touch unchanged.
        if (layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
            return super.dispatchTouchEvent(ev)
        }
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                moves.clear()
                moves.add(Pair(ev.x, ev.y))
                animation?.dispose()
                lastY = ev.y
                val layoutParams = header.layoutParams as RelativeLayout.LayoutParams
                // A header stopped halfway belongs to this view, so the press is swallowed; when
                // it is hidden or fully open, the children get it.
                if (layoutParams.topMargin != -header.measuredHeight && layoutParams.topMargin != 0) {
                    return true
                } else {
                    return super.dispatchTouchEvent(ev)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                moves.add(Pair(ev.x, ev.y))
                // Finger travel since lastY in pixels, positive when dragging down.
                val offset = (ev.y - lastY).toInt()
                val layoutParams = header.layoutParams as RelativeLayout.LayoutParams
                // The margin is clamped to the range from -height to 0: with a 600px header at
                // -20, an offset of +50 gives 0, not +30.
                if (layoutParams.topMargin <= 0) {
                    if (layoutParams.topMargin + offset > 0) {
                        layoutParams.topMargin = 0
                    } else if (layoutParams.topMargin + offset < -header.measuredHeight) {
                        layoutParams.topMargin = -header.measuredHeight
                    } else {
                        layoutParams.topMargin = layoutParams.topMargin + offset
                    }
                    header.layoutParams = layoutParams
                    lastY = ev.y
                }
                updateHeader()
                // While the header is at least partly out and the finger is at or below its bottom
                // edge, the move is kept from the children so the list doesn't scroll along with
                // the pull.
                if (layoutParams.topMargin != -header.measuredHeight && !(ev.y < layoutParams.topMargin + header.measuredHeight)) {
                    return false
                } else {
                    return super.dispatchTouchEvent(ev)
                }
            }
            MotionEvent.ACTION_UP -> {
                moves.add(Pair(ev.x, ev.y))
                // settleHeader only schedules ticks that run later on the main thread, so the
                // margin read below is still the value at release.
                settleHeader()
                val layoutParams = header.layoutParams as RelativeLayout.LayoutParams
                if (layoutParams.topMargin != -header.measuredHeight && layoutParams.topMargin != 0){
                    return true
                }
                else if(layoutParams.topMargin==0){
                    if(moves.size==0){
                        return super.dispatchTouchEvent(ev)
                    }else {
                        // only a touch that never moved is passed on to the children
                        var ret=true
                        val firstMove=moves.get(0)
                        val firstX=firstMove.first
                        val firstY=firstMove.second
                        for (move in moves) {
                            Logger.log("PullSheet", "${move.first}---${move.second}")
                            if(move.first!=firstX||move.second!=firstY){
                                ret= false
                            }
                        }
                        moves.clear()
                        return if(ret){
                            super.dispatchTouchEvent(ev)
                        }else{
                            // A drag that ends with the header open is swallowed so it doesn't
                            // click a child.
                            true
                        }
                    }
                } else{
                    return super.dispatchTouchEvent(ev)
                }
            }
            // The gesture is aborted, so the header settles as on release; the event then falls
            // through to the default dispatch.
            MotionEvent.ACTION_CANCEL -> {
                moves.forEach {
                    Logger.log("PullSheet", "${it.first}---${it.second}")
                }
                moves.clear()
                settleHeader()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Recomputes the dot layout from the visible header height, topMargin plus measuredHeight, and
     * has to run after every margin change to keep the dots in step.
     */
    private fun updateHeader() {
        val header = getChildAt(0)
        val layoutParams = header.layoutParams as RelativeLayout.LayoutParams
        val pullHeader = (header as FrameLayout).getChildAt(0) as ConstraintLayout
        val dot0 = pullHeader.getChildAt(0)
        val dot1 = pullHeader.getChildAt(1)
        val dot2 = pullHeader.getChildAt(2)
        // Dots appear once at least 20dp of header shows, and the dot container takes exactly the
        // visible height.
        if (layoutParams.topMargin >= dp2px(20f) - header.measuredHeight) {
            pullHeader.visibility = View.VISIBLE
            val pullLayoutParams = pullHeader.layoutParams as FrameLayout.LayoutParams
            pullLayoutParams.height = header.measuredHeight + layoutParams.topMargin
            pullHeader.layoutParams = pullLayoutParams
            if (layoutParams.topMargin <= dp2px(40f) - header.measuredHeight) {
                // From 20dp to 40dp visible the dots grow: at 40dp, (40dp - 20dp) * 0.4 gives 8dp.
                val dotSize = ((layoutParams.topMargin + header.measuredHeight - dp2px(20f)) * 0.40f).toInt()
                setDotSize(dot0, dot1, dot2, dotSize)
            } else if (layoutParams.topMargin <= dp2px(80f) - header.measuredHeight) {
                // From 40dp to 80dp they spread apart and shrink slightly: at 80dp the size is 8dp
                // - 40dp * 0.05 = 6dp and the spacing 40dp * 0.8 = 32dp.
                val dotSize = (dp2px(8f) - (layoutParams.topMargin + header.measuredHeight - dp2px(40f)) * 0.05f).toInt()
                val dotSpace =( (layoutParams.topMargin + header.measuredHeight - dp2px(40f)) * 0.8f).toInt()
                setDotSpacing(dot0, dot1, dot2, dotSize,dotSpace)
            } else {
                // Beyond 80dp the size and spacing stay at their 80dp values.
                val dotSize = (dp2px(8f) - dp2px(40f) * 0.05f).toInt()
                val dotSpace = (dp2px(40f) * 0.8f).toInt()
                setDotSpacing(dot0, dot1, dot2,dotSize ,dotSpace)
            }
        } else {
            pullHeader.visibility = View.GONE
        }


        // Fires once per upward crossing of 80dp, the same threshold at which settleHeader opens
        // instead of closing.
        if ((lastHeight < dp2px(80f)) && (layoutParams.topMargin + header.measuredHeight) >= dp2px(80f)) {
            vibrator.vibrate(50)
        }
        lastHeight = layoutParams.topMargin + header.measuredHeight


        if (layoutParams.topMargin >= dp2px(90f) - header.measuredHeight) {
            val recycleView = header.getChildAt(1)
            val recycleLayoutParams = recycleView.layoutParams as FrameLayout.LayoutParams
            // ratio runs from 0 at 90dp visible to 1 when fully open. Over that range the second
            // header child's bottom margin goes from 60dp to 0 and the dots fade out.
            val ratio = (layoutParams.topMargin + header.measuredHeight - dp2px(90f)) / (header.measuredHeight - dp2px(90f))
            // With a 600px header, 90dp = 180px, 60dp = 120px and 450px visible, ratio is 270/420
            // ≈ 0.64, so the margin becomes 42px.
            recycleLayoutParams.bottomMargin = (dp2px(60f) - dp2px(60f) * ratio).toInt()
            pullHeader.alpha = 1 - ratio
        } else {
            val recycleView = header.getChildAt(1)
            val recycleLayoutParams = recycleView.layoutParams as FrameLayout.LayoutParams
            recycleLayoutParams.bottomMargin = dp2px(60f).toInt()
            pullHeader.alpha = 1f
        }

        // Applied last, so it replaces the visibility chosen above: while dotsVisible is true the
        // container is shown even under 20dp.
        if (dotsVisible) {
            pullHeader.visibility = View.VISIBLE
        } else {
            pullHeader.visibility = View.GONE
        }
    }

    /**
     * Gives all three dots the same square size.
     */
    private fun setDotSize(dot0: View, dot1: View, dot2: View,dotSize:Int){
        val param0 = dot0.layoutParams as ConstraintLayout.LayoutParams
        param0.width = dotSize
        param0.height = dotSize
        dot0.layoutParams = param0
        val param1 = dot1.layoutParams as ConstraintLayout.LayoutParams
        param1.width = dotSize
        param1.height = dotSize
        dot1.layoutParams = param1
        val param2 = dot2.layoutParams as ConstraintLayout.LayoutParams
        param2.width = dotSize
        param2.height = dotSize
        dot2.layoutParams = param2
    }

    /**
     * Also sets the middle dot's left margin and the last dot's right margin to the spacing; the
     * first dot's margins are left as they are.
     */
    private fun setDotSpacing(dot0: View, dot1: View, dot2: View,dotSize:Int,dotSpacing:Int){
        val param0 = dot0.layoutParams as ConstraintLayout.LayoutParams
        param0.width = dotSize
        param0.height = dotSize
        dot0.layoutParams = param0
        val param1 = dot1.layoutParams as ConstraintLayout.LayoutParams
        param1.width = dotSize
        param1.height = dotSize
        param1.leftMargin = dotSpacing
        dot1.layoutParams = param1
        val param2 = dot2.layoutParams as ConstraintLayout.LayoutParams
        param2.width = dotSize
        param2.height = dotSize
        param2.rightMargin = dotSpacing
        dot2.layoutParams = param2
    }

    /**
     * Animates the header over ten ticks, the first at once, to fully open when at least 80dp
     * shows and to hidden otherwise; the tick period scales with the distance left, up to 33ms.
     */
    private fun settleHeader() {
        val header = getChildAt(0)
        val layoutParams = header.layoutParams as RelativeLayout.LayoutParams
        if (layoutParams.topMargin + header.measuredHeight >= dp2px(80f)) {
            // With a 600px header, 80dp = 160px and a margin of -400, each tick adds 40px and the
            // period is 400/440 * 33 = 30ms; ten ticks reach 0.
            val distance = -layoutParams.topMargin / 10
            val mDuration = (-layoutParams.topMargin.toFloat() / (header.measuredHeight - dp2px(80f)) * 330f / 10).toLong()
            animation = Observable.intervalRange(1, 10,
                    0, mDuration, TimeUnit.MILLISECONDS,
                    Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                layoutParams.topMargin = layoutParams.topMargin + distance
                header.layoutParams = layoutParams
                if (it != null && it == 10L) {
                    // The last tick sets the end value exactly, since the integer division behind
                    // distance can leave a remainder.
                    layoutParams.topMargin = 0
                    header.layoutParams = layoutParams
                    dotsVisible = false
                }
                updateHeader()
            }, {

            })

        } else {
            // With 100px visible and 80dp = 160px, each tick removes 10px and the period is
            // 100/160 * 33 = 20ms.
            val distance = (layoutParams.topMargin + header.measuredHeight) / 10
            val mDuration = ((layoutParams.topMargin + header.measuredHeight) / dp2px(80f) * 330f / 10).toLong()
            animation = Observable.intervalRange(1, 10,
                    0, mDuration, TimeUnit.MILLISECONDS,
                    Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                layoutParams.topMargin = layoutParams.topMargin - distance
                header.layoutParams = layoutParams
                if (it != null && it == 10L) {
                    layoutParams.topMargin = -header.measuredHeight
                    header.layoutParams = layoutParams
                    dotsVisible = true
                }
                updateHeader()
            }, {

            })

        }
    }

    /**
     * Slides the header in from code in 20 ticks 30ms apart, about 570ms in all, each adding a
     * twentieth of the height to the current margin; the last tick pins the margin at 0.
     */
    fun show() {
        if (showing) return
        showing = true
        val header = getChildAt(0)
        val layoutParams = header.layoutParams as RelativeLayout.LayoutParams
        val distance = header.measuredHeight / 20
        animation?.dispose()
        animation = Observable.intervalRange(1, 20,
                0, 30.toLong(), TimeUnit.MILLISECONDS,
                Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            layoutParams.topMargin += distance
            header.layoutParams = layoutParams
            if (it != null && it == 20L) {
                layoutParams.topMargin = 0
                header.layoutParams = layoutParams
                dotsVisible = false
            }
            updateHeader()
        }, {
        })
    }

    /**
     * Jumps straight to hidden without animating and without calling updateHeader, so the dot
     * layout keeps its last values until the next update.
     */
    fun hide() {
        showing = false
        animation?.dispose()
        val header = getChildAt(0)
        val layoutParams = header.layoutParams as RelativeLayout.LayoutParams
        layoutParams.topMargin = -header.measuredHeight
        header.layoutParams = layoutParams
        dotsVisible = true
    }

    companion object

}
