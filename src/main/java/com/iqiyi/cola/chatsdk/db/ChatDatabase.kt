/*
 * Opens one shared Room database for the chat SDK's six tables and gives out a data-access object
 * for each group of tables. Callers pass a context and a file name to getDatabase or getInstance.
 * The first call builds the database, upgrades older files through DatabaseMigrations, and caches
 * the result in instance. Every later call returns that cached object, whatever name it passes.
 * clearInstance empties the cache so that the next call builds the database again.
 */
package com.iqiyi.cola.chatsdk.db

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context
import android.text.TextUtils
import com.iqiyi.cola.chatsdk.db.dao.ChatDao
import com.iqiyi.cola.chatsdk.db.dao.ChatGroupUserRelationDao
import com.iqiyi.cola.chatsdk.db.dao.ChatMessageDao
import com.iqiyi.cola.chatsdk.db.dao.ChatRoomDao
import com.iqiyi.cola.chatsdk.db.dao.ChatRoomUserDao
import com.iqiyi.cola.chatsdk.db.dao.ChatSessionDao
import com.iqiyi.cola.chatsdk.db.dao.ChatUserRelationDao
import com.iqiyi.cola.chatsdk.db.model.ChatGroupUserRelation
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo
import com.iqiyi.cola.chatsdk.db.model.ChatRoom
import com.iqiyi.cola.chatsdk.db.model.ChatRoomUser
import com.iqiyi.cola.chatsdk.db.model.ChatSessionInfo
import com.iqiyi.cola.chatsdk.db.model.ChatUserRelation

/**
 * Room compares this version with the file on disk and runs migrations up to it. The entity list
 * must match the tables those migrations produce, so adding a column means raising the version and
 * adding a Migration.
 */
@Database(entities = arrayOf(ChatUserRelation::class, ChatMessageInfo::class, ChatSessionInfo::class, ChatRoomUser::class, ChatRoom::class,
        ChatGroupUserRelation::class), version = 3)
abstract class ChatDatabase : RoomDatabase() {

    companion object {

        /**
         * Fallback file name, used only when the caller passes a null or empty name. Changing it
         * affects only databases built afterwards.
         */
        var databaseName = "chatDatabase"

        @Volatile
        private var instance: ChatDatabase? = null

        @JvmStatic
        fun getDatabase(param: Pair<Context, String>): ChatDatabase {
            // Double-checked locking: the volatile read skips the lock once the database exists.
            // The second check inside synchronized stops two threads that both saw null from
            // building two databases.
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(param.first, param.second).also {
                    instance = it
                }
            }
        }

        /** The name most callers use for getDatabase. */
        @JvmStatic
        fun getInstance(param: Pair<Context, String>): ChatDatabase = getDatabase(param)

        private fun buildDatabase(context: Context, dbName: String?): ChatDatabase {
            return Room.databaseBuilder(context.applicationContext, ChatDatabase::class.java, if (dbName == null || TextUtils.isEmpty(dbName)) databaseName else dbName)
                    .addMigrations(DatabaseMigrations.MIGRATION_1_2)
                    .addMigrations(DatabaseMigrations.MIGRATION_2_3).build()
        }
    }

    /** Kotlin callers read the DAOs as properties; Java callers use the getters. */
    abstract fun getChatDao(): ChatDao

    val chatDao: ChatDao
        @JvmName("chatDao") get() = getChatDao()

    abstract fun getChatMessageDao(): ChatMessageDao

    val chatMessageDao: ChatMessageDao
        @JvmName("chatMessageDao") get() = getChatMessageDao()

    abstract fun getChatRoomUserDao(): ChatRoomUserDao

    val chatRoomUserDao: ChatRoomUserDao
        @JvmName("chatRoomUserDao") get() = getChatRoomUserDao()

    abstract fun getChatSessionDao(): ChatSessionDao

    val chatSessionDao: ChatSessionDao
        @JvmName("chatSessionDao") get() = getChatSessionDao()

    abstract fun getChatUserRelationDao(): ChatUserRelationDao

    val chatUserRelationDao: ChatUserRelationDao
        @JvmName("chatUserRelationDao") get() = getChatUserRelationDao()

    abstract fun getChatRoomDao(): ChatRoomDao

    val chatRoomDao: ChatRoomDao
        @JvmName("chatRoomDao") get() = getChatRoomDao()

    abstract fun getChatGroupUserRelationDao(): ChatGroupUserRelationDao

    val chatGroupUserRelationDao: ChatGroupUserRelationDao
        @JvmName("chatGroupUserRelationDao") get() = getChatGroupUserRelationDao()

    /**
     * Only clears the cached reference. The next getDatabase call builds a new database, using
     * whatever name that call passes.
     */
    fun clearInstance() {
        instance = null
    }
}
