/*
 * Shows a full-screen reward dialog for a weekly ranking prize, built from a parcelable reward and
 * an int flag that newInstance places in the arguments. When the reward is present, its icon is
 * loaded with Glide and its name, amount, game and rank fill the text views. Each of the three
 * clickable views reports a distinct code through the optional callback, then dismisses the dialog
 * allowing state loss.
 */
package com.iqiyi.cola.supercompetition

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.supercompetition.model.WeeklyRewardInfo
import com.iqiyi.dialog.BaseDialogFragment
import kotlinx.android.synthetic.main.dialog_weekly_reward.*

class WeeklyRewardDialogFragment : BaseDialogFragment() {

    // Set by the host after creation. It receives 1 for the positive button, 0 for the negative
    // button and 2 for the reward description, and is skipped when null.
    var callback: ((type: Int) -> Unit)? = null

    companion object {
        fun newInstance(rewardInfo: WeeklyRewardInfo, show: Int): WeeklyRewardDialogFragment {
            val fragment = WeeklyRewardDialogFragment()
            val bundle = Bundle()
            bundle.putParcelable("com.iqiyi.cola.supercompetition.REWARD_EXTRA", rewardInfo)
            // Any nonzero value hides the negative button in onViewCreated.
            bundle.putInt("com.iqiyi.cola.supercompetition.isLastWeek", show)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.RulesDialog)
    }

    override fun onConfigWindow(params: WindowManager.LayoutParams?) {
        super.onConfigWindow(params)
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_weekly_reward, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context?.let {
            dialog?.window?.statusBarColor = ContextCompat.getColor(it, R.color.color_transparent)
        }
        val weeklyRewardInfo: WeeklyRewardInfo? = arguments?.getParcelable("com.iqiyi.cola.supercompetition.REWARD_EXTRA")
        // If no reward was passed, the image and texts are left as laid out and the description
        // gets no click handler, but both buttons still respond.
        weeklyRewardInfo?.let {
            GlideApp.with(this).load(it.prizeIcon)
                    .into(rewardIv)
            rewardAmountTv.text = it.prizeName + "" + it.prizeNum
            rankTitleTv.text = "恭喜获得上周周榜《${it.gameName}${it.rank}"
            rewardDescTv.text = it.prizeName + ""
            rewardDescTv.setOnClickListener {
                callback?.invoke(2)
                dismissAllowingStateLoss()
            }
        }
        positiveBtn.setOnClickListener {
            callback?.invoke(1)
            dismissAllowingStateLoss()
        }
        // A missing flag reads as 0, so the negative button is visible unless newInstance was
        // given a nonzero value.
        negativeBtn.visibility = if (arguments?.getInt("com.iqiyi.cola.supercompetition.isLastWeek", 0) != 0) View.GONE else View.VISIBLE
        negativeBtn.setOnClickListener {
            callback?.invoke(0)
            dismissAllowingStateLoss()

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
