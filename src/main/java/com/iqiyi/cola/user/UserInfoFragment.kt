/*
 * Fills a user profile screen. registerItemViews binds User items to a header whose image clicks
 * open a photo preview, and UserLevel items to a level view. When the data arrives,
 * onUserInfoLoaded rebuilds the list: the header first, then a colored title and a value for each
 * of level, sex, age, constellation and city.
 */
package com.iqiyi.cola.user

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.models.User
import com.iqiyi.cola.profile.UserProfile
import com.iqiyi.cola.user.model.UpdateTitleItem
import com.iqiyi.cola.user.model.UserLevel
import com.iqiyi.cola.user.widget.UserInfoHeaderAdapter
import com.iqiyi.cola.user.widget.UserLevelAdapter
import com.iqiyi.cola.util2.toConstellation
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.EventBus
import java.util.Date

class UserInfoFragment : BaseUserProfileFragment() {
    override fun registerItemViews(adapter: MultiTypeAdapter) {
        super.registerItemViews(adapter)
        val headerAdapter = UserInfoHeaderAdapter()
        // A click with a null URL is ignored.
        headerAdapter.clickListener = { view, url ->
            if (url != null) {
                PhotoPreviewActivity.launch(activity, view, url)
            }
        }

        adapter.register(User::class.java, headerAdapter)
        adapter.register(UserLevel::class.java, UserLevelAdapter())
    }

    override fun onUserInfoLoaded(user: User, selfUser: User, userLevel: UserLevel) {
        super.onUserInfoLoaded(user, selfUser, userLevel)

        // stateChanged is inherited; when it is false, only the inherited handling runs, and the
        // title, the posted event and the list stay as they were.
        if (!stateChanged) {
            return
        }
        view?.findViewById<TextView>(R.id.tv_title)?.text = user.nickName
        // A null userIcon is posted as an empty string.
        EventBus.getDefault().post(UserProfile(user.colaId, user.nickName, user.userIcon ?: ""))
        hasContent = true
        mCurrentUserInfo = user
        setState(STATE_CONTENT, false)

        val listContent = view!!.findViewById<RecyclerView>(R.id.listContent)
        val adapter: MultiTypeAdapter = listContent.adapter as MultiTypeAdapter
        adapter.items.clear()
        val items = Items()
        items.add(user)
        items.add(UpdateTitleItem("用户等级", R.color.color_21))
        items.add(userLevel)
        items.add(UpdateTitleItem("性别", R.color.color_22))
        // Any sex value other than 1, including 0 and unknown values, is shown as female.
        items.add(if (user.sex == 1) "男" else "女")
        items.add(UpdateTitleItem("年龄", R.color.color_30))
        items.add("${user.age}岁")
        items.add(UpdateTitleItem("星座", R.color.color_31))
        // If the user has no stored constellation, the one for today's date is shown instead.
        items.add(user.constellation ?: Date().toConstellation())
        items.add(UpdateTitleItem("位置", R.color.color_32))
        items.add(user.city)
        adapter.items = items
        adapter.notifyDataSetChanged()
    }
}
