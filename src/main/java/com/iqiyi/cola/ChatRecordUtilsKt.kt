/*
 * Marks the chat relation between two users by setting its isFriend flag to true. The database is
 * looked up per call and keyed by the context and the current user's id as a string. A missing
 * relation row is created, and an existing row is updated.
 */
package com.iqiyi.cola

import android.content.Context
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.chatsdk.db.model.ChatUserRelation

fun markChatRecordRead(context: Context, currentColaId: Long, oppColaId: Long) {
    // The database key uses the id's decimal text, so 42 selects the database for "42".
    var chatUserRelation = ChatDatabase.getDatabase(Pair(context, "$currentColaId"))
            .getChatUserRelationDao()
            .findRelation(currentColaId, oppColaId)
    // The first visit for this pair inserts a new row.
    if (chatUserRelation == null) {
        //插入一条关系
        chatUserRelation = ChatUserRelation()
        chatUserRelation.currentColaId = currentColaId
        chatUserRelation.oppColaId = oppColaId
        chatUserRelation.isFriend = true //已读
        //保存
        ChatDatabase.getDatabase(Pair(context, "$currentColaId"))
                .getChatUserRelationDao()
                .insert(chatUserRelation)
    } else {
        // An existing row keeps its other fields; only isFriend changes before the update.
        chatUserRelation.isFriend = true//设置为已读
        ChatDatabase.getDatabase(Pair(context, "$currentColaId"))
                .getChatUserRelationDao()
                .update(chatUserRelation)
    }
}
