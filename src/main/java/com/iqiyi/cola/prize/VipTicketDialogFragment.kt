/*
 * Base for dialogs that show prize tickets one at a time. The factory picks a subclass from the
 * first ticket's prizeType; onAttach takes that ticket as current and keeps the rest; each
 * dismissal opens a new dialog for the remaining list until it is empty, then posts an
 * IntValueHolder on the default EventBus.
 */
package com.iqiyi.cola.prize

import android.content.Context
import android.content.DialogInterface
import android.view.WindowManager
import com.iqiyi.cola.dialog.BaseDialog
import com.iqiyi.cola.goldlottery.model.IntValueHolder
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus

open class VipTicketDialogFragment : BaseDialog() {

    protected lateinit var vipTicket: ArrayList<VipTicket>
    protected lateinit var currentTicket: VipTicket
    protected val disposables = CompositeDisposable()

    companion object {
        // Picks the dialog matching the prize type of the first ticket
        fun newInstance(vipTicket: ArrayList<VipTicket>): VipTicketDialogFragment? {
            // Stays null for an empty list or a prizeType other than 0 or 1, so callers may get no
            // dialog.
            var fragment: VipTicketDialogFragment? = null
            if (vipTicket.isNotEmpty()) {
                vipTicket.let {
                    when (it[0].prizeType) {
                        0 -> fragment = PrizeMaterialDialog.newInstance(vipTicket)
                        1 -> fragment = PrizeReceiveDialog.newInstance(vipTicket)
                    }
                }
            }
            return fragment
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Copies the required VIP_TICKET argument list, so removing its head leaves the stored
        // arguments intact; an empty list makes vipTicket[0] throw.
        vipTicket = ArrayList<VipTicket>(arguments!!.getParcelableArrayList<VipTicket>("VIP_TICKET"))
        currentTicket = vipTicket[0]
        vipTicket.removeAt(0)
    }

    override fun onConfigWindow(params: WindowManager.LayoutParams?) {
        super.onConfigWindow(params)
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        params?.dimAmount = 0.5f
    }

    // Shows the dialog for the next remaining ticket, or posts an event once all are shown
    override fun onDismiss(di: DialogInterface) {
        super.onDismiss(di)
        if (vipTicket.isNotEmpty()) {
            fragmentManager?.let { VipTicketDialogFragment.newInstance(vipTicket)?.show(it, "VipCardFragment") }
        } else {
            EventBus.getDefault().post(IntValueHolder())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
