// Room 1.1.1 compiler output for the entities and DAO interfaces of this package (run over them once); the
// earlier hand-written copy used another schema (snake_case columns, a ChatGroupInfo table) than the @Entity classes.
package com.iqiyi.cola.chatsdk.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import com.iqiyi.cola.chatsdk.db.model.ChatUserRelation;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores ChatUserRelation rows in the chatUserRelation table and queries them. Each row links a
 * current and an opposite id and carries a friend flag and an operate code. The constructor
 * prepares an insert adapter that lets the database assign the id when it is 0, and an update
 * adapter matched on id; insert and update run them inside transactions on the shared database.
 * The readers map cursor rows back into objects, look up one ordered pair, or test whether a pair
 * has any row.
 */
@SuppressWarnings("unchecked")
public class ChatUserRelationDaoImpl implements ChatUserRelationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfChatUserRelation;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfChatUserRelation;

  public ChatUserRelationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatUserRelation = new EntityInsertionAdapter<ChatUserRelation>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so SQLite assigns a new row id when id is
        // an integer primary key. For example, a new relation with id 0 gets a fresh id, while one
        // with id 5 replaces the row whose id is 5. The assigned id is not written back into the
        // object.
        return "INSERT OR REPLACE INTO `chatUserRelation`(`id`,`currentColaId`,`oppColaId`,`isFriend`,`operate`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatUserRelation value) {
        // Parameter positions 1 to 5 must follow the column list in createQuery.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCurrentColaId());
        stmt.bindLong(3, value.getOppColaId());
        final int _tmp;
        // The boolean is stored as 1 for true and 0 for false.
        _tmp = value.isFriend() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.getOperate());
      }
    };
    this.__updateAdapterOfChatUserRelation = new EntityDeletionOrUpdateAdapter<ChatUserRelation>(__db) {
      @Override
      public String createQuery() {
        // The row is matched on id alone, so currentColaId and oppColaId can be changed through
        // this statement.
        return "UPDATE OR REPLACE `chatUserRelation` SET `id` = ?,`currentColaId` = ?,`oppColaId` = ?,`isFriend` = ?,`operate` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatUserRelation value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCurrentColaId());
        stmt.bindLong(3, value.getOppColaId());
        final int _tmp;
        _tmp = value.isFriend() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.getOperate());
        // A relation whose id is still 0 matches no row, so update changes nothing and reports
        // nothing. An object just passed to insert is one such case, since it never receives its
        // generated id.
        stmt.bindLong(6, value.getId());
      }
    };
  }

  @Override
  public void insert(ChatUserRelation relation) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back.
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
      // The count of changed rows from handle is dropped.
      __updateAdapterOfChatUserRelation.handle(relation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ChatUserRelation> findAll() {
    final String _sql = "SELECT * FROM chatUserRelation";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, and the call throws IllegalArgumentException
      // if a column is absent.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCurrentColaId = _cursor.getColumnIndexOrThrow("currentColaId");
      final int _cursorIndexOfOppColaId = _cursor.getColumnIndexOrThrow("oppColaId");
      final int _cursorIndexOfIsFriend = _cursor.getColumnIndexOrThrow("isFriend");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      // An empty table yields an empty list, never null.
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
        // Any nonzero stored value reads as true.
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

  @Override
  public ChatUserRelation findRelation(long currentColaId, long oppColaId) {
    // The pair is directional: a row with currentColaId 2 and oppColaId 1 does not match a call
    // with (1, 2).
    final String _sql = "SELECT * FROM chatUserRelation WHERE currentColaId = ? AND oppColaId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, currentColaId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, oppColaId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCurrentColaId = _cursor.getColumnIndexOrThrow("currentColaId");
      final int _cursorIndexOfOppColaId = _cursor.getColumnIndexOrThrow("oppColaId");
      final int _cursorIndexOfIsFriend = _cursor.getColumnIndexOrThrow("isFriend");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      final ChatUserRelation _result;
      // Only the first row is read, and any further rows for the same pair are ignored. When no
      // row matches, the method returns null.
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
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean isFriend(long currentColaId, long oppColaId) {
    // EXISTS yields one row holding 1 or 0, so the method is true when at least one row matches
    // the ordered pair, in the same direction as findRelation.
    final String _sql = "SELECT EXISTS(SELECT * FROM chatUserRelation WHERE currentColaId = ? AND oppColaId = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, currentColaId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, oppColaId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        // The value is read by position 0 because the EXISTS result column has no entity name to
        // look up.
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        // A cursor with no row is treated as false.
        _result = false;
      }
      return _result;
    } finally {
      // Runs on every path, so the cursor is closed and the pooled query is released even when
      // reading throws.
      _cursor.close();
      _statement.release();
    }
  }
}
