/*
 * Copies skin, nickname, icon and sex from each received User onto the user given at construction.
 * The copy overwrites the target's fields in place, and a null target makes every update do
 * nothing.
 */
package com.iqiyi.cola.main

import com.iqiyi.cola.models.User
import io.reactivex.functions.Consumer

class UserProfileUpdater(private val targetUser: User?) : Consumer<User> {
    override fun accept(t: User) {
        targetUser?.chatSkinResId = t.chatSkinResId
        targetUser?.nickName = t.nickName
        targetUser?.userIcon = t.userIcon
        targetUser?.sex = t.sex
    }
}
