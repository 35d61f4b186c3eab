/*
 * Caches member profiles keyed by userId. insert and insertAll use REPLACE, so saving a profile
 * again overwrites the earlier row for that user instead of adding a duplicate.
 */
package com.iqiyi.cola.chatsdk.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import com.iqiyi.cola.chatsdk.db.model.ChatRoomUser

@Dao
interface ChatRoomUserDao {

    @Query("SELECT * FROM chatRoomUser")
    fun findAll(): List<ChatRoomUser?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(relation: ChatRoomUser)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(relations: Array<ChatRoomUser?>)

    /**
     * Changes only a row whose userId already exists. An unknown user leaves the table unchanged.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(relation: ChatRoomUser)

    @Query("SELECT * FROM chatRoomUser WHERE userId = :userId")
    fun findByUserId(userId: Long): ChatRoomUser?

}
