package com.iqiyi.cola.chatsdk.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.iqiyi.cola.chatsdk.db.dao.ChatDao;
import com.iqiyi.cola.chatsdk.db.dao.ChatGroupInfoDaoImpl;
import com.iqiyi.cola.chatsdk.db.dao.ChatGroupUserRelationDao;
import com.iqiyi.cola.chatsdk.db.dao.ChatGroupUserRelationDaoImpl;
import com.iqiyi.cola.chatsdk.db.dao.ChatMessageDao;
import com.iqiyi.cola.chatsdk.db.dao.ChatMessageDaoImpl;
import com.iqiyi.cola.chatsdk.db.dao.ChatRoomDao;
import com.iqiyi.cola.chatsdk.db.dao.ChatRoomDaoImpl;
import com.iqiyi.cola.chatsdk.db.dao.ChatRoomUserDao;
import com.iqiyi.cola.chatsdk.db.dao.ChatRoomUserDaoImpl;
import com.iqiyi.cola.chatsdk.db.dao.ChatSessionDao;
import com.iqiyi.cola.chatsdk.db.dao.ChatSessionDaoImpl;
import com.iqiyi.cola.chatsdk.db.dao.ChatUserRelationDao;
import com.iqiyi.cola.chatsdk.db.dao.ChatUserRelationDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room database with seven tables at schema version 3. The table list appears in createAllTables,
 * dropAllTables, validateMigration and createInvalidationTracker. A table added or renamed in one
 * of them must be changed in all four, or creating, migrating or observing it goes wrong.
 */
public class ChatDatabase_Impl extends ChatDatabase {
    /**
     * Each DAO field is volatile so the unlocked null check in its getter never sees a half-built
     * instance. Each field is written at most once, under the lock on this database.
     */
    private volatile ChatDao chatRoomDao;

    private volatile ChatMessageDao chatMessageDao;

    private volatile ChatRoomUserDao chatRoomUserDao;

    private volatile ChatSessionDao chatSessionDao;

    private volatile ChatUserRelationDao chatUserRelationDao;

    private volatile ChatRoomDao chatGroupDao;

