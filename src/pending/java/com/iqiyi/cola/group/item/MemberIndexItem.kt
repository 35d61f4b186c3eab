package com.iqiyi.cola.group.item

import com.iqiyi.cola.models.User
import com.mcxtzhang.indexlib.IndexBar.a.b_2

class MemberIndexItem constructor(user: User, selectable: Boolean) : b_2() {

    val user: User = user

    var checked: Boolean = false

    val selectable = selectable

    override fun d(): String {
        return if (user.nickName != null) {
            user.nickName!!
        } else {
            ""
        }
    }
}
