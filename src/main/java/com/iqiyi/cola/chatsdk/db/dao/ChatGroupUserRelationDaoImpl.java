// Room 1.1.1 compiler output for the entities and DAO interfaces of this package (run over them once); the
// earlier hand-written copy used another schema (snake_case columns, a ChatGroupInfo table) than the @Entity classes.
package com.iqiyi.cola.chatsdk.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import com.iqiyi.cola.chatsdk.db.model.ChatGroupUserRelation;
import com.iqiyi.cola.chatsdk.db.model.ChatRoomUser;
import java.lang.Long;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ChatGroupUserRelationDao over the RoomDatabase passed in. The constructor builds
 * every insert, update and delete statement once, and each call reuses them, so one instance
 * serves the database for its whole life.
 */
@SuppressWarnings("unchecked")
public class ChatGroupUserRelationDaoImpl implements ChatGroupUserRelationDao {
  /**
   * All reads and writes go through this database, and each write method opens its own transaction
   * on it.
   */
  private final RoomDatabase __db;

  /**
   * Used by insert(): a row that clashes with an existing one replaces it instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfChatGroupUserRelation;

  /**
   * Used by insertAll(): a clash aborts the statement, so one bad row fails the whole batch.
   */
  private final EntityInsertionAdapter __insertionAdapterOfChatGroupUserRelation_1;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfChatGroupUserRelation;

