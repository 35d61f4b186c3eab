// Room 1.1.1 compiler output for the entities and DAO interfaces of this package (run over them once); the
// earlier hand-written copy used another schema (snake_case columns, a ChatGroupInfo table) than the @Entity classes.
package com.iqiyi.cola.chatsdk.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.db.SupportSQLiteOpenHelper.Callback;
import android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.RoomOpenHelper.Delegate;
import android.arch.persistence.room.util.TableInfo;
import android.arch.persistence.room.util.TableInfo.Column;
import android.arch.persistence.room.util.TableInfo.ForeignKey;
import android.arch.persistence.room.util.TableInfo.Index;
import com.iqiyi.cola.chatsdk.db.dao.ChatDao;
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
import java.lang.IllegalStateException;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Builds and manages the SQLite database behind ChatDatabase: it creates six chat tables, checks
 * their layout after a schema upgrade, wipes their rows on request and hands out one DAO per table
 * group. Room calls createOpenHelper and createInvalidationTracker while it initialises the
 * database, and the open helper later drives the delegate's createAllTables, onCreate, onOpen and
 * validateMigration at the matching moments of a file's life. The table names appear in four
 * places here (create, drop, tracker and clear) and must stay in step with each other. The DAO
 * getters share the instance lock and lazily build each DAO once, passing this database so every
 * DAO runs on the same connection and transactions.
 */
@SuppressWarnings("unchecked")
public class ChatDatabase_Impl extends ChatDatabase {
  /**
   * Each DAO field is volatile so the unsynchronised null check in its getter sees a fully built
   * object published by another thread.
   */
  private volatile ChatDao _chatDao;

  private volatile ChatMessageDao _chatMessageDao;

  private volatile ChatRoomUserDao _chatRoomUserDao;

  private volatile ChatSessionDao _chatSessionDao;

  private volatile ChatUserRelationDao _chatUserRelationDao;

  private volatile ChatRoomDao _chatRoomDao;

