// Room 1.1.1 compiler output for the entities and DAO interfaces of this package (run over them once); the
// earlier hand-written copy used another schema (snake_case columns, a ChatGroupInfo table) than the @Entity classes.
package com.iqiyi.cola.chatsdk.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import com.iqiyi.cola.chatsdk.db.model.ChatRoomUser;
import java.lang.Long;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.List;

/**
 * Persists ChatRoomUser objects in the chatRoomUser table of a Room database and reads them back.
 * The constructor builds two statement adapters that bind the nine columns in the same order: an
 * insert that replaces any row with the same key, and an update matched on userId. The write
 * methods run each adapter call inside a transaction on the shared database. The two readers run a
 * query, map each cursor row field by field into a new ChatRoomUser, and then close the cursor and
 * hand the query back to its pool.
 */
@SuppressWarnings("unchecked")
public class ChatRoomUserDaoImpl implements ChatRoomUserDao {
  /**
   * Database that every adapter, transaction and query in this class runs against; both adapters
   * are bound to it in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by both insert and insertAll.
   */
  private final EntityInsertionAdapter __insertionAdapterOfChatRoomUser;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfChatRoomUser;

  public ChatRoomUserDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatRoomUser = new EntityInsertionAdapter<ChatRoomUser>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE deletes any existing row with the same key and writes the new one, so
        // insert also works as an upsert. All nine columns are written, so a null field overwrites
        // a stored value with NULL.
        return "INSERT OR REPLACE INTO `chatRoomUser`(`userId`,`nickName`,`userIcon`,`createTime`,`updateTime`,`lastOnlineTime`,`sex`,`isOnline`,`operate`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatRoomUser value) {
        // Parameter positions 1 to 9 must follow the column list in createQuery; reordering either
        // side silently writes values into the wrong columns.
        stmt.bindLong(1, value.getUserId());
        if (value.getNickName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNickName());
        }
        if (value.getUserIcon() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserIcon());
        }
        // createTime and updateTime are boxed Longs, so a null is bound as SQL NULL instead of
        // being unboxed, which would throw NullPointerException.
        if (value.getCreateTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getCreateTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getUpdateTime());
        }
        if (value.getLastOnlineTime() == null) {
          stmt.bindNull(6);
        } else {
          // lastOnlineTime is a String, unlike the two long timestamps, so it is bound and stored
          // as text.
          stmt.bindString(6, value.getLastOnlineTime());
        }
        stmt.bindLong(7, value.getSex());
        final int _tmp;
        // The boolean is stored as an integer: true becomes 1 and false becomes 0.
        _tmp = value.isOnline() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.getOperate());
      }
    };
    this.__updateAdapterOfChatRoomUser = new EntityDeletionOrUpdateAdapter<ChatRoomUser>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR REPLACE means that if the new values clash with a unique constraint on another
        // row, that other row is removed rather than the update failing.
        return "UPDATE OR REPLACE `chatRoomUser` SET `userId` = ?,`nickName` = ?,`userIcon` = ?,`createTime` = ?,`updateTime` = ?,`lastOnlineTime` = ?,`sex` = ?,`isOnline` = ?,`operate` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatRoomUser value) {
        // Binds the same nine values in the same order as the insert adapter.
        stmt.bindLong(1, value.getUserId());
        if (value.getNickName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNickName());
        }
        if (value.getUserIcon() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserIcon());
        }
        if (value.getCreateTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getCreateTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getUpdateTime());
        }
        if (value.getLastOnlineTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLastOnlineTime());
        }
        stmt.bindLong(7, value.getSex());
        final int _tmp;
        _tmp = value.isOnline() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.getOperate());
        // Parameter 10 fills the WHERE clause with the same userId as parameter 1, so the key
        // itself never changes here. An object whose userId has no row updates nothing and inserts
        // nothing.
        stmt.bindLong(10, value.getUserId());
      }
    };
  }

  @Override
  public void insert(ChatRoomUser relation) {
    // The transaction begins before the write. If the adapter throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the change back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatRoomUser.insert(relation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(ChatRoomUser[] relations) {
    __db.beginTransaction();
    try {
      // The whole array goes in under one transaction, so a failure on any element discards the
      // rows already inserted by this call.
      __insertionAdapterOfChatRoomUser.insert(relations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(ChatRoomUser relation) {
    __db.beginTransaction();
    try {
      // handle returns the number of changed rows, but it is discarded here. A caller therefore
      // cannot tell a missing row from a successful update.
      __updateAdapterOfChatRoomUser.handle(relation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ChatRoomUser> findAll() {
    final String _sql = "SELECT * FROM chatRoomUser";
    // Takes a query object with zero argument slots from RoomSQLiteQuery's shared pool; the
    // release in the finally block returns it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if the table lacks one of these columns, for example when the
      // stored schema differs from the entity.
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
      final int _cursorIndexOfUserIcon = _cursor.getColumnIndexOrThrow("userIcon");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfLastOnlineTime = _cursor.getColumnIndexOrThrow("lastOnlineTime");
      final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
      final int _cursorIndexOfIsOnline = _cursor.getColumnIndexOrThrow("isOnline");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      // The list is presized to the row count. An empty table yields an empty list, never null.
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
        // isNull is checked first because getLong on a NULL gives 0, which would turn an unknown
        // time into 0 instead of null. The String columns need no check because getString returns
        // null for NULL.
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
        _tmpLastOnlineTime = _cursor.getString(_cursorIndexOfLastOnlineTime);
        _item.setLastOnlineTime(_tmpLastOnlineTime);
        final int _tmpSex;
        _tmpSex = _cursor.getInt(_cursorIndexOfSex);
        _item.setSex(_tmpSex);
        final boolean _tmpIsOnline;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOnline);
        // Any nonzero value reads as true: stored 1 gives true, 0 gives false, and 2 would also
        // give true.
        _tmpIsOnline = _tmp != 0;
        _item.setOnline(_tmpIsOnline);
        final int _tmpOperate;
        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate);
        _item.setOperate(_tmpOperate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on exceptions as well as on success, so the cursor is always closed and the pooled
      // query is always returned.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChatRoomUser findByUserId(long userId) {
    final String _sql = "SELECT * FROM chatRoomUser WHERE userId = ?";
    // One argument slot, filled with userId just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
      final int _cursorIndexOfUserIcon = _cursor.getColumnIndexOrThrow("userIcon");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfLastOnlineTime = _cursor.getColumnIndexOrThrow("lastOnlineTime");
      final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
      final int _cursorIndexOfIsOnline = _cursor.getColumnIndexOrThrow("isOnline");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      final ChatRoomUser _result;
      // Only the first matching row is read. When no row matches, the method returns null, so
      // callers must check for it.
      if(_cursor.moveToFirst()) {
        _result = new ChatRoomUser();
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpNickName;
        _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
        _result.setNickName(_tmpNickName);
        final String _tmpUserIcon;
        _tmpUserIcon = _cursor.getString(_cursorIndexOfUserIcon);
        _result.setUserIcon(_tmpUserIcon);
        final Long _tmpCreateTime;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmpCreateTime = null;
        } else {
          _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _result.setCreateTime(_tmpCreateTime);
        final Long _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _result.setUpdateTime(_tmpUpdateTime);
        final String _tmpLastOnlineTime;
        _tmpLastOnlineTime = _cursor.getString(_cursorIndexOfLastOnlineTime);
        _result.setLastOnlineTime(_tmpLastOnlineTime);
        final int _tmpSex;
        _tmpSex = _cursor.getInt(_cursorIndexOfSex);
        _result.setSex(_tmpSex);
        final boolean _tmpIsOnline;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOnline);
        _tmpIsOnline = _tmp != 0;
        _result.setOnline(_tmpIsOnline);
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
