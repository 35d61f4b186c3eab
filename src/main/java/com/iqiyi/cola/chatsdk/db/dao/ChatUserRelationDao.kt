/*
 * Records, per local account, which other accounts it is related to. findRelation fetches the row
 * for a pair. isFriend returns true whenever such a row exists, whatever its isFriend column
 * holds.
 */
package com.iqiyi.cola.chatsdk.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import com.iqiyi.cola.chatsdk.db.model.ChatUserRelation

@Dao
interface ChatUserRelationDao {

    @Query("SELECT * FROM chatUserRelation")
    fun findAll(): List<ChatUserRelation?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(relation: ChatUserRelation)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(relation: ChatUserRelation)

    /**
     * The table has no unique index on the pair, so inserting the same pair twice adds a second
     * row, and this query returns the first one read.
     */
    @Query("SELECT * FROM chatUserRelation WHERE currentColaId = :currentColaId AND oppColaId = :oppColaId")
    fun findRelation(currentColaId: Long, oppColaId: Long): ChatUserRelation?

    @Query("SELECT EXISTS(SELECT * FROM chatUserRelation WHERE currentColaId = :currentColaId AND oppColaId = :oppColaId)")
    fun isFriend(currentColaId: Long, oppColaId: Long): Boolean
}
