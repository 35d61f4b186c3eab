/*
 * Shows friends in a game-hall list and sends a game invite when a friend's invite area is tapped.
 * The delegate inflates each cell and gives every holder the same inviteStatusMap, keyed by friend
 * id, which decides whether a row shows its invited or not-invited layout. On tap, the holder
 * first saves a pending chat message and reads the game's metadata on the io scheduler. It then
 * fetches the chat room id, creates the invite, and marks the message as sent or failed. On
 * success it also creates or updates that room's chat session and refreshes the list. The team
 * room id comes from the companion field teamRoomId, which all instances share.
 */
package com.iqiyi.cola.gamehall.widget

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.base.BaseRecyclerAdapter
import com.iqiyi.cola.chatsdk.MsgType
import com.iqiyi.cola.chatsdk.api.model.ChatService
import com.iqiyi.cola.chatsdk.api.model.GameInviteItem
import com.iqiyi.cola.chatsdk.api.model.GameMessageWrapper
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo
import com.iqiyi.cola.chatsdk.db.model.ChatSessionInfo
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.models.User
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.cola.util.mainHandler
import com.iqiyi.net.ApiException
import com.iqiyi.view.ImageCircleView
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter
import java.util.HashMap
import java.util.concurrent.Callable

/**
 * userId is the sender of every invite built here, and gameId is the game each invite and metadata
 * lookup refers to.
 */
class FriendGameDelegate(private val userId: Long, private val gameId: Int) : ItemViewBinder<User, FriendGameDelegate.FriendGameViewHolder>() {

    /**
     * Keys are friend colaIds as Long, and the shown code only ever stores true. bind checks only
     * whether a key is present, so the value itself does not matter.
     */
    private val inviteStatusMap = hashMapOf<Long, Boolean>()

    override fun onBindViewHolder(holder: FriendGameViewHolder, item: User) {
        bindItem(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): FriendGameViewHolder {
        return createViewHolder(inflater, group)
    }

    protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): FriendGameViewHolder {
        val itemView = inflater.inflate(
            com.iqiyi.cola.R.layout.cell_friend_game_hall, parent,
            false
        )
        // The delegate's own map is handed in, so every holder reads and writes the same invite
        // state.
        return FriendGameViewHolder(itemView, userId, gameId, inviteStatusMap)
    }

    protected fun bindItem(holder: FriendGameViewHolder, item: User) {
        // The adapter is set before bind, because the click listener uses it for the lock check
        // and for refreshing the list after an invite succeeds.
        holder.adapter = adapter
        holder.bind(item)
    }

