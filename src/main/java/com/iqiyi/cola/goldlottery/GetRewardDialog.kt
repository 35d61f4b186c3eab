/*
 * Shows a centered dialog that announces earned rewards. One of three factory methods packs a
 * reward list, a prize list or a gold amount into the fragment arguments, together with a type
 * code and an optional title. onCreate reads the arguments back into fields, and onViewCreated
 * fills up to three GetRewardItem slots and styles the ok button by type, where type 3 is the
 * gold-only case. Tapping ok dismisses the dialog, and onDismiss then calls the listener given to
 * setDismissListener.
 */
package com.iqiyi.cola.goldlottery

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.goldlottery.model.RewardItem
import com.iqiyi.cola.goldlottery.model.VitalityItem
import com.iqiyi.cola.goldlottery.view.GetRewardItem
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.dialog.BaseDialogFragment

class GetRewardDialog : BaseDialogFragment() {

    /**
     * Called from onDismiss, whatever closed the dialog.
     */
    interface DismissListener {
        fun onDismissed()
    }


    companion object Factory {
        /**
         * Null or empty lists and null or empty titles are left out of the bundle, so onCreate
         * reads them back as null or blank. Type defaults to 0.
         */
        fun createWithRewards(rewardList: ArrayList<RewardItem>?,type:Int=0,title:String?=null): GetRewardDialog {
            val dialog = GetRewardDialog()
            val bundle = Bundle()
            rewardList?.let {
                if (it.size > 0)
                    bundle.putParcelableArrayList("rewardList", it)
            }
            bundle.putInt("type",type)
            title?.let {
                if(it.length>0)
                    bundle.putString("title",it)
            }
            dialog.arguments = bundle
            return dialog
        }

        /**
         * Works like createWithRewards but stores VitalityItem entries under prizeList, which
         * onCreate reads only when no rewardList was stored.
         */
        fun createWithPrizes(rewardList: ArrayList<VitalityItem>?,type:Int=0,title:String?=null): GetRewardDialog {
            val dialog = GetRewardDialog()
            val bundle = Bundle()
            rewardList?.let {
                if (it.size > 0)
                    bundle.putParcelableArrayList("prizeList", it)
            }
            bundle.putInt("type",type)
            title?.let {
                if(it.length>0)
                    bundle.putString("title",it)
            }
            dialog.arguments = bundle
            return dialog
        }

        /**
         * Type is fixed to 3, which onViewCreated treats as the gold-only case by reading gold_num
         * and ignoring any title or list.
         */
        fun createWithGold(goldNum:Int): GetRewardDialog {
            val dialog = GetRewardDialog()
            val bundle = Bundle()
            bundle.putInt("gold_num", goldNum)
            bundle.putInt("type", 3)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * At most one of the two lists is filled: rewardList takes priority, and prizeList is read
     * only when rewardList is missing.
     */
    private var rewardList: ArrayList<RewardItem>? = null
    private var prizeList: ArrayList<VitalityItem>? = null
    private var rewardType = 0

    private var dismissListener: DismissListener? = null

    /**
     * When blank, the title text from the layout stays as it is.
     */
    private var title = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rewardList = arguments?.getParcelableArrayList<RewardItem>("rewardList")
        if (rewardList == null) {
            prizeList = arguments?.getParcelableArrayList<VitalityItem>("prizeList")
        }
        // getInt already gives 0 for a missing key, so the elvis only covers missing arguments.
        rewardType = arguments?.getInt("type") ?: 0
        title = arguments?.getString("title") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.get_reward_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dismissing with state loss allowed keeps a tap that lands after the host has saved its
        // state from throwing.
        view.findViewById<TextView>(R.id.ok).setOnClickListener {
            dismissAllowingStateLoss()
        }

        // The gold case binds only the first slot and never touches the title or the other slots.
        if (rewardType == 3) {
            val goldNum = arguments?.getInt("gold_num") ?: 0
            view.findViewById<GetRewardItem>(R.id.item_one).bindCoins(goldNum)
            view.findViewById<TextView>(R.id.ok).setTextColor(Color.WHITE)
        } else {

            if (title.length > 0) {
                val tView = view.findViewById<TextView>(R.id.reward_title)
                tView.text = title
            }

            // Only the first three entries are shown, and the second and third slots are made
            // visible only when they are used. For example, a two-entry list fills item_one and
            // item_two and leaves item_three as the layout sets it.
            rewardList?.let {
                if (it.size > 0)
                    view.findViewById<GetRewardItem>(R.id.item_one).bindRewardItem(it[0], rewardType)
                if (it.size > 1) {
                    view.findViewById<GetRewardItem>(R.id.item_two).visibility = View.VISIBLE
                    view.findViewById<GetRewardItem>(R.id.item_two).bindRewardItem(it[1], rewardType)
                }
                if (it.size > 2) {
                    view.findViewById<GetRewardItem>(R.id.item_three).visibility = View.VISIBLE
                    view.findViewById<GetRewardItem>(R.id.item_three).bindRewardItem(it[2], rewardType)
                }
            } ?: prizeList.let {
                if (it == null) {

                } else {
                    it?.let {
                        if (it.size > 0)
                            view.findViewById<GetRewardItem>(R.id.item_one).bindVitalityItem(it[0], rewardType)
                        if (it.size > 1) {
                            view.findViewById<GetRewardItem>(R.id.item_two).visibility = View.VISIBLE
                            view.findViewById<GetRewardItem>(R.id.item_two).bindVitalityItem(it[1], rewardType)
                        }
                        if (it.size > 2) {
                            view.findViewById<GetRewardItem>(R.id.item_three).visibility = View.VISIBLE
                            view.findViewById<GetRewardItem>(R.id.item_three).bindVitalityItem(it[2], rewardType)
                        }
                    } ?: view.findViewById<GetRewardItem>(R.id.item_one).bindVitalityItem(null, rewardType)
                }
            }

            // Type 1 swaps the button background. Every other type, like the gold case, instead
            // gets white button text.
            if (rewardType == 1) {
                view.findViewById<TextView>(R.id.ok).setBackgroundResource(R.drawable.ok_no_btn_back)
            } else {
                view.findViewById<TextView>(R.id.ok).setTextColor(Color.WHITE)
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismissed()
    }

    /**
     * Centers the window and sets its size to 260 by 278 dp, converted to pixels.
     */
    override fun onConfigWindow(params: WindowManager.LayoutParams?) {
        params?.gravity = Gravity.CENTER
        params?.width = DensityUtils.dpToPx(this, 260f)
        params?.height = DensityUtils.dpToPx(this, 278f)
    }

    /**
     * Returns this so the call can be chained after a factory method.
     */
    fun setDismissListener(listener: DismissListener): GetRewardDialog {
        dismissListener = listener
        return this
    }

}
