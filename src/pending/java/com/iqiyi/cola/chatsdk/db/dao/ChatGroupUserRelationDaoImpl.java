package com.iqiyi.cola.chatsdk.db.dao;

import android.arch.b.a.f_2;
import android.arch.b.b.b_2;
import android.arch.b.b.c_2;
import android.arch.b.b.i_2;
import android.arch.b.b.j_2;
import android.database.Cursor;

import com.iqiyi.cola.chatsdk.db.model.ChatGroupUserRelation;
import com.iqiyi.cola.chatsdk.db.model.ChatRoomUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Links chat rooms to members by cola_id. Unlike ChatGroupInfo, removal here deletes rows outright
 * instead of marking operate.
 */
public class ChatGroupUserRelationDaoImpl implements ChatGroupUserRelationDao {
  private final android.arch.b.b.f_2 database;

  private final c_2<ChatGroupUserRelation> insertAdapter;

  private final b_2<ChatGroupUserRelation> deleteAdapter;

  private final j_2 deleteByRoomStatement;

  public ChatGroupUserRelationDaoImpl(android.arch.b.b.f_2 database) {
    this.database = database;
    this.insertAdapter = new c_2<ChatGroupUserRelation>(database) {
      @Override
      public String a() {
        // nullif stores an id of 0 as NULL rather than 0, so a relation without an id does not
        // collide with a row whose id is 0. Any other id replaces the matching row under OR
        // REPLACE.
        return "INSERT OR REPLACE INTO `ChatGroupUserRelation`(`id`,`chat_room_id`,`cola_id`,`chat_room_nickname`,`operate`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void a(f_2 stmt, ChatGroupUserRelation value) {
        stmt.a(1, value.getId());
        stmt.a(2, value.getChatRoomId());
        stmt.a(3, value.getColaId());
        if (value.getChatRoomNickname() == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.getChatRoomNickname());
        }
        stmt.a(5, value.getOperate());
      }
    };
    this.deleteAdapter = new b_2<ChatGroupUserRelation>(database) {
      @Override
      public String a() {
        // Matches on id alone. The other fields of the passed object are ignored.
        return "DELETE FROM `ChatGroupUserRelation` WHERE `id` = ?";
      }

      @Override
      public void a(f_2 stmt, ChatGroupUserRelation value) {
        stmt.a(1, value.getId());
      }
    };
    this.deleteByRoomStatement = new j_2(database) {
      @Override
      public String a() {
        // Table names ignore case in SQLite, so this hits ChatGroupUserRelation.
        final String _query = "Delete From chatGroupUserRelation WHERE chat_room_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(ArrayList<ChatGroupUserRelation> chatGroupUserRelation) {
    database.f();
    try {
      insertAdapter.a(chatGroupUserRelation);
      database.h();
    } finally {
      database.g();
    }
  }

  @Override
  public void insert(ChatGroupUserRelation chatGroupUserRelation) {
    database.f();
    try {
      insertAdapter.a(chatGroupUserRelation);
      database.h();
    } finally {
      database.g();
    }
  }

  @Override
  public void update(ChatGroupUserRelation chatGroupUserRelation) {
    database.f();
    try {
      deleteAdapter.a(chatGroupUserRelation);
      database.h();
    } finally {
      database.g();
    }
  }

  /**
   * The argument is a room id. Every member row of that room is removed, not a single relation.
   */
  @Override
  public void deleteById(long chatRoomId) {
    final f_2 _stmt = deleteByRoomStatement.c();
    database.f();
    try {
      int _argIndex = 1;
      _stmt.a(_argIndex, chatRoomId);
      _stmt.a();
      database.h();
    } finally {
      database.g();
      deleteByRoomStatement.a(_stmt);
    }
  }

  @Override
  public ChatGroupUserRelation findRelation(long chatRoomId, long colaId) {
    // Without ORDER BY, if a room/user pair occurs more than once, which row comes first is
    // unspecified. Only that first row is read.
    final String _sql = " SELECT * FROM  chatGroupUserRelation WHERE  chat_room_id = ? AND cola_id = ?";
    final i_2 _statement = i_2.a(_sql, 2);
    int _argIndex = 1;
    _statement.a(_argIndex, chatRoomId);
    _argIndex = 2;
    _statement.a(_argIndex, colaId);
    final Cursor _cursor = database.a(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfChatRoomId = _cursor.getColumnIndexOrThrow("chat_room_id");
      final int _cursorIndexOfColaId = _cursor.getColumnIndexOrThrow("cola_id");
      final int _cursorIndexOfChatRoomNickname = _cursor.getColumnIndexOrThrow("chat_room_nickname");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      final ChatGroupUserRelation _result;
      if(_cursor.moveToFirst()) {
        _result = new ChatGroupUserRelation();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setChatRoomId(_cursor.getLong(_cursorIndexOfChatRoomId));
        _result.setColaId(_cursor.getLong(_cursorIndexOfColaId));
        _result.setChatRoomNickname(_cursor.getString(_cursorIndexOfChatRoomNickname));
        _result.setOperate(_cursor.getInt(_cursorIndexOfOperate));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public List<ChatRoomUser> findRoomUsers(String chatGroupId) {
    // The left join keeps relations whose cola_id has no ChatRoomUser row. For those rows, all
    // ChatRoomUser columns come back NULL.
    final String _sql = "SELECT * FROM chatGroupUserRelation left join ChatRoomUser on ChatRoomUser.user_id = ChatGroupUserRelation.cola_id where ChatGroupUserRelation.chat_room_id = ?";
    final i_2 _statement = i_2.a(_sql, 1);
    int _argIndex = 1;
    if (chatGroupId == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, chatGroupId);
    }
    final Cursor _cursor = database.a(_statement);
    try {
      final int _cursorIndexOfInt_operate = _cursor.getColumnIndexOrThrow("operate");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nick_name");
      final int _cursorIndexOfUserIcon = _cursor.getColumnIndexOrThrow("user_icon");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("add_time");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
      final int _cursorIndexOfLastOnlineTime = _cursor.getColumnIndexOrThrow("last_online_time");
      final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
      final int _cursorIndexOfIsOnline = _cursor.getColumnIndexOrThrow("is_online");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      // Sized from the row count. An empty room yields an empty list, never null.
      final List<ChatRoomUser> _result = new ArrayList<ChatRoomUser>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatRoomUser _item;
        _item = new ChatRoomUser();
        _item.setOperate(_cursor.getInt(_cursorIndexOfInt_operate));
        _item.setUserId(_cursor.getLong(_cursorIndexOfUserId));
        _item.setNickName(_cursor.getString(_cursorIndexOfNickName));
        _item.setUserIcon(_cursor.getString(_cursorIndexOfUserIcon));
        final Long _tmpCreateTime;
        // add_time and update_time are checked for NULL so a missing value stays null instead of
        // reading as 0.
        if (_cursor.isNull(_cursorIndexOfAddTime)) {
          _tmpCreateTime = null;
        } else {
          _tmpCreateTime = _cursor.getLong(_cursorIndexOfAddTime);
        }
        _item.setCreateTime(_tmpCreateTime);
        final Long _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _item.setUpdateTime(_tmpUpdateTime);
        _item.setLastOnlineTime(_cursor.getString(_cursorIndexOfLastOnlineTime));
        _item.setSex(_cursor.getInt(_cursorIndexOfSex));
        final boolean _tmpOnline;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOnline);
        // Any nonzero is_online value means online.
        _tmpOnline = _tmp != 0;
        _item.setOnline(_tmpOnline);
        _item.setOperate(_cursor.getInt(_cursorIndexOfOperate));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }
}