    private volatile ChatGroupUserRelationDao chatGroupUserRelationDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 3 is the schema version. When a file at a lower version is opened, migrations run
        // and then validateMigration runs. The first hash string below must equal the one inserted
        // into room_master_table. The second string is also accepted as a stored hash. Any other
        // stored hash makes Room refuse the file as a different schema at the same version.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // One row per chat_room_id, since it is the only primary key column. Every INTEGER
                // column is NOT NULL without a default, so an insert must supply all of them.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatRoom` (`user_id` INTEGER NOT NULL, `say_user_id` INTEGER NOT NULL, `say_user_name` TEXT, `chat_room_id` INTEGER NOT NULL, `chat_room_name` TEXT, `chat_room_img_url` TEXT, `chat_room_type` INTEGER NOT NULL, `message_add_time` TEXT, `message_count` INTEGER NOT NULL, `message_id` INTEGER NOT NULL, `content` TEXT, `content_type` INTEGER NOT NULL, `operate` INTEGER NOT NULL, PRIMARY KEY(`chat_room_id`))");
                // `from` and `to` are SQL keywords and only work as column names because every
                // name is quoted with backticks. id is AUTOINCREMENT, so SQLite never reuses the
                // id of a deleted row. add_time and update_time may be NULL, unlike the other
                // INTEGER columns.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatMessageInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `unique_id` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `to_user_id` INTEGER NOT NULL, `chat_room_id` INTEGER NOT NULL, `store_id` INTEGER NOT NULL, `content` TEXT, `content_type` INTEGER NOT NULL, `add_time` INTEGER, `update_time` INTEGER, `direct` INTEGER NOT NULL, `status` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `isReplay` INTEGER NOT NULL, `from` TEXT, `to` TEXT, `source` INTEGER NOT NULL, `operate` INTEGER NOT NULL, `extra` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatRoomUser` (`user_id` INTEGER NOT NULL, `nick_name` TEXT, `user_icon` TEXT, `add_time` INTEGER, `update_time` INTEGER, `last_online_time` TEXT, `sex` INTEGER NOT NULL, `is_online` INTEGER NOT NULL, `operate` INTEGER NOT NULL, PRIMARY KEY(`user_id`))");
                // id is the primary key without AUTOINCREMENT, so the caller supplies it and a
                // second row with the same id conflicts. `to` is INTEGER here, while
                // ChatMessageInfo stores `to` as TEXT.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatSessionInfo` (`id` INTEGER NOT NULL, `my_cola_id` INTEGER NOT NULL, `itype` TEXT, `msg_content` TEXT, `from_cola_id` INTEGER NOT NULL, `to` INTEGER NOT NULL, `chat_room_id` INTEGER NOT NULL, `msg_id` INTEGER NOT NULL, `msg_add_time` INTEGER NOT NULL, `msg_count` INTEGER NOT NULL, `nick_name` TEXT, `user_icon` TEXT, `sex` INTEGER NOT NULL, `is_online` INTEGER NOT NULL, `chat_room_name` TEXT, `chat_room_type` INTEGER NOT NULL, `storeId` INTEGER NOT NULL, `operate` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // Only id is unique. Several rows with the same current_cola_id and opp_cola_id
                // pair are accepted by the table.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatUserRelation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `current_cola_id` INTEGER NOT NULL, `opp_cola_id` INTEGER NOT NULL, `is_friend` INTEGER NOT NULL, `operate` INTEGER NOT NULL)");
                // chat_room_name is NOT NULL here, unlike the same column in ChatRoom and
                // ChatSessionInfo, so a null group name cannot be stored.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatGroupInfo` (`id` INTEGER NOT NULL, `chat_room_id` INTEGER NOT NULL, `chat_room_name` TEXT NOT NULL, `is_mute` INTEGER NOT NULL, `chat_room_num` INTEGER NOT NULL, `operate` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // Only id is unique. The same chat_room_id and cola_id pair can be stored more
                // than once. chat_room_nickname is NOT NULL, so a member row needs a nickname
                // string.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatGroupUserRelation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chat_room_id` INTEGER NOT NULL, `cola_id` INTEGER NOT NULL, `chat_room_nickname` TEXT NOT NULL, `operate` INTEGER NOT NULL)");
                // room_master_table holds the single identity row that Room reads on every open to
                // check that the schema of the file matches this code.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps exactly one identity row even when createAllTables runs
                // again after dropAllTables, which leaves room_master_table in place. The hash
                // here must stay identical to the first hash string passed to RoomOpenHelper.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"409482423f00ea4c7691cdae6dc84c35\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `ChatRoom`");
                _db.execSQL("DROP TABLE IF EXISTS `ChatMessageInfo`");
                _db.execSQL("DROP TABLE IF EXISTS `ChatRoomUser`");
                _db.execSQL("DROP TABLE IF EXISTS `ChatSessionInfo`");
                _db.execSQL("DROP TABLE IF EXISTS `ChatUserRelation`");
                _db.execSQL("DROP TABLE IF EXISTS `ChatGroupInfo`");
                _db.execSQL("DROP TABLE IF EXISTS `ChatGroupUserRelation`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (ChatDatabase_Impl.this.mCallbacks != null) {
                    int _size = ChatDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ChatDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                ChatDatabase_Impl.this.mDatabase = _db;
                ChatDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (ChatDatabase_Impl.this.mCallbacks != null) {
                    int _size = ChatDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ChatDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Capacity 13 matches the 13 columns of ChatRoom. chat_room_id is the only column
                // with key position 1.
                final HashMap<String, TableInfo.Column> _columnsChatRoom = new HashMap<String, TableInfo.Column>(13);
                _columnsChatRoom.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0));
                _columnsChatRoom.put("say_user_id", new TableInfo.Column("say_user_id", "INTEGER", true, 0));
                _columnsChatRoom.put("say_user_name", new TableInfo.Column("say_user_name", "TEXT", false, 0));
                _columnsChatRoom.put("chat_room_id", new TableInfo.Column("chat_room_id", "INTEGER", true, 1));
                _columnsChatRoom.put("chat_room_name", new TableInfo.Column("chat_room_name", "TEXT", false, 0));
                _columnsChatRoom.put("chat_room_img_url", new TableInfo.Column("chat_room_img_url", "TEXT", false, 0));
                _columnsChatRoom.put("chat_room_type", new TableInfo.Column("chat_room_type", "INTEGER", true, 0));
                // message_add_time is declared TEXT, not INTEGER like the add_time columns of
                // other tables. A migration must keep that type or the check below throws.
                _columnsChatRoom.put("message_add_time", new TableInfo.Column("message_add_time", "TEXT", false, 0));
                _columnsChatRoom.put("message_count", new TableInfo.Column("message_count", "INTEGER", true, 0));
                _columnsChatRoom.put("message_id", new TableInfo.Column("message_id", "INTEGER", true, 0));
                _columnsChatRoom.put("content", new TableInfo.Column("content", "TEXT", false, 0));
                _columnsChatRoom.put("content_type", new TableInfo.Column("content_type", "INTEGER", true, 0));
                _columnsChatRoom.put("operate", new TableInfo.Column("operate", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysChatRoom = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesChatRoom = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoChatRoom = new TableInfo("ChatRoom", _columnsChatRoom, _foreignKeysChatRoom, _indicesChatRoom);
                final TableInfo _existingChatRoom = TableInfo.read(_db, "ChatRoom");
                // The Found part of the message is the schema read from the file, so the exception
                // text shows which column differs.
                if (!_infoChatRoom.equals(_existingChatRoom)) {
                    throw new IllegalStateException("Migration didn't properly handle ChatRoom(com.iqiyi.cola.chatsdk.db.model.ChatRoom).\n"
                            + " Expected:\n" + _infoChatRoom + "\n"
                            + " Found:\n" + _existingChatRoom);
                }
                // 19 columns. add_time and update_time use false for NOT NULL, matching their
                // nullable declaration in createAllTables.
                final HashMap<String, TableInfo.Column> _columnsChatMessageInfo = new HashMap<String, TableInfo.Column>(19);
                _columnsChatMessageInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsChatMessageInfo.put("unique_id", new TableInfo.Column("unique_id", "INTEGER", true, 0));
                _columnsChatMessageInfo.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0));
                _columnsChatMessageInfo.put("to_user_id", new TableInfo.Column("to_user_id", "INTEGER", true, 0));
                _columnsChatMessageInfo.put("chat_room_id", new TableInfo.Column("chat_room_id", "INTEGER", true, 0));
                _columnsChatMessageInfo.put("store_id", new TableInfo.Column("store_id", "INTEGER", true, 0));
                _columnsChatMessageInfo.put("content", new TableInfo.Column("content", "TEXT", false, 0));
                _columnsChatMessageInfo.put("content_type", new TableInfo.Column("content_type", "INTEGER", true, 0));
                _columnsChatMessageInfo.put("add_time", new TableInfo.Column("add_time", "INTEGER", false, 0));
                _columnsChatMessageInfo.put("update_time", new TableInfo.Column("update_time", "INTEGER", false, 0));
                _columnsChatMessageInfo.put("direct", new TableInfo.Column("direct", "INTEGER", true, 0));
                _columnsChatMessageInfo.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
                _columnsChatMessageInfo.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0));
                _columnsChatMessageInfo.put("isReplay", new TableInfo.Column("isReplay", "INTEGER", true, 0));
                _columnsChatMessageInfo.put("from", new TableInfo.Column("from", "TEXT", false, 0));
                _columnsChatMessageInfo.put("to", new TableInfo.Column("to", "TEXT", false, 0));
                _columnsChatMessageInfo.put("source", new TableInfo.Column("source", "INTEGER", true, 0));
                _columnsChatMessageInfo.put("operate", new TableInfo.Column("operate", "INTEGER", true, 0));
                _columnsChatMessageInfo.put("extra", new TableInfo.Column("extra", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysChatMessageInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesChatMessageInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoChatMessageInfo = new TableInfo("ChatMessageInfo", _columnsChatMessageInfo, _foreignKeysChatMessageInfo, _indicesChatMessageInfo);
                final TableInfo _existingChatMessageInfo = TableInfo.read(_db, "ChatMessageInfo");
                if (!_infoChatMessageInfo.equals(_existingChatMessageInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle ChatMessageInfo(com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo).\n"
                            + " Expected:\n" + _infoChatMessageInfo + "\n"
                            + " Found:\n" + _existingChatMessageInfo);
                }
                final HashMap<String, TableInfo.Column> _columnsChatRoomUser = new HashMap<String, TableInfo.Column>(9);
                _columnsChatRoomUser.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 1));
                _columnsChatRoomUser.put("nick_name", new TableInfo.Column("nick_name", "TEXT", false, 0));
                _columnsChatRoomUser.put("user_icon", new TableInfo.Column("user_icon", "TEXT", false, 0));
                _columnsChatRoomUser.put("add_time", new TableInfo.Column("add_time", "INTEGER", false, 0));
                _columnsChatRoomUser.put("update_time", new TableInfo.Column("update_time", "INTEGER", false, 0));
                _columnsChatRoomUser.put("last_online_time", new TableInfo.Column("last_online_time", "TEXT", false, 0));
                _columnsChatRoomUser.put("sex", new TableInfo.Column("sex", "INTEGER", true, 0));
                _columnsChatRoomUser.put("is_online", new TableInfo.Column("is_online", "INTEGER", true, 0));
                _columnsChatRoomUser.put("operate", new TableInfo.Column("operate", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysChatRoomUser = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesChatRoomUser = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoChatRoomUser = new TableInfo("ChatRoomUser", _columnsChatRoomUser, _foreignKeysChatRoomUser, _indicesChatRoomUser);
                final TableInfo _existingChatRoomUser = TableInfo.read(_db, "ChatRoomUser");
                if (!_infoChatRoomUser.equals(_existingChatRoomUser)) {
                    throw new IllegalStateException("Migration didn't properly handle ChatRoomUser(com.iqiyi.cola.chatsdk.db.model.ChatRoomUser).\n"
                            + " Expected:\n" + _infoChatRoomUser + "\n"
                            + " Found:\n" + _existingChatRoomUser);
                }
                final HashMap<String, TableInfo.Column> _columnsChatSessionInfo = new HashMap<String, TableInfo.Column>(18);
                _columnsChatSessionInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsChatSessionInfo.put("my_cola_id", new TableInfo.Column("my_cola_id", "INTEGER", true, 0));
                _columnsChatSessionInfo.put("itype", new TableInfo.Column("itype", "TEXT", false, 0));
                _columnsChatSessionInfo.put("msg_content", new TableInfo.Column("msg_content", "TEXT", false, 0));
                _columnsChatSessionInfo.put("from_cola_id", new TableInfo.Column("from_cola_id", "INTEGER", true, 0));
                _columnsChatSessionInfo.put("to", new TableInfo.Column("to", "INTEGER", true, 0));
                _columnsChatSessionInfo.put("chat_room_id", new TableInfo.Column("chat_room_id", "INTEGER", true, 0));
                _columnsChatSessionInfo.put("msg_id", new TableInfo.Column("msg_id", "INTEGER", true, 0));
                _columnsChatSessionInfo.put("msg_add_time", new TableInfo.Column("msg_add_time", "INTEGER", true, 0));
                _columnsChatSessionInfo.put("msg_count", new TableInfo.Column("msg_count", "INTEGER", true, 0));
                _columnsChatSessionInfo.put("nick_name", new TableInfo.Column("nick_name", "TEXT", false, 0));
                _columnsChatSessionInfo.put("user_icon", new TableInfo.Column("user_icon", "TEXT", false, 0));
                _columnsChatSessionInfo.put("sex", new TableInfo.Column("sex", "INTEGER", true, 0));
                _columnsChatSessionInfo.put("is_online", new TableInfo.Column("is_online", "INTEGER", true, 0));
                _columnsChatSessionInfo.put("chat_room_name", new TableInfo.Column("chat_room_name", "TEXT", false, 0));
                _columnsChatSessionInfo.put("chat_room_type", new TableInfo.Column("chat_room_type", "INTEGER", true, 0));
                _columnsChatSessionInfo.put("storeId", new TableInfo.Column("storeId", "INTEGER", true, 0));
                _columnsChatSessionInfo.put("operate", new TableInfo.Column("operate", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysChatSessionInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesChatSessionInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoChatSessionInfo = new TableInfo("ChatSessionInfo", _columnsChatSessionInfo, _foreignKeysChatSessionInfo, _indicesChatSessionInfo);
                final TableInfo _existingChatSessionInfo = TableInfo.read(_db, "ChatSessionInfo");
                if (!_infoChatSessionInfo.equals(_existingChatSessionInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle ChatSessionInfo(com.iqiyi.cola.chatsdk.db.model.ChatSessionInfo).\n"
                            + " Expected:\n" + _infoChatSessionInfo + "\n"
                            + " Found:\n" + _existingChatSessionInfo);
                }
                final HashMap<String, TableInfo.Column> _columnsChatUserRelation = new HashMap<String, TableInfo.Column>(5);
                _columnsChatUserRelation.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsChatUserRelation.put("current_cola_id", new TableInfo.Column("current_cola_id", "INTEGER", true, 0));
                _columnsChatUserRelation.put("opp_cola_id", new TableInfo.Column("opp_cola_id", "INTEGER", true, 0));
                _columnsChatUserRelation.put("is_friend", new TableInfo.Column("is_friend", "INTEGER", true, 0));
                _columnsChatUserRelation.put("operate", new TableInfo.Column("operate", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysChatUserRelation = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesChatUserRelation = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoChatUserRelation = new TableInfo("ChatUserRelation", _columnsChatUserRelation, _foreignKeysChatUserRelation, _indicesChatUserRelation);
                final TableInfo _existingChatUserRelation = TableInfo.read(_db, "ChatUserRelation");
                if (!_infoChatUserRelation.equals(_existingChatUserRelation)) {
                    throw new IllegalStateException("Migration didn't properly handle ChatUserRelation(com.iqiyi.cola.chatsdk.db.model.ChatUserRelation).\n"
                            + " Expected:\n" + _infoChatUserRelation + "\n"
                            + " Found:\n" + _existingChatUserRelation);
                }
                final HashMap<String, TableInfo.Column> _columnsChatGroupInfo = new HashMap<String, TableInfo.Column>(6);
                _columnsChatGroupInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsChatGroupInfo.put("chat_room_id", new TableInfo.Column("chat_room_id", "INTEGER", true, 0));
                // true here matches TEXT NOT NULL in createAllTables. A migration that creates
                // chat_room_name as nullable fails this check.
                _columnsChatGroupInfo.put("chat_room_name", new TableInfo.Column("chat_room_name", "TEXT", true, 0));
                _columnsChatGroupInfo.put("is_mute", new TableInfo.Column("is_mute", "INTEGER", true, 0));
                _columnsChatGroupInfo.put("chat_room_num", new TableInfo.Column("chat_room_num", "INTEGER", true, 0));
                _columnsChatGroupInfo.put("operate", new TableInfo.Column("operate", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysChatGroupInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesChatGroupInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoChatGroupInfo = new TableInfo("ChatGroupInfo", _columnsChatGroupInfo, _foreignKeysChatGroupInfo, _indicesChatGroupInfo);
                final TableInfo _existingChatGroupInfo = TableInfo.read(_db, "ChatGroupInfo");
                if (!_infoChatGroupInfo.equals(_existingChatGroupInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle ChatGroupInfo(com.iqiyi.cola.chatsdk.db.model.ChatGroupInfo).\n"
                            + " Expected:\n" + _infoChatGroupInfo + "\n"
                            + " Found:\n" + _existingChatGroupInfo);
                }
                final HashMap<String, TableInfo.Column> _columnsChatGroupUserRelation = new HashMap<String, TableInfo.Column>(5);
                _columnsChatGroupUserRelation.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsChatGroupUserRelation.put("chat_room_id", new TableInfo.Column("chat_room_id", "INTEGER", true, 0));
                _columnsChatGroupUserRelation.put("cola_id", new TableInfo.Column("cola_id", "INTEGER", true, 0));
                _columnsChatGroupUserRelation.put("chat_room_nickname", new TableInfo.Column("chat_room_nickname", "TEXT", true, 0));
                _columnsChatGroupUserRelation.put("operate", new TableInfo.Column("operate", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysChatGroupUserRelation = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesChatGroupUserRelation = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoChatGroupUserRelation = new TableInfo("ChatGroupUserRelation", _columnsChatGroupUserRelation, _foreignKeysChatGroupUserRelation, _indicesChatGroupUserRelation);
                final TableInfo _existingChatGroupUserRelation = TableInfo.read(_db, "ChatGroupUserRelation");
                if (!_infoChatGroupUserRelation.equals(_existingChatGroupUserRelation)) {
                    throw new IllegalStateException("Migration didn't properly handle ChatGroupUserRelation(com.iqiyi.cola.chatsdk.db.model.ChatGroupUserRelation).\n"
                            + " Expected:\n" + _infoChatGroupUserRelation + "\n"
                            + " Found:\n" + _existingChatGroupUserRelation);
                }
            }
        }, "409482423f00ea4c7691cdae6dc84c35", "d8dd2be33415af8c1155aaa9ec190275");
        // A null configuration.name gives an in-memory database. RoomOpenHelper is the callback,
        // so the create, upgrade and open hooks above are only reached through this helper.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openHelper)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only these tables notify observers. The names must match those in createAllTables
        // exactly.
        return new InvalidationTracker(this, "ChatRoom","ChatMessageInfo","ChatRoomUser","ChatSessionInfo","ChatUserRelation","ChatGroupInfo","ChatGroupUserRelation");
    }

    /**
     * Double-checked lazy creation. The first check skips the lock once the DAO exists. The second
     * check, under the lock, stops two threads from each building one. All getters share the lock
     * on this database object.
     */
    @Override
    public ChatDao getChatDao() {
        if (chatRoomDao != null) {
            return chatRoomDao;
        } else {
            synchronized(this) {
                if(chatRoomDao == null) {
                    // The field named chatRoomDao holds the ChatDao that getChatDao returns, built
                    // from ChatRoomDaoImpl.
                    chatRoomDao = new ChatRoomDaoImpl(this);
                }
                return chatRoomDao;
            }
        }
    }

    @Override
    public ChatMessageDao getChatMessageDao() {
        if (chatMessageDao != null) {
            return chatMessageDao;
        } else {
            synchronized(this) {
                if(chatMessageDao == null) {
                    chatMessageDao = new ChatMessageDaoImpl(this);
                }
                return chatMessageDao;
            }
        }
    }

    @Override
    public ChatRoomUserDao getChatRoomUserDao() {
        if (chatRoomUserDao != null) {
            return chatRoomUserDao;
        } else {
            synchronized(this) {
                if(chatRoomUserDao == null) {
                    chatRoomUserDao = new ChatRoomUserDaoImpl(this);
                }
                return chatRoomUserDao;
            }
        }
    }

    @Override
    public ChatSessionDao getChatSessionDao() {
        if (chatSessionDao != null) {
            return chatSessionDao;
        } else {
            synchronized(this) {
                if(chatSessionDao == null) {
                    chatSessionDao = new ChatSessionDaoImpl(this);
                }
                return chatSessionDao;
            }
        }
    }

    @Override
    public ChatUserRelationDao getChatUserRelationDao() {
        if (chatUserRelationDao != null) {
            return chatUserRelationDao;
        } else {
            synchronized(this) {
                if(chatUserRelationDao == null) {
                    chatUserRelationDao = new ChatUserRelationDaoImpl(this);
                }
                return chatUserRelationDao;
            }
        }
    }

    @Override
    public ChatRoomDao getChatRoomDao() {
        if (chatGroupDao != null) {
            return chatGroupDao;
        } else {
            synchronized(this) {
                if(chatGroupDao == null) {
                    // getChatRoomDao returns the chatGroupDao field, built from
                    // ChatGroupInfoDaoImpl, not ChatRoomDaoImpl.
                    chatGroupDao = new ChatGroupInfoDaoImpl(this);
                }
                return chatGroupDao;
            }
        }
    }

    @Override
    public ChatGroupUserRelationDao getChatGroupUserRelationDao() {
        if (chatGroupUserRelationDao != null) {
            return chatGroupUserRelationDao;
        } else {
            synchronized(this) {
                if(chatGroupUserRelationDao == null) {
                    chatGroupUserRelationDao = new ChatGroupUserRelationDaoImpl(this);
                }
                return chatGroupUserRelationDao;
            }
        }
    }
}
