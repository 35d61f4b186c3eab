/*
 * Binds one VipCardInfo to a row of the VIP card list. The constructor looks up every child view
 * once, and bind, called for each item, fills them again. The icon comes from the card's picUrl
 * when it has one, or else from a bundled drawable.
 */
package com.iqiyi.cola.goldlottery

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.friends.BaseViewHolder
import com.iqiyi.cola.goldlottery.model.VipCardInfo

class VipItemViewHolder(private val context: Context, itemView: View) : BaseViewHolder<VipCardInfo>(itemView) {

    /**
     * Looked up once per holder and reused each time the holder is bound to another item.
     */
    private val icon: ImageView = itemView.findViewById(R.id.icon)

    private val title: TextView = itemView.findViewById(R.id.title)

    private val value: TextView = itemView.findViewById(R.id.value)

    private val serialNumber: TextView = itemView.findViewById(R.id.serial_number)

    private val activationCode: TextView = itemView.findViewById(R.id.activation_code)

    private val source: TextView = itemView.findViewById(R.id.source)

    private val validTerm: TextView = itemView.findViewById(R.id.valid_term)

    private val termDate: TextView = itemView.findViewById(R.id.term_date)

    override fun bind(item: VipCardInfo, position: Int) {
        // A null or empty picUrl loads the bundled VIP drawable instead; the same drawable is the
        // placeholder while a URL loads.
        if (!item.picUrl.isNullOrEmpty()) {
            GlideApp.with(context).load(item.picUrl).placeholder(R.drawable.lottery_exchange_vip)
                    .into(icon)
        } else {
            GlideApp.with(context).load(R.drawable.lottery_exchange_vip)
                    .placeholder(R.drawable.lottery_exchange_vip).into(icon)
        }
        // The source resource is a format string into which item.source is substituted.
        source.text = String.format(context.getString(R.string.source), item.source)
        title.text = item.name
        value.text = item.priceDesc
        serialNumber.text = item.serialNumber
        activationCode.text = item.activeCode
        validTerm.text = item.expireTimeString
        termDate.text = item.getTimeString
    }

}
