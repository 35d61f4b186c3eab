/*
 * Wraps a user for a pinyin-indexed list, whose index text is the user's nickname or empty when
 * none. It also has a checked flag that starts false and a fixed isMember flag.
 */
package com.iqiyi.cola.group.item

import com.iqiyi.cola.models.User
import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean

class MemberIndexItem constructor(user: User, isMember: Boolean) : BaseIndexPinyinBean() {

    val user: User = user

    var isChecked: Boolean = false

    val isMember = isMember

    override fun getTarget(): String {
        return if (user.nickName != null) {
            user.nickName!!
        } else {
            ""
        }
    }
}
