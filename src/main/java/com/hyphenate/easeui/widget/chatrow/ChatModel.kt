package com.hyphenate.easeui.widget.chatrow

import com.hyphenate.easeui.EaseUI
import com.iqiyi.cola.chatsdk.api.model.ChatService
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * The game-invite row's access to the logged-in user's chat database and to the invite answer:
 * database work runs on the io thread.
 */
object ChatModel {

    private fun messageDao() = ChatDatabase.getInstance(
            Pair(EaseUI.getInstance().context, EaseUI.getInstance().currentUserId)).getChatMessageDao()

    fun updateChatMessage(message: ChatMessageInfo): Single<Unit> =
            Single.fromCallable { messageDao().updateMessage(message) }.subscribeOn(Schedulers.io())

    fun deleteMessage(message: ChatMessageInfo): Single<Unit> =
            Single.fromCallable { messageDao().deleteById(message.id) }.subscribeOn(Schedulers.io())

    fun insertChatMessage(message: ChatMessageInfo): Single<Unit> =
            Single.fromCallable { message.id = messageDao().insertMessage(message); Unit }.subscribeOn(Schedulers.io())

    /**
     * Called on a worker thread; null when the message is not stored.
     */
    fun findMessageById(uniqueId: Long): ChatMessageInfo? = messageDao().findByUniqueId(uniqueId)

    /**
     * Answers an invite (/v1/chat/handleGameInvite): 1 when the server took the answer, 0 when
     * it refused it or could not be reached.
     */
    fun handleGameInvite(gameId: String, gameRoomId: String, handleResult: String, chatRoomId: String, msgId: String): Single<Int> =
            ChatService.getInstance().handleGameInvite(gameId, gameRoomId, handleResult, chatRoomId, msgId)
                    .map { 1 }
                    .onErrorReturnItem(0)
}
