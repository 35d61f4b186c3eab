/*
 * Binds a User to the profile header row in a MultiType list. It loads the avatar with Glide,
 * picks a gender icon, formats the id, sets the nickname and hides the city view. Tapping the
 * avatar reports the avatar view and the icon URL through the optional clickListener that the
 * owner assigns. Every view is looked up by id on each bind instead of being cached in the holder.
 */
package com.iqiyi.cola.user.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.models.User
import de.hdodenhof.circleimageview.CircleImageView
import me.drakeet.multitype.ItemViewBinder
import java.util.Locale

class UserInfoHeaderAdapter : ItemViewBinder<User, UserViewHolder>() {

    /**
     * Read at click time, so assigning it after binding still takes effect, and while it is null
     * avatar taps do nothing.
     */
    var clickListener: ((view: View, iconUrl: String) -> Unit)? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): UserViewHolder {

        val view = inflater.inflate(R.layout.layout_user_profile_user_info_header, parent, false)
        return UserViewHolder(view)
    }

    override fun onBindViewHolder(holder: UserViewHolder, item: User) {

        holder.itemView.findViewById<CircleImageView>(ViewIds.Id.userPortraitIv).setOnClickListener {
            clickListener?.invoke(
                holder.itemView.findViewById<CircleImageView>(ViewIds.Id.userPortraitIv),
                item.userIcon.orEmpty()
            )
        }

        GlideApp.with(holder.itemView.findViewById<CircleImageView>(ViewIds.Id.userPortraitIv))
            .load(item.userIcon).placeholder(R.drawable.default_icon)
            .into(holder.itemView.findViewById<CircleImageView>(ViewIds.Id.userPortraitIv))

        // Only sex 1 picks the male icon, and any other value, such as 0, shows the female icon.
        val res = if (item.sex == 1)
            R.drawable.ic_user_gender_male
        else
            R.drawable.ic_user_gender_female
        holder.itemView.findViewById<ImageView>(ViewIds.Id.genderIv).setImageResource(res)
        val colaIdView = holder.itemView.findViewById<TextView>(ViewIds.Id.colaIdTv)
        val template = holder.itemView.context.getString(R.string.str_sd_id_template)
        // The localized template takes colaId as its format argument.
        colaIdView.text = String.format(Locale.CHINA, template, item.colaId)
        holder.itemView.findViewById<TextView>(ViewIds.Id.cityTv).visibility = View.GONE
        holder.itemView.findViewById<TextView>(ViewIds.Id.userNickNameTv).text = item.nickName
    }
}
