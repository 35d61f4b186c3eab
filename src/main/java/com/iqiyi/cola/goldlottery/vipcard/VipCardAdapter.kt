package com.iqiyi.cola.goldlottery.vipcard

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.iqiyi.cola.goldlottery.model.ExchangeRewardItem
import com.iqiyi.cola.goldlottery.view.VipCardItemView

/**
 * The VIP cards that lottery pieces can be exchanged for, one VipCardItemView each, bound with the
 * user's piece count (vipNum). The list is shared with CardItemTouchHelperCallback, which removes
 * swiped cards from it; setData refills that same list.
 */
class VipCardAdapter(
        private val items: ArrayList<ExchangeRewardItem>,
        private var vipNum: Int
) : RecyclerView.Adapter<VipCardAdapter.CardHolder>() {

    class CardHolder(val cardView: VipCardItemView) : RecyclerView.ViewHolder(cardView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
        val view = VipCardItemView(parent.context, null)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return CardHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        holder.cardView.bind(items[position], vipNum)
    }

    fun setData(data: List<ExchangeRewardItem>) {
        if (data !== items) {
            items.clear()
            items.addAll(data)
        }
        notifyDataSetChanged()
    }

    fun updateVipNum(vipNum: Int) {
        this.vipNum = vipNum
        notifyDataSetChanged()
    }
}
