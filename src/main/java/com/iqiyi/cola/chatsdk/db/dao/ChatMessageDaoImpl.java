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
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;
import java.lang.Long;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores, changes, deletes and reads chat message rows of the ChatMessageInfo table through a Room
 * database. On the way in, each ChatMessageInfo object becomes nineteen bound column values; on
 * the way out, each row is copied column by column into a fresh object. The constructor builds one
 * insertion adapter, one update adapter and four shared write statements over the same
 * RoomDatabase. Each write method uses one of them inside a begin, mark-successful, end
 * transaction, so an exception rolls the change back. Every read method binds its arguments into a
 * pooled RoomSQLiteQuery, copies the cursor rows, then closes the cursor and returns the query to
 * the pool in a finally block. Most reads select by the userId/toUserId pair and order by addTime;
 * one count reads the separate chatSession table instead.
 */
@SuppressWarnings("unchecked")
public class ChatMessageDaoImpl implements ChatMessageDao {
  /**
   * The single database handle that every adapter, shared statement and query here is bound to.
   * The write methods open and close their transactions on it, and the read methods run their
   * cursors through it. So it must be the database that holds both the ChatMessageInfo and
   * chatSession tables.
   */
  private final RoomDatabase __db;

  /**
   * Reusable insert for insertMessage: one INSERT OR REPLACE statement whose nineteen placeholders
   * are filled through bind before each execution. The column order in createQuery and the bind
   * positions must stay in step.
   */
  private final EntityInsertionAdapter __insertionAdapterOfChatMessageInfo;

