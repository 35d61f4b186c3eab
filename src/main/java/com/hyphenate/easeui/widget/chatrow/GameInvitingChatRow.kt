/*
 * Shows a game-invite chat message in a list row, parsing its JSON content into a
 * GameMessageWrapper each time it is needed. bindContent loads the thumbnail and name, then
 * updateStateFromModel picks the GameInvitingView state from businessType, handleResult and
 * gameContinueState, using chat-room lookups on the io scheduler. onBindExtra can start two
 * CountDownTimers in countDownTimers, one for invite expiry and one for auto-continue. Their ticks
 * drive onExtraData and handleCountDownTick, which call ChatService and write the changed content
 * back through saveGameMessage. GameInviteListener turns view actions into pingbacks, server
 * calls, message updates and host callbacks. Most subscriptions are added to compositeDisposable,
 * which onRecycled disposes and the next bindContent recreates.
 */
package com.hyphenate.easeui.widget.chatrow

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.hyphenate.easeui.EaseUI
import com.hyphenate.easeui.R
import com.hyphenate.easeui.adapter.ChatMessageAdapter
import com.hyphenate.easeui.utils.AvatarLoader
import com.hyphenate.easeui.sound.SoundPlayer
import com.iqiyi.cola.chatsdk.MsgType
import com.iqiyi.cola.chatsdk.api.model.ChatService
import com.iqiyi.cola.chatsdk.api.model.GameMessageWrapper
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo
import com.iqiyi.cola.chatsdk.source.ConfirmAction
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.game.servertime.ServerTimeManager
import com.iqiyi.cola.util.dpToPx
import com.iqiyi.net.ApiException
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap
import android.content.Intent
import android.net.Uri
import com.iqiyi.cola.pingback.PingbackManager2
import io.reactivex.functions.Consumer

