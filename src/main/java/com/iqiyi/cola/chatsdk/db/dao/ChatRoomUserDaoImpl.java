package com.iqiyi.cola.chatsdk.db.dao;

import android.database.Cursor;

import com.iqiyi.cola.chatsdk.db.model.ChatRoomUser;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for ChatRoomUser rows, keyed by user_id. Nullable fields are written and read as SQL NULL.
 * Primitive fields always hold a value.
 */
public class ChatRoomUserDaoImpl implements ChatRoomUserDao {
  private final android.arch.persistence.room.RoomDatabase __db;

  private final android.arch.persistence.room.EntityInsertionAdapter __insertionAdapterOfChatRoomUser;

  private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter __deletionAdapterOfChatRoomUser;

  private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter __updateAdapterOfChatRoomUser;

  private final android.arch.persistence.room.SharedSQLiteStatement __preparedStmtOfUpdateProfile;

  private final android.arch.persistence.room.SharedSQLiteStatement __preparedStmtOfUpdateOperate;

  public ChatRoomUserDaoImpl(android.arch.persistence.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatRoomUser = new android.arch.persistence.room.EntityInsertionAdapter<ChatRoomUser>(__db) {
      @Override
      public String createQuery() {
        // user_id is bound as given, so the caller supplies the key. OR REPLACE overwrites any
        // existing row with the same user_id, including its operate value. The createTime field is
        // stored in the add_time column.
        return "INSERT OR REPLACE INTO `ChatRoomUser`(`user_id`,`nick_name`,`user_icon`,`add_time`,`update_time`,`last_online_time`,`sex`,`is_online`,`operate`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, ChatRoomUser value) {
        stmt.bindLong(1, value.getUserId());
        // Each nullable getter is checked before binding, and NULL is bound in place of a Java
        // null.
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
          // lastOnlineTime is a String and is stored as text, unlike the numeric add_time and
          // update_time.
          stmt.bindString(6, value.getLastOnlineTime());
        }
        // sex, isOnline and operate are primitives and are always bound. isOnline is written as 1
        // or 0.
        stmt.bindLong(7, value.getSex());
        final int _tmp;
        _tmp = value.isOnline() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.getOperate());
      }
    };
    this.__deletionAdapterOfChatRoomUser = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<ChatRoomUser>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ChatRoomUser` WHERE `user_id` = ?";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, ChatRoomUser value) {
        stmt.bindLong(1, value.getUserId());
      }
    };
    this.__updateAdapterOfChatRoomUser = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<ChatRoomUser>(__db) {
      @Override
      public String createQuery() {
        // user_id appears in both SET and WHERE with the same value, so the key is never changed.
        // If no row matches, nothing is written. A constraint breach aborts the statement.
        return "UPDATE OR ABORT `ChatRoomUser` SET `user_id` = ?,`nick_name` = ?,`user_icon` = ?,`add_time` = ?,`update_time` = ?,`last_online_time` = ?,`sex` = ?,`is_online` = ?,`operate` = ? WHERE `user_id` = ?";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, ChatRoomUser value) {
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
        stmt.bindLong(10, value.getUserId());
      }
    };
    this.__preparedStmtOfUpdateProfile = new android.arch.persistence.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE chatroomuser SET nick_name = ?, user_icon = ?, sex = ? WHERE user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateOperate = new android.arch.persistence.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE chatroomuser SET operate= -1 WHERE user_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(ChatRoomUser[] users) {
    // The whole array is written in one transaction, so if any row fails, none of them are kept.
    // Within the array, a later entry with a repeated user_id replaces the earlier one.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatRoomUser.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(ChatRoomUser user) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatRoomUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(ChatRoomUser user) {
    __db.beginTransaction();
    try {
      // handle writes at most the row matching the user's user_id. An absent user leaves the table
      // unchanged.
      __updateAdapterOfChatRoomUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ChatRoomUser findByUserId(long userId) {
    // Lower-case chatroomuser names the same table as `ChatRoomUser`, since SQLite table names are
    // case-insensitive.
    final String _sql = "SELECT * FROM chatroomuser WHERE user_id =?";
    final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nick_name");
      final int _cursorIndexOfUserIcon = _cursor.getColumnIndexOrThrow("user_icon");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("add_time");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
      final int _cursorIndexOfLastOnlineTime = _cursor.getColumnIndexOrThrow("last_online_time");
      final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
      final int _cursorIndexOfIsOnline = _cursor.getColumnIndexOrThrow("is_online");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      final ChatRoomUser _result;
      // Only the first row is read. The method returns null when no row has this user_id.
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
        // getLong gives 0 for a NULL column, so isNull is checked first. This keeps a missing time
        // as null rather than 0.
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
        // getString already returns null for a NULL column, so text fields need no isNull check.
        _tmpLastOnlineTime = _cursor.getString(_cursorIndexOfLastOnlineTime);
        _result.setLastOnlineTime(_tmpLastOnlineTime);
        final int _tmpSex;
        // A NULL in sex, is_online or operate reads as 0 here, because these fields are
        // primitives.
        _tmpSex = _cursor.getInt(_cursorIndexOfSex);
        _result.setSex(_tmpSex);
        final boolean _tmpIsOnline;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOnline);
        // Any nonzero is_online value counts as online.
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
      // The cursor is closed and the pooled query released even if a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChatRoomUser> findAll() {
    final String _sql = "SELECT * FROM chatroomuser";
    final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nick_name");
      final int _cursorIndexOfUserIcon = _cursor.getColumnIndexOrThrow("user_icon");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("add_time");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
      final int _cursorIndexOfLastOnlineTime = _cursor.getColumnIndexOrThrow("last_online_time");
      final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
      final int _cursorIndexOfIsOnline = _cursor.getColumnIndexOrThrow("is_online");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      // The list is presized to the row count. An empty table gives an empty list, never null.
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
        _tmpIsOnline = _tmp != 0;
        _item.setOnline(_tmpIsOnline);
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
