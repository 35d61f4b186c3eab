package com.iqiyi.cola.goldlottery.view

import android.view.View
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.iqiyi.cola.R
import com.iqiyi.cola.goldlottery.view.flow.FlowTagAdapter

/**
 * Base of LotteryAdditionBodyModel: one gold-bonus card of the bonus explanation page. It shows a
 * title with a help icon, an optional row of game tags to pick from, the bonus steps (pluses over
 * signs) with the current level marked, and, on the sign-in card, the sign-in button.
 */
abstract class LotteryModel : EpoxyModelWithHolder<LotteryHolder>() {

    enum class SignState { SIGNED, UNSIGN }

    /** Tapping the help icon. */
    @JvmField
    var clickListener: (() -> Unit)? = null

    /** Tapping the sign-in button. */
    @JvmField
    var secondClickListener: (() -> Unit)? = null

    /** Picking a game tag; gets the tag text. */
    @JvmField
    var textListener: ((String) -> Unit)? = null

    @JvmField
    var title: String? = null

    /** The level each step needs, e.g. "3天", "Lv.5". */
    @JvmField
    var signs: Array<String>? = null

    /** The bonus of each step, e.g. "1.2倍". */
    @JvmField
    var pluses: Array<String>? = null

    /** The level reached: 1 marks the first step, 0 marks none. */
    var currentDay: Int = 0

    /** The tag shown as picked. */
    var selectedIndex: Int = 0

    /** Shows the spacer after the last card. */
    var isShowSign: Boolean = false

    /** Game names to pick from; null hides the tag row. */
    var tags: ArrayList<String>? = null

    /** Only the sign-in card has a state; null hides the button. */
    var signState: SignState? = null
        private set

    fun updateSignState(state: SignState?) {
        signState = state
    }

    override fun bind(holder: LotteryHolder) {
        super.bind(holder)
        holder.lotteryTips.text = title
        holder.lotteryIcon.setOnClickListener { clickListener?.invoke() }

        val tagList = tags
        if (tagList == null) {
            holder.lotteryTags.visibility = View.GONE
        } else {
            holder.lotteryTags.visibility = View.VISIBLE
            val adapter = FlowTagAdapter(holder.lotteryTags.context)
            holder.lotteryTags.adapter = adapter
            adapter.addTags(tagList)
            holder.lotteryTags.setOnTagClickListener { _, _, position ->
                if (position in tagList.indices && position != selectedIndex) {
                    textListener?.invoke(tagList[position])
                }
            }
        }

        holder.lotterySigns.setSteps(pluses ?: emptyArray(), signs ?: emptyArray(), currentDay)

        when (signState) {
            null -> holder.lotteryButton.visibility = View.GONE
            SignState.SIGNED -> {
                holder.lotteryButton.visibility = View.VISIBLE
                holder.lotteryButton.isEnabled = false
                holder.lotteryButton.setText(R.string.lottery_addition_signed_button)
            }
            SignState.UNSIGN -> {
                holder.lotteryButton.visibility = View.VISIBLE
                holder.lotteryButton.isEnabled = true
                holder.lotteryButton.setText(R.string.lottery_addition_sign_button)
            }
        }
        holder.lotteryButton.setOnClickListener { secondClickListener?.invoke() }
        holder.lotteryEnd.visibility = if (isShowSign) View.VISIBLE else View.GONE
    }
}
