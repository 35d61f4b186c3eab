/*
 * Shows a fixed-size, centred popup listing the prizes of a TermBegin passed in through fragment
 * arguments. newInstance stores the TermBegin in a Bundle, and onCreate reads it back.
 * onViewCreated wires the buttons, then fills the gold area from prizes with prizeType 1 and the
 * VIP area from all other prizes. When there is more than one prize, the VIP area shows first, and
 * its button swaps it for the gold area after one second instead of closing. The Back key is
 * blocked, so only the buttons close the dialog.
 */
package com.iqiyi.cola.goldlottery

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds.Id
import com.iqiyi.cola.dialog.BaseDialog
import com.iqiyi.cola.goldlottery.model.TermBegin
import com.iqiyi.cola.goldlottery.model.TermBeginItem
import com.iqiyi.cola.supercompetition.jumpFromType
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util.mainHandler

class TermBeginDialog : BaseDialog() {

    /**
     * Set in onCreate from the arguments Bundle, and null when no TermBegin was stored under the
     * expected key.
     */
    private var termBegin: TermBegin? = null
    /**
     * Computed while filling prizes in onViewCreated and read later, at click time, by the VIP
     * button handler.
     */
    private var hasMultipleItems: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        termBegin = arguments?.getParcelable("termBegin")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_term_begin_layout, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With a missing or empty prize list there is nothing to show, so the dialog closes
        // itself.
        if (null == termBegin?.prizeList || termBegin?.prizeList?.isEmpty() == true) {
            dismissAllowingStateLoss()
        }

        view.findViewById<TextView>(Id.gold_close).setOnClickListener {
            dismissAllowingStateLoss()
        }

        view.findViewById<TextView>(Id.gold_win_vip).setOnClickListener {
            jumpFromType(1022)
            dismissAllowingStateLoss()
        }

        view.findViewById<TextView>(Id.vip_page).setOnClickListener {
            jumpFromType(1021)
            // With several prizes, switch from the VIP area to the gold area instead of closing
            if (hasMultipleItems) {
                // After DELAYED_MILLS (one second) the areas swap; isAdded guards against the
                // fragment having been removed during the wait, when its views must not be
                // touched.
                mainHandler().postDelayed({
                    if (isAdded) {
                        view.findViewById<LinearLayout>(Id.vip_area).visibility = View.GONE
                        view.findViewById<LinearLayout>(Id.gold_area).visibility = View.VISIBLE
                    }
                }, DELAYED_MILLS)
            } else {
                dismissAllowingStateLoss()
            }
        }

        termBegin?.prizeList?.let {
            hasMultipleItems = it.size > 1
            // With several prizes the VIP area is shown first; the gold area is revealed later by
            // the VIP button handler.
            if (hasMultipleItems) {
                view.findViewById<LinearLayout>(Id.vip_area).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(Id.gold_area).visibility = View.GONE
            }
            // Each prize fills the fixed views of its area, so two prizes of the same type write
            // the same views and the later one wins; with a single prize, its type alone picks the
            // visible area.
            it.forEach { prizeItem ->
                if (prizeItem.prizeType == 1) {
                    if (!hasMultipleItems) {
                        view.findViewById<LinearLayout>(Id.gold_area).visibility = View.VISIBLE
                        view.findViewById<LinearLayout>(Id.vip_area).visibility = View.GONE
                    }
                    showGoldItem(prizeItem)
                } else {
                    if (!hasMultipleItems) {
                        view.findViewById<LinearLayout>(Id.gold_area).visibility = View.GONE
                        view.findViewById<LinearLayout>(Id.vip_area).visibility = View.VISIBLE
                    }
                    showVipItem(prizeItem)
                }
            }
        }

    }

    /**
     * Sizes the window to 275 by 380 dp, converted to pixels, and blocks the Back key so the
     * dialog can only be left through its buttons.
     */
    override fun onConfigWindow(params: WindowManager.LayoutParams?) {
        params?.gravity = Gravity.CENTER
        params?.width = DensityUtils.dp2px(this, 275f)
        params?.height = DensityUtils.dp2px(this, 380f)
        dialog?.setOnKeyListener(BackKeyListener)
    }

    private fun showGoldItem(item: TermBeginItem) {
        // The view!! calls rely on the view already existing, which holds while this runs from
        // onViewCreated.
        view!!.findViewById<TextView>(Id.gold_description).text = item.topDescription
        GlideApp.with(view!!.findViewById<ImageView>(Id.gold_icon))
            .load(R.drawable.home_icon_jinbi)
            .into(view!!.findViewById<ImageView>(Id.gold_icon))
        view!!.findViewById<TextView>(Id.gold_num).typeface = Typeface.createFromAsset(view!!.findViewById<TextView>(Id.gold_num).context.assets, "fonts/DIN-Bold.otf")
        // Shows the amount with an x prefix; for example, goldAmount 50 becomes x50.
        view!!.findViewById<TextView>(Id.gold_num).text = "x" + item.goldAmount
        view!!.findViewById<TextView>(Id.gold_middle_description).text = item.middleDescription
    }

    private fun showVipItem(item: TermBeginItem) {
        view!!.findViewById<TextView>(Id.vip_description).text = item.topDescription
        // Loads the icon from item.prizeIcon and shows the card background while loading or if
        // loading fails.
        GlideApp.with(view!!.findViewById<ImageView>(Id.vip_icon))
            .load(item.prizeIcon)
            .placeholder(R.drawable.vip_card_background)
            .error(R.drawable.vip_card_background)
            .into(view!!.findViewById<ImageView>(Id.vip_icon))
        view!!.findViewById<TextView>(Id.vip_middle_description).text = item.middleDescription
    }

    companion object {
        private const val DELAYED_MILLS = 1000L

        /**
         * The key must match the one onCreate reads, or termBegin stays null and the dialog
         * dismisses itself.
         */
        fun newInstance(termBegin: TermBegin): TermBeginDialog {
            val fragment = TermBeginDialog()
            val arguments = Bundle()
            arguments.putParcelable("termBegin", termBegin)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