    inner class FriendGameViewHolder(itemView: View, val userId: Long, val gameId: Int, val memoryMap: HashMap<Long, Boolean>) : BaseRecyclerAdapter.BaseViewHolder<User>(itemView) {
        var adapter: MultiTypeAdapter? = null

        override fun bind(data: User) {
            // Any entry for this friend, even a false one, selects the invited layout.
            if (memoryMap[data.colaId.toLong()] != null) {
                //邀请状态
                itemView.findViewById<RelativeLayout>(ViewIds.Id.uninvite_rl).visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(ViewIds.Id.invite_rl).visibility = View.GONE
            } else {
                //未邀请状态
                itemView.findViewById<RelativeLayout>(ViewIds.Id.uninvite_rl).visibility = View.GONE
                itemView.findViewById<RelativeLayout>(ViewIds.Id.invite_rl).visibility = View.VISIBLE
            }

            // The listener is set again on every bind, so it captures the friend currently bound
            // to this recycled row.
            itemView.findViewById<RelativeLayout>(ViewIds.Id.invite_rl).setOnClickListener {
                // The adapter must be a MultiTypeLockAdapter. While it is locked, taps are ignored
                // and nothing is sent.
                if ((adapter as MultiTypeLockAdapter).isLocked) return@setOnClickListener
                val chatMessageDao =
                    ChatDatabase.getDatabase(
                        Pair(
                            itemView.context,
                            userId.toString()
                        )
                    ).chatMessageDao

                val msg = ChatMessageInfo()

                // These locals are written on the io thread inside the chain and read later in the
                // subscribe callbacks. storeId stays -1 until the insert below returns a row id.
                var storeId: Long = -1
                var chatRoomId: String = ""
                var gameVersion = ""
                val objectId = ""
                var gameName = ""
                var gameSquareIcon = ""

                // Builds the pending message on the calling thread: contentType 2, status 1,
                // direct 1, with a content that carries only the game id.
                Single.just(gameId)
                    .map {
                        msg.id = storeId
                        msg.uniqueId = -1
                        val content =
                            GameMessageWrapper(
                                gameId
                            ).toJson()
                        msg.content = content
                        msg.userId = userId
                        msg.toUserId = data.colaId.toLong()
                        msg.from = userId.toString()
                        msg.to = data.colaId
                        msg.contentType = 2
                        msg.addTime = System.currentTimeMillis()
                        msg.status = 1
                        msg.direct = 1
                        msg
                    }
                    .observeOn(Schedulers.io())
                    .flatMapCompletable {
                        Completable.fromCallable(Callable<Any> {
                            // Keeps the inserted row id, so the success and failure updates both
                            // target the same stored message.
                            storeId = chatMessageDao.insertMessage(it)
                            // The game must exist in the metadata database. If findById returns
                            // null, the !! throws and the error callback marks the stored message
                            // as failed (status 3).
                            val gameDetail = GameMetaDatabase.getInstance(itemView.context).gameDetailDao.findById(gameId)!!
                            gameVersion = gameDetail.gameVersion
                            gameName = gameDetail.gameName
                            gameSquareIcon = gameDetail.gameSquareIcon
                            storeId
                        })
                    }
                    .andThen(
                        //去拿roomId
                        Single.just(1)
                            .flatMap { ChatService.getInstance().getChatRoomId(data.colaId) }
                            .map {
                                // The room id is taken as text from the response's chatRoomId
                                // field and passed to createGameInvite.
                                chatRoomId = it.asJsonObject.get("chatRoomId").toString()
                            }
                            .flatMap {
                                //发邀请
                                ChatService.getInstance().createGameInvite(
                                    gameId.toString(), chatRoomId, gameVersion, objectId, teamRoomId
                                )
                            }
                    )
                    ?.observeOn(Schedulers.io())
                    ?.subscribe({
                        // On success the row is rewritten with the full invite content: the room
                        // id, timeout, icon, name and teamRoomId from the invite response and the
                        // metadata.
                        msg.id = storeId
                        val content = GameMessageWrapper(
                            gameId,
                            0,
                            it.gameRoomId, // gameRoomId
                            it.timeout, 0,
                            gameSquareIcon, 0, gameName, false, -1, teamRoomId
                        ).toJson()
                        msg.content = content
                        msg.uniqueId = it.msgId
                        msg.storeId = it.storeId
                        msg.chatRoomId = chatRoomId.toLong()
                        // If copying addTime from the response throws, the error is only logged
                        // and the message still gets updated.
                        try {
                            msg.addTime = it.addTime
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        msg.updateTime = System.currentTimeMillis()
                        // The invite response's chatRoomId replaces the value converted from text
                        // two steps above.
                        msg.chatRoomId = it.chatRoomId
                        // Status 2 means sent. The pending insert used 1 and the failure path uses
                        // 3.
                        msg.status = 2
                        chatMessageDao?.updateMessage(msg)

                        // Marks this friend as invited. The refresh is posted to the main thread
                        // because this callback runs on io, and the rebind then shows uninvite_rl
                        // for this row.
                        memoryMap[data.colaId.toLong()] = true
                        mainHandler().post {
                            adapter?.notifyDataSetChanged()
                        }

                        // This reads the game name again inside the callback and shadows the outer
                        // gameName.
                        val gameName = GameMetaDatabase.getInstance(itemView.context).gameDetailDao.findById(gameId)!!.gameName
                        // This user's sessions for the invite's chat room.
                        val chatSessionDao = ChatDatabase.getDatabase(Pair(itemView.context, userId.toString())).chatSessionDao.findAll()
                            .filterNotNull().filter { s -> s.myColaId == userId && s.chatRoomId == it.chatRoomId }
                        // When no session matches this room, a new one is created with the room id
                        // as its id. For gameId 5, timeout 30, gameRoomId 7 and teamRoomId -1,
                        // msgContent is {"businessType":0, "gameId":5, "gameName":"…",
                        // "teamRoomId":-1, "gameTimeout":30, "gameRoomId":7}. Gson quotes and
                        // escapes the name.
                        if (chatSessionDao.isEmpty()) {
                            val session = ChatSessionInfo()
                            session.id = msg.chatRoomId
                            session.chatRoomId = msg.chatRoomId
                            session.nickName = data.nickName
                            session.itype = MsgType.MSG_TYPE_CUSTOM.label
                            session.extraId = msg.storeId
                            session.msgCount = 0
                            session.myColaId = userId
                            session.msgAddTime = System.currentTimeMillis()
                            session.from = data.colaId.toLong()
                            session.msgContent =
                                "{\"businessType\":" + 0 + ", \"gameId\":" + gameId + ", \"gameName\":" + Gson().toJson(gameName) + ", \"teamRoomId\":" +
                                        teamRoomId + ", \"gameTimeout\":" + it.timeout + ", \"gameRoomId\":" + it.gameRoomId + "}"
                            session.msgId = msg.uniqueId
                            ChatDatabase.getDatabase(Pair(itemView.context, userId.toString())).chatSessionDao.insert(session)
                        } else {
                            // Only the first matching session is updated. Its operate field is set
                            // to 1 and its msgCount is reset to 0.
                            chatSessionDao[0].operate = 1
                            val updateSession = chatSessionDao[0]
                            updateSession.itype = MsgType.MSG_TYPE_CUSTOM.label
                            updateSession.extraId = msg.storeId
                            updateSession.msgCount = 0
                            updateSession.myColaId = userId
                            updateSession.msgAddTime = System.currentTimeMillis()
                            updateSession.from = data.colaId.toLong()
                            updateSession.msgContent =
                                "{\"businessType\":" + 0 + ", \"gameId\":" + gameId + ", \"gameName\":" + Gson().toJson(gameName) + ", \"teamRoomId\":" +
                                        teamRoomId + ", \"gameTimeout\":" + it.timeout + ", \"gameRoomId\":" + it.gameRoomId + "}"
                            updateSession.msgId = msg.uniqueId
                            ChatDatabase.getDatabase(Pair(itemView.context, userId.toString())).chatSessionDao.update(chatSessionDao[0])
                        }
                    }, {
                        // Only an ApiException shows its message as a toast, posted to the main
                        // thread. Any other error is only logged.
                        if (it is ApiException) {
                            mainHandler().post {
                                Toast.makeText(itemView.context, it.message, Toast.LENGTH_LONG).show()
                            }
                        }

                        // Marks the stored message as failed. If the error came before the insert,
                        // storeId is still -1.
                        msg.id = storeId
                        msg.updateTime = System.currentTimeMillis()
                        msg.status = 3
                        chatMessageDao?.updateMessage(msg)

                        it.printStackTrace()
                    })
            }


            //昵称
            itemView.findViewById<TextView>(ViewIds.Id.nick_name_tv).text = data.nickName
            // Loads the friend's avatar into the circular view, which gets a 1 dp border below.
            GlideApp.with(itemView.context).load(data.userIcon)
                .into(itemView.findViewById<ImageCircleView>(ViewIds.Id.icon_iv))
            itemView.findViewById<ImageCircleView>(ViewIds.Id.icon_iv).setBorderWidth(DensityUtil.dpToPx(itemView.context, 1f))
            //颜色
            if (data.sex == 0) {
                // sex 0 gives a pink-red border and sex 1 gives a blue one. Any other value keeps
                // the color left from the row's previous bind.
                itemView.findViewById<ImageCircleView>(ViewIds.Id.icon_iv).setBorderColor(Color.rgb(253, 93, 115))
            } else if (data.sex == 1) {
                itemView.findViewById<ImageCircleView>(ViewIds.Id.icon_iv).setBorderColor(Color.rgb(95, 219, 253))
            }
            //状态
            itemView.findViewById<TextView>(ViewIds.Id.status_tv).visibility = View.VISIBLE

            // For an online friend, team matching ("组队中") wins over playing a game ("游戏中",
            // playGameId > 0), which wins over plain online ("在线").
            if (data.online == 1L) {
                if (data.teamMatching) {
                    itemView.findViewById<TextView>(ViewIds.Id.status_tv).text = "组队中"
                    itemView.findViewById<TextView>(ViewIds.Id.status_tv).setTextColor(Color.rgb(255, 115, 2))
                } else if (data.playGameId > 0) {
                    itemView.findViewById<TextView>(ViewIds.Id.status_tv).text = "游戏中"
                    itemView.findViewById<TextView>(ViewIds.Id.status_tv).setTextColor(Color.rgb(0, 153, 255))

                } else {
                    itemView.findViewById<TextView>(ViewIds.Id.status_tv).text = "在线"
                    itemView.findViewById<TextView>(ViewIds.Id.status_tv).setTextColor(Color.rgb(52, 166, 114))
                }
            } else if (data.online == 0L) {
                // Offline is shown in grey. An online value other than 0 or 1 keeps the status
                // text from the row's previous bind.
                itemView.findViewById<TextView>(ViewIds.Id.status_tv).text = "离线"
                itemView.findViewById<TextView>(ViewIds.Id.status_tv).setTextColor(Color.rgb(138, 138, 138))
            }

        }

    }

    companion object {
        /**
         * Read at tap time, so every invite and its stored content carry whatever value this holds
         * then. It is -1 unless assigned.
         */
        var teamRoomId: Long = -1
    }
}
