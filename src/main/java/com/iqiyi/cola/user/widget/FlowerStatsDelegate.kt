/*
 * Binds a UserLevel to a stats row showing flowers sent, flowers received, likes received and the
 * user level. onCreateViewHolder loads the DIN-Bold font from assets once per delegate instance
 * and applies it to the four number views. onBindViewHolder then sets the tag labels and formats
 * each count, switching to the ten-thousand template at 10000.
 */
package com.iqiyi.cola.user.widget

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import com.iqiyi.cola.R
import com.iqiyi.cola.user.model.UserLevel
import com.iqiyi.cola.util.getString
import kotlinx.android.synthetic.main.layout_up_view_type_2.view.*
import me.drakeet.multitype.ItemViewBinder

class FlowerStatsDelegate : ItemViewBinder<UserLevel, UserViewHolder>() {
    /**
     * Cached across holders so the asset font is built only once. It is null until the first
     * onCreateViewHolder call.
     */
    private var typeface: Typeface? = null
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): UserViewHolder {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(parent.context.assets, "fonts/DIN-Bold.otf")
        }
        val holder =
            UserViewHolder(inflater.inflate(R.layout.layout_up_view_type_2, parent, false))
        // Only the three count views and the level view get the font; the tag views keep the font
        // from the layout.
        holder.itemView.flowerSentCountTv.typeface = typeface
        holder.itemView.flowerReceiveCountTv.typeface = typeface
        holder.itemView.favoriteCountTv.typeface = typeface
        holder.itemView.userLevelTv.typeface = typeface
        return holder
    }

    // Counts from 10000 on are shown in units of ten thousand, capped at 99.9.
    override fun onBindViewHolder(holder: UserViewHolder, item: UserLevel) {
        holder.itemView.flowerSentTagTv.setText(R.string.str_send_flower)
        // Example: 12345 becomes 1.2345 before DecimalFormats.format.formats it, and 2000000
        // is first capped to 999000, giving 99.9. The same rule applies to the two counts below.
        holder.itemView.flowerSentCountTv.text = if (item.flowerSent < 10000) {
            item.flowerSent.toString()
        } else {
            holder.getString(
                R.string.template_count, DecimalFormats.format.format(
                    (item.flowerSent.toFloat())
                        .coerceAtMost(999000f) / 10000
                )
            )
        }

        holder.itemView.flowerReceiveTagTv.setText(R.string.str_receive_flower)
        holder.itemView.flowerReceiveCountTv.text = if (item.flowerReceive < 10000) {
            item.flowerReceive.toString()
        } else {
            holder.getString(
                R.string.template_count, DecimalFormats.format.format(
                    (item.flowerReceive.toFloat())
                        .coerceAtMost(999000f) / 10000
                )
            )
        }
        holder.itemView.favoriteTagTv.setText(R.string.str_receive_like)
        holder.itemView.favoriteCountTv.text = if (item.favoriteCount < 10000) {
            item.favoriteCount.toString()
        } else {
            holder.getString(
                R.string.template_count, DecimalFormats.format.format(
                    (item.favoriteCount.toFloat())
                        .coerceAtMost(999000f) / 10000
                )
            )
        }

        // The level is turned into a string and inserted into the cola_user_level template.
        holder.itemView.userLevelTv.text = holder.getString(R.string.cola_user_level, "${item.level}")
    }

}
