/*
 * Rx consumer of the logged-in user for a settings row. Glide loads the user icon into the avatar
 * view and uses default_icon as both the placeholder and the error image. When the audit status
 * has auditNew equal to 1, it shows the red dot.
 */
package com.iqiyi.cola.user.model

import android.view.View
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.models.User
import io.reactivex.functions.Consumer

class UserAvatarConsumer constructor(private val holder: SettingItemHolder) : Consumer<User> {
    override fun accept(user: User) {
        GlideApp.with(holder.itemView.context).load(user.userIcon).placeholder(R.drawable.default_icon)
                .error(R.drawable.default_icon).into(holder.avatarView)
        val auditStatus = user.auditStatus
        if (auditStatus != null && auditStatus.auditNew == 1) {
            val reddot = holder.itemView.findViewById<View>(R.id.setting_reddot)!!
            reddot.visibility = View.VISIBLE
        }
    }
}