  /**
   * Compiled once and lent out by acquire(); each caller must hand it back with release() or the
   * next call cannot reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByChatRoomId;

  public ChatGroupUserRelationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatGroupUserRelation = new EntityInsertionAdapter<ChatGroupUserRelation>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite picks the row key. A new relation with id 0
        // gets the next free key, while one with id 5 is written as key 5.
        return "INSERT OR REPLACE INTO `chatGroupUserRelation`(`id`,`chatRoomId`,`colaId`,`chatRoomNickname`,`operate`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatGroupUserRelation value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getChatRoomId());
        stmt.bindLong(3, value.getColaId());
        // A null nickname is bound as SQL NULL, because the platform's bindString rejects a null
        // value.
        if (value.getChatRoomNickname() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getChatRoomNickname());
        }
        stmt.bindLong(5, value.getOperate());
      }
    };
    this.__insertionAdapterOfChatGroupUserRelation_1 = new EntityInsertionAdapter<ChatGroupUserRelation>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT differs from the single insert: a clashing id fails the statement instead of
        // deleting the old row.
        return "INSERT OR ABORT INTO `chatGroupUserRelation`(`id`,`chatRoomId`,`colaId`,`chatRoomNickname`,`operate`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatGroupUserRelation value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getChatRoomId());
        stmt.bindLong(3, value.getColaId());
        if (value.getChatRoomNickname() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getChatRoomNickname());
        }
        stmt.bindLong(5, value.getOperate());
      }
    };
    this.__updateAdapterOfChatGroupUserRelation = new EntityDeletionOrUpdateAdapter<ChatGroupUserRelation>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets the new values win a unique-key clash by deleting the other row that
        // holds them. A clash therefore does not throw.
        return "UPDATE OR REPLACE `chatGroupUserRelation` SET `id` = ?,`chatRoomId` = ?,`colaId` = ?,`chatRoomNickname` = ?,`operate` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatGroupUserRelation value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getChatRoomId());
        stmt.bindLong(3, value.getColaId());
        if (value.getChatRoomNickname() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getChatRoomNickname());
        }
        stmt.bindLong(5, value.getOperate());
        // The sixth parameter is the WHERE key and carries the same id as the first, so the row
        // keeps its id. An id with no row updates nothing and raises no error.
        stmt.bindLong(6, value.getId());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chatGroupUserRelation WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByChatRoomId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chatGroupUserRelation WHERE chatRoomId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(ChatGroupUserRelation room) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatGroupUserRelation.insert(room);
      // This line is reached only when the insert did not throw. endTransaction then commits the
      // row; otherwise it rolls the row back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(ArrayList<ChatGroupUserRelation> relations) {
    __db.beginTransaction();
    try {
      // Take a list of three where the second clashes on id. The exception skips
      // setTransactionSuccessful, so the first row is rolled back as well. An empty list writes
      // nothing.
      __insertionAdapterOfChatGroupUserRelation_1.insert(relations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(ChatGroupUserRelation room) {
    __db.beginTransaction();
    try {
      // handle() returns the number of changed rows, and that number is dropped here, so the
      // caller cannot tell whether any row matched.
      __updateAdapterOfChatGroupUserRelation.handle(room);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(long id) {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it returns for the next call even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      // Deleting an id that has no row is not an error, and the affected-row count is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void deleteByChatRoomId(long chatRoomId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByChatRoomId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, chatRoomId);
      // This removes every relation row of the room in one statement, but the chatRoomUser rows
      // stay.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByChatRoomId.release(_stmt);
    }
  }

  @Override
  public List<ChatRoomUser> findRoomUsers(String chatRoomId) {
    // The inner join yields one user per matching relation row. A colaId linked twice to the room
    // returns that user twice, and a relation with no user row is dropped. With no ORDER BY, the
    // order is not fixed.
    final String _sql = "SELECT chatRoomUser.* FROM chatRoomUser INNER JOIN chatGroupUserRelation ON chatRoomUser.userId = chatGroupUserRelation.colaId WHERE chatGroupUserRelation.chatRoomId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and "= NULL" never matches, so the list comes back empty.
    if (chatRoomId == null) {
      _statement.bindNull(_argIndex);
    } else {
      // The id arrives as text while relations store chatRoomId with bindLong. The column's
      // numeric affinity makes '12' compare equal to 12.
      _statement.bindString(_argIndex, chatRoomId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved once before the loop. A missing column throws
      // IllegalArgumentException instead of reading the wrong field.
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
      final int _cursorIndexOfUserIcon = _cursor.getColumnIndexOrThrow("userIcon");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfLastOnlineTime = _cursor.getColumnIndexOrThrow("lastOnlineTime");
      final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
      final int _cursorIndexOfIsOnline = _cursor.getColumnIndexOrThrow("isOnline");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      // The list is sized from the row count. A room with no members gives an empty list, never
      // null.
      final List<ChatRoomUser> _result = new ArrayList<ChatRoomUser>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatRoomUser _item;
        _item = new ChatRoomUser();
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpNickName;
        _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
        _item.setNickName(_tmpNickName);
        final String _tmpUserIcon;
        _tmpUserIcon = _cursor.getString(_cursorIndexOfUserIcon);
        _item.setUserIcon(_tmpUserIcon);
        final Long _tmpCreateTime;
        // The NULL check comes first because getLong reads NULL as 0. The boxed Long keeps a
        // missing time apart from a real 0.
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmpCreateTime = null;
        } else {
          _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _item.setCreateTime(_tmpCreateTime);
        final Long _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _item.setUpdateTime(_tmpUpdateTime);
        final String _tmpLastOnlineTime;
        // lastOnlineTime is read as text, unlike the two Long times above.
        _tmpLastOnlineTime = _cursor.getString(_cursorIndexOfLastOnlineTime);
        _item.setLastOnlineTime(_tmpLastOnlineTime);
        final int _tmpSex;
        _tmpSex = _cursor.getInt(_cursorIndexOfSex);
        _item.setSex(_tmpSex);
        final boolean _tmpIsOnline;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOnline);
        // The flag is stored as an integer, so any non-zero value, not only 1, reads as true.
        _tmpIsOnline = _tmp != 0;
        _item.setOnline(_tmpIsOnline);
        final int _tmpOperate;
        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate);
        _item.setOperate(_tmpOperate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to its pool, on both the return path and
      // the throw path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChatGroupUserRelation findRelation(long chatRoomId, long colaId) {
    // There is no ORDER BY or LIMIT, so if several rows share the pair, only the first row the
    // cursor yields is returned.
    final String _sql = "SELECT * FROM chatGroupUserRelation WHERE chatRoomId = ? AND colaId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chatRoomId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, colaId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chatRoomId");
      final int _cursorIndexOfColaId = _cursor.getColumnIndexOrThrow("colaId");
      final int _cursorIndexOfChatRoomNickname = _cursor.getColumnIndexOrThrow("chatRoomNickname");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      final ChatGroupUserRelation _result;
      // When no row matches, the result is null, not an empty object, and callers must check for
      // it.
      if(_cursor.moveToFirst()) {
        _result = new ChatGroupUserRelation();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpChatRoomId;
        _tmpChatRoomId = _cursor.getLong(_cursorIndexOfChatRoomId);
        _result.setChatRoomId(_tmpChatRoomId);
        final long _tmpColaId;
        _tmpColaId = _cursor.getLong(_cursorIndexOfColaId);
        _result.setColaId(_tmpColaId);
        final String _tmpChatRoomNickname;
        _tmpChatRoomNickname = _cursor.getString(_cursorIndexOfChatRoomNickname);
        _result.setChatRoomNickname(_tmpChatRoomNickname);
        final int _tmpOperate;
        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate);
        _result.setOperate(_tmpOperate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
