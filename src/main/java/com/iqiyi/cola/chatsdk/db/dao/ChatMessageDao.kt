package com.iqiyi.cola.chatsdk.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo

@Dao
interface ChatMessageDao {

    /**
     * Returns the newest 20 of one direction only (userId to toUserId), newest first.
     */
    @Query("SELECT * FROM ChatMessageInfo WHERE userId = :fromUserId AND toUserId = :toUserId ORDER BY addTime DESC LIMIT 20")
    fun findLatest(fromUserId: Long, toUserId: Long): List<ChatMessageInfo>

    /**
     * Same query as findLatest.
     */
    @Query("SELECT * FROM ChatMessageInfo WHERE userId = :fromUserId AND toUserId = :toUserId ORDER BY addTime DESC LIMIT 20")
    fun findRecentMessages(fromUserId: Long, toUserId: Long): List<ChatMessageInfo>

    /**
     * The cursor is compared with addTime, so pass a timestamp. Returns up to 20 older rows,
     * newest first, for any toUserId.
     */
    @Query("SELECT * FROM ChatMessageInfo WHERE userId = :fromUserId AND addTime < :messageId ORDER BY addTime DESC LIMIT 20")
    fun findBefore(fromUserId: Long, messageId: Long): List<ChatMessageInfo>

    /**
     * Returns up to 20 newer rows, oldest first. Rows with a null addTime never match.
     */
    @Query("SELECT * FROM ChatMessageInfo WHERE userId = :fromUserId AND addTime > :messageId ORDER BY addTime ASC LIMIT 20")
    fun findAfter(fromUserId: Long, messageId: Long): List<ChatMessageInfo>

    @Query("SELECT COUNT(*) FROM ChatMessageInfo WHERE userId = :fromUserId AND toUserId = :toUserId")
    fun countTotal(fromUserId: Long, toUserId: Long): Int

    @Query("SELECT COUNT(*) FROM ChatMessageInfo WHERE userId = :fromUserId AND toUserId = :toUserId AND status = :status")
    fun countByStatus(fromUserId: Long, toUserId: Long, status: Int): Int

    /**
     * For example, limit 20 and offset 40 yields the 41st to 60th newest messages.
     */
    @Query("SELECT * FROM ChatMessageInfo WHERE userId = :fromUserId AND toUserId = :toUserId ORDER BY addTime DESC LIMIT :limit OFFSET :offset")
    fun findMessagesPage(fromUserId: Long, toUserId: Long, limit: Int, offset: Int): List<ChatMessageInfo>

    /**
     * Returns the new rowid. An id of 0 gets a generated id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMessage(message: ChatMessageInfo): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateMessage(message: ChatMessageInfo)

    @Query("DELETE FROM ChatMessageInfo WHERE id = :id")
    fun deleteById(id: Long)

    /**
     * Clears both directions for this user.
     */
    @Query("DELETE FROM ChatMessageInfo WHERE userId = :userId OR toUserId = :userId")
    fun deleteByUserId(userId: Long)

    @Query("DELETE FROM ChatMessageInfo WHERE chatRoomId = :roomId")
    fun deleteByRoomId(roomId: Long)

    @Query("SELECT count(*) FROM ChatMessageInfo WHERE chatRoomId = :roomId")
    fun countByRoomId(roomId: Long): Long

    @Query("SELECT * FROM ChatMessageInfo WHERE id = :id")
    fun findById(id: Long): ChatMessageInfo?

    @Query("SELECT * FROM ChatMessageInfo WHERE userId = :fromUserId AND toUserId = :toUserId AND uniqueId = :messageId")
    fun findByIds(fromUserId: Long, toUserId: Long, messageId: Long): ChatMessageInfo?

    @Query("SELECT * FROM ChatMessageInfo WHERE storeId = :storeId")
    fun findByStoreId(storeId: Long): ChatMessageInfo?

    @Query("SELECT * FROM ChatMessageInfo WHERE userId = :fromUserId AND toUserId = :toUserId ORDER BY addTime DESC LIMIT 1")
    fun findLastMessage(fromUserId: Long, toUserId: Long): ChatMessageInfo?

    @Query("SELECT * FROM ChatMessageInfo WHERE userId = :fromUserId AND toUserId = :toUserId AND (status = 1 OR status = 0) ORDER BY addTime")
    fun findPending(fromUserId: Long, toUserId: Long): List<ChatMessageInfo>

    /**
     * Status, direct, contentType and operate are matched as raw codes.
     */
    @Query("SELECT * FROM ChatMessageInfo WHERE userId = :fromUserId AND toUserId = :toUserId AND ((isRead = 0 and direct = 2 and contentType != 3) or ((operate = 10 or operate = 100) and isRead = 0)) ORDER BY addTime")
    fun findUnread(fromUserId: Long, toUserId: Long): List<ChatMessageInfo>

    /**
     * Reads msgCount from chatSession, not the isRead flags on messages.
     */
    @Query("SELECT SUM(msgCount) FROM chatSession where `from` = :fromUserId AND `to` = :toUserId")
    fun countUnread(fromUserId: Long, toUserId: Long): Int

    @Query("SELECT COUNT(*) FROM ChatMessageInfo WHERE userId = :fromUserId AND toUserId = :toUserId AND direct = :direct")
    fun countByDirection(fromUserId: Long, toUserId: Long, direct: Int): Int

    /**
     * Marks only the userId to toUserId direction.
     */
    @Query("Update ChatMessageInfo set isRead = 1 where userId = :fromUserId AND toUserId = :toUserId")
    fun markAsRead(fromUserId: Long, toUserId: Long)

    /**
     * The whole conversation, oldest first (the chat list's order).
     */
    @Query("SELECT * FROM ChatMessageInfo WHERE userId = :fromUserId AND toUserId = :toUserId ORDER BY addTime ASC")
    fun queryMessages(fromUserId: Long, toUserId: Long): List<ChatMessageInfo>

    /**
     * Oldest first: limit rows after skipping offset, so (40, total - 40) gives the newest 40.
     */
    @Query("SELECT * FROM ChatMessageInfo WHERE userId = :fromUserId AND toUserId = :toUserId ORDER BY addTime ASC LIMIT :limit OFFSET :offset")
    fun queryMessagesPaged(fromUserId: Long, toUserId: Long, limit: Int, offset: Int): List<ChatMessageInfo>

    @Query("SELECT * FROM ChatMessageInfo WHERE uniqueId = :uniqueId")
    fun findByUniqueId(uniqueId: Long): ChatMessageInfo?
}
