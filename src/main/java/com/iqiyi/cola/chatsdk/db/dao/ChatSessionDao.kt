/*
 * Keeps conversation summaries, most lookups scoped to the local account by myColaId. A session
 * matches a user whether that user is on the from side or the to side.
 */
package com.iqiyi.cola.chatsdk.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import com.iqiyi.cola.chatsdk.db.model.ChatSessionInfo

@Dao
interface ChatSessionDao {

    @Query("SELECT * FROM chatSession")
    fun findAll(): List<ChatSessionInfo?>

    /**
     * Returns at most one row, the one with the highest id, which is the newest inserted session.
     * An empty list means there is no session with that user.
     */
    @Query("SELECT * FROM chatSession WHERE myColaId = :myColaId AND (`from` = :userId OR `to` = :userId) ORDER BY id DESC LIMIT 1")
    fun findByUser(myColaId: Long, userId: Long): List<ChatSessionInfo?>

    @Query("SELECT * FROM chatSession WHERE myColaId = :myColaId AND (itype = :itype)")
    fun findBySessionKey(myColaId: Long, itype: String): ChatSessionInfo?

    @Query("SELECT * FROM chatSession WHERE `from` = :fromId AND `to` = :toId")
    fun findByPair(fromId: Long, toId: Long): ChatSessionInfo?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(relation: ChatSessionInfo)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(relation: ChatSessionInfo)

    @Delete
    fun delete(relation: ChatSessionInfo)

    @Query("DELETE FROM chatSession WHERE id = :id")
    fun deleteById(id: Long)

    /**
     * Counts with the same filter as findByUser but without the limit, so the result can be above
     * 1 when several rows match.
     */
    @Query("SELECT COUNT(*) FROM chatSession WHERE myColaId = :myColaId AND (`from` = :userId OR `to` = :userId)")
    fun countByUser(myColaId: Long, userId: Long): Long
}
