package com.iqiyi.cola.chatsdk.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.iqiyi.cola.chatsdk.db.model.ChatSessionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Room data access for ChatSessionInfo rows. Every read in this class skips rows whose operate is
 * -1, so deleteById hides a row from all of them, while delete removes the row outright.
 */
@SuppressWarnings("unchecked")
public class ChatSessionDaoImpl implements ChatSessionDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter __insertionAdapterOfChatSessionInfo;
    /**
     * The deletion and update adapters share one base type. Which SQL each runs is fixed only by
     * its createQuery.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfChatSessionInfo;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfChatSessionInfo;
    private final SharedSQLiteStatement __preparedStmtOfMarkOperated;

    public ChatSessionDaoImpl(RoomDatabase database) {
        this.database = database;
        this.__insertionAdapterOfChatSessionInfo = new EntityInsertionAdapter<ChatSessionInfo>(database) {
            @Override
            public String createQuery() {
                // With OR REPLACE, a row that conflicts on a unique key deletes the stored row
                // before this one is written. The new row carries its own operate value, so
                // re-inserting a session that deleteById marked makes it visible again unless
                // operate is still -1.
                return "INSERT OR REPLACE INTO `ChatSessionInfo`(`id`,`my_cola_id`,`itype`,`msg_content`,`from_cola_id`,`to`,`chat_room_id`,`msg_id`,`msg_add_time`,`msg_count`,`nick_name`,`user_icon`,`sex`,`is_online`,`chat_room_name`,`chat_room_type`,`storeId`,`operate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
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
                final int __tmp;
                // Stored as 1 or 0. The readers treat any nonzero value as true, so a stored 2
                // reads back as online.
                __tmp = value.isOnline() ? 1 : 0;
                stmt.bindLong(14, __tmp);
                if (value.getChatRoomName() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getChatRoomName());
                }
                stmt.bindLong(16, value.getChatRoomType());
                // The entity field extraId lives in the column storeId. The update binding and the
                // readers' storeId index must stay in step with this name.
                stmt.bindLong(17, value.getExtraId());
                stmt.bindLong(18, value.getOperate());
            }
        };
        // Only the id is bound, so the other fields of the passed object play no part. An id with
        // no row deletes nothing and does not fail.
        this.__deletionAdapterOfChatSessionInfo = new EntityDeletionOrUpdateAdapter<ChatSessionInfo>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `ChatSessionInfo` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ChatSessionInfo value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfChatSessionInfo = new EntityDeletionOrUpdateAdapter<ChatSessionInfo>(database) {
            @Override
            public String createQuery() {
                // With OR ABORT, a constraint violation aborts the statement and throws. update()
                // then skips setTransactionSuccessful, and endTransaction rolls the change back.
                return "UPDATE OR ABORT `ChatSessionInfo` SET `id` = ?,`my_cola_id` = ?,`itype` = ?,`msg_content` = ?,`from_cola_id` = ?,`to` = ?,`chat_room_id` = ?,`msg_id` = ?,`msg_add_time` = ?,`msg_count` = ?,`nick_name` = ?,`user_icon` = ?,`sex` = ?,`is_online` = ?,`chat_room_name` = ?,`chat_room_type` = ?,`storeId` = ?,`operate` = ? WHERE `id` = ?";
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
                final int __tmp;
                __tmp = value.isOnline() ? 1 : 0;
                stmt.bindLong(14, __tmp);
                if (value.getChatRoomName() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getChatRoomName());
                }
                stmt.bindLong(16, value.getChatRoomType());
                stmt.bindLong(17, value.getExtraId());
                stmt.bindLong(18, value.getOperate());
                // Parameter 19 is the WHERE id and comes after the 18 SET values, so adding a
                // column shifts this index. If no row has this id, nothing is updated and no error
                // is raised.
                stmt.bindLong(19, value.getId());
            }
        };
        this.__preparedStmtOfMarkOperated = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Every read query in this class filters on operate<>-1, so this marker must match
                // those filters exactly. If one side changes and the other does not, marked rows
                // reappear or live rows vanish. The row and its id stay in the table.
                String query = "UPDATE chatSessionInfo SET operate= -1 WHERE id = ?";
                return query;
            }
        };
    }

    @Override
    public void insert(ChatSessionInfo chatSession) {
        // If insert throws, setTransactionSuccessful is skipped, so endTransaction rolls the write
        // back and the exception propagates.
        this.database.beginTransaction();
        try {
            this.__insertionAdapterOfChatSessionInfo.insert(chatSession);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void delete(ChatSessionInfo chatSession) {
        this.database.beginTransaction();
        try {
            // A hard delete: the row is gone. This differs from deleteById, which only marks the
            // row.
            this.__deletionAdapterOfChatSessionInfo.handle(chatSession);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void update(ChatSessionInfo chatSession) {
        this.database.beginTransaction();
        try {
            this.__updateAdapterOfChatSessionInfo.handle(chatSession);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    // Soft delete: the row stays but is marked with operate = -1
    @Override
    public void deleteById(long id) {
        // The shared statement is acquired before the transaction starts. It is released in the
        // finally after endTransaction, so it goes back for reuse even when the update throws.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfMarkOperated.acquire();
        this.database.beginTransaction();
        try {
            int _argIndex = 1;
            // An id with no row updates nothing and does not fail.
            _stmt.bindLong(_argIndex, id);
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.__preparedStmtOfMarkOperated.release(_stmt);
        }
    }

    @Override
    public List<ChatSessionInfo> findAll() {
        // Newest first by msg_add_time. Rows with equal times come back in no fixed order, and
        // marked rows are left out.
        final String _sql = "SELECT * FROM chatSessionInfo WHERE operate<>-1 ORDER BY msg_add_time desc";
        // The query comes from a shared pool. It must be released exactly once, which the inner
        // finally does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The query runs inside a transaction so the row count used for sizing and the rows
        // themselves come from one snapshot.
        this.database.beginTransaction();
        try {
            final Cursor _cursor = this.database.query(_statement);
            try {
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing.
                // That happens before any row is read, so a schema mismatch fails the whole call
                // rather than returning partial objects.
                final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                final int _cursorIndexOfMyColaId = _cursor.getColumnIndexOrThrow("my_cola_id");
                final int _cursorIndexOfItype = _cursor.getColumnIndexOrThrow("itype");
                final int _cursorIndexOfMsgContent = _cursor.getColumnIndexOrThrow("msg_content");
                final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from_cola_id");
                final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
                final int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chat_room_id");
                final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msg_id");
                final int _cursorIndexOfMsgAddTime = _cursor.getColumnIndexOrThrow("msg_add_time");
                final int _cursorIndexOfMsgCount = _cursor.getColumnIndexOrThrow("msg_count");
                final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nick_name");
                final int _cursorIndexOfUserIcon = _cursor.getColumnIndexOrThrow("user_icon");
                final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
                final int _cursorIndexOfOnline = _cursor.getColumnIndexOrThrow("is_online");
                final int _cursorIndexOfChatRoomName = _cursor.getColumnIndexOrThrow("chat_room_name");
                final int _cursorIndexOfChatRoomType = _cursor.getColumnIndexOrThrow("chat_room_type");
                final int _cursorIndexOfExtraId = _cursor.getColumnIndexOrThrow("storeId");
                final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
                // The list is presized to the row count. An empty table gives an empty list, never
                // null.
                final List<ChatSessionInfo> _result = new ArrayList<ChatSessionInfo>(_cursor.getCount());
                while(_cursor.moveToNext()) {
                    final ChatSessionInfo _item;
                    _item = new ChatSessionInfo();
                    _item.setId(_cursor.getLong(_cursorIndexOfId));
                    _item.setMyColaId(_cursor.getLong(_cursorIndexOfMyColaId));
                    _item.setItype(_cursor.getString(_cursorIndexOfItype));
                    _item.setMsgContent(_cursor.getString(_cursorIndexOfMsgContent));
                    _item.setFrom(_cursor.getLong(_cursorIndexOfFrom));
                    _item.setTo(_cursor.getLong(_cursorIndexOfTo));
                    _item.setChatRoomId(_cursor.getLong(_cursorIndexOfChatRoomId));
                    _item.setMsgId(_cursor.getLong(_cursorIndexOfMsgId));
                    _item.setMsgAddTime(_cursor.getLong(_cursorIndexOfMsgAddTime));
                    _item.setMsgCount(_cursor.getInt(_cursorIndexOfMsgCount));
                    _item.setNickName(_cursor.getString(_cursorIndexOfNickName));
                    _item.setUserIcon(_cursor.getString(_cursorIndexOfUserIcon));
                    _item.setSex(_cursor.getInt(_cursorIndexOfSex));
                    final boolean _tmpIsOnline;
                    // Any nonzero stored value is read as true, matching the 1/0 written by the
                    // adapters.
                    _tmpIsOnline = _cursor.getInt(_cursorIndexOfOnline) != 0;
                    _item.setOnline(_tmpIsOnline);
                    _item.setChatRoomName(_cursor.getString(_cursorIndexOfChatRoomName));
                    _item.setChatRoomType(_cursor.getInt(_cursorIndexOfChatRoomType));
                    _item.setExtraId(_cursor.getLong(_cursorIndexOfExtraId));
                    _item.setOperate(_cursor.getInt(_cursorIndexOfOperate));
                    _result.add(_item);
                }
                // This is marked successful only after every row has been copied. If a read throws
                // partway, the transaction ends without success and nothing is returned.
                this.database.setTransactionSuccessful();
                return _result;
            } finally {
                // The cursor is closed and the pooled query released before the outer finally ends
                // the transaction. The query must not be touched after release.
                _cursor.close();
                _statement.release();
            }
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<ChatSessionInfo> findByUser(long myColaId, long from) {
        // The second argument is compared with the id column, not from_cola_id. A row comes back
        // only if its id equals that value, it belongs to myColaId, and it is not marked.
        final String _sql = "SELECT * FROM chatSessionInfo WHERE my_cola_id = ? AND id = ? AND operate<>-1";
        // The 2 here is the number of bound arguments and must equal the count of ? in the SQL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, myColaId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, from);
        this.database.beginTransaction();
        try {
            final Cursor _cursor = this.database.query(_statement);
            try {
                final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                final int _cursorIndexOfMyColaId = _cursor.getColumnIndexOrThrow("my_cola_id");
                final int _cursorIndexOfItype = _cursor.getColumnIndexOrThrow("itype");
                final int _cursorIndexOfMsgContent = _cursor.getColumnIndexOrThrow("msg_content");
                final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from_cola_id");
                final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
                final int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chat_room_id");
                final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msg_id");
                final int _cursorIndexOfMsgAddTime = _cursor.getColumnIndexOrThrow("msg_add_time");
                final int _cursorIndexOfMsgCount = _cursor.getColumnIndexOrThrow("msg_count");
                final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nick_name");
                final int _cursorIndexOfUserIcon = _cursor.getColumnIndexOrThrow("user_icon");
                final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
                final int _cursorIndexOfOnline = _cursor.getColumnIndexOrThrow("is_online");
                final int _cursorIndexOfChatRoomName = _cursor.getColumnIndexOrThrow("chat_room_name");
                final int _cursorIndexOfChatRoomType = _cursor.getColumnIndexOrThrow("chat_room_type");
                final int _cursorIndexOfExtraId = _cursor.getColumnIndexOrThrow("storeId");
                final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
                // An empty result gives an empty list, never null.
                final List<ChatSessionInfo> _result = new ArrayList<ChatSessionInfo>(_cursor.getCount());
                while(_cursor.moveToNext()) {
                    final ChatSessionInfo _item;
                    _item = new ChatSessionInfo();
                    _item.setId(_cursor.getLong(_cursorIndexOfId));
                    _item.setMyColaId(_cursor.getLong(_cursorIndexOfMyColaId));
                    _item.setItype(_cursor.getString(_cursorIndexOfItype));
                    _item.setMsgContent(_cursor.getString(_cursorIndexOfMsgContent));
                    _item.setFrom(_cursor.getLong(_cursorIndexOfFrom));
                    _item.setTo(_cursor.getLong(_cursorIndexOfTo));
                    _item.setChatRoomId(_cursor.getLong(_cursorIndexOfChatRoomId));
                    _item.setMsgId(_cursor.getLong(_cursorIndexOfMsgId));
                    _item.setMsgAddTime(_cursor.getLong(_cursorIndexOfMsgAddTime));
                    _item.setMsgCount(_cursor.getInt(_cursorIndexOfMsgCount));
                    _item.setNickName(_cursor.getString(_cursorIndexOfNickName));
                    _item.setUserIcon(_cursor.getString(_cursorIndexOfUserIcon));
                    _item.setSex(_cursor.getInt(_cursorIndexOfSex));
                    final boolean _tmpIsOnline;
                    _tmpIsOnline = _cursor.getInt(_cursorIndexOfOnline) != 0;
                    _item.setOnline(_tmpIsOnline);
                    _item.setChatRoomName(_cursor.getString(_cursorIndexOfChatRoomName));
                    _item.setChatRoomType(_cursor.getInt(_cursorIndexOfChatRoomType));
                    _item.setExtraId(_cursor.getLong(_cursorIndexOfExtraId));
                    _item.setOperate(_cursor.getInt(_cursorIndexOfOperate));
                    _result.add(_item);
                }
                this.database.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            this.database.endTransaction();
        }
    }

    // Returns the chat room id of the first matching non-system session, or 0 if there is none
    @Override
    public long countByUser(long myColaId, long from) {
        // This stays 0 when the cursor is empty.
        long chatRoomId = 0;
        // A row whose itype is NULL makes itype <> "system" evaluate to NULL, which is not true,
        // so such rows never match here. The same holds in findByPair.
        final String _sql = "SELECT chat_room_id FROM chatSessionInfo WHERE my_cola_id = ? AND from_cola_id = ? AND operate<>-1 AND itype <>\"system\"";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, myColaId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, from);
        // This read runs without a transaction, unlike findAll and findByUser.
        final Cursor _cursor = this.database.query(_statement);
        try {
            // There is no ORDER BY, so when several sessions match, which row's chat room id comes
            // back is unspecified. A result of 0 cannot tell "no row" from a row whose
            // chat_room_id is 0.
            if (_cursor.moveToFirst()) {
                chatRoomId = _cursor.getLong(0);
            }

            return chatRoomId;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ChatSessionInfo findByPair(long myColaId, long from) {
        final String _sql = "SELECT * FROM chatSessionInfo WHERE my_cola_id = ? AND from_cola_id = ? AND operate<>-1 AND itype <>\"system\"";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, myColaId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, from);
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfMyColaId = _cursor.getColumnIndexOrThrow("my_cola_id");
            final int _cursorIndexOfItype = _cursor.getColumnIndexOrThrow("itype");
            final int _cursorIndexOfMsgContent = _cursor.getColumnIndexOrThrow("msg_content");
            final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from_cola_id");
            final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
            final int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chat_room_id");
            final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msg_id");
            final int _cursorIndexOfMsgAddTime = _cursor.getColumnIndexOrThrow("msg_add_time");
            final int _cursorIndexOfMsgCount = _cursor.getColumnIndexOrThrow("msg_count");
            final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nick_name");
            final int _cursorIndexOfUserIcon = _cursor.getColumnIndexOrThrow("user_icon");
            final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
            final int _cursorIndexOfOnline = _cursor.getColumnIndexOrThrow("is_online");
            final int _cursorIndexOfChatRoomName = _cursor.getColumnIndexOrThrow("chat_room_name");
            final int _cursorIndexOfChatRoomType = _cursor.getColumnIndexOrThrow("chat_room_type");
            final int _cursorIndexOfExtraId = _cursor.getColumnIndexOrThrow("storeId");
            final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
            final ChatSessionInfo _result;
            // Only the first row is read, and with no ORDER BY the choice among several matches is
            // unspecified. The method returns null when nothing matches.
            if(_cursor.moveToFirst()) {
                _result = new ChatSessionInfo();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setMyColaId(_cursor.getLong(_cursorIndexOfMyColaId));
                _result.setItype(_cursor.getString(_cursorIndexOfItype));
                _result.setMsgContent(_cursor.getString(_cursorIndexOfMsgContent));
                _result.setFrom(_cursor.getLong(_cursorIndexOfFrom));
                _result.setTo(_cursor.getLong(_cursorIndexOfTo));
                _result.setChatRoomId(_cursor.getLong(_cursorIndexOfChatRoomId));
                _result.setMsgId(_cursor.getLong(_cursorIndexOfMsgId));
                _result.setMsgAddTime(_cursor.getLong(_cursorIndexOfMsgAddTime));
                _result.setMsgCount(_cursor.getInt(_cursorIndexOfMsgCount));
                _result.setNickName(_cursor.getString(_cursorIndexOfNickName));
                _result.setUserIcon(_cursor.getString(_cursorIndexOfUserIcon));
                _result.setSex(_cursor.getInt(_cursorIndexOfSex));
                final boolean _tmpIsOnline;
                _tmpIsOnline = _cursor.getInt(_cursorIndexOfOnline) != 0;
                _result.setOnline(_tmpIsOnline);
                _result.setChatRoomName(_cursor.getString(_cursorIndexOfChatRoomName));
                _result.setChatRoomType(_cursor.getInt(_cursorIndexOfChatRoomType));
                _result.setExtraId(_cursor.getLong(_cursorIndexOfExtraId));
                _result.setOperate(_cursor.getInt(_cursorIndexOfOperate));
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
    public ChatSessionInfo findBySessionKey(long myColaId, String itype) {
        final String _sql = "SELECT * FROM chatSessionInfo WHERE my_cola_id = ? AND itype = ? AND operate<>-1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, myColaId);
        _argIndex = 2;
        // Binding NULL gives itype = NULL, which is never true in SQL, so a null itype always
        // makes this method return null.
        if (itype == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, itype);
        }
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfMyColaId = _cursor.getColumnIndexOrThrow("my_cola_id");
            final int _cursorIndexOfItype = _cursor.getColumnIndexOrThrow("itype");
            final int _cursorIndexOfMsgContent = _cursor.getColumnIndexOrThrow("msg_content");
            final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from_cola_id");
            final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
            final int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chat_room_id");
            final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msg_id");
            final int _cursorIndexOfMsgAddTime = _cursor.getColumnIndexOrThrow("msg_add_time");
            final int _cursorIndexOfMsgCount = _cursor.getColumnIndexOrThrow("msg_count");
            final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nick_name");
            final int _cursorIndexOfUserIcon = _cursor.getColumnIndexOrThrow("user_icon");
            final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
            final int _cursorIndexOfOnline = _cursor.getColumnIndexOrThrow("is_online");
            final int _cursorIndexOfChatRoomName = _cursor.getColumnIndexOrThrow("chat_room_name");
            final int _cursorIndexOfChatRoomType = _cursor.getColumnIndexOrThrow("chat_room_type");
            final int _cursorIndexOfExtraId = _cursor.getColumnIndexOrThrow("storeId");
            final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
            final ChatSessionInfo _result;
            // Only the first matching row is used. The method returns null when no unmarked row
            // has this myColaId and itype.
            if(_cursor.moveToFirst()) {
                _result = new ChatSessionInfo();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setMyColaId(_cursor.getLong(_cursorIndexOfMyColaId));
                _result.setItype(_cursor.getString(_cursorIndexOfItype));
                _result.setMsgContent(_cursor.getString(_cursorIndexOfMsgContent));
                _result.setFrom(_cursor.getLong(_cursorIndexOfFrom));
                _result.setTo(_cursor.getLong(_cursorIndexOfTo));
                _result.setChatRoomId(_cursor.getLong(_cursorIndexOfChatRoomId));
                _result.setMsgId(_cursor.getLong(_cursorIndexOfMsgId));
                _result.setMsgAddTime(_cursor.getLong(_cursorIndexOfMsgAddTime));
                _result.setMsgCount(_cursor.getInt(_cursorIndexOfMsgCount));
                _result.setNickName(_cursor.getString(_cursorIndexOfNickName));
                _result.setUserIcon(_cursor.getString(_cursorIndexOfUserIcon));
                _result.setSex(_cursor.getInt(_cursorIndexOfSex));
                final boolean _tmpIsOnline;
                _tmpIsOnline = _cursor.getInt(_cursorIndexOfOnline) != 0;
                _result.setOnline(_tmpIsOnline);
                _result.setChatRoomName(_cursor.getString(_cursorIndexOfChatRoomName));
                _result.setChatRoomType(_cursor.getInt(_cursorIndexOfChatRoomType));
                _result.setExtraId(_cursor.getLong(_cursorIndexOfExtraId));
                _result.setOperate(_cursor.getInt(_cursorIndexOfOperate));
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