  /**
   * Reusable update for updateMessage; its statement has twenty placeholders, the nineteen column
   * values plus the id used in the WHERE clause, and bind fills all of them from one
   * ChatMessageInfo.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfChatMessageInfo;

  /**
   * Shared DELETE by primary key used by deleteById; a caller takes the statement with acquire and
   * must hand it back with release, which deleteById does in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Shared DELETE used by deleteByUserId that tests one user id against both participant columns,
   * so the same value has to be bound twice.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUserId;

  /**
   * Shared DELETE used by deleteByRoomId, removing every message whose chatRoomId equals the bound
   * value.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByRoomId;

  /**
   * Shared UPDATE used by markAsRead that sets the isRead flag to 1 for one sender and receiver
   * pair.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkAsRead;

  /**
   * Only creates the holder objects; each one supplies its SQL text through createQuery when its
   * statement is needed. No query is run while the DAO is being constructed.
   */
  public ChatMessageDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Binds an entity into the INSERT below by 1-based position. Positions 1 to 19 follow the
    // column list in createQuery, so adding or moving a column means changing the SQL and every
    // bind index together.
    this.__insertionAdapterOfChatMessageInfo = new EntityInsertionAdapter<ChatMessageInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, and a NULL integer primary key makes SQLite
        // choose a new key; any other id is stored as given. OR REPLACE then deletes a row already
        // holding that key, or breaking another uniqueness rule, before inserting. Example: id 0
        // becomes a new row with a fresh key such as 57, while id 12 overwrites row 12.
        return "INSERT OR REPLACE INTO `ChatMessageInfo`(`id`,`uniqueId`,`userId`,`toUserId`,`chatRoomId`,`storeId`,`content`,`contentType`,`addTime`,`updateTime`,`direct`,`status`,`isRead`,`isReplay`,`from`,`to`,`source`,`operate`,`extra`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMessageInfo value) {
        stmt.bindLong(1, value.getId());
        // The id, type and flag columns are bound with bindLong without a null test. Besides the
        // id turned to NULL by nullif, only content, addTime, updateTime, from, to and extra can
        // be written as SQL NULL, because only they are checked for null first.
        stmt.bindLong(2, value.getUniqueId());
        stmt.bindLong(3, value.getUserId());
        stmt.bindLong(4, value.getToUserId());
        stmt.bindLong(5, value.getChatRoomId());
        stmt.bindLong(6, value.getStoreId());
        // A null content is written as SQL NULL rather than as an empty string, and the readers
        // give it back through getString, so null survives the round trip.
        if (value.getContent() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getContent());
        }
        stmt.bindLong(8, value.getContentType());
        // addTime is a nullable Long: null becomes SQL NULL here, and the readers test isNull
        // before unboxing, so an unset time stays null instead of turning into 0. Rows with NULL
        // addTime sort first in ascending queries and last in descending ones. They never pass the
        // < or > filters in findBefore and findAfter.
        if (value.getAddTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getAddTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getUpdateTime());
        }
        // direct and status are stored exactly as given. findUnread tests direct = 2, findPending
        // selects status 0 or 1, and countByStatus and countByDirection compare them exactly, so
        // those methods depend on these integer values.
        stmt.bindLong(11, value.getDirect());
        stmt.bindLong(12, value.getStatus());
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the readers turn any
        // non-zero value back into true.
        _tmp = value.isRead() ? 1 : 0;
        stmt.bindLong(13, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isReplay() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        if (value.getFrom() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getFrom());
        }
        if (value.getTo() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getTo());
        }
        // source and operate are plain ints. operate takes part in findUnread's filter, where 10
        // and 100 select an unread message even when its direct or contentType would not.
        stmt.bindLong(17, value.getSource());
        stmt.bindLong(18, value.getOperate());
        if (value.getExtra() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getExtra());
        }
      }
    };
    // Builds the update adapter over the same database. Its bind repeats the insert's positions 1
    // to 19 and adds position 20 for the WHERE clause.
    this.__updateAdapterOfChatMessageInfo = new EntityDeletionOrUpdateAdapter<ChatMessageInfo>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR REPLACE means that if the new values break a uniqueness rule, the row already
        // holding them is deleted instead of the statement failing. If no row has the id from the
        // WHERE clause, nothing changes and no error is raised.
        return "UPDATE OR REPLACE `ChatMessageInfo` SET `id` = ?,`uniqueId` = ?,`userId` = ?,`toUserId` = ?,`chatRoomId` = ?,`storeId` = ?,`content` = ?,`contentType` = ?,`addTime` = ?,`updateTime` = ?,`direct` = ?,`status` = ?,`isRead` = ?,`isReplay` = ?,`from` = ?,`to` = ?,`source` = ?,`operate` = ?,`extra` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMessageInfo value) {
        // Position 1 writes id back onto itself: it is the same value bound to the WHERE id at
        // position 20, so the primary key of the updated row does not move.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUniqueId());
        stmt.bindLong(3, value.getUserId());
        stmt.bindLong(4, value.getToUserId());
        stmt.bindLong(5, value.getChatRoomId());
        stmt.bindLong(6, value.getStoreId());
        if (value.getContent() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getContent());
        }
        stmt.bindLong(8, value.getContentType());
        // The update writes every column, so a null addTime on the object clears the stored time
        // to NULL. Likewise, any field left unset on the object overwrites the stored value with
        // whatever the object holds.
        if (value.getAddTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getAddTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getUpdateTime());
        }
        stmt.bindLong(11, value.getDirect());
        stmt.bindLong(12, value.getStatus());
        final int _tmp;
        // Booleans are converted the same way as on insert, 1 or 0, so reading a message, changing
        // it and passing it to updateMessage keeps its flags as they were.
        _tmp = value.isRead() ? 1 : 0;
        stmt.bindLong(13, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isReplay() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        if (value.getFrom() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getFrom());
        }
        if (value.getTo() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getTo());
        }
        stmt.bindLong(17, value.getSource());
        stmt.bindLong(18, value.getOperate());
        if (value.getExtra() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getExtra());
        }
        // The WHERE placeholder also comes from getId, so updateMessage can only reach the row
        // whose key the object already carries. An object with id 0 changes nothing unless a row
        // with key 0 exists.
        stmt.bindLong(20, value.getId());
      }
    };
    // The four holders below share one pattern: createQuery gives fixed SQL with ? placeholders,
    // and the calling method binds values by 1-based index after acquire.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ChatMessageInfo WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUserId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Two placeholders, one per participant column. deleteByUserId binds the same id into
        // both, so a user's messages go whether that user sent or received them. Example: userId 7
        // removes rows (7, 9) and (9, 7) alike.
        final String _query = "DELETE FROM ChatMessageInfo WHERE userId = ? OR toUserId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRoomId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes all messages of one room regardless of the user columns; a room with no messages
        // deletes nothing and raises no error.
        final String _query = "DELETE FROM ChatMessageInfo WHERE chatRoomId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkAsRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows whose userId and toUserId match in this order are marked. The reverse pair,
        // with the two ids swapped, keeps its isRead values.
        final String _query = "Update ChatMessageInfo set isRead = 1 where userId = ? AND toUserId = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one message in its own transaction and returns the row id SQLite reports.
   * Inside an outer transaction this one nests, and the outer transaction decides whether the row
   * is kept.
   */
  @Override
  public long insertMessage(ChatMessageInfo message) {
    __db.beginTransaction();
    try {
      // insertAndReturnId binds the entity through the insertion adapter and returns the inserted
      // rowid. For an object with id 0 that is the freshly chosen key, and it must be set on the
      // object before updateMessage can find the row.
      long _result = __insertionAdapterOfChatMessageInfo.insertAndReturnId(message);
      // Marking the transaction successful before endTransaction is what commits. If the insert
      // throws, this line is skipped and endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction runs in finally, so the transaction is closed on every path, success or
      // exception, and the database is ready for the next call.
      __db.endTransaction();
    }
  }

  /**
   * Rewrites every column of the row whose id matches message.getId(), inside a single
   * transaction.
   */
  @Override
  public void updateMessage(ChatMessageInfo message) {
    __db.beginTransaction();
    try {
      // handle binds the object through the update adapter and executes it. It returns the number
      // of changed rows, which is dropped here, so the caller is not told whether any row matched.
      __updateAdapterOfChatMessageInfo.handle(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row with the given primary key in a transaction; an id with no row deletes nothing
   * and returns normally.
   */
  @Override
  public void deleteById(long id) {
    // acquire hands out the holder's statement, built from createQuery. It is taken before the
    // transaction starts and given back with release in finally, after endTransaction.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Binding by index replaces whatever the previous use of this shared statement left in that
      // slot, so each call binds every placeholder again before executing.
      _stmt.bindLong(_argIndex, id);
      // executeUpdateDelete returns the number of deleted rows, zero when the id is absent;
      // deleteById discards it and returns void.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * Deletes, in one transaction, every message where the user is either the sender or the
   * receiver.
   */
  @Override
  public void deleteByUserId(long userId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, userId);
      // Index 2 gets the same userId as index 1, matching the OR in the SQL, so the id is tested
      // against both userId and toUserId.
      _argIndex = 2;
      _stmt.bindLong(_argIndex, userId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUserId.release(_stmt);
    }
  }

  /**
   * Deletes all messages tied to one chat room in a single transaction.
   */
  @Override
  public void deleteByRoomId(long roomId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRoomId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, roomId);
      // Any number of rows, including none, may be removed by this one statement; the count it
      // reports is not passed back to the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByRoomId.release(_stmt);
    }
  }

  /**
   * Sets isRead to 1 on every message sent from fromUserId to toUserId. It leaves status and
   * updateTime alone, and rows already at 1 stay at 1.
   */
  @Override
  public void markAsRead(long fromUserId, long toUserId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAsRead.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // fromUserId goes to the userId placeholder and toUserId to the toUserId one; calling with
      // the arguments swapped marks the other direction of the conversation instead.
      _stmt.bindLong(_argIndex, fromUserId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, toUserId);
      // Rows changed here drop out of findUnread, since both branches of its filter require isRead
      // = 0.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkAsRead.release(_stmt);
    }
  }

  /**
   * Returns up to 20 messages from fromUserId to toUserId, newest addTime first.
   */
  @Override
  public List<ChatMessageInfo> findLatest(long fromUserId, long toUserId) {
    // LIMIT 20 caps the result. When several rows share one addTime, SQLite may return the tied
    // rows in any order, so the last rows of the page are not fixed when times are equal.
    final String _sql = "SELECT * FROM ChatMessageInfo WHERE userId = ? AND toUserId = ? ORDER BY addTime DESC LIMIT 20";
    // The second argument is the number of placeholders. The query object comes from a shared pool
    // and must be handed back with release once the cursor is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromUserId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toUserId);
    // The query runs outside any transaction, and the rows are read through the returned cursor.
    // Room refuses to run it on the main thread unless the database was built to allow that.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name, not by their position in SELECT *, so the reader does not
      // depend on the table's column order. A missing column makes getColumnIndexOrThrow throw
      // IllegalArgumentException before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfToUserId = _cursor.getColumnIndexOrThrow("toUserId");
      final int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chatRoomId");
      final int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("storeId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("contentType");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
      final int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
      // getCount sizes the list up front so it does not grow while rows are added. An empty result
      // gives an empty list, and the returned list is never null.
      final List<ChatMessageInfo> _result = new ArrayList<ChatMessageInfo>(_cursor.getCount());
      // Each pass builds a new ChatMessageInfo, so every row becomes its own object in the
      // returned list.
      while(_cursor.moveToNext()) {
        final ChatMessageInfo _item;
        _item = new ChatMessageInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpUniqueId;
        _tmpUniqueId = _cursor.getLong(_cursorIndexOfUniqueId);
        _item.setUniqueId(_tmpUniqueId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final long _tmpToUserId;
        _tmpToUserId = _cursor.getLong(_cursorIndexOfToUserId);
        _item.setToUserId(_tmpToUserId);
        final long _tmpChatRoomId;
        _tmpChatRoomId = _cursor.getLong(_cursorIndexOfChatRoomId);
        _item.setChatRoomId(_tmpChatRoomId);
        final long _tmpStoreId;
        _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
        _item.setStoreId(_tmpStoreId);
        final String _tmpContent;
        // content comes back through getString, giving null for a NULL column and the stored text
        // otherwise, which matches how the insert bound it.
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final int _tmpContentType;
        _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
        _item.setContentType(_tmpContentType);
        final Long _tmpAddTime;
        // isNull is checked before getLong because the field is a nullable Long; reading a NULL
        // column straight through getLong would not yield null.
        if (_cursor.isNull(_cursorIndexOfAddTime)) {
          _tmpAddTime = null;
        } else {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        }
        _item.setAddTime(_tmpAddTime);
        final Long _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _item.setUpdateTime(_tmpUpdateTime);
        final int _tmpDirect;
        _tmpDirect = _cursor.getInt(_cursorIndexOfDirect);
        _item.setDirect(_tmpDirect);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final boolean _tmpIsRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
        // Any non-zero value reads as true, so a stored 2 also counts as read; only 0 gives false.
        _tmpIsRead = _tmp != 0;
        _item.setRead(_tmpIsRead);
        final boolean _tmpIsReplay;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsReplay);
        _tmpIsReplay = _tmp_1 != 0;
        _item.setReplay(_tmpIsReplay);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        _item.setFrom(_tmpFrom);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        _item.setTo(_tmpTo);
        final int _tmpSource;
        _tmpSource = _cursor.getInt(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final int _tmpOperate;
        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate);
        _item.setOperate(_tmpOperate);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        _result.add(_item);
      }
      // The list is returned from inside try, and finally still runs before the caller receives
      // it, closing the cursor and releasing the pooled query.
      return _result;
    } finally {
      // The cursor is closed before the query is released, because the released query object goes
      // back to the pool for another call to use.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns at most 20 messages of the sender and receiver pair, newest addTime first, copying
   * each row into a new ChatMessageInfo.
   */
  @Override
  public List<ChatMessageInfo> findRecentMessages(long fromUserId, long toUserId) {
    // Rows with userId equal to toUserId and toUserId equal to fromUserId are not included; a
    // second call with the arguments swapped reads those.
    final String _sql = "SELECT * FROM ChatMessageInfo WHERE userId = ? AND toUserId = ? ORDER BY addTime DESC LIMIT 20";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromUserId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toUserId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfToUserId = _cursor.getColumnIndexOrThrow("toUserId");
      final int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chatRoomId");
      final int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("storeId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("contentType");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
      final int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
      final List<ChatMessageInfo> _result = new ArrayList<ChatMessageInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessageInfo _item;
        _item = new ChatMessageInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpUniqueId;
        _tmpUniqueId = _cursor.getLong(_cursorIndexOfUniqueId);
        _item.setUniqueId(_tmpUniqueId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final long _tmpToUserId;
        _tmpToUserId = _cursor.getLong(_cursorIndexOfToUserId);
        _item.setToUserId(_tmpToUserId);
        final long _tmpChatRoomId;
        _tmpChatRoomId = _cursor.getLong(_cursorIndexOfChatRoomId);
        _item.setChatRoomId(_tmpChatRoomId);
        final long _tmpStoreId;
        _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
        _item.setStoreId(_tmpStoreId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final int _tmpContentType;
        _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
        _item.setContentType(_tmpContentType);
        final Long _tmpAddTime;
        if (_cursor.isNull(_cursorIndexOfAddTime)) {
          _tmpAddTime = null;
        } else {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        }
        _item.setAddTime(_tmpAddTime);
        final Long _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _item.setUpdateTime(_tmpUpdateTime);
        final int _tmpDirect;
        _tmpDirect = _cursor.getInt(_cursorIndexOfDirect);
        _item.setDirect(_tmpDirect);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final boolean _tmpIsRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp != 0;
        _item.setRead(_tmpIsRead);
        final boolean _tmpIsReplay;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsReplay);
        _tmpIsReplay = _tmp_1 != 0;
        _item.setReplay(_tmpIsReplay);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        _item.setFrom(_tmpFrom);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        _item.setTo(_tmpTo);
        final int _tmpSource;
        _tmpSource = _cursor.getInt(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final int _tmpOperate;
        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate);
        _item.setOperate(_tmpOperate);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Pages backwards in time: returns up to 20 messages of fromUserId whose addTime is strictly
   * below the bound value, newest of those first.
   */
  @Override
  public List<ChatMessageInfo> findBefore(long fromUserId, long messageId) {
    // Only userId is filtered, so messages from fromUserId to any receiver can appear. Rows with
    // NULL addTime never pass the < test.
    final String _sql = "SELECT * FROM ChatMessageInfo WHERE userId = ? AND addTime < ? ORDER BY addTime DESC LIMIT 20";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromUserId);
    _argIndex = 2;
    // The value named messageId is compared with addTime, so the caller has to pass a value on the
    // addTime scale. Example: rows at times 100, 200 and 300 with bound 300 return 200, then 100.
    _statement.bindLong(_argIndex, messageId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfToUserId = _cursor.getColumnIndexOrThrow("toUserId");
      final int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chatRoomId");
      final int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("storeId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("contentType");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
      final int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
      // The list keeps the cursor order, so its first element is the message closest below the
      // bound and its last is the oldest of the page.
      final List<ChatMessageInfo> _result = new ArrayList<ChatMessageInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessageInfo _item;
        _item = new ChatMessageInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpUniqueId;
        _tmpUniqueId = _cursor.getLong(_cursorIndexOfUniqueId);
        _item.setUniqueId(_tmpUniqueId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final long _tmpToUserId;
        _tmpToUserId = _cursor.getLong(_cursorIndexOfToUserId);
        _item.setToUserId(_tmpToUserId);
        final long _tmpChatRoomId;
        _tmpChatRoomId = _cursor.getLong(_cursorIndexOfChatRoomId);
        _item.setChatRoomId(_tmpChatRoomId);
        final long _tmpStoreId;
        _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
        _item.setStoreId(_tmpStoreId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final int _tmpContentType;
        _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
        _item.setContentType(_tmpContentType);
        final Long _tmpAddTime;
        if (_cursor.isNull(_cursorIndexOfAddTime)) {
          _tmpAddTime = null;
        } else {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        }
        _item.setAddTime(_tmpAddTime);
        final Long _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _item.setUpdateTime(_tmpUpdateTime);
        final int _tmpDirect;
        _tmpDirect = _cursor.getInt(_cursorIndexOfDirect);
        _item.setDirect(_tmpDirect);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final boolean _tmpIsRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp != 0;
        _item.setRead(_tmpIsRead);
        final boolean _tmpIsReplay;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsReplay);
        _tmpIsReplay = _tmp_1 != 0;
        _item.setReplay(_tmpIsReplay);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        _item.setFrom(_tmpFrom);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        _item.setTo(_tmpTo);
        final int _tmpSource;
        _tmpSource = _cursor.getInt(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final int _tmpOperate;
        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate);
        _item.setOperate(_tmpOperate);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Pages forwards in time: returns up to 20 messages of fromUserId whose addTime is strictly
   * above the bound value, oldest of those first.
   */
  @Override
  public List<ChatMessageInfo> findAfter(long fromUserId, long messageId) {
    // Ascending order with LIMIT 20 returns the 20 messages nearest after the bound, not the
    // latest 20. Example: rows at 100, 200 and 300 with bound 100 return 200, then 300; a message
    // at exactly 100 is excluded.
    final String _sql = "SELECT * FROM ChatMessageInfo WHERE userId = ? AND addTime > ? ORDER BY addTime ASC LIMIT 20";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromUserId);
    _argIndex = 2;
    // As in findBefore, this argument is compared with addTime, not with any id column, and only
    // userId narrows the rows.
    _statement.bindLong(_argIndex, messageId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfToUserId = _cursor.getColumnIndexOrThrow("toUserId");
      final int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chatRoomId");
      final int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("storeId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("contentType");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
      final int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
      final List<ChatMessageInfo> _result = new ArrayList<ChatMessageInfo>(_cursor.getCount());
      // The first element is the earliest message after the bound, so the list can be appended
      // after messages up to that time in time order.
      while(_cursor.moveToNext()) {
        final ChatMessageInfo _item;
        _item = new ChatMessageInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpUniqueId;
        _tmpUniqueId = _cursor.getLong(_cursorIndexOfUniqueId);
        _item.setUniqueId(_tmpUniqueId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final long _tmpToUserId;
        _tmpToUserId = _cursor.getLong(_cursorIndexOfToUserId);
        _item.setToUserId(_tmpToUserId);
        final long _tmpChatRoomId;
        _tmpChatRoomId = _cursor.getLong(_cursorIndexOfChatRoomId);
        _item.setChatRoomId(_tmpChatRoomId);
        final long _tmpStoreId;
        _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
        _item.setStoreId(_tmpStoreId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final int _tmpContentType;
        _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
        _item.setContentType(_tmpContentType);
        final Long _tmpAddTime;
        if (_cursor.isNull(_cursorIndexOfAddTime)) {
          _tmpAddTime = null;
        } else {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        }
        _item.setAddTime(_tmpAddTime);
        final Long _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _item.setUpdateTime(_tmpUpdateTime);
        final int _tmpDirect;
        _tmpDirect = _cursor.getInt(_cursorIndexOfDirect);
        _item.setDirect(_tmpDirect);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final boolean _tmpIsRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp != 0;
        _item.setRead(_tmpIsRead);
        final boolean _tmpIsReplay;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsReplay);
        _tmpIsReplay = _tmp_1 != 0;
        _item.setReplay(_tmpIsReplay);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        _item.setFrom(_tmpFrom);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        _item.setTo(_tmpTo);
        final int _tmpSource;
        _tmpSource = _cursor.getInt(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final int _tmpOperate;
        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate);
        _item.setOperate(_tmpOperate);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts all messages from fromUserId to toUserId; messages in the reverse direction are not
   * counted.
   */
  @Override
  public int countTotal(long fromUserId, long toUserId) {
    final String _sql = "SELECT COUNT(*) FROM ChatMessageInfo WHERE userId = ? AND toUserId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromUserId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toUserId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) always yields exactly one row, so this branch is the normal path and the 0
      // fallback only guards an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts messages of the pair whose status equals the given value exactly; a status no row holds
   * gives 0.
   */
  @Override
  public int countByStatus(long fromUserId, long toUserId, int status) {
    final String _sql = "SELECT COUNT(*) FROM ChatMessageInfo WHERE userId = ? AND toUserId = ? AND status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromUserId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toUserId);
    _argIndex = 3;
    // status is an int widened to long for binding, so negative values are compared unchanged.
    _statement.bindLong(_argIndex, status);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one page of the pair's messages, newest first: it skips offset rows and returns at
   * most limit of them.
   */
  @Override
  public List<ChatMessageInfo> findMessagesPage(long fromUserId, long toUserId, int limit,
      int offset) {
    // Example: with 45 matching messages, limit 20 and offset 40 return the 5 oldest, while offset
    // 0 returns the 20 newest. A message inserted with a newer addTime between two calls shifts
    // every later page by one row.
    final String _sql = "SELECT * FROM ChatMessageInfo WHERE userId = ? AND toUserId = ? ORDER BY addTime DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromUserId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toUserId);
    _argIndex = 3;
    // SQLite treats a negative LIMIT as no upper bound, so limit -1 returns every row from offset
    // onward.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    _statement.bindLong(_argIndex, offset);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfToUserId = _cursor.getColumnIndexOrThrow("toUserId");
      final int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chatRoomId");
      final int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("storeId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("contentType");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
      final int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
      // The list holds at most limit elements and is empty when offset is at or beyond the number
      // of matching messages.
      final List<ChatMessageInfo> _result = new ArrayList<ChatMessageInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessageInfo _item;
        _item = new ChatMessageInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpUniqueId;
        _tmpUniqueId = _cursor.getLong(_cursorIndexOfUniqueId);
        _item.setUniqueId(_tmpUniqueId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final long _tmpToUserId;
        _tmpToUserId = _cursor.getLong(_cursorIndexOfToUserId);
        _item.setToUserId(_tmpToUserId);
        final long _tmpChatRoomId;
        _tmpChatRoomId = _cursor.getLong(_cursorIndexOfChatRoomId);
        _item.setChatRoomId(_tmpChatRoomId);
        final long _tmpStoreId;
        _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
        _item.setStoreId(_tmpStoreId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final int _tmpContentType;
        _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
        _item.setContentType(_tmpContentType);
        final Long _tmpAddTime;
        if (_cursor.isNull(_cursorIndexOfAddTime)) {
          _tmpAddTime = null;
        } else {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        }
        _item.setAddTime(_tmpAddTime);
        final Long _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _item.setUpdateTime(_tmpUpdateTime);
        final int _tmpDirect;
        _tmpDirect = _cursor.getInt(_cursorIndexOfDirect);
        _item.setDirect(_tmpDirect);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final boolean _tmpIsRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp != 0;
        _item.setRead(_tmpIsRead);
        final boolean _tmpIsReplay;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsReplay);
        _tmpIsReplay = _tmp_1 != 0;
        _item.setReplay(_tmpIsReplay);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        _item.setFrom(_tmpFrom);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        _item.setTo(_tmpTo);
        final int _tmpSource;
        _tmpSource = _cursor.getInt(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final int _tmpOperate;
        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate);
        _item.setOperate(_tmpOperate);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts messages of one room and returns a long read with getLong, unlike the pair counts,
   * which return int.
   */
  @Override
  public long countByRoomId(long roomId) {
    final String _sql = "SELECT count(*) FROM ChatMessageInfo WHERE chatRoomId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roomId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      // count(*) always produces a row, so a room with no messages gets 0 from the count itself,
      // not from the fallback.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one message by primary key and returns null when no row has that id.
   */
  @Override
  public ChatMessageInfo findById(long id) {
    final String _sql = "SELECT * FROM ChatMessageInfo WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      // All nineteen column indices are resolved before checking for a row. A table missing one of
      // these columns therefore throws here even for an id that has no row.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfToUserId = _cursor.getColumnIndexOrThrow("toUserId");
      final int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chatRoomId");
      final int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("storeId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("contentType");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
      final int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
      final ChatMessageInfo _result;
      // moveToFirst returns false on an empty result, which leads to the null return; a primary
      // key lets at most one row match.
      if(_cursor.moveToFirst()) {
        _result = new ChatMessageInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpUniqueId;
        _tmpUniqueId = _cursor.getLong(_cursorIndexOfUniqueId);
        _result.setUniqueId(_tmpUniqueId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final long _tmpToUserId;
        _tmpToUserId = _cursor.getLong(_cursorIndexOfToUserId);
        _result.setToUserId(_tmpToUserId);
        final long _tmpChatRoomId;
        _tmpChatRoomId = _cursor.getLong(_cursorIndexOfChatRoomId);
        _result.setChatRoomId(_tmpChatRoomId);
        final long _tmpStoreId;
        _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
        _result.setStoreId(_tmpStoreId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result.setContent(_tmpContent);
        final int _tmpContentType;
        _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
        _result.setContentType(_tmpContentType);
        final Long _tmpAddTime;
        if (_cursor.isNull(_cursorIndexOfAddTime)) {
          _tmpAddTime = null;
        } else {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        }
        _result.setAddTime(_tmpAddTime);
        final Long _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _result.setUpdateTime(_tmpUpdateTime);
        final int _tmpDirect;
        _tmpDirect = _cursor.getInt(_cursorIndexOfDirect);
        _result.setDirect(_tmpDirect);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final boolean _tmpIsRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp != 0;
        _result.setRead(_tmpIsRead);
        final boolean _tmpIsReplay;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsReplay);
        _tmpIsReplay = _tmp_1 != 0;
        _result.setReplay(_tmpIsReplay);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        _result.setFrom(_tmpFrom);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        _result.setTo(_tmpTo);
        final int _tmpSource;
        _tmpSource = _cursor.getInt(_cursorIndexOfSource);
        _result.setSource(_tmpSource);
        final int _tmpOperate;
        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate);
        _result.setOperate(_tmpOperate);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _result.setExtra(_tmpExtra);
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
   * Finds one message of the sender and receiver pair by uniqueId; the third argument is matched
   * against the uniqueId column, not the primary key.
   */
  @Override
  public ChatMessageInfo findByIds(long fromUserId, long toUserId, long messageId) {
    // If several rows of the pair share the uniqueId, only the first one SQLite returns is copied.
    // Without ORDER BY, which row comes first is not fixed.
    final String _sql = "SELECT * FROM ChatMessageInfo WHERE userId = ? AND toUserId = ? AND uniqueId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromUserId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toUserId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, messageId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfToUserId = _cursor.getColumnIndexOrThrow("toUserId");
      final int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chatRoomId");
      final int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("storeId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("contentType");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
      final int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
      final ChatMessageInfo _result;
      // Only the first row is read; any further rows stay unread in the cursor and are dropped
      // when it is closed.
      if(_cursor.moveToFirst()) {
        _result = new ChatMessageInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpUniqueId;
        _tmpUniqueId = _cursor.getLong(_cursorIndexOfUniqueId);
        _result.setUniqueId(_tmpUniqueId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final long _tmpToUserId;
        _tmpToUserId = _cursor.getLong(_cursorIndexOfToUserId);
        _result.setToUserId(_tmpToUserId);
        final long _tmpChatRoomId;
        _tmpChatRoomId = _cursor.getLong(_cursorIndexOfChatRoomId);
        _result.setChatRoomId(_tmpChatRoomId);
        final long _tmpStoreId;
        _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
        _result.setStoreId(_tmpStoreId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result.setContent(_tmpContent);
        final int _tmpContentType;
        _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
        _result.setContentType(_tmpContentType);
        final Long _tmpAddTime;
        if (_cursor.isNull(_cursorIndexOfAddTime)) {
          _tmpAddTime = null;
        } else {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        }
        _result.setAddTime(_tmpAddTime);
        final Long _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _result.setUpdateTime(_tmpUpdateTime);
        final int _tmpDirect;
        _tmpDirect = _cursor.getInt(_cursorIndexOfDirect);
        _result.setDirect(_tmpDirect);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final boolean _tmpIsRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp != 0;
        _result.setRead(_tmpIsRead);
        final boolean _tmpIsReplay;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsReplay);
        _tmpIsReplay = _tmp_1 != 0;
        _result.setReplay(_tmpIsReplay);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        _result.setFrom(_tmpFrom);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        _result.setTo(_tmpTo);
        final int _tmpSource;
        _tmpSource = _cursor.getInt(_cursorIndexOfSource);
        _result.setSource(_tmpSource);
        final int _tmpOperate;
        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate);
        _result.setOperate(_tmpOperate);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _result.setExtra(_tmpExtra);
      } else {
        // A null result means no row of that pair holds the given uniqueId, so callers must check
        // for null before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the message whose storeId equals the argument, or null if there is none.
   */
  @Override
  public ChatMessageInfo findByStoreId(long storeId) {
    // There is no ORDER BY and no LIMIT, so every matching row is fetched but only the first is
    // read. With repeated storeIds, SQLite decides which one comes back.
    final String _sql = "SELECT * FROM ChatMessageInfo WHERE storeId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, storeId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfToUserId = _cursor.getColumnIndexOrThrow("toUserId");
      final int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chatRoomId");
      final int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("storeId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("contentType");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
      final int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
      final ChatMessageInfo _result;
      if(_cursor.moveToFirst()) {
        _result = new ChatMessageInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpUniqueId;
        _tmpUniqueId = _cursor.getLong(_cursorIndexOfUniqueId);
        _result.setUniqueId(_tmpUniqueId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final long _tmpToUserId;
        _tmpToUserId = _cursor.getLong(_cursorIndexOfToUserId);
        _result.setToUserId(_tmpToUserId);
        final long _tmpChatRoomId;
        _tmpChatRoomId = _cursor.getLong(_cursorIndexOfChatRoomId);
        _result.setChatRoomId(_tmpChatRoomId);
        final long _tmpStoreId;
        _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
        _result.setStoreId(_tmpStoreId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result.setContent(_tmpContent);
        final int _tmpContentType;
        _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
        _result.setContentType(_tmpContentType);
        final Long _tmpAddTime;
        if (_cursor.isNull(_cursorIndexOfAddTime)) {
          _tmpAddTime = null;
        } else {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        }
        _result.setAddTime(_tmpAddTime);
        final Long _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _result.setUpdateTime(_tmpUpdateTime);
        final int _tmpDirect;
        _tmpDirect = _cursor.getInt(_cursorIndexOfDirect);
        _result.setDirect(_tmpDirect);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final boolean _tmpIsRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp != 0;
        _result.setRead(_tmpIsRead);
        final boolean _tmpIsReplay;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsReplay);
        _tmpIsReplay = _tmp_1 != 0;
        _result.setReplay(_tmpIsReplay);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        _result.setFrom(_tmpFrom);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        _result.setTo(_tmpTo);
        final int _tmpSource;
        _tmpSource = _cursor.getInt(_cursorIndexOfSource);
        _result.setSource(_tmpSource);
        final int _tmpOperate;
        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate);
        _result.setOperate(_tmpOperate);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _result.setExtra(_tmpExtra);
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
   * Returns the single newest message of the pair by addTime, or null when the pair has no
   * messages.
   */
  @Override
  public ChatMessageInfo findLastMessage(long fromUserId, long toUserId) {
    // LIMIT 1 after ORDER BY addTime DESC keeps one row. Messages with NULL addTime sort last, so
    // one is returned only when the pair has no timed message.
    final String _sql = "SELECT * FROM ChatMessageInfo WHERE userId = ? AND toUserId = ? ORDER BY addTime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromUserId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toUserId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfToUserId = _cursor.getColumnIndexOrThrow("toUserId");
      final int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chatRoomId");
      final int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("storeId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("contentType");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
      final int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
      final ChatMessageInfo _result;
      // The single row left by LIMIT 1 is copied here; for a pair with no messages the method
      // returns null, not an empty object.
      if(_cursor.moveToFirst()) {
        _result = new ChatMessageInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpUniqueId;
        _tmpUniqueId = _cursor.getLong(_cursorIndexOfUniqueId);
        _result.setUniqueId(_tmpUniqueId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final long _tmpToUserId;
        _tmpToUserId = _cursor.getLong(_cursorIndexOfToUserId);
        _result.setToUserId(_tmpToUserId);
        final long _tmpChatRoomId;
        _tmpChatRoomId = _cursor.getLong(_cursorIndexOfChatRoomId);
        _result.setChatRoomId(_tmpChatRoomId);
        final long _tmpStoreId;
        _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
        _result.setStoreId(_tmpStoreId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result.setContent(_tmpContent);
        final int _tmpContentType;
        _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
        _result.setContentType(_tmpContentType);
        final Long _tmpAddTime;
        if (_cursor.isNull(_cursorIndexOfAddTime)) {
          _tmpAddTime = null;
        } else {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        }
        _result.setAddTime(_tmpAddTime);
        final Long _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _result.setUpdateTime(_tmpUpdateTime);
        final int _tmpDirect;
        _tmpDirect = _cursor.getInt(_cursorIndexOfDirect);
        _result.setDirect(_tmpDirect);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final boolean _tmpIsRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp != 0;
        _result.setRead(_tmpIsRead);
        final boolean _tmpIsReplay;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsReplay);
        _tmpIsReplay = _tmp_1 != 0;
        _result.setReplay(_tmpIsReplay);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        _result.setFrom(_tmpFrom);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        _result.setTo(_tmpTo);
        final int _tmpSource;
        _tmpSource = _cursor.getInt(_cursorIndexOfSource);
        _result.setSource(_tmpSource);
        final int _tmpOperate;
        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate);
        _result.setOperate(_tmpOperate);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _result.setExtra(_tmpExtra);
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
   * Returns all messages of the pair whose status is 0 or 1, oldest first; unlike the paged reads,
   * it has no row limit.
   */
  @Override
  public List<ChatMessageInfo> findPending(long fromUserId, long toUserId) {
    // ORDER BY addTime without a direction sorts ascending. The two status values are written into
    // the SQL instead of bound, so changing them means editing this string.
    final String _sql = "SELECT * FROM ChatMessageInfo WHERE userId = ? AND toUserId = ? AND (status = 1 OR status = 0) ORDER BY addTime";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromUserId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toUserId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfToUserId = _cursor.getColumnIndexOrThrow("toUserId");
      final int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chatRoomId");
      final int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("storeId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("contentType");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
      final int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
      final List<ChatMessageInfo> _result = new ArrayList<ChatMessageInfo>(_cursor.getCount());
      // Every matching row is copied, so the list size equals the number of pair messages with
      // status 0 or 1.
      while(_cursor.moveToNext()) {
        final ChatMessageInfo _item;
        _item = new ChatMessageInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpUniqueId;
        _tmpUniqueId = _cursor.getLong(_cursorIndexOfUniqueId);
        _item.setUniqueId(_tmpUniqueId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final long _tmpToUserId;
        _tmpToUserId = _cursor.getLong(_cursorIndexOfToUserId);
        _item.setToUserId(_tmpToUserId);
        final long _tmpChatRoomId;
        _tmpChatRoomId = _cursor.getLong(_cursorIndexOfChatRoomId);
        _item.setChatRoomId(_tmpChatRoomId);
        final long _tmpStoreId;
        _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
        _item.setStoreId(_tmpStoreId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final int _tmpContentType;
        _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
        _item.setContentType(_tmpContentType);
        final Long _tmpAddTime;
        if (_cursor.isNull(_cursorIndexOfAddTime)) {
          _tmpAddTime = null;
        } else {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        }
        _item.setAddTime(_tmpAddTime);
        final Long _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _item.setUpdateTime(_tmpUpdateTime);
        final int _tmpDirect;
        _tmpDirect = _cursor.getInt(_cursorIndexOfDirect);
        _item.setDirect(_tmpDirect);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final boolean _tmpIsRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp != 0;
        _item.setRead(_tmpIsRead);
        final boolean _tmpIsReplay;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsReplay);
        _tmpIsReplay = _tmp_1 != 0;
        _item.setReplay(_tmpIsReplay);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        _item.setFrom(_tmpFrom);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        _item.setTo(_tmpTo);
        final int _tmpSource;
        _tmpSource = _cursor.getInt(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final int _tmpOperate;
        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate);
        _item.setOperate(_tmpOperate);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the pair's unread messages, oldest first, under a two-part rule written into the SQL.
   */
  @Override
  public List<ChatMessageInfo> findUnread(long fromUserId, long toUserId) {
    // A row qualifies when isRead is 0 and either direct is 2 with contentType other than 3, or
    // operate is 10 or 100. Example: isRead 0, direct 2, contentType 3, operate 10 passes through
    // the second branch; the same row with operate 5 is left out. A row with isRead 1 never
    // qualifies.
    final String _sql = "SELECT * FROM ChatMessageInfo WHERE userId = ? AND toUserId = ? AND ((isRead = 0 and direct = 2 and contentType != 3) or ((operate = 10 or operate = 100) and isRead = 0)) ORDER BY addTime";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromUserId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toUserId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfToUserId = _cursor.getColumnIndexOrThrow("toUserId");
      final int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chatRoomId");
      final int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("storeId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("contentType");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
      final int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
      final List<ChatMessageInfo> _result = new ArrayList<ChatMessageInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessageInfo _item;
        _item = new ChatMessageInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpUniqueId;
        _tmpUniqueId = _cursor.getLong(_cursorIndexOfUniqueId);
        _item.setUniqueId(_tmpUniqueId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final long _tmpToUserId;
        _tmpToUserId = _cursor.getLong(_cursorIndexOfToUserId);
        _item.setToUserId(_tmpToUserId);
        final long _tmpChatRoomId;
        _tmpChatRoomId = _cursor.getLong(_cursorIndexOfChatRoomId);
        _item.setChatRoomId(_tmpChatRoomId);
        final long _tmpStoreId;
        _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
        _item.setStoreId(_tmpStoreId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final int _tmpContentType;
        _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
        _item.setContentType(_tmpContentType);
        final Long _tmpAddTime;
        if (_cursor.isNull(_cursorIndexOfAddTime)) {
          _tmpAddTime = null;
        } else {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        }
        _item.setAddTime(_tmpAddTime);
        final Long _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _item.setUpdateTime(_tmpUpdateTime);
        final int _tmpDirect;
        _tmpDirect = _cursor.getInt(_cursorIndexOfDirect);
        _item.setDirect(_tmpDirect);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final boolean _tmpIsRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp != 0;
        _item.setRead(_tmpIsRead);
        final boolean _tmpIsReplay;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsReplay);
        _tmpIsReplay = _tmp_1 != 0;
        _item.setReplay(_tmpIsReplay);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        _item.setFrom(_tmpFrom);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        _item.setTo(_tmpTo);
        final int _tmpSource;
        _tmpSource = _cursor.getInt(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final int _tmpOperate;
        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate);
        _item.setOperate(_tmpOperate);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Adds up msgCount over the chatSession rows whose from and to match the arguments. It does not
   * count ChatMessageInfo rows, so the result follows whatever chatSession holds.
   */
  @Override
  public int countUnread(long fromUserId, long toUserId) {
    // from and to are SQL keywords, hence the backticks. SUM over no matching rows still yields
    // one row holding NULL, so the else branch below is not what handles a pair with no session
    // rows.
    final String _sql = "SELECT SUM(msgCount) FROM chatSession where `from` = ? AND `to` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromUserId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toUserId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts messages of the pair whose direct column equals the given value; an unused value gives
   * 0.
   */
  @Override
  public int countByDirection(long fromUserId, long toUserId, int direct) {
    final String _sql = "SELECT COUNT(*) FROM ChatMessageInfo WHERE userId = ? AND toUserId = ? AND direct = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromUserId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toUserId);
    _argIndex = 3;
    // direct is bound as a long from an int, and the match is exact, so the count covers only rows
    // holding this same value.
    _statement.bindLong(_argIndex, direct);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every message of the pair, oldest first, with no limit, so the list grows with the
   * whole conversation.
   */
  @Override
  public List<ChatMessageInfo> queryMessages(long fromUserId, long toUserId) {
    // Ascending order here is the reverse of findMessagesPage and findLatest, which both read
    // newest first.
    final String _sql = "SELECT * FROM ChatMessageInfo WHERE userId = ? AND toUserId = ? ORDER BY addTime ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromUserId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toUserId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfToUserId = _cursor.getColumnIndexOrThrow("toUserId");
      final int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chatRoomId");
      final int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("storeId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("contentType");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
      final int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
      // getCount makes the cursor count every row before copying starts, and the list is sized
      // from it, so a long conversation is held in memory all at once.
      final List<ChatMessageInfo> _result = new ArrayList<ChatMessageInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessageInfo _item;
        _item = new ChatMessageInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpUniqueId;
        _tmpUniqueId = _cursor.getLong(_cursorIndexOfUniqueId);
        _item.setUniqueId(_tmpUniqueId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final long _tmpToUserId;
        _tmpToUserId = _cursor.getLong(_cursorIndexOfToUserId);
        _item.setToUserId(_tmpToUserId);
        final long _tmpChatRoomId;
        _tmpChatRoomId = _cursor.getLong(_cursorIndexOfChatRoomId);
        _item.setChatRoomId(_tmpChatRoomId);
        final long _tmpStoreId;
        _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
        _item.setStoreId(_tmpStoreId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final int _tmpContentType;
        _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
        _item.setContentType(_tmpContentType);
        final Long _tmpAddTime;
        if (_cursor.isNull(_cursorIndexOfAddTime)) {
          _tmpAddTime = null;
        } else {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        }
        _item.setAddTime(_tmpAddTime);
        final Long _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _item.setUpdateTime(_tmpUpdateTime);
        final int _tmpDirect;
        _tmpDirect = _cursor.getInt(_cursorIndexOfDirect);
        _item.setDirect(_tmpDirect);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final boolean _tmpIsRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp != 0;
        _item.setRead(_tmpIsRead);
        final boolean _tmpIsReplay;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsReplay);
        _tmpIsReplay = _tmp_1 != 0;
        _item.setReplay(_tmpIsReplay);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        _item.setFrom(_tmpFrom);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        _item.setTo(_tmpTo);
        final int _tmpSource;
        _tmpSource = _cursor.getInt(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final int _tmpOperate;
        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate);
        _item.setOperate(_tmpOperate);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Pages the pair's messages oldest first, with offset counted from the oldest message. Example:
   * limit 20 and offset 20 return the 21st to the 40th oldest.
   */
  @Override
  public List<ChatMessageInfo> queryMessagesPaged(long fromUserId, long toUserId, int limit,
      int offset) {
    // With ascending order, a message inserted later with the newest addTime lands at the end and
    // leaves earlier pages unchanged. One with NULL or an older addTime shifts the pages that
    // follow it.
    final String _sql = "SELECT * FROM ChatMessageInfo WHERE userId = ? AND toUserId = ? ORDER BY addTime ASC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromUserId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toUserId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    _statement.bindLong(_argIndex, offset);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfToUserId = _cursor.getColumnIndexOrThrow("toUserId");
      final int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chatRoomId");
      final int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("storeId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("contentType");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
      final int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
      final List<ChatMessageInfo> _result = new ArrayList<ChatMessageInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessageInfo _item;
        _item = new ChatMessageInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpUniqueId;
        _tmpUniqueId = _cursor.getLong(_cursorIndexOfUniqueId);
        _item.setUniqueId(_tmpUniqueId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final long _tmpToUserId;
        _tmpToUserId = _cursor.getLong(_cursorIndexOfToUserId);
        _item.setToUserId(_tmpToUserId);
        final long _tmpChatRoomId;
        _tmpChatRoomId = _cursor.getLong(_cursorIndexOfChatRoomId);
        _item.setChatRoomId(_tmpChatRoomId);
        final long _tmpStoreId;
        _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
        _item.setStoreId(_tmpStoreId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final int _tmpContentType;
        _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
        _item.setContentType(_tmpContentType);
        final Long _tmpAddTime;
        if (_cursor.isNull(_cursorIndexOfAddTime)) {
          _tmpAddTime = null;
        } else {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        }
        _item.setAddTime(_tmpAddTime);
        final Long _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _item.setUpdateTime(_tmpUpdateTime);
        final int _tmpDirect;
        _tmpDirect = _cursor.getInt(_cursorIndexOfDirect);
        _item.setDirect(_tmpDirect);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final boolean _tmpIsRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp != 0;
        _item.setRead(_tmpIsRead);
        final boolean _tmpIsReplay;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsReplay);
        _tmpIsReplay = _tmp_1 != 0;
        _item.setReplay(_tmpIsReplay);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        _item.setFrom(_tmpFrom);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        _item.setTo(_tmpTo);
        final int _tmpSource;
        _tmpSource = _cursor.getInt(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final int _tmpOperate;
        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate);
        _item.setOperate(_tmpOperate);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the message with the given uniqueId among all users and rooms, or null when none
   * exists.
   */
  @Override
  public ChatMessageInfo findByUniqueId(long uniqueId) {
    // Unlike findByIds, no user pair narrows the search, so if two conversations hold the same
    // uniqueId the first row SQLite returns is the one copied.
    final String _sql = "SELECT * FROM ChatMessageInfo WHERE uniqueId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uniqueId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfToUserId = _cursor.getColumnIndexOrThrow("toUserId");
      final int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chatRoomId");
      final int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("storeId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("contentType");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
      final int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
      final ChatMessageInfo _result;
      if(_cursor.moveToFirst()) {
        _result = new ChatMessageInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpUniqueId;
        _tmpUniqueId = _cursor.getLong(_cursorIndexOfUniqueId);
        _result.setUniqueId(_tmpUniqueId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final long _tmpToUserId;
        _tmpToUserId = _cursor.getLong(_cursorIndexOfToUserId);
        _result.setToUserId(_tmpToUserId);
        final long _tmpChatRoomId;
        _tmpChatRoomId = _cursor.getLong(_cursorIndexOfChatRoomId);
        _result.setChatRoomId(_tmpChatRoomId);
        final long _tmpStoreId;
        _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
        _result.setStoreId(_tmpStoreId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result.setContent(_tmpContent);
        final int _tmpContentType;
        _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
        _result.setContentType(_tmpContentType);
        final Long _tmpAddTime;
        if (_cursor.isNull(_cursorIndexOfAddTime)) {
          _tmpAddTime = null;
        } else {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        }
        _result.setAddTime(_tmpAddTime);
        final Long _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _result.setUpdateTime(_tmpUpdateTime);
        final int _tmpDirect;
        _tmpDirect = _cursor.getInt(_cursorIndexOfDirect);
        _result.setDirect(_tmpDirect);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final boolean _tmpIsRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp != 0;
        _result.setRead(_tmpIsRead);
        final boolean _tmpIsReplay;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsReplay);
        _tmpIsReplay = _tmp_1 != 0;
        _result.setReplay(_tmpIsReplay);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        _result.setFrom(_tmpFrom);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        _result.setTo(_tmpTo);
        final int _tmpSource;
        _tmpSource = _cursor.getInt(_cursorIndexOfSource);
        _result.setSource(_tmpSource);
        final int _tmpOperate;
        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate);
        _result.setOperate(_tmpOperate);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _result.setExtra(_tmpExtra);
      } else {
        // An empty cursor leaves the result null, and callers have to check for null before using
        // it.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen in finally, so they also run when a
      // column lookup throws before any row is read.
      _cursor.close();
      _statement.release();
    }
  }
}
