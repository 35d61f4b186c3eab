/*
 * Describes one chat room row. Its id is not generated, so the caller must set it before
 * inserting.
 */
package com.iqiyi.cola.chatsdk.db.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "chatRoom")
class ChatRoom {
    @PrimaryKey
    var id: Long = 0
    var ownerId: Long = 0
    var type: String = "群聊"
    var isMuted: Boolean = false
    var status: Int = 0
    var unreadCount: Int = 0

}
