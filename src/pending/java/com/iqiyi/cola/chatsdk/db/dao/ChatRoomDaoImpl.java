package com.iqiyi.cola.chatsdk.db.dao;

import android.arch.b.a.f_2;
import android.arch.b.b.b_2;
import android.arch.b.b.c_2;
import android.arch.b.b.j_2;

import com.iqiyi.cola.chatsdk.db.model.ChatRoom2;

public class ChatRoomDaoImpl implements ChatDao {
  private final android.arch.b.b.f_2 database;

  private final c_2<ChatRoom2> insertAdapter;

  private final b_2<ChatRoom2> deleteAdapter;

  private final j_2 resetOperateStatement;

  public ChatRoomDaoImpl(android.arch.b.b.f_2 database) {
    this.database = database;
    this.insertAdapter = new c_2<ChatRoom2>(database) {
      @Override
      public String a() {
        // Thirteen placeholders in column order; the binder below must keep positions 1 to 13 in
        // the same order. OR ABORT makes a conflicting insert fail instead of replacing the
        // existing row.
        return "INSERT OR ABORT INTO `ChatRoom`(`user_id`,`say_user_id`,`say_user_name`,`chat_room_id`,`chat_room_name`,`chat_room_img_url`,`chat_room_type`,`message_add_time`,`message_count`,`message_id`,`content`,`content_type`,`operate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void a(f_2 stmt, ChatRoom2 value) {
        stmt.a(1, value.getUserId());
        stmt.a(2, value.getSayUserId());
        if (value.getSayUserName() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getSayUserName());
        }
        stmt.a(4, value.getChatRoomId());
        if (value.getChatRoomName() == null) {
          stmt.a(5);
        } else {
          stmt.a(5, value.getChatRoomName());
        }
        if (value.getChatRoomImgUrl() == null) {
          stmt.a(6);
        } else {
          stmt.a(6, value.getChatRoomImgUrl());
        }
        // Numeric fields are bound directly. Only the string columns take the null branch.
        stmt.a(7, value.getChatRoomType());
        if (value.getMessageAddTime() == null) {
          stmt.a(8);
        } else {
          stmt.a(8, value.getMessageAddTime());
        }
        stmt.a(9, value.getMessageCount());
        stmt.a(10, value.getMessageId());
        if (value.getContent() == null) {
          stmt.a(11);
        } else {
          stmt.a(11, value.getContent());
        }
        stmt.a(12, value.getContentType());
        stmt.a(13, value.getOperate());
      }
    };
    this.deleteAdapter = new b_2<ChatRoom2>(database) {
      @Override
      public String a() {
        // Removes every row with this chat_room_id, whatever the other fields of the passed object
        // hold.
        return "DELETE FROM `ChatRoom` WHERE `chat_room_id` = ?";
      }

      @Override
      public void a(f_2 stmt, ChatRoom2 value) {
        stmt.a(1, value.getChatRoomId());
      }
    };
    // SQLite table names ignore case, so chatroom is the same table as ChatRoom. Rows stay and
    // only operate changes, unlike the hard delete above.
    this.resetOperateStatement = new j_2(database) {
      @Override
      public String a() {
        // Marks the room as removed instead of deleting the row
        final String _query = "UPDATE chatroom SET operate= -1 WHERE chat_room_id = ?";
        return _query;
      }
    };
  }
}
