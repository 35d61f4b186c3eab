/*
 * Confirmation dialog shown before leaving the competition room. newInstance stores the gold
 * amount in the fragment arguments, onCreate reads it back into goldNum, and onViewCreated formats
 * it into the warning text and wires the two buttons. One button only closes the dialog. The other
 * tells the host activity to leave the room and then finishes that activity. onConfigWindow
 * centres the window at a fixed dp size, and onStart tints the status bar.
 */
package com.iqiyi.cola.competitionroom

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.dialog.BaseDialogFragment

class LeaveRoomDialogFragment : BaseDialogFragment() {
    /**
     * The default of 10 is kept only when the fragment has no arguments; if a bundle lacks the
     * key, getInt returns 0.
     */
    private var goldNum = 10;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run here, before the dialog is created, or the style is not applied.
        setStyle(STYLE_NO_TITLE, R.style.Dialog_Lottery)
        arguments?.let {
            goldNum = it.getInt("goldNum")
        }
    }

    override fun onConfigWindow(lp: WindowManager.LayoutParams?) {
        lp?.gravity = Gravity.CENTER

        // dp values are converted to pixels, so 260 dp at density 2.0 becomes 520 px.
        lp?.width = DensityUtils.dpToPx(this,260F)
        lp?.height = DensityUtils.dpToPx(this, 135F)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.chat_room_back_layout, container)
    }

    override fun onStart() {
        super.onStart()
        val context = context
        // Window.statusBarColor exists only from API 21, hence the version check.
        if (context != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            dialog?.window?.statusBarColor = Color.parseColor("#80FFD85A")
            // Dark status bar icons over the light status bar colour
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.run {
            // The %d placeholder receives goldNum, so newInstance(20) puts 20 into the warning
            // sentence.
            view.findViewById<TextView>(com.iqiyi.cola.R.id.describe).text = String.format("竞赛中退出，%d金币将不会返回账户，确定要强退出吗？", goldNum)
            findViewById<TextView>(com.iqiyi.cola.R.id.leave).setOnClickListener {
                // The allowing-state-loss variant does not throw if the click arrives after the
                // activity has saved its state.
                dismissAllowingStateLoss()
            }
            findViewById<TextView>(com.iqiyi.cola.R.id.leave_room).setOnClickListener {
                (activity as CompetitionRoomWaitActivity).leaveRoom()
                activity?.finish()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * Passing the value through arguments lets it survive fragment recreation, which
         * constructor parameters would not.
         */
        fun newInstance(goldNum: Int): LeaveRoomDialogFragment = LeaveRoomDialogFragment().apply {
            arguments = Bundle().apply {
                putInt("goldNum", goldNum)
            }
        }
    }

}
