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
import com.iqiyi.cola.chatsdk.db.model.ChatSessionInfo;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps ChatSessionInfo objects to rows of the chatSession table and back. Each write runs in its
 * own database transaction, and each read opens a cursor that is closed before the method returns.
 * Column names in every SQL string and every getColumnIndexOrThrow call must match the table, or
 * the statements fail at run time.
 */
@SuppressWarnings("unchecked")
public class ChatSessionDaoImpl implements ChatSessionDao {
  /**
   * The database every adapter and statement below is built on. All queries and transactions go
   * through this one instance, so calls from other DAOs on the same database join any transaction
   * already open on the thread.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every insert call; it binds all 18 columns of a
   * ChatSessionInfo.
   */
  private final EntityInsertionAdapter __insertionAdapterOfChatSessionInfo;

  /**
   * Used for delete(ChatSessionInfo). Its statement binds only the id, so every other field of the
   * passed object is ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfChatSessionInfo;

  /**
   * Used for update(ChatSessionInfo). It binds the 18 column values plus the id a second time for
   * the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfChatSessionInfo;

  /**
   * Backs deleteById. It holds one reusable compiled statement, which is borrowed with acquire and
   * must be handed back with release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Builds all four statement holders up front. No SQL runs here, so creating the DAO touches no
   * rows.
   */
  public ChatSessionDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The positional binds in bind() must follow the column order of this INSERT exactly. Moving a
    // column in the SQL without moving its bind would write values into the wrong columns.
    this.__insertionAdapterOfChatSessionInfo = new EntityInsertionAdapter<ChatSessionInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite picks a fresh row id. For example, id
        // 0 inserts a new row with the next free id, while id 5 replaces whatever row already has
        // id 5. insert() returns nothing, so the caller's object keeps id 0 after a new row is
        // added.
        return "INSERT OR REPLACE INTO `chatSession`(`id`,`myColaId`,`itype`,`msgContent`,`from`,`to`,`chatRoomId`,`msgId`,`msgAddTime`,`msgCount`,`nickName`,`userIcon`,`sex`,`isOnline`,`chatRoomName`,`chatRoomType`,`extraId`,`operate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatSessionInfo value) {
        // Primitive getters cannot be null, so they are bound directly. Each String column is
        // checked first, because a null String must go through bindNull.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMyColaId());
        if (value.getItype() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getItype());
        }
        if (value.getMsgContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMsgContent());
        }
        stmt.bindLong(5, value.getFrom());
        stmt.bindLong(6, value.getTo());
        stmt.bindLong(7, value.getChatRoomId());
        stmt.bindLong(8, value.getMsgId());
        stmt.bindLong(9, value.getMsgAddTime());
        stmt.bindLong(10, value.getMsgCount());
        if (value.getNickName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getNickName());
        }
        if (value.getUserIcon() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getUserIcon());
        }
        stmt.bindLong(13, value.getSex());
        // The boolean is stored as the integer 1 or 0. The readers below turn any nonzero value
        // back into true.
        final int _tmp;
        _tmp = value.isOnline() ? 1 : 0;
        stmt.bindLong(14, _tmp);
        if (value.getChatRoomName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getChatRoomName());
        }
        stmt.bindLong(16, value.getChatRoomType());
        stmt.bindLong(17, value.getExtraId());
        stmt.bindLong(18, value.getOperate());
      }
    };
    // Deletes by primary key only. A ChatSessionInfo whose id matches no row deletes nothing and
    // raises no error.
    this.__deletionAdapterOfChatSessionInfo = new EntityDeletionOrUpdateAdapter<ChatSessionInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `chatSession` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatSessionInfo value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // The binds run in the same order as the insert adapter, with one extra parameter at the end
    // for the WHERE clause.
    this.__updateAdapterOfChatSessionInfo = new EntityDeletionOrUpdateAdapter<ChatSessionInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets SQLite drop a row that the update would clash with, instead of failing.
        // If no row has the given id, nothing changes.
        return "UPDATE OR REPLACE `chatSession` SET `id` = ?,`myColaId` = ?,`itype` = ?,`msgContent` = ?,`from` = ?,`to` = ?,`chatRoomId` = ?,`msgId` = ?,`msgAddTime` = ?,`msgCount` = ?,`nickName` = ?,`userIcon` = ?,`sex` = ?,`isOnline` = ?,`chatRoomName` = ?,`chatRoomType` = ?,`extraId` = ?,`operate` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatSessionInfo value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMyColaId());
        if (value.getItype() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getItype());
        }
        if (value.getMsgContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMsgContent());
        }
        stmt.bindLong(5, value.getFrom());
        stmt.bindLong(6, value.getTo());
        stmt.bindLong(7, value.getChatRoomId());
        stmt.bindLong(8, value.getMsgId());
        stmt.bindLong(9, value.getMsgAddTime());
        stmt.bindLong(10, value.getMsgCount());
        if (value.getNickName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getNickName());
        }
        if (value.getUserIcon() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getUserIcon());
        }
        stmt.bindLong(13, value.getSex());
        final int _tmp;
        _tmp = value.isOnline() ? 1 : 0;
        stmt.bindLong(14, _tmp);
        if (value.getChatRoomName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getChatRoomName());
        }
        stmt.bindLong(16, value.getChatRoomType());
        stmt.bindLong(17, value.getExtraId());
        stmt.bindLong(18, value.getOperate());
        // The 19th parameter matches the row by the same id that was written to column 1. An
        // update therefore cannot move a row to a new id; it can only rewrite the row that already
        // has that id.
        stmt.bindLong(19, value.getId());
      }
    };
    // Uses the same SQL as the deletion adapter, but takes a bare id, so callers do not need a
    // whole ChatSessionInfo.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chatSession WHERE id = ?";
        return _query;
      }
    };
  }

  /**
   * Writes one session row. A row with the same id is replaced rather than rejected.
   */
  @Override
  public void insert(ChatSessionInfo relation) {
    // The write is wrapped in a transaction. If insert throws, endTransaction runs without
    // setTransactionSuccessful, and the write is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatSessionInfo.insert(relation);
      // This must run after the write and before endTransaction. Leaving it out would roll back
      // every successful insert.
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction in finally closes the transaction on both the success path and the
      // exception path. It commits only when the transaction was marked successful.
      __db.endTransaction();
    }
  }

  /**
   * Removes the row whose id equals relation.getId(), within its own transaction.
   */
  @Override
  public void delete(ChatSessionInfo relation) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfChatSessionInfo.handle(relation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites every column of the row with relation's id. Fields left at default values in relation
   * overwrite whatever the row held before.
   */
  @Override
  public void update(ChatSessionInfo relation) {
    __db.beginTransaction();
    try {
      __updateAdapterOfChatSessionInfo.handle(relation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row with the given id. An id with no row is a no-op.
   */
  @Override
  public void deleteById(long id) {
    // The statement is borrowed before the transaction starts. It is given back in the finally
    // block so the next caller can reuse the compiled statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      // executeUpdateDelete returns the number of rows removed, 0 or 1 here; this method ignores
      // that number.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction and sits in finally, so the shared statement is
      // returned even when the delete throws.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * Returns every row in the table as a new list. An empty table gives an empty list, never null.
   */
  @Override
  public List<ChatSessionInfo> findAll() {
    // There is no ORDER BY, so callers must not rely on the order of the returned list.
    final String _sql = "SELECT * FROM chatSession";
    // The query object comes from a pool. It is released in the finally block, so it must not be
    // used after this method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the row loop. getColumnIndexOrThrow
      // throws IllegalArgumentException if a column is missing from the result, for example after
      // a schema change.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMyColaId = _cursor.getColumnIndexOrThrow("myColaId");
      final int _cursorIndexOfItype = _cursor.getColumnIndexOrThrow("itype");
      final int _cursorIndexOfMsgContent = _cursor.getColumnIndexOrThrow("msgContent");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
      final int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chatRoomId");
      final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
      final int _cursorIndexOfMsgAddTime = _cursor.getColumnIndexOrThrow("msgAddTime");
      final int _cursorIndexOfMsgCount = _cursor.getColumnIndexOrThrow("msgCount");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
      final int _cursorIndexOfUserIcon = _cursor.getColumnIndexOrThrow("userIcon");
      final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
      final int _cursorIndexOfIsOnline = _cursor.getColumnIndexOrThrow("isOnline");
      final int _cursorIndexOfChatRoomName = _cursor.getColumnIndexOrThrow("chatRoomName");
      final int _cursorIndexOfChatRoomType = _cursor.getColumnIndexOrThrow("chatRoomType");
      final int _cursorIndexOfExtraId = _cursor.getColumnIndexOrThrow("extraId");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      // The list is sized to the cursor's row count, so adding the rows never has to grow it.
      final List<ChatSessionInfo> _result = new ArrayList<ChatSessionInfo>(_cursor.getCount());
      // moveToNext starts before the first row, so this loop visits each row exactly once, and
      // none when the result is empty.
      while(_cursor.moveToNext()) {
        final ChatSessionInfo _item;
        _item = new ChatSessionInfo();
        final long _tmpId;
        // On Android's SQLite cursor, getLong and getInt read a SQL NULL as 0. getString returns
        // null for it.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpMyColaId;
        _tmpMyColaId = _cursor.getLong(_cursorIndexOfMyColaId);
        _item.setMyColaId(_tmpMyColaId);
        final String _tmpItype;
        _tmpItype = _cursor.getString(_cursorIndexOfItype);
        _item.setItype(_tmpItype);
        final String _tmpMsgContent;
        _tmpMsgContent = _cursor.getString(_cursorIndexOfMsgContent);
        _item.setMsgContent(_tmpMsgContent);
        final long _tmpFrom;
        _tmpFrom = _cursor.getLong(_cursorIndexOfFrom);
        _item.setFrom(_tmpFrom);
        final long _tmpTo;
        _tmpTo = _cursor.getLong(_cursorIndexOfTo);
        _item.setTo(_tmpTo);
        final long _tmpChatRoomId;
        _tmpChatRoomId = _cursor.getLong(_cursorIndexOfChatRoomId);
        _item.setChatRoomId(_tmpChatRoomId);
        final long _tmpMsgId;
        _tmpMsgId = _cursor.getLong(_cursorIndexOfMsgId);
        _item.setMsgId(_tmpMsgId);
        final long _tmpMsgAddTime;
        _tmpMsgAddTime = _cursor.getLong(_cursorIndexOfMsgAddTime);
        _item.setMsgAddTime(_tmpMsgAddTime);
        final int _tmpMsgCount;
        _tmpMsgCount = _cursor.getInt(_cursorIndexOfMsgCount);
        _item.setMsgCount(_tmpMsgCount);
        final String _tmpNickName;
        _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
        _item.setNickName(_tmpNickName);
        final String _tmpUserIcon;
        _tmpUserIcon = _cursor.getString(_cursorIndexOfUserIcon);
        _item.setUserIcon(_tmpUserIcon);
        final int _tmpSex;
        _tmpSex = _cursor.getInt(_cursorIndexOfSex);
        _item.setSex(_tmpSex);
        final boolean _tmpIsOnline;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOnline);
        // This mirrors the 1/0 encoding used on insert and update. Any nonzero stored value reads
        // back as true.
        _tmpIsOnline = _tmp != 0;
        _item.setOnline(_tmpIsOnline);
        final String _tmpChatRoomName;
        _tmpChatRoomName = _cursor.getString(_cursorIndexOfChatRoomName);
        _item.setChatRoomName(_tmpChatRoomName);
        final int _tmpChatRoomType;
        _tmpChatRoomType = _cursor.getInt(_cursorIndexOfChatRoomType);
        _item.setChatRoomType(_tmpChatRoomType);
        final long _tmpExtraId;
        _tmpExtraId = _cursor.getLong(_cursorIndexOfExtraId);
        _item.setExtraId(_tmpExtraId);
        final int _tmpOperate;
        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate);
        _item.setOperate(_tmpOperate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first and the query released second. Both run even when a column
      // lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a list with at most one element: the row for this owner with the highest id in which
   * userId is either sender or receiver. Example: with myColaId 7 and userId 42, rows id 3 (from
   * 42, to 7) and id 9 (from 7, to 42) both match, so the result is [id 9]. No match gives an
   * empty list.
   */
  @Override
  public List<ChatSessionInfo> findByUser(long myColaId, long userId) {
    // from and to are SQL keywords, so they must stay in backticks. LIMIT 1 with ORDER BY id DESC
    // keeps only the highest id.
    final String _sql = "SELECT * FROM chatSession WHERE myColaId = ? AND (`from` = ? OR `to` = ?) ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, myColaId);
    // userId is bound twice, to parameters 2 and 3, because the SQL tests it against both from and
    // to.
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, userId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMyColaId = _cursor.getColumnIndexOrThrow("myColaId");
      final int _cursorIndexOfItype = _cursor.getColumnIndexOrThrow("itype");
      final int _cursorIndexOfMsgContent = _cursor.getColumnIndexOrThrow("msgContent");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
      final int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chatRoomId");
      final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
      final int _cursorIndexOfMsgAddTime = _cursor.getColumnIndexOrThrow("msgAddTime");
      final int _cursorIndexOfMsgCount = _cursor.getColumnIndexOrThrow("msgCount");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
      final int _cursorIndexOfUserIcon = _cursor.getColumnIndexOrThrow("userIcon");
      final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
      final int _cursorIndexOfIsOnline = _cursor.getColumnIndexOrThrow("isOnline");
      final int _cursorIndexOfChatRoomName = _cursor.getColumnIndexOrThrow("chatRoomName");
      final int _cursorIndexOfChatRoomType = _cursor.getColumnIndexOrThrow("chatRoomType");
      final int _cursorIndexOfExtraId = _cursor.getColumnIndexOrThrow("extraId");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      // LIMIT 1 caps the cursor at one row, so this list holds either zero or one item.
      final List<ChatSessionInfo> _result = new ArrayList<ChatSessionInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatSessionInfo _item;
        _item = new ChatSessionInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpMyColaId;
        _tmpMyColaId = _cursor.getLong(_cursorIndexOfMyColaId);
        _item.setMyColaId(_tmpMyColaId);
        final String _tmpItype;
        _tmpItype = _cursor.getString(_cursorIndexOfItype);
        _item.setItype(_tmpItype);
        final String _tmpMsgContent;
        _tmpMsgContent = _cursor.getString(_cursorIndexOfMsgContent);
        _item.setMsgContent(_tmpMsgContent);
        final long _tmpFrom;
        _tmpFrom = _cursor.getLong(_cursorIndexOfFrom);
        _item.setFrom(_tmpFrom);
        final long _tmpTo;
        _tmpTo = _cursor.getLong(_cursorIndexOfTo);
        _item.setTo(_tmpTo);
        final long _tmpChatRoomId;
        _tmpChatRoomId = _cursor.getLong(_cursorIndexOfChatRoomId);
        _item.setChatRoomId(_tmpChatRoomId);
        final long _tmpMsgId;
        _tmpMsgId = _cursor.getLong(_cursorIndexOfMsgId);
        _item.setMsgId(_tmpMsgId);
        final long _tmpMsgAddTime;
        _tmpMsgAddTime = _cursor.getLong(_cursorIndexOfMsgAddTime);
        _item.setMsgAddTime(_tmpMsgAddTime);
        final int _tmpMsgCount;
        _tmpMsgCount = _cursor.getInt(_cursorIndexOfMsgCount);
        _item.setMsgCount(_tmpMsgCount);
        final String _tmpNickName;
        _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
        _item.setNickName(_tmpNickName);
        final String _tmpUserIcon;
        _tmpUserIcon = _cursor.getString(_cursorIndexOfUserIcon);
        _item.setUserIcon(_tmpUserIcon);
        final int _tmpSex;
        _tmpSex = _cursor.getInt(_cursorIndexOfSex);
        _item.setSex(_tmpSex);
        final boolean _tmpIsOnline;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOnline);
        _tmpIsOnline = _tmp != 0;
        _item.setOnline(_tmpIsOnline);
        final String _tmpChatRoomName;
        _tmpChatRoomName = _cursor.getString(_cursorIndexOfChatRoomName);
        _item.setChatRoomName(_tmpChatRoomName);
        final int _tmpChatRoomType;
        _tmpChatRoomType = _cursor.getInt(_cursorIndexOfChatRoomType);
        _item.setChatRoomType(_tmpChatRoomType);
        final long _tmpExtraId;
        _tmpExtraId = _cursor.getLong(_cursorIndexOfExtraId);
        _item.setExtraId(_tmpExtraId);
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

  /**
   * Returns the row matching both myColaId and itype, or null when there is none. If several rows
   * match, moveToFirst takes whichever row SQLite returns first.
   */
  @Override
  public ChatSessionInfo findBySessionKey(long myColaId, String itype) {
    final String _sql = "SELECT * FROM chatSession WHERE myColaId = ? AND (itype = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, myColaId);
    _argIndex = 2;
    // A null itype binds SQL NULL. Since itype = NULL is never true in SQL, a null key finds
    // nothing, even rows whose itype is NULL.
    if (itype == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, itype);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMyColaId = _cursor.getColumnIndexOrThrow("myColaId");
      final int _cursorIndexOfItype = _cursor.getColumnIndexOrThrow("itype");
      final int _cursorIndexOfMsgContent = _cursor.getColumnIndexOrThrow("msgContent");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
      final int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chatRoomId");
      final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
      final int _cursorIndexOfMsgAddTime = _cursor.getColumnIndexOrThrow("msgAddTime");
      final int _cursorIndexOfMsgCount = _cursor.getColumnIndexOrThrow("msgCount");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
      final int _cursorIndexOfUserIcon = _cursor.getColumnIndexOrThrow("userIcon");
      final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
      final int _cursorIndexOfIsOnline = _cursor.getColumnIndexOrThrow("isOnline");
      final int _cursorIndexOfChatRoomName = _cursor.getColumnIndexOrThrow("chatRoomName");
      final int _cursorIndexOfChatRoomType = _cursor.getColumnIndexOrThrow("chatRoomType");
      final int _cursorIndexOfExtraId = _cursor.getColumnIndexOrThrow("extraId");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      final ChatSessionInfo _result;
      // moveToFirst returns false on an empty result, which sends control to the null branch. Only
      // the first row is ever read.
      if(_cursor.moveToFirst()) {
        _result = new ChatSessionInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpMyColaId;
        _tmpMyColaId = _cursor.getLong(_cursorIndexOfMyColaId);
        _result.setMyColaId(_tmpMyColaId);
        final String _tmpItype;
        _tmpItype = _cursor.getString(_cursorIndexOfItype);
        _result.setItype(_tmpItype);
        final String _tmpMsgContent;
        _tmpMsgContent = _cursor.getString(_cursorIndexOfMsgContent);
        _result.setMsgContent(_tmpMsgContent);
        final long _tmpFrom;
        _tmpFrom = _cursor.getLong(_cursorIndexOfFrom);
        _result.setFrom(_tmpFrom);
        final long _tmpTo;
        _tmpTo = _cursor.getLong(_cursorIndexOfTo);
        _result.setTo(_tmpTo);
        final long _tmpChatRoomId;
        _tmpChatRoomId = _cursor.getLong(_cursorIndexOfChatRoomId);
        _result.setChatRoomId(_tmpChatRoomId);
        final long _tmpMsgId;
        _tmpMsgId = _cursor.getLong(_cursorIndexOfMsgId);
        _result.setMsgId(_tmpMsgId);
        final long _tmpMsgAddTime;
        _tmpMsgAddTime = _cursor.getLong(_cursorIndexOfMsgAddTime);
        _result.setMsgAddTime(_tmpMsgAddTime);
        final int _tmpMsgCount;
        _tmpMsgCount = _cursor.getInt(_cursorIndexOfMsgCount);
        _result.setMsgCount(_tmpMsgCount);
        final String _tmpNickName;
        _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
        _result.setNickName(_tmpNickName);
        final String _tmpUserIcon;
        _tmpUserIcon = _cursor.getString(_cursorIndexOfUserIcon);
        _result.setUserIcon(_tmpUserIcon);
        final int _tmpSex;
        _tmpSex = _cursor.getInt(_cursorIndexOfSex);
        _result.setSex(_tmpSex);
        final boolean _tmpIsOnline;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOnline);
        _tmpIsOnline = _tmp != 0;
        _result.setOnline(_tmpIsOnline);
        final String _tmpChatRoomName;
        _tmpChatRoomName = _cursor.getString(_cursorIndexOfChatRoomName);
        _result.setChatRoomName(_tmpChatRoomName);
        final int _tmpChatRoomType;
        _tmpChatRoomType = _cursor.getInt(_cursorIndexOfChatRoomType);
        _result.setChatRoomType(_tmpChatRoomType);
        final long _tmpExtraId;
        _tmpExtraId = _cursor.getLong(_cursorIndexOfExtraId);
        _result.setExtraId(_tmpExtraId);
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

  /**
   * Matches by direction: fromId 3 and toId 8 finds a row with from 3 and to 8, but not one with
   * from 8 and to 3. This lookup does not filter on myColaId.
   */
  @Override
  public ChatSessionInfo findByPair(long fromId, long toId) {
    // Returns null when nothing matches. If several rows match, only the first row returned is
    // read.
    final String _sql = "SELECT * FROM chatSession WHERE `from` = ? AND `to` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMyColaId = _cursor.getColumnIndexOrThrow("myColaId");
      final int _cursorIndexOfItype = _cursor.getColumnIndexOrThrow("itype");
      final int _cursorIndexOfMsgContent = _cursor.getColumnIndexOrThrow("msgContent");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
      final int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chatRoomId");
      final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
      final int _cursorIndexOfMsgAddTime = _cursor.getColumnIndexOrThrow("msgAddTime");
      final int _cursorIndexOfMsgCount = _cursor.getColumnIndexOrThrow("msgCount");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
      final int _cursorIndexOfUserIcon = _cursor.getColumnIndexOrThrow("userIcon");
      final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
      final int _cursorIndexOfIsOnline = _cursor.getColumnIndexOrThrow("isOnline");
      final int _cursorIndexOfChatRoomName = _cursor.getColumnIndexOrThrow("chatRoomName");
      final int _cursorIndexOfChatRoomType = _cursor.getColumnIndexOrThrow("chatRoomType");
      final int _cursorIndexOfExtraId = _cursor.getColumnIndexOrThrow("extraId");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      final ChatSessionInfo _result;
      if(_cursor.moveToFirst()) {
        _result = new ChatSessionInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpMyColaId;
        _tmpMyColaId = _cursor.getLong(_cursorIndexOfMyColaId);
        _result.setMyColaId(_tmpMyColaId);
        final String _tmpItype;
        _tmpItype = _cursor.getString(_cursorIndexOfItype);
        _result.setItype(_tmpItype);
        final String _tmpMsgContent;
        _tmpMsgContent = _cursor.getString(_cursorIndexOfMsgContent);
        _result.setMsgContent(_tmpMsgContent);
        final long _tmpFrom;
        _tmpFrom = _cursor.getLong(_cursorIndexOfFrom);
        _result.setFrom(_tmpFrom);
        final long _tmpTo;
        _tmpTo = _cursor.getLong(_cursorIndexOfTo);
        _result.setTo(_tmpTo);
        final long _tmpChatRoomId;
        _tmpChatRoomId = _cursor.getLong(_cursorIndexOfChatRoomId);
        _result.setChatRoomId(_tmpChatRoomId);
        final long _tmpMsgId;
        _tmpMsgId = _cursor.getLong(_cursorIndexOfMsgId);
        _result.setMsgId(_tmpMsgId);
        final long _tmpMsgAddTime;
        _tmpMsgAddTime = _cursor.getLong(_cursorIndexOfMsgAddTime);
        _result.setMsgAddTime(_tmpMsgAddTime);
        final int _tmpMsgCount;
        _tmpMsgCount = _cursor.getInt(_cursorIndexOfMsgCount);
        _result.setMsgCount(_tmpMsgCount);
        final String _tmpNickName;
        _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
        _result.setNickName(_tmpNickName);
        final String _tmpUserIcon;
        _tmpUserIcon = _cursor.getString(_cursorIndexOfUserIcon);
        _result.setUserIcon(_tmpUserIcon);
        final int _tmpSex;
        _tmpSex = _cursor.getInt(_cursorIndexOfSex);
        _result.setSex(_tmpSex);
        final boolean _tmpIsOnline;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOnline);
        _tmpIsOnline = _tmp != 0;
        _result.setOnline(_tmpIsOnline);
        final String _tmpChatRoomName;
        _tmpChatRoomName = _cursor.getString(_cursorIndexOfChatRoomName);
        _result.setChatRoomName(_tmpChatRoomName);
        final int _tmpChatRoomType;
        _tmpChatRoomType = _cursor.getInt(_cursorIndexOfChatRoomType);
        _result.setChatRoomType(_tmpChatRoomType);
        final long _tmpExtraId;
        _tmpExtraId = _cursor.getLong(_cursorIndexOfExtraId);
        _result.setExtraId(_tmpExtraId);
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

  /**
   * Counts all rows for this owner in which userId is sender or receiver. Unlike findByUser, there
   * is no LIMIT. Example: the two rows in the findByUser example give 2.
   */
  @Override
  public long countByUser(long myColaId, long userId) {
    // userId fills the second and third placeholders, matching the two-sided test in findByUser.
    final String _sql = "SELECT COUNT(*) FROM chatSession WHERE myColaId = ? AND (`from` = ? OR `to` = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, myColaId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, userId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      // An aggregate COUNT(*) always yields exactly one row, so the value is read from column 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        // Returns 0 if the cursor has no row, so callers never see a missing value.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
