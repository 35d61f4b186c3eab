/*
 * This class is a second ChatRoomDao implementation. It works over a ChatGroupInfo table whose
 * columns are snake_case. Its delete path marks rows with operate -1 instead of removing them, and
 * its lookup skips marked rows. The constructor creates three anonymous subclasses whose a() each
 * returns one SQL string, and the methods below call on them.
 */
package com.iqiyi.cola.chatsdk.db.dao;

import android.arch.b.a.f_2;
import android.arch.b.b.b_2;
import android.arch.b.b.c_2;
import android.arch.b.b.i_2;
import android.arch.b.b.j_2;
import android.database.Cursor;

import com.iqiyi.cola.chatsdk.db.model.ChatRoom;

public class ChatGroupInfoDaoImpl implements ChatRoomDao {
  private final android.arch.b.b.f_2 database;

  private final c_2<ChatRoom> insertAdapter;

  private final b_2<ChatRoom> updateAdapter;

  private final j_2 resetOperateStatement;

  public ChatGroupInfoDaoImpl(android.arch.b.b.f_2 database) {
    this.database = database;
    this.insertAdapter = new c_2<ChatRoom>(database) {
      @Override
      public String a() {
        // The statement writes all six columns and passes id through as given, with no nullif. A
        // key clash replaces the stored row.
        return "INSERT OR REPLACE INTO `ChatGroupInfo`(`id`,`chat_room_id`,`chat_room_name`,`is_mute`,`chat_room_num`,`operate`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void a(f_2 stmt, ChatRoom value) {
        stmt.a(1, value.getId());
        stmt.a(2, value.getChatRoomId());
        if (value.getChatRoomName() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getChatRoomName());
        }
        // The mute flag is written as 1L or 0L, and findByName reads any non-zero value back as
        // true.
        stmt.a(4, value.isMute() ? 1L : 0L);
        stmt.a(5, value.getChatRoomNum());
        stmt.a(6, value.getOperate());
      }
    };
    this.updateAdapter = new b_2<ChatRoom>(database) {
      @Override
      public String a() {
        // OR ABORT makes a key clash fail the statement instead of replacing the other row. The
        // seventh value repeats the id and picks the row.
        return "UPDATE OR ABORT `ChatGroupInfo` SET `id` = ?,`chat_room_id` = ?,`chat_room_name` = ?,`is_mute` = ?,`chat_room_num` = ?,`operate` = ? WHERE `id` = ?";
      }

      @Override
      public void a(f_2 stmt, ChatRoom value) {
        stmt.a(1, value.getId());
        stmt.a(2, value.getChatRoomId());
        if (value.getChatRoomName() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getChatRoomName());
        }
        stmt.a(4, value.isMute() ? 1L : 0L);
        stmt.a(5, value.getChatRoomNum());
        stmt.a(6, value.getOperate());
        stmt.a(7, value.getId());
      }
    };
    this.resetOperateStatement = new j_2(database) {
      @Override
      public String a() {
        // Marks the group as removed instead of deleting the row
        final String _query = "UPDATE chatGroupInfo SET operate= -1 WHERE chat_room_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(ChatRoom chatGroupInfo) {
    database.f();
    try {
      insertAdapter.a(chatGroupInfo);
      database.h();
    } finally {
      database.g();
    }
  }

  @Override
  public void update(ChatRoom chatGroupInfo) {
    database.f();
    try {
      updateAdapter.a(chatGroupInfo);
      database.h();
    } finally {
      database.g();
    }
  }

  @Override
  public void deleteById(long chatGroupId) {
    // By the SQL above, the argument is matched against chat_room_id, not id, and the row stays in
    // the table with operate set to -1.
    final f_2 _stmt = resetOperateStatement.c();
    database.f();
    try {
      int _argIndex = 1;
      _stmt.a(_argIndex, chatGroupId);
      _stmt.a();
      database.h();
    } finally {
      database.g();
      resetOperateStatement.a(_stmt);
    }
  }

  @Override
  public ChatRoom findByName(String chatGroupName) {
    // The text argument is compared with chat_room_id. Rows that deleteById set to -1 are filtered
    // out, so a marked group gives null.
    final String _sql = "SELECT * FROM chatGroupInfo WHERE chat_room_id = ? AND operate<>-1";
    final i_2 _statement = i_2.a(_sql, 1);
    int _argIndex = 1;
    if (chatGroupName == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, chatGroupName);
    }
    final Cursor _cursor = database.a(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chat_room_id");
      final int _cursorIndexOfChatRoomName = _cursor.getColumnIndexOrThrow("chat_room_name");
      final int _cursorIndexOfIsMute = _cursor.getColumnIndexOrThrow("is_mute");
      final int _cursorIndexOfChatRoomNum = _cursor.getColumnIndexOrThrow("chat_room_num");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      final ChatRoom _result;
      if(_cursor.moveToFirst()) {
        _result = new ChatRoom();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setChatRoomId(_cursor.getLong(_cursorIndexOfChatRoomId));
        _result.setChatRoomName(_cursor.getString(_cursorIndexOfChatRoomName));
        final boolean _tmpIsMute;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsMute);
        _tmpIsMute = _tmp != 0;
        _result.setMute(_tmpIsMute);
        _result.setChatRoomNum(_cursor.getInt(_cursorIndexOfChatRoomNum));
        _result.setOperate(_cursor.getInt(_cursorIndexOfOperate));
      } else {
        // When no row is left, the result is null, never an empty ChatRoom.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }
}