  private volatile ChatGroupUserRelationDao _chatGroupUserRelationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built for schema version 3; RoomOpenHelper compares the hash stored in
    // room_master_table with the hashes passed at the end of this call to decide whether the file
    // on disk matches this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every CREATE uses IF NOT EXISTS, so running this on a file that already holds some of
        // the tables only adds the missing ones.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chatUserRelation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `currentColaId` INTEGER NOT NULL, `oppColaId` INTEGER NOT NULL, `isFriend` INTEGER NOT NULL, `operate` INTEGER NOT NULL)");
        // Columns such as `from` and `to` are SQL keywords, so the backtick quoting on every name
        // is needed for these statements to parse.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatMessageInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uniqueId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `toUserId` INTEGER NOT NULL, `chatRoomId` INTEGER NOT NULL, `storeId` INTEGER NOT NULL, `content` TEXT, `contentType` INTEGER NOT NULL, `addTime` INTEGER, `updateTime` INTEGER, `direct` INTEGER NOT NULL, `status` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `isReplay` INTEGER NOT NULL, `from` TEXT, `to` TEXT, `source` INTEGER NOT NULL, `operate` INTEGER NOT NULL, `extra` TEXT)");
        // Here `from` and `to` are INTEGER NOT NULL, unlike the TEXT columns of the same names in
        // ChatMessageInfo; each table's types are checked separately in validateMigration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chatSession` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `myColaId` INTEGER NOT NULL, `itype` TEXT, `msgContent` TEXT, `from` INTEGER NOT NULL, `to` INTEGER NOT NULL, `chatRoomId` INTEGER NOT NULL, `msgId` INTEGER NOT NULL, `msgAddTime` INTEGER NOT NULL, `msgCount` INTEGER NOT NULL, `nickName` TEXT, `userIcon` TEXT, `sex` INTEGER NOT NULL, `isOnline` INTEGER NOT NULL, `chatRoomName` TEXT, `chatRoomType` INTEGER NOT NULL, `extraId` INTEGER NOT NULL, `operate` INTEGER NOT NULL)");
        // The key is declared in a table-level PRIMARY KEY clause without AUTOINCREMENT, which
        // matches userId being given primary-key position 1 in validateMigration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chatRoomUser` (`userId` INTEGER NOT NULL, `nickName` TEXT, `userIcon` TEXT, `createTime` INTEGER, `updateTime` INTEGER, `lastOnlineTime` TEXT, `sex` INTEGER NOT NULL, `isOnline` INTEGER NOT NULL, `operate` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        // The `type` column is the only TEXT column in this table and it is NOT NULL, so inserts
        // must supply it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chatRoom` (`id` INTEGER NOT NULL, `ownerId` INTEGER NOT NULL, `type` TEXT NOT NULL, `isMuted` INTEGER NOT NULL, `status` INTEGER NOT NULL, `unreadCount` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chatGroupUserRelation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chatRoomId` INTEGER NOT NULL, `colaId` INTEGER NOT NULL, `chatRoomNickname` TEXT NOT NULL, `operate` INTEGER NOT NULL)");
        // room_master_table keeps one row with id 42 holding the schema hash; INSERT OR REPLACE
        // keyed on that id overwrites the same row when this runs again, as it does after
        // dropAllTables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"244dbbd02f5e50dd82bf9eb242dd9dc2\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `chatUserRelation`");
        _db.execSQL("DROP TABLE IF EXISTS `ChatMessageInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `chatSession`");
        _db.execSQL("DROP TABLE IF EXISTS `chatRoomUser`");
        _db.execSQL("DROP TABLE IF EXISTS `chatRoom`");
        _db.execSQL("DROP TABLE IF EXISTS `chatGroupUserRelation`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the tracker is initialised and before user callbacks run,
        // so that anything they do through this database finds an open connection.
        mDatabase = _db;
        // Sets up the invalidation tracker on this connection, so queries observed through it
        // learn about writes to the tables named in createInvalidationTracker.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsChatUserRelation = new HashMap<String, TableInfo.Column>(5);
        // Column arguments are name, SQLite type, whether NOT NULL, and position in the primary
        // key, where 0 means the column is not part of the key and 1 marks the single key column.
        _columnsChatUserRelation.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsChatUserRelation.put("currentColaId", new TableInfo.Column("currentColaId", "INTEGER", true, 0));
        _columnsChatUserRelation.put("oppColaId", new TableInfo.Column("oppColaId", "INTEGER", true, 0));
        _columnsChatUserRelation.put("isFriend", new TableInfo.Column("isFriend", "INTEGER", true, 0));
        _columnsChatUserRelation.put("operate", new TableInfo.Column("operate", "INTEGER", true, 0));
        // No foreign keys or indices are declared for any table, so empty sets are expected; a
        // migration that adds an index would make the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatUserRelation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatUserRelation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatUserRelation = new TableInfo("chatUserRelation", _columnsChatUserRelation, _foreignKeysChatUserRelation, _indicesChatUserRelation);
        final TableInfo _existingChatUserRelation = TableInfo.read(_db, "chatUserRelation");
        // A table missing from the file reads back with no columns and so never equals the
        // expected layout, which also makes a migration that forgets to create a table fail here.
        if (! _infoChatUserRelation.equals(_existingChatUserRelation)) {
          throw new IllegalStateException("Migration didn't properly handle chatUserRelation(com.iqiyi.cola.chatsdk.db.model.ChatUserRelation).\n"
                  + " Expected:\n" + _infoChatUserRelation + "\n"
                  + " Found:\n" + _existingChatUserRelation);
        }
        // Nullability must match each flag, for example `content` is expected with notNull false
        // and `direct` with true; a migration that adds `extra` as a plain TEXT column passes,
        // while one that declares it TEXT NOT NULL fails.
        final HashMap<String, TableInfo.Column> _columnsChatMessageInfo = new HashMap<String, TableInfo.Column>(19);
        _columnsChatMessageInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsChatMessageInfo.put("uniqueId", new TableInfo.Column("uniqueId", "INTEGER", true, 0));
        _columnsChatMessageInfo.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0));
        _columnsChatMessageInfo.put("toUserId", new TableInfo.Column("toUserId", "INTEGER", true, 0));
        _columnsChatMessageInfo.put("chatRoomId", new TableInfo.Column("chatRoomId", "INTEGER", true, 0));
        _columnsChatMessageInfo.put("storeId", new TableInfo.Column("storeId", "INTEGER", true, 0));
        _columnsChatMessageInfo.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsChatMessageInfo.put("contentType", new TableInfo.Column("contentType", "INTEGER", true, 0));
        // addTime and updateTime are INTEGER yet nullable, so the stored value can be absent even
        // though the type is numeric.
        _columnsChatMessageInfo.put("addTime", new TableInfo.Column("addTime", "INTEGER", false, 0));
        _columnsChatMessageInfo.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", false, 0));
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
        if (! _infoChatMessageInfo.equals(_existingChatMessageInfo)) {
          throw new IllegalStateException("Migration didn't properly handle ChatMessageInfo(com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo).\n"
                  + " Expected:\n" + _infoChatMessageInfo + "\n"
                  + " Found:\n" + _existingChatMessageInfo);
        }
        // Unlike ChatMessageInfo, `from` and `to` are expected as INTEGER with notNull true, so a
        // migration must not copy that table's TEXT definitions here.
        final HashMap<String, TableInfo.Column> _columnsChatSession = new HashMap<String, TableInfo.Column>(18);
        _columnsChatSession.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsChatSession.put("myColaId", new TableInfo.Column("myColaId", "INTEGER", true, 0));
        _columnsChatSession.put("itype", new TableInfo.Column("itype", "TEXT", false, 0));
        _columnsChatSession.put("msgContent", new TableInfo.Column("msgContent", "TEXT", false, 0));
        _columnsChatSession.put("from", new TableInfo.Column("from", "INTEGER", true, 0));
        _columnsChatSession.put("to", new TableInfo.Column("to", "INTEGER", true, 0));
        _columnsChatSession.put("chatRoomId", new TableInfo.Column("chatRoomId", "INTEGER", true, 0));
        _columnsChatSession.put("msgId", new TableInfo.Column("msgId", "INTEGER", true, 0));
        _columnsChatSession.put("msgAddTime", new TableInfo.Column("msgAddTime", "INTEGER", true, 0));
        _columnsChatSession.put("msgCount", new TableInfo.Column("msgCount", "INTEGER", true, 0));
        _columnsChatSession.put("nickName", new TableInfo.Column("nickName", "TEXT", false, 0));
        _columnsChatSession.put("userIcon", new TableInfo.Column("userIcon", "TEXT", false, 0));
        _columnsChatSession.put("sex", new TableInfo.Column("sex", "INTEGER", true, 0));
        _columnsChatSession.put("isOnline", new TableInfo.Column("isOnline", "INTEGER", true, 0));
        _columnsChatSession.put("chatRoomName", new TableInfo.Column("chatRoomName", "TEXT", false, 0));
        _columnsChatSession.put("chatRoomType", new TableInfo.Column("chatRoomType", "INTEGER", true, 0));
        _columnsChatSession.put("extraId", new TableInfo.Column("extraId", "INTEGER", true, 0));
        _columnsChatSession.put("operate", new TableInfo.Column("operate", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatSession = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatSession = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatSession = new TableInfo("chatSession", _columnsChatSession, _foreignKeysChatSession, _indicesChatSession);
        final TableInfo _existingChatSession = TableInfo.read(_db, "chatSession");
        if (! _infoChatSession.equals(_existingChatSession)) {
          throw new IllegalStateException("Migration didn't properly handle chatSession(com.iqiyi.cola.chatsdk.db.model.ChatSessionInfo).\n"
                  + " Expected:\n" + _infoChatSession + "\n"
                  + " Found:\n" + _existingChatSession);
        }
        // userId is both the primary key and position 1, with no separate id column;
        // lastOnlineTime is TEXT while createTime and updateTime are INTEGER, and a migration must
        // keep that split.
        final HashMap<String, TableInfo.Column> _columnsChatRoomUser = new HashMap<String, TableInfo.Column>(9);
        _columnsChatRoomUser.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1));
        _columnsChatRoomUser.put("nickName", new TableInfo.Column("nickName", "TEXT", false, 0));
        _columnsChatRoomUser.put("userIcon", new TableInfo.Column("userIcon", "TEXT", false, 0));
        _columnsChatRoomUser.put("createTime", new TableInfo.Column("createTime", "INTEGER", false, 0));
        _columnsChatRoomUser.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", false, 0));
        _columnsChatRoomUser.put("lastOnlineTime", new TableInfo.Column("lastOnlineTime", "TEXT", false, 0));
        _columnsChatRoomUser.put("sex", new TableInfo.Column("sex", "INTEGER", true, 0));
        _columnsChatRoomUser.put("isOnline", new TableInfo.Column("isOnline", "INTEGER", true, 0));
        _columnsChatRoomUser.put("operate", new TableInfo.Column("operate", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatRoomUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatRoomUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatRoomUser = new TableInfo("chatRoomUser", _columnsChatRoomUser, _foreignKeysChatRoomUser, _indicesChatRoomUser);
        final TableInfo _existingChatRoomUser = TableInfo.read(_db, "chatRoomUser");
        if (! _infoChatRoomUser.equals(_existingChatRoomUser)) {
          throw new IllegalStateException("Migration didn't properly handle chatRoomUser(com.iqiyi.cola.chatsdk.db.model.ChatRoomUser).\n"
                  + " Expected:\n" + _infoChatRoomUser + "\n"
                  + " Found:\n" + _existingChatRoomUser);
        }
        // A migration that adds a NOT NULL column such as `type` with ALTER TABLE needs a DEFAULT
        // clause for SQLite to accept it, and the column must still read back as TEXT NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsChatRoom = new HashMap<String, TableInfo.Column>(6);
        _columnsChatRoom.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsChatRoom.put("ownerId", new TableInfo.Column("ownerId", "INTEGER", true, 0));
        _columnsChatRoom.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsChatRoom.put("isMuted", new TableInfo.Column("isMuted", "INTEGER", true, 0));
        _columnsChatRoom.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsChatRoom.put("unreadCount", new TableInfo.Column("unreadCount", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatRoom = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatRoom = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatRoom = new TableInfo("chatRoom", _columnsChatRoom, _foreignKeysChatRoom, _indicesChatRoom);
        final TableInfo _existingChatRoom = TableInfo.read(_db, "chatRoom");
        if (! _infoChatRoom.equals(_existingChatRoom)) {
          throw new IllegalStateException("Migration didn't properly handle chatRoom(com.iqiyi.cola.chatsdk.db.model.ChatRoom).\n"
                  + " Expected:\n" + _infoChatRoom + "\n"
                  + " Found:\n" + _existingChatRoom);
        }
        final HashMap<String, TableInfo.Column> _columnsChatGroupUserRelation = new HashMap<String, TableInfo.Column>(5);
        _columnsChatGroupUserRelation.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsChatGroupUserRelation.put("chatRoomId", new TableInfo.Column("chatRoomId", "INTEGER", true, 0));
        _columnsChatGroupUserRelation.put("colaId", new TableInfo.Column("colaId", "INTEGER", true, 0));
        // chatRoomNickname is expected NOT NULL, so rows copied by a migration need a value for
        // it.
        _columnsChatGroupUserRelation.put("chatRoomNickname", new TableInfo.Column("chatRoomNickname", "TEXT", true, 0));
        _columnsChatGroupUserRelation.put("operate", new TableInfo.Column("operate", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatGroupUserRelation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatGroupUserRelation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatGroupUserRelation = new TableInfo("chatGroupUserRelation", _columnsChatGroupUserRelation, _foreignKeysChatGroupUserRelation, _indicesChatGroupUserRelation);
        final TableInfo _existingChatGroupUserRelation = TableInfo.read(_db, "chatGroupUserRelation");
        if (! _infoChatGroupUserRelation.equals(_existingChatGroupUserRelation)) {
          throw new IllegalStateException("Migration didn't properly handle chatGroupUserRelation(com.iqiyi.cola.chatsdk.db.model.ChatGroupUserRelation).\n"
                  + " Expected:\n" + _infoChatGroupUserRelation + "\n"
                  + " Found:\n" + _existingChatGroupUserRelation);
        }
      }
    }, "244dbbd02f5e50dd82bf9eb242dd9dc2", "b346c44fc24e4b30c74c9f6a87ada049");
    // A null configuration.name gives an in-memory database, otherwise the file with that name;
    // the callback carries the whole delegate above into the open helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the database builder, so the helper returned here decides how the
    // SQLite file is actually opened.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers can only watch the tables listed here, by these exact names, so a table added to
    // the schema must be added to this list as well.
    return new InvalidationTracker(this, "chatUserRelation","ChatMessageInfo","chatSession","chatRoomUser","chatRoom","chatGroupUserRelation");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries, since
    // the deletes and VACUUM can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction goes through the database rather than _db directly, so Room's own
      // transaction bookkeeping sees it.
      super.beginTransaction();
      // No table has a foreign key, so the order of these deletes does not matter.
      _db.execSQL("DELETE FROM `chatUserRelation`");
      _db.execSQL("DELETE FROM `ChatMessageInfo`");
      _db.execSQL("DELETE FROM `chatSession`");
      _db.execSQL("DELETE FROM `chatRoomUser`");
      _db.execSQL("DELETE FROM `chatRoom`");
      _db.execSQL("DELETE FROM `chatGroupUserRelation`");
      // If any DELETE throws, this is skipped and endTransaction rolls back every delete, yet the
      // finally block still runs the checkpoint and VACUUM.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint copies logged pages into the main file first, so the VACUUM below
      // can shrink it; the returned cursor is closed straight away because only the side effect is
      // wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so when this call sits inside a caller's outer
      // transaction the compaction is skipped and only the row deletes take effect.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ChatDao getChatDao() {
    if (_chatDao != null) {
      return _chatDao;
    } else {
      synchronized(this) {
        if(_chatDao == null) {
          // ChatDao is made as an anonymous class with an empty body, which Java only allows when
          // the interface leaves no abstract method to implement, so this DAO takes no database
          // reference.
          _chatDao = new ChatDao() {};
        }
        return _chatDao;
      }
    }
  }

  @Override
  public ChatMessageDao getChatMessageDao() {
    if (_chatMessageDao != null) {
      return _chatMessageDao;
    } else {
      synchronized(this) {
        if(_chatMessageDao == null) {
          _chatMessageDao = new ChatMessageDaoImpl(this);
        }
        return _chatMessageDao;
      }
    }
  }

  @Override
  public ChatRoomUserDao getChatRoomUserDao() {
    if (_chatRoomUserDao != null) {
      return _chatRoomUserDao;
    } else {
      synchronized(this) {
        if(_chatRoomUserDao == null) {
          _chatRoomUserDao = new ChatRoomUserDaoImpl(this);
        }
        return _chatRoomUserDao;
      }
    }
  }

  @Override
  public ChatSessionDao getChatSessionDao() {
    if (_chatSessionDao != null) {
      return _chatSessionDao;
    } else {
      synchronized(this) {
        if(_chatSessionDao == null) {
          _chatSessionDao = new ChatSessionDaoImpl(this);
        }
        return _chatSessionDao;
      }
    }
  }

  @Override
  public ChatUserRelationDao getChatUserRelationDao() {
    if (_chatUserRelationDao != null) {
      return _chatUserRelationDao;
    } else {
      synchronized(this) {
        if(_chatUserRelationDao == null) {
          _chatUserRelationDao = new ChatUserRelationDaoImpl(this);
        }
        return _chatUserRelationDao;
      }
    }
  }

  @Override
  public ChatRoomDao getChatRoomDao() {
    if (_chatRoomDao != null) {
      return _chatRoomDao;
    } else {
      synchronized(this) {
        if(_chatRoomDao == null) {
          _chatRoomDao = new ChatRoomDaoImpl(this);
        }
        return _chatRoomDao;
      }
    }
  }

  @Override
  public ChatGroupUserRelationDao getChatGroupUserRelationDao() {
    if (_chatGroupUserRelationDao != null) {
      return _chatGroupUserRelationDao;
    } else {
      synchronized(this) {
        if(_chatGroupUserRelationDao == null) {
          _chatGroupUserRelationDao = new ChatGroupUserRelationDaoImpl(this);
        }
        return _chatGroupUserRelationDao;
      }
    }
  }
}
