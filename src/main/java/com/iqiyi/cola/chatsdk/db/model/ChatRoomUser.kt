/*
 * Describes one member profile, keyed by the account id, that room membership queries join to.
 */
package com.iqiyi.cola.chatsdk.db.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "chatRoomUser")
open class ChatRoomUser {

    @PrimaryKey
    var userId: Long = 0

    var nickName: String? = null

    var userIcon: String? = null

    var createTime: Long? = null

    var updateTime: Long? = null

    var lastOnlineTime: String? = null

    var sex: Int = 0

    var isOnline: Boolean = false

    var operate: Int = 0
    override fun toString(): String {
        return "ChatRoomUser(userId=$userId, nickName=$nickName, userIcon=$userIcon, createTime=$createTime, updateTime=$updateTime, lastOnlineTime=$lastOnlineTime, sex=$sex, isOnline=$isOnline, operate=$operate)"
    }


}
