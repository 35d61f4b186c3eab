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
import com.iqiyi.cola.chatsdk.db.model.ChatRoom;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;

/**
 * Implements ChatRoomDao over the given RoomDatabase. Writes run inside their own transaction, and
 * reads map the first matching chatRoom row onto a new ChatRoom, or return null when none matches.
 */
@SuppressWarnings("unchecked")
public class ChatRoomDaoImpl implements ChatRoomDao {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every insert() call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfChatRoom;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfChatRoom;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public ChatRoomDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatRoom = new EntityInsertionAdapter<ChatRoom>(__db) {
      @Override
      public String createQuery() {
        // Unlike the relation insert there is no nullif, so the id is written as given, 0
        // included, and the caller must set it. A clash replaces the stored row.
        return "INSERT OR REPLACE INTO `chatRoom`(`id`,`ownerId`,`type`,`isMuted`,`status`,`unreadCount`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatRoom value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getOwnerId());
        // A null type is stored as SQL NULL, because the platform's bindString rejects null.
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        final int _tmp;
        // The boolean is stored as 1 or 0, and the readers below turn any non-zero value back into
        // true.
        _tmp = value.isMuted() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.getStatus());
        stmt.bindLong(6, value.getUnreadCount());
      }
    };
    this.__updateAdapterOfChatRoom = new EntityDeletionOrUpdateAdapter<ChatRoom>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE resolves a unique-key clash by deleting the other row, so the update never
        // fails on a clash.
        return "UPDATE OR REPLACE `chatRoom` SET `id` = ?,`ownerId` = ?,`type` = ?,`isMuted` = ?,`status` = ?,`unreadCount` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatRoom value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getOwnerId());
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        final int _tmp;
        _tmp = value.isMuted() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.getStatus());
        stmt.bindLong(6, value.getUnreadCount());
        // The WHERE key repeats the first id, so the row keeps its id. An id with no row changes
        // nothing and does not throw.
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chatRoom WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(ChatRoom room) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatRoom.insert(room);
      // Skipped when the insert throws, so endTransaction then rolls back instead of committing.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(ChatRoom room) {
    __db.beginTransaction();
    try {
      // handle() returns a changed-row count that is dropped here, so a missing room goes
      // unnoticed.
      __updateAdapterOfChatRoom.handle(room);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(long id) {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it is returned even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public ChatRoom findByName(String name) {
    // The name argument is compared with the type column. With no ORDER BY, the first of several
    // rooms of one type is returned.
    final String _sql = "SELECT * FROM chatRoom WHERE type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, which "= NULL" never matches, so the result is null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // A missing column throws IllegalArgumentException here, before any field is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfOwnerId = _cursor.getColumnIndexOrThrow("ownerId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfIsMuted = _cursor.getColumnIndexOrThrow("isMuted");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unreadCount");
      final ChatRoom _result;
      if(_cursor.moveToFirst()) {
        _result = new ChatRoom();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpOwnerId;
        _tmpOwnerId = _cursor.getLong(_cursorIndexOfOwnerId);
        _result.setOwnerId(_tmpOwnerId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result.setType(_tmpType);
        final boolean _tmpIsMuted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsMuted);
        _tmpIsMuted = _tmp != 0;
        _result.setMuted(_tmpIsMuted);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final int _tmpUnreadCount;
        _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        _result.setUnreadCount(_tmpUnreadCount);
      } else {
        // If no row matches, the result is null, never a default room.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChatRoom findRoom(String chatRoomId) {
    // The text id is compared with the id column. The column's numeric affinity lets '7' match a
    // room stored with bindLong as 7.
    final String _sql = "SELECT * FROM chatRoom WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id never matches and yields null.
    if (chatRoomId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatRoomId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfOwnerId = _cursor.getColumnIndexOrThrow("ownerId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfIsMuted = _cursor.getColumnIndexOrThrow("isMuted");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unreadCount");
      final ChatRoom _result;
      if(_cursor.moveToFirst()) {
        _result = new ChatRoom();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpOwnerId;
        _tmpOwnerId = _cursor.getLong(_cursorIndexOfOwnerId);
        _result.setOwnerId(_tmpOwnerId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result.setType(_tmpType);
        final boolean _tmpIsMuted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsMuted);
        _tmpIsMuted = _tmp != 0;
        _result.setMuted(_tmpIsMuted);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final int _tmpUnreadCount;
        _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        _result.setUnreadCount(_tmpUnreadCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The query goes back to its pool only after the cursor is closed, on every path.
      _cursor.close();
      _statement.release();
    }
  }
}
