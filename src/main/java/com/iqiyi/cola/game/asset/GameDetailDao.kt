/*
 * Room data access for the GameDetail table, with the implementation generated by Room; findById
 * returns null when no row has that id.
 */
package com.iqiyi.cola.game.asset

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query

@Dao
interface GameDetailDao {

    /**
     * 1 is Room's REPLACE strategy, so inserting a row whose gameId already exists overwrites it.
     */
    @Insert(onConflict = 1)
    fun insertAll(gameDetails: Array<GameDetail>)

    @Insert(onConflict = 1)
    fun insert(gameDetail: GameDetail)

    @Query("SELECT * FROM gamedetail")
    fun getAll(): List<GameDetail>

    @Query("DELETE FROM gamedetail")
    fun deleteAll()

    @Query("SELECT * FROM gamedetail WHERE gameId == :id")
    fun findById(id: Int): GameDetail?
}
