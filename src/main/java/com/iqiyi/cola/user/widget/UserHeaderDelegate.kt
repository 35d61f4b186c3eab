/*
 * Binds a UserHeaderInfo to a profile header with a skin background, rounded portrait, gender
 * icon, nickname, id line, a combined city/age/constellation line and one action button.
 * actionType chooses the button's icon, text, colors, background and enabled state through
 * setActionButton. Taps on the portrait and the button go to the two listener properties, which
 * the owner assigns. All images load through GlideApp, each request tied to its target view.
 */
package com.iqiyi.cola.user.widget

import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.hyphenate.easeui.skin.SkinResource
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.util.getColor
import com.iqiyi.cola.util.getString
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.android.synthetic.main.layout_up_view_type_1.view.*
import me.drakeet.multitype.ItemViewBinder

class UserHeaderDelegate : ItemViewBinder<UserHeaderDelegate.UserHeaderInfo, UserViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): UserViewHolder {
        return UserViewHolder(inflater.inflate(R.layout.layout_up_view_type_1, parent, false))
    }

    override fun onBindViewHolder(holder: UserViewHolder, item: UserHeaderInfo) {
        holder.itemView.userPortraitIv.setOnClickListener {
            // The lambda captures this bind's item, so it reports the URL of the item now shown.
            // That URL may be null.
            portraitClickListener?.invoke(it, item.userIcon)
        }
        GlideApp.with(holder.itemView.skinBg)
            .load(item.skin?.resUrl ?: "")
            .placeholder(R.drawable.my_bg)
            .error(R.drawable.my_bg)
            .into(holder.itemView.skinBg)
        GlideApp.with(holder.itemView.userPortraitIv)
            .load(item.userIcon)
            .transform(
                RoundedCornersTransformation(
                    holder.itemView.context.resources.getDimensionPixelSize(
                        R.dimen.dp_41
                    ), 0, RoundedCornersTransformation.CornerType.ALL
                )
            )
            .into(holder.itemView.userPortraitIv)
        GlideApp.with(holder.itemView.userGenderIv)
            .load(if (item.gender == 0) R.drawable.ic_user_gender_female else R.drawable.ic_user_gender_male)
            .into(holder.itemView.userGenderIv)
        holder.itemView.userNickNameTv.text = item.nickName
        holder.itemView.coldIdTv.text =
            holder.getString(R.string.str_sd_id_template, item.colaId)
        // A null city or constellation becomes an empty string. The age is first formatted with
        // template_age, then passed as the middle argument.
        holder.itemView.cityAgeConsTv.text = holder.getString(
            R.string.template_city_age_cons,
            item.city.orEmpty(),
            holder.getString(R.string.template_age, item.age),
            item.constellation.orEmpty()
        )
        // Values outside 0..3 match no branch. In that case the icon, text, colors, background and
        // enabled state stay as the view already had them.
        when (item.actionType) {
            0 -> {
                setActionButton(
                    holder,
                    R.drawable.profile_icon_mall,
                    R.string.golden_coin_mall,
                    R.color.color_54,
                    R.drawable.long_btn_background_yellow,
                    true
                )
            }
            1 -> {
                setActionButton(
                    holder,
                    R.drawable.profile_icon_chat,
                    R.string.start_to_chat,
                    R.color.color_54,
                    R.drawable.long_btn_background_gray,
                    true
                )
            }
            2 -> {
                setActionButton(
                    holder,
                    R.drawable.profile_icon_addcontact,
                    R.string.str_add_friend,
                    R.color.color_54,
                    R.drawable.long_btn_background_yellow,
                    true
                )
            }
            3 -> {
                // Type 3 passes 0 as the icon, which hides it, and disables the button.
                setActionButton(
                    holder, 0,
                    R.string.str_add_friend_wait,
                    R.color.color_4,
                    R.drawable.long_btn_background_gray,
                    false
                )
            }
        }
        holder.itemView.actionLL.setOnClickListener {
            // The listener receives the actionType read at tap time. A disabled button, as set for
            // type 3, delivers no taps.
            actionClickListener?.invoke(item.actionType)
        }
    }

    // A startDrawable of 0 hides the action icon.
    private fun setActionButton(
        holder: UserViewHolder,
        @DrawableRes startDrawable: Int,
        @StringRes text: Int,
        @ColorRes textColor: Int,
        @DrawableRes background: Int,
        isEnable: Boolean
    ) {
        if (startDrawable != 0) {
            holder.itemView.actionIv.visibility = View.VISIBLE
            GlideApp.with(holder.itemView.actionIv)
                .load(startDrawable)
                .into(holder.itemView.actionIv)
        } else {
            // GONE takes the icon out of layout entirely, unlike INVISIBLE.
            holder.itemView.actionIv.visibility = View.GONE
        }
        holder.itemView.actionTv.setTextColor(holder.getColor(textColor))
        holder.itemView.actionTv.text = holder.getString(text)
        holder.itemView.actionLL.setBackgroundResource(background)
        holder.itemView.actionLL.isEnabled = isEnable
    }

    /**
     * actionType and skin are var, so the owner can change them on the same instance and bind
     * again.
     */
    data class UserHeaderInfo(
        val colaId: String,
        val nickName: String,
        val userIcon: String?,
        val age: Int,
        val city: String?,
        val constellation: String?,
        val gender: Int,
        var actionType: Int,
        var skin: SkinResource?
    )


    var portraitClickListener: ((view: View, url: String?) -> Unit?)? = null
    /**
     * Either listener may stay null, and then taps on its view do nothing.
     */
    var actionClickListener: ((type: Int) -> Unit?)? = null

    companion object

}
