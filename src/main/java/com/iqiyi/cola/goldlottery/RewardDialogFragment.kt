/*
 * Dialog that shows up to three won rewards and reports its dismissal to a caller-supplied
 * LotteryAction. newInstance stores the list under "prizeList" only when it is non-empty, and
 * onCreate reads it back. onViewCreated fills fixed slots item_one to item_three in order. The OK
 * button and any other dismissal run the listener. onConfigWindow places the window at the top,
 * full width, pushed down by a tenth of the screen height.
 */
package com.iqiyi.cola.goldlottery

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.goldlottery.model.RewardItem
import com.iqiyi.cola.goldlottery.view.GetRewardItem
import com.iqiyi.dialog.BaseDialogFragment

class RewardDialogFragment : BaseDialogFragment() {
    private var rewardList: ArrayList<RewardItem>? = null

    private var dismissListener: LotteryAction? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment)
        // Null when newInstance got an empty list, and then no slot is bound.
        rewardList = arguments?.getParcelableArrayList("prizeList")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.new_reward_animation_layout, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rewardList?.apply {
            if (size > 0) {
                // The first slot is bound without changing its visibility, while the second and
                // third are made visible only when their item exists; items past the third are not
                // shown.
                val item = view.findViewById<GetRewardItem>(R.id.item_one).apply {
                    bindRewardItem(get(0))
                }
                item.setTextWhite()
            }

            if (size > 1) {
                view.findViewById<GetRewardItem>(R.id.item_two).apply {
                    visibility = View.VISIBLE
                    bindRewardItem(get(1))
                }.setTextWhite()
            }

            if (size > 2) {
                view.findViewById<GetRewardItem>(R.id.item_three).apply {
                    visibility = View.VISIBLE
                    bindRewardItem(get(2))
                }.setTextWhite()
            }
        }

        view.findViewById<TextView>(R.id.ok).setOnClickListener {
            // dismissAllowingStateLoss allows closing even after the host's state has been saved.
            dismissAllowingStateLoss()
        }
    }


    /**
     * Returns this so it can be chained onto newInstance.
     */
    fun setDismissListener(dialogDismiss: LotteryAction): RewardDialogFragment {
        this.dismissListener = dialogDismiss
        return this
    }

    override fun onDismiss(di: DialogInterface) {
        // Runs the listener before the base dismissal handling.
        dismissListener?.perform()
        super.onDismiss(di)
    }


    override fun onConfigWindow(lp: WindowManager.LayoutParams?) {
        val window = dialog.window!!
        val wm = window.windowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        val scrHeight = metrics.heightPixels
        lp?.gravity = Gravity.TOP
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Offset is 10% of screen height in integer pixels, e.g. 1920 gives 192.
        lp?.y = scrHeight * 10 / 100
    }

    companion object {

        fun newInstance(rewardList: ArrayList<RewardItem>): RewardDialogFragment {
            val fragment = RewardDialogFragment()
            val bundle = Bundle()
            if (rewardList.size > 0) {
                bundle.putParcelableArrayList("prizeList", rewardList)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

}
