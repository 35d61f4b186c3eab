package com.iqiyi.cola.chatsdk.db.dao;

import android.database.Cursor;

import com.iqiyi.cola.chatsdk.db.model.ChatUserRelation;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for ChatUserRelation rows, keyed by id, with lookups by the (current_cola_id, opp_cola_id)
 * pair. Every write runs in its own transaction. Every read closes its cursor and releases its
 * pooled query before returning, even when it throws.
 */
public class ChatUserRelationDaoImpl implements ChatUserRelationDao {
  private final android.arch.persistence.room.RoomDatabase __db;

  private final android.arch.persistence.room.EntityInsertionAdapter __insertionAdapterOfChatUserRelation;

  private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter __updateAdapterOfChatUserRelation;

  private final android.arch.persistence.room.SharedSQLiteStatement __preparedStmtOfMarkOperated;

  public ChatUserRelationDaoImpl(android.arch.persistence.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatUserRelation = new android.arch.persistence.room.EntityInsertionAdapter<ChatUserRelation>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity that was never saved is not stored under
        // id 0. OR REPLACE means a row that clashes on a unique key is removed and this one is
        // written in its place.
        return "INSERT OR REPLACE INTO `ChatUserRelation`(`id`,`current_cola_id`,`opp_cola_id`,`is_friend`,`operate`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, ChatUserRelation value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCurrentColaId());
        stmt.bindLong(3, value.getOppColaId());
        final int _tmp;
        // is_friend is stored as 1 or 0. Reads treat any nonzero value as true.
        _tmp = value.isFriend() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.getOperate());
      }
    };
    this.__updateAdapterOfChatUserRelation = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<ChatUserRelation>(__db) {
      @Override
      public String createQuery() {
        // SET id and WHERE id both take the entity's own id, so this never changes the key. If no
        // row has that id, nothing is written and no error is raised. A constraint breach aborts
        // the statement.
        return "UPDATE OR ABORT `ChatUserRelation` SET `id` = ?,`current_cola_id` = ?,`opp_cola_id` = ?,`is_friend` = ?,`operate` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, ChatUserRelation value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCurrentColaId());
        stmt.bindLong(3, value.getOppColaId());
        final int _tmp;
        _tmp = value.isFriend() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.getOperate());
        stmt.bindLong(6, value.getId());
      }
    };
    this.__preparedStmtOfMarkOperated = new android.arch.persistence.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite table names are case-insensitive, so chatUserRelation here is the same table as
        // `ChatUserRelation` in the adapters.
        final String _query = "UPDATE chatUserRelation SET operate= -1 WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(ChatUserRelation relation) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatUserRelation.insert(relation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(ChatUserRelation relation) {
    __db.beginTransaction();
    try {
      __updateAdapterOfChatUserRelation.handle(relation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public boolean isFriend(long selfId, long userId) {
    // Only the first matching row is read. If several rows share the same pair, this query does
    // not fix which one SQLite returns.
    final String _sql = "SELECT is_friend FROM chatUserRelation WHERE current_cola_id = ? AND opp_cola_id = ?";
    // 2 is the number of ? placeholders. The query object comes from a shared pool and must be
    // released in finally.
    final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, selfId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        // A pair with no stored relation counts as not friends.
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChatUserRelation findRelation(long selfId, long userId) {
    final String _sql = "SELECT * FROM chatUserRelation WHERE current_cola_id = ? AND opp_cola_id = ?";
    final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, selfId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name, so the column order of SELECT * does not matter. A missing
      // column throws IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCurrentColaId = _cursor.getColumnIndexOrThrow("current_cola_id");
      final int _cursorIndexOfOppColaId = _cursor.getColumnIndexOrThrow("opp_cola_id");
      final int _cursorIndexOfIsFriend = _cursor.getColumnIndexOrThrow("is_friend");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      final ChatUserRelation _result;
      if(_cursor.moveToFirst()) {
        _result = new ChatUserRelation();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpCurrentColaId;
        _tmpCurrentColaId = _cursor.getLong(_cursorIndexOfCurrentColaId);
        _result.setCurrentColaId(_tmpCurrentColaId);
        final long _tmpOppColaId;
        _tmpOppColaId = _cursor.getLong(_cursorIndexOfOppColaId);
        _result.setOppColaId(_tmpOppColaId);
        final boolean _tmpIsFriend;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFriend);
        _tmpIsFriend = _tmp != 0;
        _result.setFriend(_tmpIsFriend);
        final int _tmpOperate;
        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate);
        _result.setOperate(_tmpOperate);
      } else {
        // Callers get null, not an empty object, when the pair has no row.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChatUserRelation> findAll() {
    final String _sql = "SELECT * FROM chatUserRelation";
    final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCurrentColaId = _cursor.getColumnIndexOrThrow("current_cola_id");
      final int _cursorIndexOfOppColaId = _cursor.getColumnIndexOrThrow("opp_cola_id");
      final int _cursorIndexOfIsFriend = _cursor.getColumnIndexOrThrow("is_friend");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      // The list is presized to the row count. An empty table yields an empty list, never null.
      final List<ChatUserRelation> _result = new ArrayList<ChatUserRelation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatUserRelation _item;
        _item = new ChatUserRelation();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpCurrentColaId;
        _tmpCurrentColaId = _cursor.getLong(_cursorIndexOfCurrentColaId);
        _item.setCurrentColaId(_tmpCurrentColaId);
        final long _tmpOppColaId;
        _tmpOppColaId = _cursor.getLong(_cursorIndexOfOppColaId);
        _item.setOppColaId(_tmpOppColaId);
        final boolean _tmpIsFriend;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFriend);
        _tmpIsFriend = _tmp != 0;
        _item.setFriend(_tmpIsFriend);
        final int _tmpOperate;
        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate);
        _item.setOperate(_tmpOperate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
