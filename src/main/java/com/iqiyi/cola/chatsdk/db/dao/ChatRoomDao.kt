/*
 * Stores and looks up chat rooms keyed by a room id the caller supplies. Insert uses REPLACE, so
 * saving a room with an existing id overwrites that row.
 */
package com.iqiyi.cola.chatsdk.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import com.iqiyi.cola.chatsdk.db.model.ChatRoom

@Dao
interface ChatRoomDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(room: ChatRoom)

    /**
     * Matches the argument against the type column. When several rooms match, Room returns the
     * first row it reads.
     */
    @Query("SELECT * FROM chatRoom WHERE type = :name")
    fun findByName(name: String): ChatRoom?

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(room: ChatRoom)

    @Query("DELETE FROM chatRoom WHERE id = :id")
    fun deleteById(id: Long)

    @Query("SELECT * FROM chatRoom WHERE id = :chatRoomId")
    fun findRoom(chatRoomId: String): ChatRoom?
}