class GameInvitingChatRow(mContext: Context, message: ChatMessageInfo, position: Int,
                          adapter: BaseAdapter) : ChatRow(mContext, message, position, adapter) {
    /**
     * Set in findViews; every state change and countdown label is written through this view.
     */
    private lateinit var gameInvitingView: GameInvitingView
    /**
     * bindContent creates this field. updateStatus, onBindExtra and the listener all add to it, so
     * they need a bind to have run first.
     */
    private lateinit var compositeDisposable: CompositeDisposable
    /**
     * Each handler parses message.content again with this instance, so it sees whatever content
     * earlier handlers wrote back.
     */
    val mGson = Gson()
    /**
     * This context opens the per-user ChatDatabase, which is keyed by the pair of this context and
     * message.userId.
     */
    var mContext: Context = mContext
    private var stateMap: ConcurrentHashMap<Int, Int> = ConcurrentHashMap<Int, Int>()

    /**
     * Disposes every subscription this row added.
     */
    override fun onRecycled() {
        compositeDisposable.dispose()
    }

    // The invite countdown is keyed by hashCode(), the auto-continue countdown by hashCode() * 2.
    override fun onBindExtra() {
        // The invite timer from an earlier bind of this row is stopped before a new one may start,
        // so that it does not keep driving onExtraData.
        countDownTimers?.get(hashCode())?.cancel()
        val gameMessage = mGson.fromJson(message.content, GameMessageWrapper::class.java)
        if (gameMessage != null) {
            // The invite countdown runs only for businessType 0 with a positive timeout, message
            // status 2 and no team room.
            if (gameMessage.businessType == 0) {
                if (gameMessage.gameTimeout > 0) {
                    if (message.status == 2) {
                        if (gameMessage.teamRoomId <= 0) {
                            val currentTime = ServerTimeManager.currentServerTime()
                            // This is the elapsed server time since the message was added, less
                            // one second. With a 60 s timeout and addTime 20 500 ms ago it is 19
                            // 500, so the timer runs 40 500 ms and first shows 40. If the timeout
                            // has already passed, the length is not positive and CountDownTimer
                            // goes straight to onFinish.
                            val millisTime = currentTime - message.addTime!! - 1000
                            val countDownTimer = object : CountDownTimer(gameMessage.gameTimeout * 1000 - millisTime, 1000) {
                                override fun onTick(millisUntilFinished: Long) {
                                    val duration = millisUntilFinished / 1000
                                    // The whole seconds left, truncated, are passed on as text.
                                    onExtraData(duration.toString())
                                }

                                override fun onFinish() {
                                    // "-1" is the value that onExtraData treats as the invite
                                    // having expired.
                                    onExtraData("-1")
                                }
                            }.start()
                            // The timer is stored under this row's hashCode() so that later binds
                            // and the listener can cancel it.
                            countDownTimers?.put(hashCode(), countDownTimer)
                        }
                    }
                }
            }
        }
        // The auto-continue timer from an earlier bind is stopped the same way, under the key
        // hashCode() * 2.
        countDownTimers?.get(hashCode() * 2)?.cancel()
        if (gameMessage != null) {
            // The auto-continue countdown runs only for a synced businessType 2 message whose
            // continue state is 0, with status 2 and no team room.
            if (gameMessage.businessType == 2 && message.isSynced) {
                if (gameMessage.gameContinueState == 0) {
                    if (message.status == 2) {
                        if (gameMessage.teamRoomId <= 0) {
                            Log.d("EaseChatRowGameInviting", "自动续局过期时间" + gameMessage.expireTime)
                            // expireTime is an absolute server time, so this is the milliseconds
                            // left. An expireTime 5 300 ms ahead gives a timer whose ticks count
                            // down from 5.
                            val expireTime = gameMessage.expireTime - ServerTimeManager.currentServerTime()
                            Log.d("EaseChatRowGameInviting", "倒计时时间" + expireTime)
                            if (expireTime > 0) {
                                val countDownTimer = object : CountDownTimer(expireTime, 1000) {
                                    override fun onTick(millisUntilFinished: Long) {
                                        val duration = millisUntilFinished / 1000
                                        // Ticks go to handleCountDownTick, which acts on the
                                        // values 2 and 1 and plays the countdown sounds.
                                        handleCountDownTick(duration.toString())
                                    }

                                    override fun onFinish() {
                                        handleCountDownTick("-1")
                                    }
                                }.start()

                                countDownTimers?.put(hashCode() * 2, countDownTimer)
                            } else {
                                // If the time has already expired, any state below INVAID in
                                // GameInvitingAutoView.State order is moved to INVAID and stored
                                // as its ordinal. Once that is saved, later binds skip this branch
                                // because the state is no longer 0.
                                if (gameMessage.gameContinueState < GameInvitingAutoView.State.INVAID.ordinal) {
                                    val disposable = Single.just(1)
                                            .observeOn(Schedulers.io())
                                            .map {
                                                gameMessage.gameContinueState = GameInvitingAutoView.State.INVAID.ordinal
                                                message.content = gameMessage.toJson()
                                                // saveGameMessage starts its own io work and adapter
                                                // refresh, and the Disposable it returns becomes the
                                                // map result.
                                                saveGameMessage(message, gameMessage.gameId, gameMessage.gameRoomId, gameMessage.handleResult)
                                            }
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({ adapter.notifyDataSetChanged() },
                                                    { it.printStackTrace() }
                                            )
                                    disposable.addTo(compositeDisposable)
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Receives the invite timer's output: the whole seconds left as text, or "-1" when it
     * finishes.
     */
    override fun onExtraData(time: String) {
        // On expiry the server is told with action 3. Success and failure both rewrite the message
        // as handled (businessType 1, handleResult 3, gameTimeout 0) and save it, so the row turns
        // INVALID either way.
        if (time == "-1") {
            val gameMessage = mGson.fromJson(message.content, GameMessageWrapper::class.java)
            val disposable = ChatService.getInstance().handleGameInvite(gameMessage.gameId.toString(),
                    gameMessage.gameRoomId.toString(),
                    3.toString(),
                    message.chatRoomId.toString(),
                    message.uniqueId.toString()).subscribe({
                        gameMessage.businessType = 1
                        gameMessage.handleResult = 3
                        // A zero timeout keeps onBindExtra from starting the invite countdown
                        // again on later binds, and makes onChallengeAccepted return early.
                        gameMessage.gameTimeout = 0
                        message.content = gameMessage.toJson()
                        saveGameMessage(message, gameMessage.gameId, gameMessage.gameRoomId, 3)
                        // updateStateFromModel maps businessType 1 with handleResult 3 to INVALID
                        // as well, so a rebind shows the same state.
                        gameInvitingView.mState = GameInvitingView.ViewState.INVALID
                    },
                    {
                        gameMessage.businessType = 1
                        gameMessage.handleResult = 3
                        gameMessage.gameTimeout = 0
                        message.content = gameMessage.toJson()
                        saveGameMessage(message, gameMessage.gameId, gameMessage.gameRoomId, 3)
                        gameInvitingView.mState = GameInvitingView.ViewState.INVALID
                        it.printStackTrace()
                    })
            disposable.addTo(compositeDisposable)
        } else {
            // Any other value is the whole seconds left; the timers pass it as text, and it must
            // parse as an Int.
            gameInvitingView.setCountDownLabel(time.toInt())
        }
    }

    /**
     * Receives the auto-continue timer's output in whole seconds, with "-1" at the end.
     */
    fun handleCountDownTick(time: String) {
        // The value 1 plays the second sound and any value above 1 plays the first; 0 and -1 play
        // none.
        if (time.toInt() == 1) {
            SoundPlayer.playContinueTwo()
        } else if (time.toInt() > 1) {
            SoundPlayer.playContinueOne(activity)
        }
        // At 2 seconds the host is told through onAutoContinue. At 1 second a continueGame CONFIRM
        // is sent, but only when chatType is 0.
        if (time == "2") {
            messageListener.onAutoContinue()
        }
        if (time == "1") {
            val gameMessage = mGson.fromJson(message.content, GameMessageWrapper::class.java)

            // chatType 0 means that the last lookup found no chat room record for this chatRoomId.
            if (gameInvitingView.chatType == 0) {
                val disposable = ChatService.getInstance().continueGame(message.chatRoomId.toString(), gameMessage.gameRoomId.toString(),
                        ConfirmAction.CONFIRM.value).subscribe({ },
                        { t ->
                            if (t is ApiException) {
                                // The error callback has no observeOn, so the toast is posted
                                // through runOnUiThread.
                                activity.runOnUiThread { Toast.makeText(activity, t.message, Toast.LENGTH_LONG).show() }
                            }
                            t.printStackTrace()
                        }
                )
                disposable.addTo(compositeDisposable)
            }
        }
        // The label never shows less than 1: both 0 and the "-1" finish value display 1.
        if (time.toInt() > 0) {
            gameInvitingView.setAutoCountDown(time.toInt())
        } else {
            gameInvitingView.setAutoCountDown(1)
        }
    }


    override fun inflateLayout() {
        // direct 0 picks the received layout; any other value picks the sent one.
        inflater.inflate(
                if (message.direct == 0)
                    R.layout.ease_row_received_game_inviting else R.layout.ease_row_sent_game_inviting,
                this)
    }

    override fun findViews() {
        // Assigns ChatRow's percentageView field from this layout.
        percentageView = findViewById<TextView>(R.id.percentage)
        gameInvitingView = findViewById(R.id.gameInviting)
    }

    /**
     * Binds the thumbnail, name, view state, chatType and action listener from the current
     * content.
     */
    override fun bindContent() {

        // One composite is shared by all binds, so onRecycled disposes every subscription made
        // here; a new one is made once onRecycled has disposed it. onRecycled before the first
        // bind throws, because the field is lateinit.
        if (!::compositeDisposable.isInitialized || compositeDisposable.isDisposed) {
            compositeDisposable = CompositeDisposable()
        }
        // When fromJson yields null, the row deletes its own database record, found by message.id,
        // and stops binding.
        val gameMessage = mGson.fromJson(message.content, GameMessageWrapper::class.java)

        if (gameMessage == null) {
            val disposable = Single.just(message.chatRoomId)
                    .observeOn(Schedulers.io())
                    .map {
                        ChatDatabase.getDatabase(Pair(mContext, message.userId.toString())).chatMessageDao.deleteByUserId(message.id)
                    }.subscribe({ }, { it.printStackTrace() })
            disposable.addTo(compositeDisposable)
            return
        }

        // The state is set first, but its room lookups complete asynchronously.
        updateStateFromModel(gameMessage)
        // The thumbnail comes from a bundled drawable for random games, otherwise from gameImgUrl,
        // and otherwise from the square icon found by gameId in GameMetaDatabase on the io
        // scheduler. Every source gets 12 dp rounded corners.
        if (gameMessage.isRandomGame) {
            val radiusPx = context.dpToPx(12f).toInt()
            val radius = RoundedCorners(radiusPx)
            val requestOptions = RequestOptions.bitmapTransform(radius)
            val thumbnail = findViewById<ImageView>(R.id.mGameThumbnail)!!
            Glide.with(activity).load(R.drawable.game_square_random).apply(requestOptions).into(thumbnail)
        } else {
            if (TextUtils.isEmpty(gameMessage.gameImgUrl)) {
                // If no game record exists, findById!! throws; the error callback prints it and
                // the thumbnail is left unset.
                val disposable = Single.just(gameMessage.gameId)
                        .observeOn(Schedulers.io())
                        .map { input ->
                            GameMetaDatabase.getInstance(activity?.applicationContext!!)
                                    .gameDetailDao.findById(input)!!.gameSquareIcon
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ thumbnailUrl ->
                            val radiusPx = context.dpToPx(12f).toInt()
                            val radius = RoundedCorners(radiusPx)
                            val requestOptions = RequestOptions.bitmapTransform(radius)
                            val thumbnail = findViewById<ImageView>(R.id.mGameThumbnail)!!
                            Glide.with(activity).load(thumbnailUrl)
                                    .apply(requestOptions).into(thumbnail)
                        },
                                { it.printStackTrace() }
                        )
                disposable.addTo(compositeDisposable)
            } else {
                val radiusPx = context.dpToPx(12f).toInt()
                val radius = RoundedCorners(radiusPx)
                val requestOptions = RequestOptions.bitmapTransform(radius)
                val thumbnail = findViewById<ImageView>(R.id.mGameThumbnail)!!
                Glide.with(activity)
                        .load(gameMessage.gameImgUrl)
                        .apply(requestOptions).into(thumbnail)
            }
        }

        // Failures while setting the name or id are printed so that binding continues.
        try {
            gameInvitingView.setGameName(
                    if (gameMessage.isRandomGame) "随机游戏"
                    else gameMessage.gameName
            )
            gameInvitingView.setInviteGameId(gameMessage.gameId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // chatType becomes 0 when the room lookup finds no record and 1 otherwise;
        // handleCountDownTick and the listener both branch on it.
        val disposable = Single.just(message.chatRoomId)
                .observeOn(Schedulers.io())
                .map {
                    ChatDatabase.getDatabase(
                            Pair(mContext, message.userId.toString())).chatRoomDao.findRoom(message.chatRoomId.toString()) == null
                }
                .subscribe({ input ->
                    if (input)
                        gameInvitingView.chatType = 0
                    else
                        gameInvitingView.chatType = 1
                },
                        { it.printStackTrace() })
        disposable.addTo(compositeDisposable)
        // The listener keeps the wrapper parsed here. Its two reject handlers use this copy, while
        // most other handlers parse message.content again when called.
        gameInvitingView.setOnActionClickLinstener(GameInviteListener(gameMessage))
    }


    /**
     * Repeats the thumbnail and name binding, sets the indicators from msg.status, then refreshes
     * the view state. The content is parsed from this row's message; msg only chooses the status
     * branch.
     */
    override fun updateStatus(msg: ChatMessageInfo) {

        val gameMessage = mGson.fromJson(message.content, GameMessageWrapper::class.java)

        if (gameMessage == null) {
            val disposable = Single.just(message.chatRoomId)
                    .observeOn(Schedulers.io())
                    .map {
                        ChatDatabase.getDatabase(Pair(mContext, message.userId.toString())).chatMessageDao.deleteByUserId(message.id)
                    }.subscribe({ }, { it.printStackTrace() })
            disposable.addTo(compositeDisposable)
            return
        }

        if (gameMessage.isRandomGame) {
            val radiusPx = context.dpToPx(12f).toInt()
            val radius = RoundedCorners(radiusPx)
            val requestOptions = RequestOptions.bitmapTransform(radius)
            val thumbnail = findViewById<ImageView>(R.id.mGameThumbnail)!!
            Glide.with(activity).load(R.drawable.game_square_random).apply(requestOptions).into(thumbnail)
        } else {
            if (TextUtils.isEmpty(gameMessage.gameImgUrl)) {
                val disposable = Single.just(gameMessage.gameId)
                        .observeOn(Schedulers.io())
                        .map { input ->
                            GameMetaDatabase.getInstance(activity?.applicationContext!!)
                                    .gameDetailDao.findById(input)!!.gameSquareIcon
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ thumbnailUrl ->
                            val radiusPx = context.dpToPx(12f).toInt()
                            val radius = RoundedCorners(radiusPx)
                            val requestOptions = RequestOptions.bitmapTransform(radius)
                            val thumbnail = findViewById<ImageView>(R.id.mGameThumbnail)!!
                            Glide.with(activity).load(thumbnailUrl)
                                    .apply(requestOptions).into(thumbnail)
                        },
                                { it.printStackTrace() }
                        )

                disposable.addTo(compositeDisposable)
            } else {
                val radiusPx = context.dpToPx(12f).toInt()
                val radius = RoundedCorners(radiusPx)
                val requestOptions = RequestOptions.bitmapTransform(radius)
                val thumbnail = findViewById<ImageView>(R.id.mGameThumbnail)!!
                Glide.with(activity)
                        .load(gameMessage.gameImgUrl)
                        .apply(requestOptions).into(thumbnail)
            }
        }

        try {
            gameInvitingView.setGameName(
                    if (gameMessage.isRandomGame) "随机游戏"
                    else gameMessage.gameName
            )
            gameInvitingView.setInviteGameId(gameMessage.gameId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Status 0 and 1 show progress, 2 hides both indicators, and 3 shows the status view and
        // also deletes the message record; any other value leaves the indicators alone.
        when (msg.status) {
            0 -> {
                initViews()
            }
            1 -> {
                showProgressOnly()
            }
            2 -> {
                setupTimeAndAvatar()
            }
            3 -> {
                setClickListeners()
                val disposable = Single.just(message.chatRoomId)
                        .observeOn(Schedulers.io())
                        .map {
                            ChatDatabase.getDatabase(Pair(mContext, message.userId.toString())).chatMessageDao.deleteByUserId(message.id)
                        }.subscribe({ }, { it.printStackTrace() })
                disposable.addTo(compositeDisposable)
            }
            else -> {
            }
        }
        // The view state is refreshed on every status update, not only on bind.
        updateStateFromModel(gameMessage)

    }

    /**
     * Picks the GameInvitingView state by businessType: 0 is an invite, 1 an invite with a
     * handleResult, and 2 a result with per-user entries. Any other value leaves the view as it
     * is.
     */
    private fun updateStateFromModel(gameMessage: GameMessageWrapper) {
        when (gameMessage.businessType) {
            // handleResult -1 shows PROCESSING at once. Any other value waits for the room lookup,
            // then shows TEAM_GAME_RECEIVED for a team room, PROCESSING when direct is 1, and
            // PROCESSING_RECEIVED otherwise.
            0 -> if (gameMessage.handleResult != -1) {
                Single.just(message.chatRoomId)
                        .observeOn(Schedulers.io())
                        .map {
                            ChatDatabase.getDatabase(Pair(mContext, message.userId.toString())).chatRoomDao.findRoom(message.chatRoomId.toString()) == null
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ input ->
                            if (input) {
                                gameInvitingView.chatType = 0
                            } else {
                                gameInvitingView.chatType = 1
                            }

                            if (gameMessage.teamRoomId > 0) {
                                gameInvitingView.mState = GameInvitingView.ViewState.TEAM_GAME_RECEIVED
                            } else {
                                if (message.direct == 1) {
                                    gameInvitingView.mState = GameInvitingView.ViewState.PROCESSING
                                } else {
                                    gameInvitingView.mState = GameInvitingView.ViewState.PROCESSING_RECEIVED
                                }
                            }
                        },
                                { it.printStackTrace() }).addTo(compositeDisposable)
            } else {
                gameInvitingView.mState = GameInvitingView.ViewState.PROCESSING
            }
            1 -> {
                // A handled invite needs no countdown, so the invite timer stops.
                countDownTimers?.get(hashCode())?.cancel()
                if (gameMessage.handleResult == 0) {
                    val millisTime = ServerTimeManager.currentServerTime()
                    // handleResult 0 shows GAMING for 75 s after addTime: a message added 60 000
                    // ms ago is GAMING, and one added 80 000 ms ago is INVALID.
                    if (millisTime - message.addTime!! > 75 * 1000) {
                        gameInvitingView.mState = GameInvitingView.ViewState.INVALID
                    } else {
                        gameInvitingView.mState = GameInvitingView.ViewState.GAMING
                    }
                } else if (gameMessage.handleResult == 1) {
                    // A rejection uses the received variant when direct is 0.
                    if (message.direct == 0) {
                        gameInvitingView.mState = GameInvitingView.ViewState.REJECTED_RECEIVED
                    } else {
                        gameInvitingView.mState = GameInvitingView.ViewState.REJECTED
                    }
                } else if (gameMessage.handleResult == 2) {
                    gameInvitingView.mState = GameInvitingView.ViewState.INVALID
                } else if (gameMessage.handleResult == 3) {
                    gameInvitingView.mState = GameInvitingView.ViewState.INVALID
                } else if (gameMessage.handleResult == 4) {
                    gameInvitingView.mState = GameInvitingView.ViewState.INVALID
                }

            }
            2 -> {
                // The room lookup runs on the io scheduler and decides how the result is shown;
                // the view is updated on the main thread.
                Single.just(message.chatRoomId)
                        .observeOn(Schedulers.io())
                        .map {
                            val chatRoomInfo = ChatDatabase.getDatabase(
                                    Pair(mContext, message.userId.toString())).chatRoomDao.findRoom(message.chatRoomId.toString())
                            chatRoomInfo == null
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ input ->
                            if (input) {
                                gameInvitingView.chatType = 0

                                // With no room record, the current user's avatar is shown, which
                                // requires the adapter to be a ChatMessageAdapter.
                                AvatarLoader.loadAvatar(mContext, (adapter as ChatMessageAdapter).getUserIcon(EaseUI.getInstance().currentUserId.toLong()),
                                        findViewById<CircleImageView>(R.id.mPortraitView))

                                // The overall gameResult is replaced by the current user's own
                                // entry in gameUserInfos when one matches their id.
                                var result = gameMessage.gameResult
                                gameMessage.gameUserInfos?.forEach {
                                    if (it.colaId == EaseUI.getInstance().currentUserId.toLong()) {
                                        result = it.result
                                    }
                                }

                                // Results -1, 0 and 1 map to loss, draw and win. Synced messages
                                // get the replay variant through applyInvitingState, others get
                                // the plain state, and any other value changes nothing.
                                when (result) {
                                    -1 -> if (message.isSynced) {
                                        applyInvitingState(gameMessage, GameInvitingView.ViewState.LOSS_REPLAY)
                                    } else {
                                        gameInvitingView.mState = GameInvitingView.ViewState.LOSS
                                    }
                                    0 -> if (message.isSynced) {
                                        applyInvitingState(gameMessage, GameInvitingView.ViewState.DRAW_REPLAY)
                                    } else {
                                        gameInvitingView.mState = GameInvitingView.ViewState.DRAW
                                    }
                                    1 -> if (message.isSynced) {
                                        applyInvitingState(gameMessage, GameInvitingView.ViewState.WIN_REPLAY)
                                    } else {
                                        gameInvitingView.mState = GameInvitingView.ViewState.WIN
                                    }
                                }
                            } else {
                                gameInvitingView.chatType = 1

                                // With a room record, the entries are checked in order: result 0
                                // sets DRAW, and result 1 loads that user's avatar and sets WIN.
                                // The last matching entry therefore decides.
                                gameMessage.gameUserInfos?.forEach {
                                    when (it.result) {
                                        0 -> gameInvitingView.mState = GameInvitingView.ViewState.DRAW
                                        1 -> {
                                            AvatarLoader.loadAvatar(mContext, (adapter as ChatMessageAdapter).getUserIcon(it.colaId),
                                                    findViewById<CircleImageView>(R.id.mPortraitView))
                                            gameInvitingView.mState = GameInvitingView.ViewState.WIN
                                        }
                                    }
                                }
                            }
                        },
                                { it.printStackTrace() })

            }
        }
    }

    /**
     * Sets the result state together with an auto-continue sub-state chosen from gameContinueState
     * 0 to 4. Every value except 0 stops the auto-continue timer.
     */
    private fun applyInvitingState(gameMessage: GameMessageWrapper, state: GameInvitingView.ViewState) {
        when (gameMessage.gameContinueState) {
            0 -> gameInvitingView.updateState(state, GameInvitingAutoView.State.COUNT_DOWN)
            1 -> {
                countDownTimers?.get(hashCode() * 2)?.cancel()
                gameInvitingView.updateState(state, GameInvitingAutoView.State.OPP_CANCEL)
            }
            2 -> {
                countDownTimers?.get(hashCode() * 2)?.cancel()
                gameInvitingView.updateState(state, GameInvitingAutoView.State.OPP_EXIT)
            }
            3 -> {
                countDownTimers?.get(hashCode() * 2)?.cancel()
                gameInvitingView.updateState(state, GameInvitingAutoView.State.PHY_NO_SUFF)
            }
            4 -> {
                countDownTimers?.get(hashCode() * 2)?.cancel()
                gameInvitingView.updateState(state, GameInvitingAutoView.State.INVAID)
            }

        }

        // A zero expireTime overrides any live continue state with OPP_CANCEL.
        if (gameMessage.expireTime == 0L && gameMessage.gameContinueState < GameInvitingAutoView.State.INVAID.ordinal) {
            countDownTimers?.get(hashCode() * 2)?.cancel()
            gameInvitingView.updateState(state, GameInvitingAutoView.State.OPP_CANCEL)
        }

        // continueType 1 cancels auto-continue: the timer stops, and when chatType is 0 a
        // continueGame CANCEL is sent. On success the state is saved as INVAID, so later binds
        // skip both this branch and the countdown in onBindExtra.
        if (gameMessage.continueType == 1 && gameMessage.gameContinueState < GameInvitingAutoView.State.INVAID.ordinal) {
            countDownTimers?.get(hashCode() * 2)?.cancel()
            if (gameInvitingView.chatType == 0) {
                val disposable = ChatService.getInstance().continueGame(message.chatRoomId.toString(), gameMessage.gameRoomId.toString(),
                        ConfirmAction.CANCEL.value).subscribe({
                            gameInvitingView.updateState(state, GameInvitingAutoView.State.INVAID)
                            gameMessage.gameContinueState = GameInvitingAutoView.State.INVAID.ordinal
                            message.content = gameMessage.toJson()
                            saveGameMessage(message,
                                    gameMessage.gameId, gameMessage.gameRoomId,
                                    gameMessage.handleResult)

                        },
                        { t ->
                            if (t is ApiException) {
                                activity.runOnUiThread { Toast.makeText(activity, t.message, Toast.LENGTH_LONG).show() }
                            }
                            t.printStackTrace()
                        })
                disposable.addTo(compositeDisposable)
            }
        }
    }

    /**
     * These helpers serve message status 0 to 3; each only sets the visibility of the progress bar
     * and status view.
     */
    private fun initViews() {
        progressBar.visibility = View.VISIBLE
        statusView.visibility = View.GONE
    }

    private fun setupTimeAndAvatar() {
        progressBar.visibility = View.GONE
        statusView.visibility = View.GONE
    }

    private fun setClickListeners() {
        progressBar.visibility = View.GONE
        statusView.visibility = View.VISIBLE
    }

    private fun showProgressOnly() {
        progressBar.visibility = View.VISIBLE
        statusView.visibility = View.GONE
    }

    /**
     * Writes this row's message back and, depending on its place in the room, updates the chat
     * session preview. The work runs on the io scheduler, the adapter refresh runs on the main
     * thread, and the subscription is returned to the caller.
     */
    fun saveGameMessage(messageInfo: ChatMessageInfo, gameId: Int, gameRoomId: Long, handleResult: Int): Disposable {
        return Completable.fromCallable {

            // The lookup and update use this row's message, while the database comes from
            // messageInfo; every caller passes message as messageInfo. A nonzero result is adopted
            // as message.id, so updateMessage targets that stored row.
            val messageId = ChatDatabase.getDatabase(Pair(mContext, messageInfo.userId.toString())).chatMessageDao.countByRoomId(message.uniqueId)
            if (messageId != 0L) {
                message.id = messageId
            }
            ChatDatabase.getDatabase(Pair(mContext, messageInfo.userId.toString())).chatMessageDao.updateMessage(message)

            val dao = ChatDatabase.getDatabase(Pair(mContext, messageInfo.userId.toString())).chatMessageDao
            val messages = dao.queryMessages(EaseUI.getInstance().currentUserId.toLong(), messageInfo.chatRoomId)
            if (!messages.isNullOrEmpty()) {
                val last = messages.last()
                // The preview is updated only when the last listed message was added no later than
                // this one. A last message at 1 000 with this one at 1 000 passes, but a last
                // message at 1 200 does not; an empty list updates nothing.
                if (last.addTime != null && messageInfo.addTime != null && last.addTime!! <= messageInfo.addTime!!) {
                    sendGameResultMessage(messageInfo, gameId, gameRoomId, handleResult)
                }
            }
            // A null list also updates the preview.
            if (messages == null) {
                sendGameResultMessage(messageInfo, gameId, gameRoomId, handleResult)
            }

        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ adapter.notifyDataSetChanged() }, { it.printStackTrace() })
    }

    /**
     * Rewrites the room's session preview as a custom message carrying the handled invite.
     */
    private fun sendGameResultMessage(messageInfo: ChatMessageInfo, gameId: Int, gameRoomId: Long, handleResult: Int) {
        val applicationContext = context?.applicationContext!!
        val sessionDao = ChatDatabase.getDatabase(Pair(applicationContext, messageInfo.userId.toString())).chatSessionDao


        // Takes the first session for the current user and room. An empty result throws, which
        // ends saveGameMessage in its error callback.
        val chatSessionInfo = sessionDao.findByUser(EaseUI.getInstance().currentUserId.toLong(), messageInfo.chatRoomId).get(0)!!
        // Sessions with chatRoomType 0 keep their preview.
        if (chatSessionInfo.chatRoomType == 0)
            return
        val gameName = GameMetaDatabase.getInstance(context)
                .gameDetailDao.findById(gameId)!!.gameName
        chatSessionInfo.itype = MsgType.MSG_TYPE_CUSTOM.label
        chatSessionInfo.myColaId = EaseUI.getInstance().currentUserId.toLong()
        chatSessionInfo.msgCount = 0
        // This time comes from the local clock, not from ServerTimeManager.
        chatSessionInfo.msgAddTime = System.currentTimeMillis()
        chatSessionInfo.msgId = message.uniqueId

        // The JSON is built by hand except for gameName, which Gson quotes and escapes. For
        // example, gameId 7, name ab, room 99 and result 3 give {"businessType":1, "gameId":7,
        // "gameName":"ab", "gameRoomId":99, "handleResult":3}.
        val msgContent = "{\"businessType\":1, \"gameId\":" + gameId + ", \"gameName\":" + mGson.toJson(gameName) + ", \"gameRoomId\":" + gameRoomId + ", \"handleResult\":" + handleResult + "}"
        chatSessionInfo.msgContent = msgContent
        chatSessionInfo.operate = 1
        chatSessionInfo.extraId = messageInfo.storeId
        ChatDatabase.getDatabase(Pair(context?.applicationContext!!, messageInfo.userId.toString())).chatSessionDao.update(chatSessionInfo)
    }


    /**
     * These are shared Rx callbacks: NoOpConsumer ignores success, and each error consumer below
     * prints the stack trace.
     */
    private  object NoOpConsumer: Consumer<Unit> {
        override fun accept(t: Unit) {
        }
    }

    private  object ErrorPrintConsumer: Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    private  object ErrorPrintConsumerB: Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    private  object ErrorPrintConsumerC: Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Handles GameInvitingView actions for this row; most actions send a pingback with the game id
     * before acting.
     */
    inner class GameInviteListener(private val gameMessage: GameMessageWrapper): GameInvitingView.ActionClickListener {
        override fun onPhysicalInsufficient() {
            val gameMessageInfo = mGson.fromJson<GameMessageWrapper>(message.content, GameMessageWrapper::class.java)
            val gameId = gameMessageInfo.gameId
            PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf("rpage" to "colachat", "block" to "colachat_gameinvite", "position" to "0", "rseat" to "earn", "r" to gameId.toString())))
            messageListener.onEarnRequested()
        }

        override fun onOpponentExit() {
            val gameMessageInfo = mGson.fromJson<GameMessageWrapper>(message.content, GameMessageWrapper::class.java)
            val gameId = gameMessageInfo.gameId
            PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf("rpage" to "colachat", "block" to "colachat_gameinvite", "position" to "0", "rseat" to "changeopponent", "r" to gameId.toString())))
            try {
                messageListener.onGameExitRequested()
                // The Intent carries only a game deep link with gameId; a failure to start it,
                // such as no matching activity, is printed.
                val intent = Intent()
                intent.data = Uri.parse("cola://com.iqiyi.cola/game?gameId=" + gameMessageInfo.gameId)
                context?.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onCancelAuto(isCancelAuto: Boolean) {
            // this@GameInvitingChatRow is needed because a bare hashCode() here would be the
            // listener's, not the row key the timer was stored under.
            val cDownTimer = countDownTimers?.get(this@GameInvitingChatRow.hashCode() * 2)
            cDownTimer?.cancel()
            val gameMessageInfo = mGson.fromJson<GameMessageWrapper>(message.content, GameMessageWrapper::class.java)
            val gameId = gameMessageInfo.gameId
            PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf("rpage" to "colachat", "block" to "colachat_gameinvite", "position" to "0", "rseat" to "cancelauto", "r" to gameId.toString())))
            // The server is told only when chatType is 0; otherwise cancelling just stops the
            // timer and sends the pingback.
            if (gameInvitingView.chatType == 0) {
                val cancelContinue = ChatService.create()
                        .continueGame(message.chatRoomId.toString(), gameMessageInfo.gameRoomId.toString(), ConfirmAction.CANCEL.value)
                        .subscribe(Consumer {
                            // Success saves status 2 and then refreshes the indicators;
                            // onCancelAutoRequested fires only when isCancelAuto is true.
                            message.status = 2
                            ChatModel.updateChatMessage(message)
                                    .subscribe(Consumer {
                                        updateStatus(message)
                                    }, Consumer {
                                        it.printStackTrace()}).addTo(compositeDisposable)
                            if (isCancelAuto) {
                                messageListener.onCancelAutoRequested(gameMessageInfo)
                            }
                        }, Consumer {
                            // Failure saves status 1 and then refreshes the indicators.
                            message.status = 1
                            ChatModel.updateChatMessage(message)
                                    .subscribe(Consumer {
                                        updateStatus(message)
                                    }, Consumer {
                                        it.printStackTrace()}).addTo(compositeDisposable) })
                cancelContinue.addTo(compositeDisposable)
            }
        }

        override fun onShowPhysicalDialog() {
            // The host callback is posted to the main thread.
            AndroidSchedulers.mainThread().scheduleDirect { messageListener.onPhysicalDialogRequested() }
        }

        override fun onRejectChallenge() {
            // Stops the invite countdown, then sends action 4. Success deletes the message;
            // failure marks it status 1 with one unread and saves it.
            val cDownTimer = countDownTimers?.get(this@GameInvitingChatRow.hashCode())
            cDownTimer?.cancel()
            PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf("rpage" to "colachat", "block" to "colachat_gameinvite", "position" to "0", "rseat" to "cancel", "r" to gameMessage.gameId.toString())))
            val handleInvite = ChatService.create()
                    .handleGameInvite(gameMessage.gameId.toString(), gameMessage.gameRoomId.toString(), 4.toString(), message.chatRoomId.toString(), message.uniqueId.toString()).subscribe(Consumer {
                        ChatModel.deleteMessage(message)
                                .subscribe(Consumer {
                                }, Consumer {
                                    it.printStackTrace()}).addTo(compositeDisposable)
                    }, Consumer {
                        message.status = 1
                        message.unreadCount = 1
                        ChatModel.updateChatMessage(message)
                                .subscribe(NoOpConsumer, ErrorPrintConsumerB).addTo(compositeDisposable)
                    })
            handleInvite.addTo(compositeDisposable)
        }

        override fun onMaskLongPressed(view: View) {
            messageListener.onMessageLongPressed(message, view)
        }

        override fun onInviteExpired() {
            // Reads the stored message by uniqueId on the calling thread. For contentType 10 it
            // sets gameTimeout to 0 and inserts the message again, so later binds start no invite
            // countdown and onChallengeAccepted returns at once.
            Single.just(1).map({ ChatModel.findMessageById(message.uniqueId) }).subscribe(
                    Consumer { info ->
                        if (info != null && info.contentType == 10) {
                            val wrapper = mGson.fromJson<GameMessageWrapper>(info.content, GameMessageWrapper::class.java)
                            wrapper.gameTimeout = 0
                            info.content = mGson.toJson(wrapper)
                            ChatModel.insertChatMessage(info).subscribe(
                                    NoOpConsumer,
                                    ErrorPrintConsumerC).addTo(compositeDisposable)
                        }
                    }, ErrorPrintConsumer).addTo(compositeDisposable)
        }

        override fun onRandomMatch() {
            // Calls onCancelAuto with the interface's default for isCancelAuto, then asks the host
            // for a random match.
            onCancelAuto()
            messageListener.onRandomMatchRequested()
        }

        override fun onDialogDismissed() {
            val gameMessageInfo = mGson.fromJson<GameMessageWrapper>(message.content, GameMessageWrapper::class.java)
            val gameId = gameMessageInfo.gameId
            // This pingback also carries a "t" entry; the game deep link opens afterwards.
            PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf("rpage" to "colachat", "t" to "20", "block" to "colachat_gameinvite", "position" to "0", "rseat" to "playmyself", "r" to gameId.toString())))
            try {
                val intent = Intent()
                intent.data = Uri.parse("cola://com.iqiyi.cola/game?gameId=" + gameMessageInfo.gameId)
                context?.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onRejectReceived() {
            PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf("rpage" to "colachat", "block" to "colachat_gameinvite", "position" to "0", "rseat" to "refuse", "r" to gameMessage.gameId.toString())))
            val cDownTimer = countDownTimers?.get(this@GameInvitingChatRow.hashCode())
            cDownTimer?.cancel()
            // Sends action 1. Success saves status 2 and refreshes the indicators on the main
            // thread; failure saves status 1 with one unread.
            val handleInvite = ChatService.create()
                    .handleGameInvite(gameMessage.gameId.toString(), gameMessage.gameRoomId.toString(), 1.toString(), message.chatRoomId.toString(), message.uniqueId.toString()).subscribe(Consumer {
                        message.status = 2
                        ChatModel.updateChatMessage(message)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(Consumer { updateStatus(message) }, Consumer {
                                    it.printStackTrace() }).addTo(compositeDisposable)
                    }, Consumer {
                        message.status = 1
                        message.unreadCount = 1
                        ChatModel.updateChatMessage(message)
                                .subscribe(NoOpConsumer, ErrorPrintConsumerB).addTo(compositeDisposable)
                    })
            handleInvite.addTo(compositeDisposable)
        }

        override fun onChallengeAccepted(disabledMsg: ChatMessageInfo?) {
            // A given disabledMsg supplies both the content read here and the message whose status
            // is updated; otherwise this row's message is used for both.
            val gameMessageInfo = if (disabledMsg != null)
                mGson.fromJson<GameMessageWrapper>(disabledMsg.content, GameMessageWrapper::class.java)
            else
                mGson.fromJson<GameMessageWrapper>(message.content, GameMessageWrapper::class.java)
            // gameTimeout 0, as written on expiry or by onInviteExpired, ends the accept before
            // any pingback is sent.
            if (gameMessageInfo.gameTimeout == 0L) {
                return
            }
            val realDisabledMsg = if (disabledMsg != null) disabledMsg else message
            val gameId = gameMessageInfo.gameId
            PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf("rpage" to "colachat", "block" to "colachat_gameinvite", "position" to "0", "rseat" to "accept", "r" to gameId.toString())))
            // Team invites only open the game deep link with teamRoomId and skip the server call.
            if (gameMessageInfo.teamRoomId > 0)
            {
                try {
                    val intent = Intent()
                    intent.data = Uri.parse("cola://com.iqiyi.cola/game?gameId=" + gameMessageInfo.gameId + "&teamRoomId=" + gameMessageInfo.teamRoomId)
                    context?.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return
            }
            val cDownTimer = countDownTimers?.get(this@GameInvitingChatRow.hashCode())
            cDownTimer?.cancel()
            // The server call blocks on the io scheduler, so the host callbacks below also run off
            // the main thread.
            val acceptDisposable = Single.just(1)
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer {
                        val code = ChatModel.handleGameInvite(
                                gameMessageInfo.gameId.toString(), gameMessageInfo.gameRoomId.toString(), 3.toString(), message.chatRoomId.toString(), gameMessageInfo.messageId.toString()).blockingGet()
                        // An ext entry handledFalseFromDb counts as success even when the code is
                        // not 1, and the entry is removed once used.
                        val hasDbInfo = message.ext.contains("handledFalseFromDb")
                        if (code == 1 || hasDbInfo) {
                            if (hasDbInfo) {
                                message.ext.remove("handledFalseFromDb")
                            }
                            // Both messages get status 2, but only realDisabledMsg is saved and
                            // refreshed.
                            message.status = 2
                            realDisabledMsg.status = 2
                            ChatModel.updateChatMessage(realDisabledMsg)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(Consumer { updateStatus(realDisabledMsg) }, Consumer {
                                        it.printStackTrace()}).addTo(compositeDisposable)
                            // isOpen asks for the open-game dialog. Otherwise gameType 3 and 4
                            // launch through the SDK's game launcher with the message's randomId
                            // (empty when null), and any other type opens the start dialog with
                            // randomId copied in.
                            if (gameMessageInfo.isOpen ?: false) {
                                messageListener.onGameStartOpenDialogRequested(gameMessageInfo)
                            } else {
                                if (gameMessageInfo.gameType == 3L) {
                                    ColaChatSDK.instance.gameLauncher!!.launchGameWithAnswer(gameMessageInfo,
                                            message.randomId?: "")
                                } else if (gameMessageInfo.gameType == 4L) {
                                    // The third argument is true when this row's direct is 1.
                                    ColaChatSDK.instance.gameLauncher!!.launchXinWebGame(gameMessageInfo!!, false,
                                            message.direct === 1, message.randomId?: "")
                                } else {
                                    gameMessageInfo.randomId = message.randomId?: ""
                                    messageListener.onGameStartDialogRequested(gameMessageInfo)
                                }
                            }
                        } else {
                            // Any other result code deletes the message.
                            ChatModel.deleteMessage(message)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(Consumer {
                                    }, Consumer {
                                        it.printStackTrace()}).addTo(compositeDisposable)
                        }
                    }, ErrorPrintConsumer)
            acceptDisposable.addTo(compositeDisposable)
        }
    }
}
