/*
 * Describes one directed relation from the local account to another account, stored with a
 * generated id.
 */
package com.iqiyi.cola.chatsdk.db.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "chatUserRelation")
class ChatUserRelation {
    /**
     * id
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    var currentColaId: Long = 0

    var oppColaId: Long = 0

    /**
     * Defaults to true, but ChatUserRelationDao.isFriend checks only that a row exists, not this
     * column.
     */
    var isFriend: Boolean = true

    var operate: Int = 0

    override fun toString(): String {
        return "ChatUserRelation(currentColaId=$currentColaId, oppColaId=$oppColaId, isfriend=$isFriend)"
    }

}
