package com.iqiyi.cola.chatsdk.db.dao;

import android.database.Cursor;

import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the ChatMessageInfo table. No message is deleted here: the mark methods set
 * operate to -1, and most reads skip such rows with operate<>-1. getAllServerMessages,
 * getStoredServerMessages, getReplayMessages, countType10Messages, countType7Messages and
 * getType8Message do not skip them.
 */
public class ChatMessageDaoImpl implements ChatMessageDao {
    private final android.arch.b.b.f_2 database;
    /**
     * Its SQL is fixed once in the constructor. The bind positions in the binder must match the
     * column list in that SQL one for one.
     */
    private final android.arch.b.b.c_2<ChatMessageInfo> insertAdapter;
    /**
     * The four update statements are built once here and reused on every call.
     */
    private final android.arch.b.b.j_2 clearReplayStatement;
    private final android.arch.b.b.j_2 markRoomDeletedStatement;
    private final android.arch.b.b.j_2 markRoomSpecialDeletedStatement;
    private final android.arch.b.b.j_2 markRowDeletedStatement;

    public ChatMessageDaoImpl(android.arch.b.b.f_2 database) {
        this.database = database;
        this.insertAdapter = new android.arch.b.b.c_2<ChatMessageInfo>(database) {
            // Binds the 19 columns in the order of the INSERT column list below. Moving a column
            // in one place but not the other shifts every later value into the wrong column.
            @Override
            public void a(android.arch.b.a.f_2 stmt, ChatMessageInfo value) {
                // The id is bound as given, but nullif(?, 0) in the SQL turns an id of 0 into
                // NULL. A message with id 0 is therefore written with a NULL id, not a literal 0.
                stmt.a(1, value.getId());
                stmt.a(2, value.getUniqueId());
                stmt.a(3, value.getUserId());
                stmt.a(4, value.getToUserId());
                stmt.a(5, value.getChatRoomId());
                stmt.a(6, value.getStoreId());
                // Nullable fields use the one-argument form so they are stored as SQL NULL. Only
                // content, add_time, update_time, from, to and extra are handled this way.
                if (value.getContent() == null) {
                    stmt.a(7);
                } else {
                    stmt.a(7, value.getContent());
                }

                stmt.a(8, value.getContentType());
                // add_time is a boxed Long. A null is stored as NULL, and the readers below map
                // NULL back to null rather than 0.
                if (value.getAddTime() == null) {
                    stmt.a(9);
                } else {
                    stmt.a(9, value.getAddTime().longValue());
                }

                if (value.getUpdateTime() == null) {
                    stmt.a(10);
                } else {
                    stmt.a(10, value.getUpdateTime().longValue());
                }

                stmt.a(11, value.getDirect());
                stmt.a(12, value.getStatus());
                // Booleans are stored as 1 or 0. The readers treat any nonzero value as true.
                stmt.a(13, value.isRead() ? 1L : 0L);
                stmt.a(14, value.isReplay() ? 1L : 0L);
                if (value.getFrom() == null) {
                    stmt.a(15);
                } else {
                    stmt.a(15, value.getFrom());
                }

                if (value.getTo() == null) {
                    stmt.a(16);
                } else {
                    stmt.a(16, value.getTo());
                }

                stmt.a(17, value.getSource());
                stmt.a(18, value.getOperate());
                if (value.getExtra() == null) {
                    stmt.a(19);
                } else {
                    stmt.a(19, value.getExtra());
                }

            }

            @Override
            public String a() {
                // With INSERT OR REPLACE, a row that collides with an existing one on a primary or
                // unique key replaces it instead of failing. "from" and "to" are back-quoted
                // because both are SQL keywords.
                return "INSERT OR REPLACE INTO `ChatMessageInfo`(`id`,`unique_id`,`user_id`,`to_user_id`,`chat_room_id`,`store_id`,`content`,`content_type`,`add_time`,`update_time`,`direct`,`status`,`isRead`,`isReplay`,`from`,`to`,`source`,`operate`,`extra`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.clearReplayStatement = new android.arch.b.b.j_2(database) {
            @Override
            public String a() {
                // Placeholder 1 is the room and placeholder 2 is the user, the reverse of
                // clearReplay's parameter order.
                return "UPDATE chatmessageinfo SET isReplay= 0 WHERE chat_room_id = ? AND user_id = ?";
            }
        };
        this.markRoomDeletedStatement = new android.arch.b.b.j_2(database) {
            @Override
            public String a() {
                return "UPDATE chatmessageinfo SET operate= -1 WHERE chat_room_id = ?";
            }
        };
        this.markRoomSpecialDeletedStatement = new android.arch.b.b.j_2(database) {
            @Override
            public String a() {
                return "UPDATE chatmessageinfo SET operate= -1 WHERE chat_room_id = ? AND content_type ==9";
            }
        };
        this.markRowDeletedStatement = new android.arch.b.b.j_2(database) {
            @Override
            public String a() {
                return "UPDATE chatmessageinfo SET operate= -1 WHERE rowid = ?";
            }
        };
    }

    /**
     * f() runs before the try and g() runs in finally, around the write. h() is reached only if
     * a(message) returns normally, so a throwing insert skips h() but still runs g().
     */
    @Override
    public void insert(ChatMessageInfo message) {
        this.database.f();

        try {
            this.insertAdapter.a(message);
            this.database.h();
        } finally {
            this.database.g();
        }
    }

    /**
     * This uses the same f(), h() and g() order as insert. id is assigned only inside the try, so
     * when b(message) throws, the exception propagates after g() and nothing is returned.
     */
    @Override
    public long insertAndGetId(ChatMessageInfo message) {
        this.database.f();

        long id;
        try {
            id = this.insertAdapter.b(message);
            this.database.h();
        } finally {
            this.database.g();
        }

        return id;
    }

    /**
     * Resets isReplay to 0 for every message of this user in this room.
     */
    @Override
    public void clearReplay(long userId, long chatRoomId) {
        android.arch.b.a.f_2 stmt = this.clearReplayStatement.c();
        this.database.f();

        try {
            // The room is bound first and the user second, matching the placeholder order in the
            // SQL rather than this method's parameter order.
            stmt.a(1, chatRoomId);
            stmt.a(2, userId);
            stmt.a();
            this.database.h();
        } finally {
            // g() runs before a(stmt), and both run on every path, including when the update
            // throws.
            this.database.g();
            this.clearReplayStatement.a(stmt);
        }

    }

    /**
     * Marks all of the room's messages as deleted, for every user and content type. No row is
     * removed.
     */
    @Override
    public void markRoomDeleted(long chatRoomId) {
        android.arch.b.a.f_2 stmt = this.markRoomDeletedStatement.c();
        this.database.f();

        try {
            stmt.a(1, chatRoomId);
            stmt.a();
            this.database.h();
        } finally {
            this.database.g();
            this.markRoomDeletedStatement.a(stmt);
        }

    }

    // Marks only the room's messages of content type 9 as deleted.
    @Override
    public void markRoomSpecialDeleted(long chatRoomId) {
        android.arch.b.a.f_2 stmt = this.markRoomSpecialDeletedStatement.c();
        this.database.f();

        try {
            stmt.a(1, chatRoomId);
            stmt.a();
            this.database.h();
        } finally {
            this.database.g();
            this.markRoomSpecialDeletedStatement.a(stmt);
        }

    }

    /**
     * Marks a single row by rowid. Passing the 0 that getRowIdByUniqueId returns on a miss changes
     * only a row whose rowid is 0, if one exists.
     */
    @Override
    public void markRowDeleted(long rowId) {
        android.arch.b.a.f_2 stmt = this.markRowDeletedStatement.c();
        this.database.f();

        try {
            stmt.a(1, rowId);
            stmt.a();
            this.database.h();
        } finally {
            this.database.g();
            this.markRowDeletedStatement.a(stmt);
        }

    }

    /**
     * Returns the user's messages in the room, oldest add_time first, skipping rows marked
     * deleted. Of the rows with unique_id -2, only the newest by id is kept. With such rows at id
     * 5 and id 9, only id 9 is returned.
     */
    @Override
    public List<ChatMessageInfo> getMessages(long userId, long chatRoomId) {
        // The first branch is not filtered by room or user; the outer WHERE filters both branches.
        // If the newest -2 row has operate -1, the outer filter drops it and no older -2 row takes
        // its place. If there is no -2 row, max(id) is NULL and id = NULL matches nothing, so only
        // the first branch contributes. Rows with a NULL add_time sort before all others.
        android.arch.b.b.i_2 _statement = android.arch.b.b.i_2.a(" SELECT * FROM (SELECT * FROM ChatMessageInfo WHERE unique_id <> -2 union all  SELECT * FROM ChatMessageInfo WHERE id =(SELECT  max(id) FROM ChatMessageInfo WHERE unique_id =-2 AND chat_room_id = ? AND user_id = ?))  WHERE chat_room_id = ? AND user_id = ? AND operate<>-1 ORDER BY add_time", 4);
        // The same room and user are bound twice: positions 1 and 2 feed the max(id) subquery, and
        // 3 and 4 feed the outer filter. The count 4 passed above must equal the number of
        // placeholders.
        _statement.a(1, chatRoomId);
        _statement.a(2, userId);
        _statement.a(3, chatRoomId);
        _statement.a(4, userId);
        // The read runs inside the same f(), h() and g() order as the writes. h() is reached only
        // after every row has been copied into the list.
        this.database.f();

        List<ChatMessageInfo> messages;
        try {
            Cursor _cursor = this.database.a(_statement);

            try {
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so
                // a renamed column fails here before any row is read.
                int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("unique_id");
                int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
                int _cursorIndexOfToUserId = _cursor.getColumnIndexOrThrow("to_user_id");
                int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chat_room_id");
                int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("store_id");
                int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
                int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("content_type");
                int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("add_time");
                int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
                int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
                int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
                int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
                int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
                int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
                int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
                int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
                int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
                int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
                // The list is sized from the row count. An empty result gives an empty list, never
                // null.
                List<ChatMessageInfo> _result = new ArrayList<>(_cursor.getCount());

                while (_cursor.moveToNext()) {
                    ChatMessageInfo _item = new ChatMessageInfo();
                    _item.setId(_cursor.getLong(_cursorIndexOfId));
                    _item.setUniqueId(_cursor.getLong(_cursorIndexOfUniqueId));
                    _item.setUserId(_cursor.getLong(_cursorIndexOfUserId));
                    _item.setToUserId(_cursor.getLong(_cursorIndexOfToUserId));
                    _item.setChatRoomId(_cursor.getLong(_cursorIndexOfChatRoomId));
                    _item.setStoreId(_cursor.getLong(_cursorIndexOfStoreId));
                    _item.setContent(_cursor.getString(_cursorIndexOfContent));
                    _item.setContentType(_cursor.getInt(_cursorIndexOfContentType));
                    // isNull is checked first because getLong on a NULL column gives 0 rather than
                    // null.
                    _item.setAddTime(_cursor.isNull(_cursorIndexOfAddTime) ? null : _cursor.getLong(_cursorIndexOfAddTime));
                    _item.setUpdateTime(_cursor.isNull(_cursorIndexOfUpdateTime) ? null : _cursor.getLong(_cursorIndexOfUpdateTime));
                    _item.setDirect(_cursor.getInt(_cursorIndexOfDirect));
                    _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                    // Any value other than 0 reads as true.
                    _item.setRead(_cursor.getInt(_cursorIndexOfIsRead) != 0);
                    _item.setReplay(_cursor.getInt(_cursorIndexOfIsReplay) != 0);
                    _item.setFrom(_cursor.getString(_cursorIndexOfFrom));
                    _item.setTo(_cursor.getString(_cursorIndexOfTo));
                    _item.setSource(_cursor.getInt(_cursorIndexOfSource));
                    _item.setOperate(_cursor.getInt(_cursorIndexOfOperate));
                    _item.setExtra(_cursor.getString(_cursorIndexOfExtra));
                    _result.add(_item);
                }

                this.database.h();
                messages = _result;
            } finally {
                // The cursor is closed and b() runs before g() in the outer finally, on success
                // and on failure alike.
                _cursor.close();
                _statement.b();
            }
        } finally {
            this.database.g();
        }
        return messages;
    }

    /**
     * This is the same as getMessages, with the outer filter also requiring content_type below 7.
     * Types 7 and above are dropped, including the newest -2 row if its type is 7 or higher.
     */
    @Override
    public List<ChatMessageInfo> getMessagesWithContentTypeBelow7(long userId, long chatRoomId) {
        android.arch.b.b.i_2 _statement = android.arch.b.b.i_2.a(" SELECT * FROM (SELECT * FROM ChatMessageInfo WHERE unique_id <> -2 union all  SELECT * FROM ChatMessageInfo WHERE id =(SELECT  max(id) FROM ChatMessageInfo WHERE unique_id =-2 AND chat_room_id = ? AND user_id = ?))  WHERE chat_room_id = ? AND user_id = ? AND operate<>-1 AND content_type<7 ORDER BY add_time", 4);
        _statement.a(1, chatRoomId);
        _statement.a(2, userId);
        _statement.a(3, chatRoomId);
        _statement.a(4, userId);
        this.database.f();

        List<ChatMessageInfo> messages;
        try {
            Cursor _cursor = this.database.a(_statement);

            try {
                int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("unique_id");
                int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
                int _cursorIndexOfToUserId = _cursor.getColumnIndexOrThrow("to_user_id");
                int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chat_room_id");
                int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("store_id");
                int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
                int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("content_type");
                int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("add_time");
                int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
                int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
                int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
                int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
                int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
                int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
                int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
                int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
                int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
                int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
                List<ChatMessageInfo> _result = new ArrayList<>(_cursor.getCount());

                while (_cursor.moveToNext()) {
                    ChatMessageInfo _item = new ChatMessageInfo();
                    _item.setId(_cursor.getLong(_cursorIndexOfId));
                    _item.setUniqueId(_cursor.getLong(_cursorIndexOfUniqueId));
                    _item.setUserId(_cursor.getLong(_cursorIndexOfUserId));
                    _item.setToUserId(_cursor.getLong(_cursorIndexOfToUserId));
                    _item.setChatRoomId(_cursor.getLong(_cursorIndexOfChatRoomId));
                    _item.setStoreId(_cursor.getLong(_cursorIndexOfStoreId));
                    _item.setContent(_cursor.getString(_cursorIndexOfContent));
                    _item.setContentType(_cursor.getInt(_cursorIndexOfContentType));
                    _item.setAddTime(_cursor.isNull(_cursorIndexOfAddTime) ? null : _cursor.getLong(_cursorIndexOfAddTime));
                    _item.setUpdateTime(_cursor.isNull(_cursorIndexOfUpdateTime) ? null : _cursor.getLong(_cursorIndexOfUpdateTime));
                    _item.setDirect(_cursor.getInt(_cursorIndexOfDirect));
                    _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                    _item.setRead(_cursor.getInt(_cursorIndexOfIsRead) != 0);
                    _item.setReplay(_cursor.getInt(_cursorIndexOfIsReplay) != 0);
                    _item.setFrom(_cursor.getString(_cursorIndexOfFrom));
                    _item.setTo(_cursor.getString(_cursorIndexOfTo));
                    _item.setSource(_cursor.getInt(_cursorIndexOfSource));
                    _item.setOperate(_cursor.getInt(_cursorIndexOfOperate));
                    _item.setExtra(_cursor.getString(_cursorIndexOfExtra));
                    _result.add(_item);
                }

                this.database.h();
                messages = _result;
            } finally {
                _cursor.close();
                _statement.b();
            }
        } finally {
            this.database.g();
        }
        return messages;
    }

    /**
     * Returns one page of the getMessages result, restricted to store_id above 0. limit and offset
     * apply after sorting by add_time: limit 20 with offset 40 returns the 41st to 60th matching
     * rows. In SQLite a negative limit means no limit. The store_id filter sits in the outer
     * query, so the newest -2 row is dropped too if its store_id is 0 or below.
     */
    @Override
    public List<ChatMessageInfo> getStoredMessagesPage(long userId, long chatRoomId, int limit, int offset) {
        android.arch.b.b.i_2 _statement = android.arch.b.b.i_2.a(" SELECT * FROM (SELECT * FROM ChatMessageInfo WHERE unique_id <> -2 union all  SELECT * FROM ChatMessageInfo WHERE id =(SELECT  max(id) FROM ChatMessageInfo WHERE unique_id =-2 AND chat_room_id = ? AND user_id = ?))  WHERE chat_room_id = ? AND user_id = ? AND operate<>-1 AND store_id>0 ORDER BY add_time LIMIT ? OFFSET ?", 6);
        _statement.a(1, chatRoomId);
        _statement.a(2, userId);
        _statement.a(3, chatRoomId);
        _statement.a(4, userId);
        // limit and offset take placeholders 5 and 6, after the four room and user values, so the
        // count passed above is 6.
        _statement.a(5, limit);
        _statement.a(6, offset);
        this.database.f();

        List<ChatMessageInfo> messages;
        try {
            Cursor _cursor = this.database.a(_statement);

            try {
                int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("unique_id");
                int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
                int _cursorIndexOfToUserId = _cursor.getColumnIndexOrThrow("to_user_id");
                int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chat_room_id");
                int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("store_id");
                int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
                int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("content_type");
                int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("add_time");
                int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
                int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
                int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
                int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
                int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
                int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
                int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
                int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
                int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
                int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
                List<ChatMessageInfo> _result = new ArrayList<>(_cursor.getCount());

                while (_cursor.moveToNext()) {
                    ChatMessageInfo _item = new ChatMessageInfo();
                    _item.setId(_cursor.getLong(_cursorIndexOfId));
                    _item.setUniqueId(_cursor.getLong(_cursorIndexOfUniqueId));
                    _item.setUserId(_cursor.getLong(_cursorIndexOfUserId));
                    _item.setToUserId(_cursor.getLong(_cursorIndexOfToUserId));
                    _item.setChatRoomId(_cursor.getLong(_cursorIndexOfChatRoomId));
                    _item.setStoreId(_cursor.getLong(_cursorIndexOfStoreId));
                    _item.setContent(_cursor.getString(_cursorIndexOfContent));
                    _item.setContentType(_cursor.getInt(_cursorIndexOfContentType));
                    _item.setAddTime(_cursor.isNull(_cursorIndexOfAddTime) ? null : _cursor.getLong(_cursorIndexOfAddTime));
                    _item.setUpdateTime(_cursor.isNull(_cursorIndexOfUpdateTime) ? null : _cursor.getLong(_cursorIndexOfUpdateTime));
                    _item.setDirect(_cursor.getInt(_cursorIndexOfDirect));
                    _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                    _item.setRead(_cursor.getInt(_cursorIndexOfIsRead) != 0);
                    _item.setReplay(_cursor.getInt(_cursorIndexOfIsReplay) != 0);
                    _item.setFrom(_cursor.getString(_cursorIndexOfFrom));
                    _item.setTo(_cursor.getString(_cursorIndexOfTo));
                    _item.setSource(_cursor.getInt(_cursorIndexOfSource));
                    _item.setOperate(_cursor.getInt(_cursorIndexOfOperate));
                    _item.setExtra(_cursor.getString(_cursorIndexOfExtra));
                    _result.add(_item);
                }

                this.database.h();
                messages = _result;
            } finally {
                _cursor.close();
                _statement.b();
            }
        } finally {
            this.database.g();
        }
        return messages;
    }

    /**
     * Only rows with unique_id above 0 are returned, so 0 and negative ids, including -2, are
     * excluded, and deleted rows are skipped. There is no ORDER BY, so the order of the list is
     * not fixed.
     */
    @Override
    public List<ChatMessageInfo> getServerMessages(long userId, long chatRoomId) {
        android.arch.b.b.i_2 _statement = android.arch.b.b.i_2.a("SELECT * FROM chatmessageinfo WHERE chat_room_id = ? AND user_id = ? And unique_id > 0 AND operate<>-1", 2);
        _statement.a(1, chatRoomId);
        _statement.a(2, userId);
        this.database.f();

        List<ChatMessageInfo> messages;
        try {
            Cursor _cursor = this.database.a(_statement);

            try {
                int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("unique_id");
                int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
                int _cursorIndexOfToUserId = _cursor.getColumnIndexOrThrow("to_user_id");
                int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chat_room_id");
                int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("store_id");
                int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
                int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("content_type");
                int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("add_time");
                int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
                int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
                int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
                int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
                int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
                int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
                int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
                int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
                int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
                int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
                List<ChatMessageInfo> _result = new ArrayList<>(_cursor.getCount());

                while (_cursor.moveToNext()) {
                    ChatMessageInfo _item = new ChatMessageInfo();
                    _item.setId(_cursor.getLong(_cursorIndexOfId));
                    _item.setUniqueId(_cursor.getLong(_cursorIndexOfUniqueId));
                    _item.setUserId(_cursor.getLong(_cursorIndexOfUserId));
                    _item.setToUserId(_cursor.getLong(_cursorIndexOfToUserId));
                    _item.setChatRoomId(_cursor.getLong(_cursorIndexOfChatRoomId));
                    _item.setStoreId(_cursor.getLong(_cursorIndexOfStoreId));
                    _item.setContent(_cursor.getString(_cursorIndexOfContent));
                    _item.setContentType(_cursor.getInt(_cursorIndexOfContentType));
                    _item.setAddTime(_cursor.isNull(_cursorIndexOfAddTime) ? null : _cursor.getLong(_cursorIndexOfAddTime));
                    _item.setUpdateTime(_cursor.isNull(_cursorIndexOfUpdateTime) ? null : _cursor.getLong(_cursorIndexOfUpdateTime));
                    _item.setDirect(_cursor.getInt(_cursorIndexOfDirect));
                    _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                    _item.setRead(_cursor.getInt(_cursorIndexOfIsRead) != 0);
                    _item.setReplay(_cursor.getInt(_cursorIndexOfIsReplay) != 0);
                    _item.setFrom(_cursor.getString(_cursorIndexOfFrom));
                    _item.setTo(_cursor.getString(_cursorIndexOfTo));
                    _item.setSource(_cursor.getInt(_cursorIndexOfSource));
                    _item.setOperate(_cursor.getInt(_cursorIndexOfOperate));
                    _item.setExtra(_cursor.getString(_cursorIndexOfExtra));
                    _result.add(_item);
                }

                this.database.h();
                messages = _result;
            } finally {
                _cursor.close();
                _statement.b();
            }
        } finally {
            this.database.g();
        }
        return messages;
    }

    // Unlike getServerMessages, this also returns messages marked as deleted.
    @Override
    public List<ChatMessageInfo> getAllServerMessages(long userId, long chatRoomId) {
        android.arch.b.b.i_2 _statement = android.arch.b.b.i_2.a("SELECT * FROM chatmessageinfo WHERE chat_room_id = ? AND user_id = ? And unique_id > 0", 2);
        _statement.a(1, chatRoomId);
        _statement.a(2, userId);
        this.database.f();

        List<ChatMessageInfo> messages;
        try {
            Cursor _cursor = this.database.a(_statement);

            try {
                int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("unique_id");
                int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
                int _cursorIndexOfToUserId = _cursor.getColumnIndexOrThrow("to_user_id");
                int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chat_room_id");
                int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("store_id");
                int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
                int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("content_type");
                int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("add_time");
                int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
                int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
                int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
                int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
                int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
                int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
                int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
                int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
                int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
                int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
                List<ChatMessageInfo> _result = new ArrayList<>(_cursor.getCount());

                while (_cursor.moveToNext()) {
                    ChatMessageInfo _item = new ChatMessageInfo();
                    _item.setId(_cursor.getLong(_cursorIndexOfId));
                    _item.setUniqueId(_cursor.getLong(_cursorIndexOfUniqueId));
                    _item.setUserId(_cursor.getLong(_cursorIndexOfUserId));
                    _item.setToUserId(_cursor.getLong(_cursorIndexOfToUserId));
                    _item.setChatRoomId(_cursor.getLong(_cursorIndexOfChatRoomId));
                    _item.setStoreId(_cursor.getLong(_cursorIndexOfStoreId));
                    _item.setContent(_cursor.getString(_cursorIndexOfContent));
                    _item.setContentType(_cursor.getInt(_cursorIndexOfContentType));
                    _item.setAddTime(_cursor.isNull(_cursorIndexOfAddTime) ? null : _cursor.getLong(_cursorIndexOfAddTime));
                    _item.setUpdateTime(_cursor.isNull(_cursorIndexOfUpdateTime) ? null : _cursor.getLong(_cursorIndexOfUpdateTime));
                    _item.setDirect(_cursor.getInt(_cursorIndexOfDirect));
                    _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                    _item.setRead(_cursor.getInt(_cursorIndexOfIsRead) != 0);
                    _item.setReplay(_cursor.getInt(_cursorIndexOfIsReplay) != 0);
                    _item.setFrom(_cursor.getString(_cursorIndexOfFrom));
                    _item.setTo(_cursor.getString(_cursorIndexOfTo));
                    _item.setSource(_cursor.getInt(_cursorIndexOfSource));
                    _item.setOperate(_cursor.getInt(_cursorIndexOfOperate));
                    _item.setExtra(_cursor.getString(_cursorIndexOfExtra));
                    _result.add(_item);
                }

                this.database.h();
                messages = _result;
            } finally {
                _cursor.close();
                _statement.b();
            }
        } finally {
            this.database.g();
        }
        return messages;
    }

    /**
     * Unlike getStoredMessagesPage, store_id only has to be non-zero, so negative store ids are
     * included. content_type must be below 7, and rows marked deleted are not filtered out. There
     * is no ORDER BY.
     */
    @Override
    public List<ChatMessageInfo> getStoredServerMessages(long userId, long chatRoomId) {
        android.arch.b.b.i_2 _statement = android.arch.b.b.i_2.a("SELECT * FROM chatmessageinfo WHERE chat_room_id = ? AND user_id = ? And unique_id > 0 AND store_id<>0 AND content_type< 7 ", 2);
        _statement.a(1, chatRoomId);
        _statement.a(2, userId);
        this.database.f();

        List<ChatMessageInfo> messages;
        try {
            Cursor _cursor = this.database.a(_statement);

            try {
                int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("unique_id");
                int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
                int _cursorIndexOfToUserId = _cursor.getColumnIndexOrThrow("to_user_id");
                int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chat_room_id");
                int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("store_id");
                int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
                int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("content_type");
                int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("add_time");
                int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
                int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
                int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
                int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
                int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
                int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
                int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
                int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
                int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
                int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
                List<ChatMessageInfo> _result = new ArrayList<>(_cursor.getCount());

                while (_cursor.moveToNext()) {
                    ChatMessageInfo _item = new ChatMessageInfo();
                    _item.setId(_cursor.getLong(_cursorIndexOfId));
                    _item.setUniqueId(_cursor.getLong(_cursorIndexOfUniqueId));
                    _item.setUserId(_cursor.getLong(_cursorIndexOfUserId));
                    _item.setToUserId(_cursor.getLong(_cursorIndexOfToUserId));
                    _item.setChatRoomId(_cursor.getLong(_cursorIndexOfChatRoomId));
                    _item.setStoreId(_cursor.getLong(_cursorIndexOfStoreId));
                    _item.setContent(_cursor.getString(_cursorIndexOfContent));
                    _item.setContentType(_cursor.getInt(_cursorIndexOfContentType));
                    _item.setAddTime(_cursor.isNull(_cursorIndexOfAddTime) ? null : _cursor.getLong(_cursorIndexOfAddTime));
                    _item.setUpdateTime(_cursor.isNull(_cursorIndexOfUpdateTime) ? null : _cursor.getLong(_cursorIndexOfUpdateTime));
                    _item.setDirect(_cursor.getInt(_cursorIndexOfDirect));
                    _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                    _item.setRead(_cursor.getInt(_cursorIndexOfIsRead) != 0);
                    _item.setReplay(_cursor.getInt(_cursorIndexOfIsReplay) != 0);
                    _item.setFrom(_cursor.getString(_cursorIndexOfFrom));
                    _item.setTo(_cursor.getString(_cursorIndexOfTo));
                    _item.setSource(_cursor.getInt(_cursorIndexOfSource));
                    _item.setOperate(_cursor.getInt(_cursorIndexOfOperate));
                    _item.setExtra(_cursor.getString(_cursorIndexOfExtra));
                    _result.add(_item);
                }

                this.database.h();
                messages = _result;
            } finally {
                _cursor.close();
                _statement.b();
            }
        } finally {
            this.database.g();
        }
        return messages;
    }

    /**
     * Returns null when nothing matches. With no ORDER BY, if several rows match, which one comes
     * first is not defined and the rest are ignored. Unlike the list queries, this read runs
     * without f(), h() and g().
     */
    @Override
    public ChatMessageInfo getMessage(long userId, long chatRoomId, long uniqueId) {
        android.arch.b.b.i_2 _statement = android.arch.b.b.i_2.a("SELECT * FROM chatmessageinfo WHERE chat_room_id = ? AND user_id = ? And unique_id = ? AND operate<>-1", 3);
        _statement.a(1, chatRoomId);
        _statement.a(2, userId);
        _statement.a(3, uniqueId);
        Cursor _cursor = this.database.a(_statement);

        ChatMessageInfo message;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("unique_id");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            int _cursorIndexOfToUserId = _cursor.getColumnIndexOrThrow("to_user_id");
            int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chat_room_id");
            int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("store_id");
            int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
            int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("content_type");
            int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("add_time");
            int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
            int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
            int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
            int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
            int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
            int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
            int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
            int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
            int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
            ChatMessageInfo _result = null;
            // moveToFirst returns false on an empty result, which leaves _result null.
            if (_cursor.moveToFirst()) {
                _result = new ChatMessageInfo();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setUniqueId(_cursor.getLong(_cursorIndexOfUniqueId));
                _result.setUserId(_cursor.getLong(_cursorIndexOfUserId));
                _result.setToUserId(_cursor.getLong(_cursorIndexOfToUserId));
                _result.setChatRoomId(_cursor.getLong(_cursorIndexOfChatRoomId));
                _result.setStoreId(_cursor.getLong(_cursorIndexOfStoreId));
                _result.setContent(_cursor.getString(_cursorIndexOfContent));
                _result.setContentType(_cursor.getInt(_cursorIndexOfContentType));
                _result.setAddTime(_cursor.isNull(_cursorIndexOfAddTime) ? null : _cursor.getLong(_cursorIndexOfAddTime));
                _result.setUpdateTime(_cursor.isNull(_cursorIndexOfUpdateTime) ? null : _cursor.getLong(_cursorIndexOfUpdateTime));
                _result.setDirect(_cursor.getInt(_cursorIndexOfDirect));
                _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _result.setRead(_cursor.getInt(_cursorIndexOfIsRead) != 0);
                _result.setReplay(_cursor.getInt(_cursorIndexOfIsReplay) != 0);
                _result.setFrom(_cursor.getString(_cursorIndexOfFrom));
                _result.setTo(_cursor.getString(_cursorIndexOfTo));
                _result.setSource(_cursor.getInt(_cursorIndexOfSource));
                _result.setOperate(_cursor.getInt(_cursorIndexOfOperate));
                _result.setExtra(_cursor.getString(_cursorIndexOfExtra));
            }

            message = _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
        return message;
    }

    /**
     * The lookup is not limited to a room or user; the first live row with this unique_id wins. It
     * returns 0 when nothing matches, so a miss cannot be told apart from a real rowid of 0.
     */
    @Override
    public long getRowIdByUniqueId(long uniqueId) {
        android.arch.b.b.i_2 _statement = android.arch.b.b.i_2.a("SELECT rowid FROM chatmessageinfo WHERE unique_id = ? AND operate<>-1", 1);
        _statement.a(1, uniqueId);
        Cursor _cursor = this.database.a(_statement);

        long rowId = 0L;
        try {
            if (_cursor.moveToFirst()) {
                // Column 0 is rowid, the only selected column.
                rowId = _cursor.getLong(0);
            }

            return rowId;
        } finally {
            _cursor.close();
            _statement.b();
        }
    }

    /**
     * Returns null when the row is missing or marked deleted.
     */
    @Override
    public ChatMessageInfo getMessageByRowId(long rowId) {
        android.arch.b.b.i_2 _statement = android.arch.b.b.i_2.a("SELECT * FROM chatmessageinfo WHERE rowid = ? AND operate<>-1", 1);
        _statement.a(1, rowId);
        Cursor _cursor = this.database.a(_statement);

        ChatMessageInfo message;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("unique_id");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            int _cursorIndexOfToUserId = _cursor.getColumnIndexOrThrow("to_user_id");
            int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chat_room_id");
            int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("store_id");
            int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
            int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("content_type");
            int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("add_time");
            int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
            int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
            int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
            int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
            int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
            int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
            int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
            int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
            int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
            ChatMessageInfo _result = null;
            if (_cursor.moveToFirst()) {
                _result = new ChatMessageInfo();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setUniqueId(_cursor.getLong(_cursorIndexOfUniqueId));
                _result.setUserId(_cursor.getLong(_cursorIndexOfUserId));
                _result.setToUserId(_cursor.getLong(_cursorIndexOfToUserId));
                _result.setChatRoomId(_cursor.getLong(_cursorIndexOfChatRoomId));
                _result.setStoreId(_cursor.getLong(_cursorIndexOfStoreId));
                _result.setContent(_cursor.getString(_cursorIndexOfContent));
                _result.setContentType(_cursor.getInt(_cursorIndexOfContentType));
                _result.setAddTime(_cursor.isNull(_cursorIndexOfAddTime) ? null : _cursor.getLong(_cursorIndexOfAddTime));
                _result.setUpdateTime(_cursor.isNull(_cursorIndexOfUpdateTime) ? null : _cursor.getLong(_cursorIndexOfUpdateTime));
                _result.setDirect(_cursor.getInt(_cursorIndexOfDirect));
                _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _result.setRead(_cursor.getInt(_cursorIndexOfIsRead) != 0);
                _result.setReplay(_cursor.getInt(_cursorIndexOfIsReplay) != 0);
                _result.setFrom(_cursor.getString(_cursorIndexOfFrom));
                _result.setTo(_cursor.getString(_cursorIndexOfTo));
                _result.setSource(_cursor.getInt(_cursorIndexOfSource));
                _result.setOperate(_cursor.getInt(_cursorIndexOfOperate));
                _result.setExtra(_cursor.getString(_cursorIndexOfExtra));
            }

            message = _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
        return message;
    }

    /**
     * Returns the rows with isReplay 1 for this user and room, including rows marked deleted.
     * clearReplay sets these back to 0.
     */
    @Override
    public List<ChatMessageInfo> getReplayMessages(long userId, long chatRoomId) {
        android.arch.b.b.i_2 _statement = android.arch.b.b.i_2.a("SELECT * FROM  chatmessageinfo WHERE chat_room_id = ? AND user_id = ?  AND isReplay= 1", 2);
        _statement.a(1, chatRoomId);
        _statement.a(2, userId);
        this.database.f();

        List<ChatMessageInfo> messages;
        try {
            Cursor _cursor = this.database.a(_statement);

            try {
                int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("unique_id");
                int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
                int _cursorIndexOfToUserId = _cursor.getColumnIndexOrThrow("to_user_id");
                int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chat_room_id");
                int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("store_id");
                int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
                int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("content_type");
                int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("add_time");
                int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
                int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
                int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
                int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
                int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
                int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
                int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
                int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
                int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
                int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
                List<ChatMessageInfo> _result = new ArrayList<>(_cursor.getCount());

                while (_cursor.moveToNext()) {
                    ChatMessageInfo _item = new ChatMessageInfo();
                    _item.setId(_cursor.getLong(_cursorIndexOfId));
                    _item.setUniqueId(_cursor.getLong(_cursorIndexOfUniqueId));
                    _item.setUserId(_cursor.getLong(_cursorIndexOfUserId));
                    _item.setToUserId(_cursor.getLong(_cursorIndexOfToUserId));
                    _item.setChatRoomId(_cursor.getLong(_cursorIndexOfChatRoomId));
                    _item.setStoreId(_cursor.getLong(_cursorIndexOfStoreId));
                    _item.setContent(_cursor.getString(_cursorIndexOfContent));
                    _item.setContentType(_cursor.getInt(_cursorIndexOfContentType));
                    _item.setAddTime(_cursor.isNull(_cursorIndexOfAddTime) ? null : _cursor.getLong(_cursorIndexOfAddTime));
                    _item.setUpdateTime(_cursor.isNull(_cursorIndexOfUpdateTime) ? null : _cursor.getLong(_cursorIndexOfUpdateTime));
                    _item.setDirect(_cursor.getInt(_cursorIndexOfDirect));
                    _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                    _item.setRead(_cursor.getInt(_cursorIndexOfIsRead) != 0);
                    _item.setReplay(_cursor.getInt(_cursorIndexOfIsReplay) != 0);
                    _item.setFrom(_cursor.getString(_cursorIndexOfFrom));
                    _item.setTo(_cursor.getString(_cursorIndexOfTo));
                    _item.setSource(_cursor.getInt(_cursorIndexOfSource));
                    _item.setOperate(_cursor.getInt(_cursorIndexOfOperate));
                    _item.setExtra(_cursor.getString(_cursorIndexOfExtra));
                    _result.add(_item);
                }

                this.database.h();
                messages = _result;
            } finally {
                _cursor.close();
                _statement.b();
            }
        } finally {
            this.database.g();
        }
        return messages;
    }

    /**
     * Searches all rooms and users. Only the first live match is returned, or null if there is
     * none.
     */
    @Override
    public ChatMessageInfo getMessageByUniqueId(long uniqueId) {
        android.arch.b.b.i_2 _statement = android.arch.b.b.i_2.a("SELECT * FROM chatmessageinfo WHERE unique_id = ? AND operate<>-1", 1);
        _statement.a(1, uniqueId);
        Cursor _cursor = this.database.a(_statement);

        ChatMessageInfo message;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("unique_id");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            int _cursorIndexOfToUserId = _cursor.getColumnIndexOrThrow("to_user_id");
            int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chat_room_id");
            int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("store_id");
            int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
            int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("content_type");
            int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("add_time");
            int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
            int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
            int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
            int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
            int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
            int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
            int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
            int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
            int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
            ChatMessageInfo _result = null;
            if (_cursor.moveToFirst()) {
                _result = new ChatMessageInfo();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setUniqueId(_cursor.getLong(_cursorIndexOfUniqueId));
                _result.setUserId(_cursor.getLong(_cursorIndexOfUserId));
                _result.setToUserId(_cursor.getLong(_cursorIndexOfToUserId));
                _result.setChatRoomId(_cursor.getLong(_cursorIndexOfChatRoomId));
                _result.setStoreId(_cursor.getLong(_cursorIndexOfStoreId));
                _result.setContent(_cursor.getString(_cursorIndexOfContent));
                _result.setContentType(_cursor.getInt(_cursorIndexOfContentType));
                _result.setAddTime(_cursor.isNull(_cursorIndexOfAddTime) ? null : _cursor.getLong(_cursorIndexOfAddTime));
                _result.setUpdateTime(_cursor.isNull(_cursorIndexOfUpdateTime) ? null : _cursor.getLong(_cursorIndexOfUpdateTime));
                _result.setDirect(_cursor.getInt(_cursorIndexOfDirect));
                _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _result.setRead(_cursor.getInt(_cursorIndexOfIsRead) != 0);
                _result.setReplay(_cursor.getInt(_cursorIndexOfIsReplay) != 0);
                _result.setFrom(_cursor.getString(_cursorIndexOfFrom));
                _result.setTo(_cursor.getString(_cursorIndexOfTo));
                _result.setSource(_cursor.getInt(_cursorIndexOfSource));
                _result.setOperate(_cursor.getInt(_cursorIndexOfOperate));
                _result.setExtra(_cursor.getString(_cursorIndexOfExtra));
            }

            message = _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
        return message;
    }

    /**
     * Counts live messages with unique_id above 0 in the given direction, excluding content types
     * 2 and 3.
     */
    @Override
    public int countMessagesExcludingTypes2And3(long userId, long chatRoomId, int direct) {
        android.arch.b.b.i_2 _statement = android.arch.b.b.i_2.a("SELECT count(*) FROM chatmessageinfo WHERE chat_room_id = ? AND user_id = ? And content_type <> 2 And content_type <> 3 AND direct = ? And unique_id > 0 AND operate<>-1", 3);
        _statement.a(1, chatRoomId);
        _statement.a(2, userId);
        _statement.a(3, direct);
        Cursor _cursor = this.database.a(_statement);

        int count;
        try {
            // count(*) always yields exactly one row, so the 0 fallback below is reached only if
            // the cursor has none. The return inside try still runs the finally, closing the
            // cursor before the value is returned.
            if (_cursor.moveToFirst()) {
                count = _cursor.getInt(0);
                return count;
            }

            count = 0;
        } finally {
            _cursor.close();
            _statement.b();
        }

        return count;
    }

    /**
     * This is the same as countMessagesExcludingTypes2And3, except that type 2 is counted.
     */
    @Override
    public int countMessagesExcludingType3(long userId, long chatRoomId, int direct) {
        android.arch.b.b.i_2 _statement = android.arch.b.b.i_2.a("SELECT count(*) FROM chatmessageinfo WHERE chat_room_id = ? AND user_id = ? And content_type <> 3 AND direct = ? And unique_id > 0 AND operate<>-1", 3);
        _statement.a(1, chatRoomId);
        _statement.a(2, userId);
        _statement.a(3, direct);
        Cursor _cursor = this.database.a(_statement);

        int count;
        try {
            if (_cursor.moveToFirst()) {
                count = _cursor.getInt(0);
                return count;
            }

            count = 0;
        } finally {
            _cursor.close();
            _statement.b();
        }

        return count;
    }

    /**
     * Counts type 10 rows for the user and room, including rows marked deleted and rows with any
     * unique_id.
     */
    @Override
    public int countType10Messages(long userId, long chatRoomId) {
        android.arch.b.b.i_2 _statement = android.arch.b.b.i_2.a("SELECT count(*) FROM chatmessageinfo WHERE chat_room_id = ? AND user_id = ? AND content_type == 10", 2);
        _statement.a(1, chatRoomId);
        _statement.a(2, userId);
        Cursor _cursor = this.database.a(_statement);

        int count;
        try {
            if (_cursor.moveToFirst()) {
                count = _cursor.getInt(0);
                return count;
            }

            count = 0;
        } finally {
            _cursor.close();
            _statement.b();
        }

        return count;
    }

    /**
     * This is the same as countType10Messages, for content type 7.
     */
    @Override
    public int countType7Messages(long userId, long chatRoomId) {
        android.arch.b.b.i_2 _statement = android.arch.b.b.i_2.a("SELECT count(*) FROM chatmessageinfo WHERE chat_room_id = ? AND user_id = ? AND content_type == 7", 2);
        _statement.a(1, chatRoomId);
        _statement.a(2, userId);
        Cursor _cursor = this.database.a(_statement);

        int count;
        try {
            if (_cursor.moveToFirst()) {
                count = _cursor.getInt(0);
                return count;
            }

            count = 0;
        } finally {
            _cursor.close();
            _statement.b();
        }

        return count;
    }

    /**
     * Returns the first type 8 row for the user and room, including deleted rows, or null if there
     * is none. With several matches, which one is returned is not defined.
     */
    @Override
    public ChatMessageInfo getType8Message(long userId, long chatRoomId) {
        android.arch.b.b.i_2 _statement = android.arch.b.b.i_2.a("SELECT * FROM chatmessageinfo WHERE chat_room_id = ? AND user_id = ? AND content_type == 8", 2);
        _statement.a(1, chatRoomId);
        _statement.a(2, userId);
        Cursor _cursor = this.database.a(_statement);

        ChatMessageInfo message;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("unique_id");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            int _cursorIndexOfToUserId = _cursor.getColumnIndexOrThrow("to_user_id");
            int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chat_room_id");
            int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("store_id");
            int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
            int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("content_type");
            int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("add_time");
            int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
            int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
            int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
            int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
            int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
            int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
            int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
            int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
            int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
            ChatMessageInfo _result = null;
            if (_cursor.moveToFirst()) {
                _result = new ChatMessageInfo();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setUniqueId(_cursor.getLong(_cursorIndexOfUniqueId));
                _result.setUserId(_cursor.getLong(_cursorIndexOfUserId));
                _result.setToUserId(_cursor.getLong(_cursorIndexOfToUserId));
                _result.setChatRoomId(_cursor.getLong(_cursorIndexOfChatRoomId));
                _result.setStoreId(_cursor.getLong(_cursorIndexOfStoreId));
                _result.setContent(_cursor.getString(_cursorIndexOfContent));
                _result.setContentType(_cursor.getInt(_cursorIndexOfContentType));
                _result.setAddTime(_cursor.isNull(_cursorIndexOfAddTime) ? null : _cursor.getLong(_cursorIndexOfAddTime));
                _result.setUpdateTime(_cursor.isNull(_cursorIndexOfUpdateTime) ? null : _cursor.getLong(_cursorIndexOfUpdateTime));
                _result.setDirect(_cursor.getInt(_cursorIndexOfDirect));
                _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _result.setRead(_cursor.getInt(_cursorIndexOfIsRead) != 0);
                _result.setReplay(_cursor.getInt(_cursorIndexOfIsReplay) != 0);
                _result.setFrom(_cursor.getString(_cursorIndexOfFrom));
                _result.setTo(_cursor.getString(_cursorIndexOfTo));
                _result.setSource(_cursor.getInt(_cursorIndexOfSource));
                _result.setOperate(_cursor.getInt(_cursorIndexOfOperate));
                _result.setExtra(_cursor.getString(_cursorIndexOfExtra));
            }

            message = _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
        return message;
    }
}
