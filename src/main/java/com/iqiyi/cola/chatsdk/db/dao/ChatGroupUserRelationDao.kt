/*
 * Reads and writes the rows linking a chat room to its members, and joins them to chatRoomUser to
 * list a room's member profiles.
 */
package com.iqiyi.cola.chatsdk.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import com.iqiyi.cola.chatsdk.db.model.ChatGroupUserRelation
import com.iqiyi.cola.chatsdk.db.model.ChatRoomUser
import java.util.ArrayList

@Dao
interface ChatGroupUserRelationDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(room: ChatGroupUserRelation)

    /**
     * Uses the default ABORT strategy, and Room runs the batch in one transaction, so one
     * conflicting id fails the whole list. Rows left with id 0 get a new generated id.
     */
    @Insert
    fun insertAll(relations: ArrayList<ChatGroupUserRelation>)

    /**
     * Returns an empty list when the room has no relation rows. Because the join is inner, it also
     * skips any relation whose colaId has no chatRoomUser row.
     */
    @Query("SELECT chatRoomUser.* FROM chatRoomUser INNER JOIN chatGroupUserRelation ON chatRoomUser.userId = chatGroupUserRelation.colaId WHERE chatGroupUserRelation.chatRoomId = :chatRoomId")
    fun findRoomUsers(chatRoomId: String?): List<ChatRoomUser?>?

    @Query("SELECT * FROM chatGroupUserRelation WHERE chatRoomId = :chatRoomId AND colaId = :colaId")
    fun findRelation(chatRoomId: Long, colaId: Long): ChatGroupUserRelation?

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(room: ChatGroupUserRelation)

    @Query("DELETE FROM chatGroupUserRelation WHERE id = :id")
    fun deleteById(id: Long)

    @Query("DELETE FROM chatGroupUserRelation WHERE chatRoomId = :chatRoomId")
    fun deleteByChatRoomId(chatRoomId: Long)
}
