/*
 * Shows one prize ticket's details in a dialog and wires its close and action buttons. The dialog
 * is built through newInstance, which stores the ticket list in the arguments under "VIP_TICKET",
 * and the fields are then filled from currentTicket in onViewCreated. Every button stream is
 * throttled and added to disposables.
 */
package com.iqiyi.cola.prize

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds.Id
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.supercompetition.jumpFromType
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

class PrizeMaterialDialog : VipTicketDialogFragment() {

  companion object {
    /**
     * Returns null for an empty list, so callers must check the result before showing it.
     * Otherwise the list is copied into a new ArrayList before it is stored as a parcelable array.
     */
    fun newInstance(vipTicket: ArrayList<VipTicket>): PrizeMaterialDialog? {
      if (vipTicket.isEmpty()) {
        return null
      }
      return PrizeMaterialDialog().apply {
        arguments = Bundle().apply { putParcelableArrayList("VIP_TICKET", ArrayList(vipTicket)) }
      }
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.dialog_vip_card_materials, container, false)

  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // prizeInfo may be null. Every field is read with safe calls, so a ticket without it leaves
    // these texts empty and skips the icon load.
    view!!.findViewById<TextView>(Id.title).text = currentTicket.prizeInfo?.rankTitle
    view!!.findViewById<TextView>(Id.message).text = currentTicket.memo
    currentTicket.prizeInfo?.prizeIcon?.let {
      GlideApp.with(this)
          .load(it)
          .into(view!!.findViewById<ImageView>(Id.vipCardMaterialIv))
    }
    view!!.findViewById<TextView>(Id.vipCardMaterialTv).text =
      currentTicket.prizeInfo?.prizeName
    // A prizeNum of 3 becomes "x 3". A null prizeNum or prizeInfo sets the text to null.
    view!!.findViewById<TextView>(Id.vipCardMaterialAmountTv).text =
      currentTicket.prizeInfo?.prizeNum?.let { String.format("x %s", it) }

    view!!.findViewById<Button>(Id.moreBtn).text =
      currentTicket.prizeInfo?.actionName

    view!!.findViewById<TextView>(Id.prizeExtraInfo).text =
      currentTicket.prizeInfo?.description

    // throttleFirst lets the first tap through and drops any further taps for the next 2 seconds,
    // so a double tap cannot dismiss twice.
    RxView.clicks(view!!.findViewById<Button>(Id.closeBtn))
        .throttleFirst(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        .subscribeBy {
          dismissAllowingStateLoss()
        }
        .addTo(disposables)

    RxView.clicks(view!!.findViewById<Button>(Id.moreBtn))
        .throttleFirst(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        .subscribeBy {
          dismissAllowingStateLoss()
          // actionType 0 opens MainActivity with the tab-switch action. 1 calls jumpFromType with
          // 1022. Any other value only dismisses.
          when (currentTicket.actionType) {
            0 -> {
              Intent(context, MainActivity::class.java).apply {
                action = "change_to_win_vip_tab"
                startActivity(this)
              }
            }
            1 -> this.jumpFromType(1022)
            else -> {
              dismissAllowingStateLoss()
            }
          }
        }
        .addTo(disposables)
    // With this set, the back key and outside taps cannot close the dialog, so it closes only
    // through its buttons.
    isCancelable = false
  }

  override fun onDestroyView() {

    super.onDestroyView()
  }
}
