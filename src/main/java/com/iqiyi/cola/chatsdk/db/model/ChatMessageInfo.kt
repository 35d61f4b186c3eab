package com.iqiyi.cola.chatsdk.db.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "ChatMessageInfo")
class ChatMessageInfo {
    /**
     * id
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    /**
     * findByIds looks this value up, not id.
     */
    var uniqueId: Long = 0
    var userId: Long = 0
    var toUserId: Long = 0
    var chatRoomId: Long = 0
    var storeId: Long = 0
    var content: String? = null
    var contentType: Int = 0
    /**
     * Defaults to the creation time in milliseconds. All ordering and the findBefore/findAfter
     * cursors use it.
     */
    var addTime: Long? = System.currentTimeMillis()
    var updateTime: Long? = null

    /**
     * findUnread treats 2 as incoming.
     */
    var direct: Int = 0

    /**
     * findPending treats 0 and 1 as not yet finished.
     */
    var status: Int = 0

    var isRead: Boolean = false

    /**
     * This column was added by MIGRATION_1_2 as INTEGER NOT NULL DEFAULT 0.
     */
    var isReplay: Boolean = false

    /**
     * from
     */
    var from: String? = null

    /**
     * to
     */
    var to: String? = null

    var source: Int = 2

    var operate: Int = 0

    /**
     * This column was added by MIGRATION_2_3 as nullable TEXT.
     */
    var extra: String? = null

    /**
     * Runtime state of the chat rows, not stored: whether the message came through the sync of
     * the session (auto-continue countdowns run only for those), the random-match id a game
     * launch carries, the unread mark a failed invite answer sets, and flags such as
     * "handledFalseFromDb".
     */
    @Ignore
    var isSynced: Boolean = false

    @Ignore
    var randomId: String? = null

    @Ignore
    var unreadCount: Int = 0

    @Ignore
    var ext: MutableMap<String, Any?> = HashMap()

    override fun toString(): String {
        return "ChatMessageInfo(id=$id, uniqueId=$uniqueId, userId=$userId, toUserId=$toUserId, chatRoomId=$chatRoomId, storeId=$storeId, content=$content, contentType=$contentType, addTime=$addTime, updateTime=$updateTime, direct=$direct, status=$status, isRead=$isRead, from=$from, to=$to, source=$source, operate=$operate, extra=$extra)"
    }
}
