/*
 * Room generates the implementation of these two operations on the skin-resource table.
 */
package com.hyphenate.easeui.skin

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

@Dao
interface SkinResourceDao {
    /**
     * REPLACE makes a save for an existing resId overwrite the old row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveResource(skinResource: SkinResource)

    /**
     * The backticks are needed because the table name contains hyphens.
     */
    @Query("select * from `skin-resource` where resId = :resId ")
    fun getResource(resId: Int): SkinResource?

}
