/*
 * Shows a full-screen dialog telling the user how their rank moved against a top-list limit.
 * newInstance() packs the last rank, current rank and limit into the fragment arguments.
 * onViewCreated() reads them back, picks one RankPosition, sets texts and visibility for that case
 * and starts its animation. The animators are kept in fields so onDestroyView() can cancel them
 * before their listeners touch a destroyed view. Both buttons only dismiss the dialog.
 */
package com.iqiyi.cola.supercompetition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds.Id
import com.iqiyi.dialog.BaseDialogFragment

class RankRemindDialog : BaseDialogFragment() {
    /**
     * Set only in the UP case, where it counts the shown rank from the last rank to the current
     * one.
     */
    private var countAnimator: ValueAnimator? = null
    /**
     * Set in the DOWN and BELOW cases, where it plays a fade-out followed by a fade-in.
     */
    private var animatorSet: AnimatorSet? = null

    /**
     * Kept when no branch in onViewCreated matches, for example when lastRank equals currentRank
     * inside the list.
     */
    private var position = RankPosition.ABOVE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_rank_remind, container)
    }

    override fun onConfigWindow(params: WindowManager.LayoutParams?) {
        super.onConfigWindow(params)
        // When params is null the window keeps its defaults. Match-parent in both directions with
        // half dimming makes the dialog cover the whole screen.
        params?.let {
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.dimAmount = .5f
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments fall back to -1, which lies outside 1..limit and so counts as off the
        // list. A missing limit falls back to 50.
        val lastRank = arguments?.getInt(ARG_LAST_RANK, -1) ?: -1
        val currentRank = arguments?.getInt(ARG_CURRENT_RANK, -1) ?: -1
        val limit = arguments?.getInt(ARG_LIMIT, 50) ?: 50

        // Worked cases with limit 50: last 12 and current 5 gives UP; last 5 and current 12 gives
        // DOWN; last 40 with current 60 or -1 gives BELOW; last -1 and current 30 gives ABOVE. The
        // inner when has no else, so last 12 with current 12 leaves the default ABOVE.
        when {
            //上次在榜内
            lastRank in 1..limit -> {
                when {
                    //当前在榜外
                    currentRank !in 1..limit -> position = RankPosition.BELOW
                    //名次上升
                    currentRank < lastRank -> position = RankPosition.UP
                    //名次下降
                    currentRank > lastRank -> position = RankPosition.DOWN
                }
            }
            //当前在榜内
            currentRank in 1..limit -> position = RankPosition.ABOVE
        }

        when (position) {
            RankPosition.UP -> {
                view.findViewById<TextView>(Id.congratulationTV).visibility = View.VISIBLE
                view.findViewById<TextView>(Id.rankDescTV).visibility = View.VISIBLE
                view.findViewById<View>(Id.rankBgView).apply {
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(Id.rankTV).apply {
                    visibility = View.VISIBLE
                    text = lastRank.toString()
                }
                // The difference is positive because UP implies currentRank < lastRank. For last
                // 12 and current 5, the template is filled with 7.
                view.findViewById<TextView>(Id.rankDescTV).text = String.format(getString(R.string.rank_remind_up), lastRank - currentRank)
                view.findViewById<TextView>(Id.outOfTopListTv).visibility = View.INVISIBLE

                // Starts at lastRank, so the count begins where the text was just set. After a
                // 1000 ms pause it steps to currentRank over 700 ms, easing in and out.
                countAnimator = ValueAnimator.ofInt(lastRank, currentRank).apply {
                    addUpdateListener {
                        view.findViewById<TextView>(Id.rankTV).text = it.animatedValue.toString()
                    }
                    interpolator = AccelerateDecelerateInterpolator()
                    duration = 700
                    startDelay = 1000
                    start()
                }
            }
            RankPosition.DOWN -> {
                view.findViewById<TextView>(Id.congratulationTV).visibility = View.GONE
                view.findViewById<TextView>(Id.rankDescTV).visibility = View.VISIBLE
                view.findViewById<View>(Id.rankBgView).apply {
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(Id.rankTV).apply {
                    visibility = View.VISIBLE
                    text = lastRank.toString()
                }
                // currentRank - lastRank is positive in this case. For last 5 and current 12, the
                // template is filled with 7.
                view.findViewById<TextView>(Id.rankDescTV).text = String.format(getString(R.string.rank_remind_down), currentRank - lastRank)
                view.findViewById<TextView>(Id.outOfTopListTv).visibility = View.INVISIBLE
                // The rank text stays at lastRank while it and its background fade out. Only when
                // the first animator ends is the text swapped to currentRank; the second animator
                // then fades both back in. The total run is a 1000 ms delay plus two 700 ms steps.
                animatorSet = AnimatorSet().apply {
                    playSequentially(ValueAnimator.ofFloat(1f, 0f).apply {
                        addUpdateListener {
                            view.findViewById<TextView>(Id.rankTV).alpha = it.animatedValue as Float
                            view.findViewById<View>(Id.rankBgView).alpha = it.animatedValue as Float
                        }
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)
                                view.findViewById<TextView>(Id.rankTV).text = currentRank.toString()
                            }
                        })
                        duration = 700
                        startDelay = 1000
                    }, ValueAnimator.ofFloat(0f, 1f).apply {
                        addUpdateListener {
                            view.findViewById<TextView>(Id.rankTV).alpha = it.animatedValue as Float
                            view.findViewById<View>(Id.rankBgView).alpha = it.animatedValue as Float
                        }
                        duration = 700
                    })
                }
                animatorSet?.start()
            }
            RankPosition.BELOW -> {
                view.findViewById<TextView>(Id.congratulationTV).visibility = View.GONE
                // rankTV keeps its layout visibility here. It shows the old rank, fades to 0 and
                // stays hidden, leaving outOfTopListTv in its place.
                view.findViewById<TextView>(Id.rankTV).text = lastRank.toString()
                view.findViewById<View>(Id.rankBgView).visibility = View.VISIBLE
                view.findViewById<TextView>(Id.rankDescTV).text = String.format(getString(R.string.rank_remind_below), limit)
                view.findViewById<TextView>(Id.outOfTopListTv).apply {
                    visibility = View.VISIBLE
                    // Starts transparent so the second animator can fade it in after the old rank
                    // has faded out.
                    alpha = 0f
                    text = buildRankChangeText(limit)
                }
                animatorSet = AnimatorSet().apply {
                    playSequentially(ValueAnimator.ofFloat(1f, 0f).apply {
                        addUpdateListener {
                            view.findViewById<TextView>(Id.rankTV).alpha = it.animatedValue as Float
                            view.findViewById<View>(Id.rankBgView).alpha = it.animatedValue as Float
                        }
                        duration = 700
                        startDelay = 1000
                    }, ValueAnimator.ofFloat(0f, 1f).apply {
                        addUpdateListener {
                            view.findViewById<TextView>(Id.outOfTopListTv).alpha = it.animatedValue as Float
                        }
                        duration = 700
                    })
                }
                animatorSet?.start()
            }
            RankPosition.ABOVE -> {
                // This case has no animation; the current rank is shown at once.
                view.findViewById<TextView>(Id.congratulationTV).visibility = View.VISIBLE
                view.findViewById<TextView>(Id.rankDescTV).visibility = View.VISIBLE
                view.findViewById<View>(Id.rankBgView).apply {
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(Id.rankTV).apply {
                    visibility = View.VISIBLE
                    text = currentRank.toString()
                }
                view.findViewById<TextView>(Id.outOfTopListTv).visibility = View.INVISIBLE
                view.findViewById<TextView>(Id.rankDescTV).text = String.format(getString(R.string.rank_remind_above), limit)
            }
        }

        // dismissAllowingStateLoss lets the click close the dialog even after the fragment state
        // has been saved, where a plain dismiss would throw.
        view.findViewById<TextView>(Id.okBtn).setOnClickListener {
            dismissAllowingStateLoss()
        }
        view.findViewById<ImageView>(Id.closeBtn).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }


    /**
     * The animators are cancelled before super, so their update listeners, which hold the view,
     * stop writing to it once the view is destroyed.
     */
    override fun onDestroyView() {
        countAnimator?.cancel()
        animatorSet?.cancel()
        super.onDestroyView()
    }


    /**
     * The limit is formatted into the template, then the first three characters are drawn at 15
     * dp. That size is converted to pixels with the screen density because AbsoluteSizeSpan is
     * given pixels here. The formatted string must be at least three characters long, or setSpan
     * throws.
     */
    private fun buildRankChangeText(rank: Int): SpannableStringBuilder {
        val str = getString(R.string.rank_change_template, rank)
        val spanText = SpannableStringBuilder(str)
        val textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, resources.displayMetrics).toInt()
        spanText.setSpan(AbsoluteSizeSpan(textSize), 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spanText
    }

    /**
     * UP and DOWN are moves within the list, BELOW means the rank has left the list, and ABOVE
     * means the rank is in the list now. ABOVE is also the fallback.
     */
    enum class RankPosition {
        UP,
        DOWN,
        BELOW,
        ABOVE
    }

    companion object {
        private const val ARG_LAST_RANK = "lastRank"
        private const val ARG_CURRENT_RANK = "currentRank"
        private const val ARG_LIMIT = "limit"

        /**
         * The values go into the arguments bundle rather than fields, so a recreated fragment
         * still has them. onViewCreated reads them back with the same keys.
         */
        fun newInstance(lastRank: Int, currentRank: Int, limit: Int): RankRemindDialog {
            val dialog = RankRemindDialog()
            val bundle = Bundle()
            bundle.putInt(ARG_LAST_RANK, lastRank)
            bundle.putInt(ARG_CURRENT_RANK, currentRank)
            bundle.putInt(ARG_LIMIT, limit)
            dialog.arguments = bundle
            return dialog
        }
    }
}
