/*
 * Describes one conversation summary: the owning account, the two participants, the room, and a
 * copy of the latest message and the other side's profile for listing.
 */
package com.iqiyi.cola.chatsdk.db.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "chatSession")
class ChatSessionInfo {
    /**
     * id
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    /**
     * Every ChatSessionDao lookup except findAll and findByPair filters on this account id.
     */
    var myColaId: Long = 0
    var itype: String? = null

    var msgContent: String? = null

    /**
     * from and to are SQL keywords, so the DAO queries quote them in backticks.
     */
    var from: Long = 0

    var to: Long = 0

    var chatRoomId: Long = 0

    var msgId: Long = 0

    var msgAddTime: Long = 0

    var msgCount: Int = 0

    var nickName: String? = null

    var userIcon: String? = null

    var sex: Int = 0

    var isOnline: Boolean = false

    var chatRoomName: String? = null

    var chatRoomType: Int = 0

    var extraId: Long = 0

    var operate: Int = 0

    override fun toString(): String {
        return "ChatSessionInfo(id=$id, myColaId=$myColaId, itype=$itype, msgContent=$msgContent, from=$from, to=$to, chatRoomId=$chatRoomId, msgId=$msgId, msgAddTime=$msgAddTime, msgCount=$msgCount, nickName=$nickName, userIcon=$userIcon, sex=$sex, isOnline=$isOnline, chatRoomName=$chatRoomName, chatRoomType=$chatRoomType, operate=$operate)"
    }


}
