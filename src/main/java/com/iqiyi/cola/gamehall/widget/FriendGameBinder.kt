/*
 * Shows chat rooms as rows in a game hall list and lets the user send a game invite into a room.
 * Holders share one map of invited room ids, so each row shows the invite or uninvite layout from
 * that map even after recycling. A tap on invite stores a pending game message, reads the game's
 * version, name and icon, and asks the chat service to create the invite. The stored message is
 * then marked sent or failed, and the list is refreshed.
 */
package com.iqiyi.cola.gamehall.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.base.BaseRecyclerAdapter
import com.iqiyi.cola.chatsdk.api.model.ChatService
import com.iqiyi.cola.chatsdk.api.model.GameMessageWrapper
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo
import com.iqiyi.cola.chatsdk.db.model.ChatSessionInfo
import com.iqiyi.cola.friends.widget.GroupIconGenerator
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.util.mainHandler
import com.iqiyi.net.ApiException
import com.iqiyi.view.ImageCircleView
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

class FriendGameBinder(private val roomId: Long, private val sourceType: Int) : ItemViewBinder<ChatSessionInfo, FriendGameBinder.FriendGameHolder>() {

    /**
     * Room ids with a successful invite; values are only ever set to true, so a key being present
     * means the room is invited. The map lives as long as the binder, not the holders.
     */
    private val invitedMap = HashMap<Long, Boolean>()
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): FriendGameBinder.FriendGameHolder {
        val view = inflater.inflate(R.layout.cell_friend_game_hall, parent, false)
        // Every holder gets the same invitedMap; the binder's roomId becomes the holder's userId
        // and sourceType becomes its mode.
        return FriendGameHolder(view, roomId, sourceType, invitedMap)
    }

    override fun onBindViewHolder(holder: FriendGameBinder.FriendGameHolder, item: ChatSessionInfo) {
        // The adapter is handed over on each bind because the click handler needs it for the lock
        // check and for the refresh after an invite.
        holder.attachAdapter(adapter)
        holder.bind(item)
    }


    class FriendGameHolder(itemView: View, val userId: Long, val mode: Int, val memoryMap: HashMap<Long, Boolean>) : BaseRecyclerAdapter.BaseViewHolder<ChatSessionInfo>(itemView) {

        var adapter: MultiTypeAdapter? = null
            private set

        fun attachAdapter(adapter: MultiTypeAdapter) {
            this.adapter = adapter
        }

        override fun bind(data: ChatSessionInfo) {
            // Rooms that were already invited show the uninvite layout
            if (memoryMap[data.chatRoomId] != null) {
                itemView.findViewById<RelativeLayout>(ViewIds.Id.uninvite_rl).visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(ViewIds.Id.invite_rl).visibility = View.GONE
            } else {
                itemView.findViewById<RelativeLayout>(ViewIds.Id.uninvite_rl).visibility = View.GONE
                itemView.findViewById<RelativeLayout>(ViewIds.Id.invite_rl).visibility = View.VISIBLE
            }


            itemView.findViewById<RelativeLayout>(ViewIds.Id.invite_rl).setOnClickListener {
                // The attached adapter must be a MultiTypeLockAdapter; while it is locked, taps on
                // invite do nothing.
                if ((adapter as MultiTypeLockAdapter).isLocked) {
                    return@setOnClickListener
                }
                val messageDao = ChatDatabase.getDatabase(Pair(itemView.context, userId.toString())).chatMessageDao
                // These locals are filled on the io thread by the insert and the game lookup, then
                // read later in the chain; id stays -1 until the insert returns the new row id.
                var id = -1L
                var gameExtra = ""
                var gameIcon = ""
                var gameName = ""
                val messageInfo = ChatMessageInfo()
                Observable.just(mode).map {
                    messageInfo.id = id
                    messageInfo.uniqueId = -1
                    messageInfo.content = GameMessageWrapper(mode).toJson()
                    messageInfo.userId = this.userId
                    messageInfo.toUserId = data.from
                    messageInfo.from = this.userId.toString()
                    messageInfo.to = data.from.toString()
                    messageInfo.chatRoomId = data.chatRoomId
                    // Status 1 marks the message as pending; the success path sets 2 and the error
                    // path sets 3.
                    messageInfo.contentType = 2
                    messageInfo.addTime = System.currentTimeMillis()
                    messageInfo.status = 1
                    messageInfo.direct = 1
                    messageInfo
                }.subscribeOn(Schedulers.io())
                        .flatMapCompletable { messageInfo ->
                            Completable.fromCallable {
                                // The insert comes first, so a row exists to update whatever the
                                // service answers.
                                id = messageDao.insertMessage(messageInfo)
                                val detailDao = GameMetaDatabase.getInstance(itemView.context).gameDetailDao
                                // If no game detail matches mode, gameExtra, gameName and gameIcon
                                // keep their initial values.
                                detailDao.findById(mode)?.apply {
                                    gameExtra = this.gameVersion
                                    gameName = this.gameName
                                    gameIcon = this.gameSquareIcon
                                }
                                id
                            }
                        }.andThen(Single.defer {
                            // Single.defer builds this request only after the completable
                            // finishes, so gameExtra holds the looked-up version instead of its
                            // initial value; sharedGameId is read at that moment.
                            ChatService.getInstance().createGameInvite("$mode",
                                    "${data.chatRoomId}",
                                    gameExtra,
                                    "",
                                    sharedGameId
                            )
                        })?.observeOn(Schedulers.io())?.subscribe({
                            // Setting the inserted row id back makes updateMessage target the
                            // stored row.
                            messageInfo.id = id
                            val chatInfoContent = GameMessageWrapper(mode,
                                    0L,
                                    it.gameRoomId,
                                    it.timeout,
                                    0,
                                    gameIcon,
                                    0,
                                    gameName,
                                    false,
                                    -1,
                                    sharedGameId).toJson()
                            messageInfo.content = chatInfoContent
                            messageInfo.uniqueId = it.msgId

                            with(messageInfo) {
                                messageInfo.storeId = it.storeId
                                // If the server time cannot be parsed, addTime keeps the local
                                // time from when the message was built.
                                try {
                                    messageInfo.addTime = it.addTime.toLong()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                messageInfo.updateTime = System.currentTimeMillis()
                            }

                            messageInfo.chatRoomId = it.chatRoomId
                            messageInfo.status = 2
                            messageDao?.updateMessage(messageInfo)
                            // The key is the chatRoomId from the response; the posted refresh
                            // rebinds rows so that room shows the uninvite layout.
                            memoryMap[messageInfo.chatRoomId] = true
                            mainHandler().post {
                                adapter?.notifyDataSetChanged()
                            }
                        }, {
                            // Only ApiException messages reach the user; every failure still marks
                            // the stored row with status 3.
                            if (it is ApiException) {
                                mainHandler().post {
                                    Toast.makeText(itemView.context, it.message, Toast.LENGTH_LONG).show()
                                }
                            }
                            with(messageInfo) {
                                this.id = id
                                this.updateTime = System.currentTimeMillis()
                                this.status = 3
                            }
                            messageDao?.updateMessage(messageInfo)
                            it.printStackTrace()
                        })
            }

            val iconPath = GroupIconGenerator.getIconPath(itemView.context, "${data.chatRoomId}")
            itemView.findViewById<TextView>(ViewIds.Id.nick_name_tv).text = data.chatRoomName
            GlideApp.with(itemView.context)
                    .load(iconPath)
                    .into(itemView.findViewById<ImageCircleView>(ViewIds.Id.icon_iv))

        }

    }

    companion object {
        /**
         * One value shared by all binders and holders and sent with each invite; it starts at -1.
         */
        var sharedGameId = -1L
    }

}
