/*
 * Item model holding a type code plus an optional FriendUser and an optional ContactFriendItem.
 * These default to 0, null and null.
 */
package com.iqiyi.cola.friends.model

import com.iqiyi.cola.chatsdk.model.ContactFriendItem
import com.iqiyi.cola.models.FriendUser

data class FriendPageItem(val type: Int = 0,
                     val friendUser: FriendUser? = null,
                     val contactFriendItem: ContactFriendItem? = null) {
    companion object
}
