package com.hyphenate.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.easeui.widget.chatadapter.BaseChatPresenter;
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;

/**
 * Chat row presenter
 */
public interface ChatRowProvider {

    /**
     * ViewType的数量
     * 聊天界面有多少展示条齐页面
     */
    int getViewTypeCount();

    /**
     * 根据聊天对象获取当前对应的状态
     */
    int getItemViewType(ChatMessageInfo message);

    /**
     * 创建chatRow 的存储单元
     */
    BaseChatPresenter createChatRow(ChatMessageInfo message, int position, BaseAdapter adapter);
}
