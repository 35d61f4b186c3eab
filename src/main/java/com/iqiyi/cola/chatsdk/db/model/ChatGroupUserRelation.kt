/*
 * Describes one membership row joining a chat room to a member account, with the member's nickname
 * inside that room.
 */
package com.iqiyi.cola.chatsdk.db.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "chatGroupUserRelation")
class ChatGroupUserRelation {
    /**
     * id
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    /**
     * Matched by deleteByChatRoomId and findRoomUsers. colaId below is joined to
     * chatRoomUser.userId.
     */
    var chatRoomId: Long = 0

    var colaId: Long = 0

    /**
     *  聊天室内池昵称
     */
    var chatRoomNickname: String = ""

    var operate: Int = 0

    override fun toString(): String {
        return "ChatGroupUserRelation(id=$id, chatRoomId=$chatRoomId, colaId=$colaId, chatRoomNickname='$chatRoomNickname', operate=$operate)"
    }

}
