package com.hyphenate.easeui.widget.chatrow

import android.content.Intent
import android.net.Uri
import android.view.View
import com.iqiyi.cola.chatsdk.api.model.ChatService
import com.iqiyi.cola.chatsdk.api.model.GameMessageWrapper
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo
import com.iqiyi.cola.chatsdk.source.ConfirmAction
import com.iqiyi.cola.pingback.PingbackManager2
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

/**
 * Click handling for a game-invite row; the inner listener reads the row's message, context,
 * timers and compositeDisposable.
 */
class GameInvitingChatRow {

    /**
     * Success handler for database writes whose result needs no follow-up.
     */
    private  object NoOpConsumer: Consumer<Unit> {
        override fun accept(t: Unit) {
        }
    }

    /**
     * Stateless error handlers kept as objects so no new Consumer is created per subscription.
     */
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
     * Inner, so callbacks always see the row's current message; gameMessage is fixed at
     * construction, while several handlers re-parse message.content on each click.
     */
    inner class GameInviteListener(private val gameMessage: GameMessageWrapper): GameInvitingView.ActionClickListener {
        override fun onEarnClicked() {
            val gameMessageInfo = mGson.fromJson<GameMessageWrapper>(message.content, GameMessageWrapper::class.java)
            val gameId = gameMessageInfo.gameId
            PingbackManager2.send(PingbackManager2.buildClickPbPb(t = "20", params = mapOf("rpage" to "colachat", "block" to "colachat_gameinvite", "position" to "0", "rseat" to "earn", "r" to gameId.toString())))
            messageListener.onEarnRequested()
        }

        override fun onOpponentExit() {
            val gameMessageInfo = mGson.fromJson<GameMessageWrapper>(message.content, GameMessageWrapper::class.java)
            val gameId = gameMessageInfo.gameId
            PingbackManager2.send(PingbackManager2.buildClickPbPb(t = "20", params = mapOf("rpage" to "colachat", "block" to "colachat_gameinvite", "position" to "0", "rseat" to "changeopponent", "r" to gameId.toString())))
            // The exit request and the navigation share one try, so an exception from
            // onGameExitRequested also skips opening the game page.
            try {
                messageListener.onGameExitRequested()
                val intent = Intent()
                intent.data = Uri.parse("cola://com.iqiyi.cola/game?gameId=" + gameMessageInfo.gameId)
                // When context is null, the intent is silently dropped.
                context?.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onCancelAuto(isCancelAuto: Boolean) {
            // This handler looks up its timer under hashCode() * 2, a different key from the one
            // the reject and accept handlers use.
            val cDownTimer = countDownTimers?.get(hashCode() * 2)
            cDownTimer?.cancel()
            val gameMessageInfo = mGson.fromJson<GameMessageWrapper>(message.content, GameMessageWrapper::class.java)
            val gameId = gameMessageInfo.gameId
            val pb18 = PingbackManager2.buildClickPbPb(t = "20", params = mapOf("rpage" to "colachat", "block" to "colachat_gameinvite", "position" to "0", "rseat" to "cancelauto", "r" to gameId.toString()))
            PingbackManager2.send(pb18)
            // The cancel text is only sent for chatType 0; other chat types only cancel the timer
            // and log the click.
            if (gameInvitingView.chatType == 0) {
                val sendTextMessage = ChatService.create()
                        .sendTextMessage(message.chatRoomId.toString(), gameMessageInfo.gameRoomId.toString(), ConfirmAction.CANCEL.value)
                        .subscribe(Consumer {
                            // Status 2 after the server took the cancel; the row is redrawn only
                            // once the database write succeeds.
                            message.status = 2
                            ChatModel.updateChatMessage(message)
                                    .subscribe(Consumer {
                                        updateStatus(message)
                                    }, Consumer {
                                        it.printStackTrace()}).addTo(compositeDisposable)
                            // Runs whether or not the database update succeeds.
                            if (isCancelAuto) {
                                messageListener.onCancelAutoRequested(gameMessageInfo)
                            }
                        }, Consumer {
                            // If the send fails, the message is marked status 1 and redrawn after
                            // saving.
                            message.status = 1
                            ChatModel.updateChatMessage(message)
                                    .subscribe(Consumer {
                                        updateStatus(message)
                                    }, Consumer {
                                        it.printStackTrace()}).addTo(compositeDisposable) })
                // Held in compositeDisposable so the request is disposed together with the row's
                // other subscriptions.
                sendTextMessage.addTo(compositeDisposable)
            }
        }

        override fun onShowPhysicalDialog() {
            messageListener.onPhysicalDialogRequested()
        }

        override fun onRejectChallenge() {
            val cDownTimer = countDownTimers?.get(hashCode())
            cDownTimer?.cancel()
            PingbackManager2.send(PingbackManager2.buildClickPbPb(t = "20", params = mapOf("rpage" to "colachat", "block" to "colachat_gameinvite", "position" to "0", "rseat" to "cancel", "r" to gameMessage.gameId.toString())))
            // Action code 4 rejects; on success the invite is deleted locally instead of being
            // updated.
            val handleInvite = ChatService.create()
                    .handleGameInvite(gameMessage.gameId.toString(), gameMessage.gameRoomId.toString(), 4.toString(), message.chatRoomId.toString(), message.uniqueId.toString()).subscribe(Consumer {
                        ChatModel.deleteMessage(message)
                                .subscribe(Consumer {
                                }, Consumer {
                                    it.printStackTrace()}).addTo(compositeDisposable)
                    }, Consumer {
                        // On failure the message gets status 1 and unreadCount 1, and is saved
                        // without redrawing the row.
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
            // Single.just(1) only wraps the lookup in a subscription; no scheduler is set, so it
            // runs on the calling thread.
            Single.just(1).map({ ChatModel.findMessageById(message.getUniqueId()) }).subscribe(
                    Consumer { info ->
                        if (info != null && info.messageType === 10) {
                            val wrapper = mGson.fromJson<GameMessageWrapper>(info.content, GameMessageWrapper::class.java)
                            // gameTimeout 0 marks the invite as expired; onChallengeAccepted
                            // returns early on that value.
                            wrapper.gameTimeout = 0
                            info.content = mGson.toJson(wrapper)
                            ChatModel.insertChatMessage(info).subscribe(
                                    ErrorPrintConsumerC,
                                    ErrorPrintConsumerC).addTo(compositeDisposable)
                        }
                    }).addTo(compositeDisposable)
        }

        override fun onRandomMatch() {
            onCancelAuto()
            messageListener.onRandomMatchRequested()
        }

        override fun onDialogDismissed() {
            // Plays alone: only a click is logged and the game page opened; nothing is sent to the
            // server.
            val gameMessageInfo = mGson.fromJson<GameMessageWrapper>(message.content, GameMessageWrapper::class.java)
            val gameId = gameMessageInfo.gameId
            val pb18 = PingbackManager2.buildClickPbPb(t = "20", params = mapOf("rpage" to "colachat", "t" to "20", "block" to "colachat_gameinvite", "position" to "0", "rseat" to "playmyself", "r" to gameId.toString()))
            PingbackManager2.send(pb18)
            try {
                val intent = Intent()
                intent.data = Uri.parse("cola://com.iqiyi.cola/game?gameId=" + gameMessageInfo.gameId)
                context?.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onRejectReceived() {
            PingbackManager2.send(PingbackManager2.buildClickPbPb(t = "20", params = mapOf("rpage" to "colachat", "block" to "colachat_gameinvite", "position" to "0", "rseat" to "refuse", "r" to gameMessage.gameId.toString())))
            val cDownTimer = countDownTimers?.get(hashCode())
            cDownTimer?.cancel()
            val handleInvite = ChatService.create()
                    .handleGameInvite(gameMessage.gameId.toString(), gameMessage.gameRoomId.toString(), 1.toString(), message.chatRoomId.toString(), message.uniqueId.toString()).subscribe(Consumer {
                        message.status = 2
                        ChatModel.updateChatMessage(message)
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
            // When disabledMsg is given, it supplies the game data and is the message whose status
            // is saved; otherwise the row's own message is used.
            val gameMessageInfo = if (disabledMsg != null)
                mGson.fromJson<GameMessageWrapper>(disabledMsg.content, GameMessageWrapper::class.java)
            else
                mGson.fromJson<GameMessageWrapper>(message.content, GameMessageWrapper::class.java)
            // Expired invite: accepting does nothing, not even logging the click.
            if (gameMessageInfo.gameTimeout == 0L) {
                return
            }
            val realDisabledMsg = if (disabledMsg != null) disabledMsg else message
            val gameId = gameMessageInfo.gameId
            PingbackManager2.send(PingbackManager2.buildClickPbPb(t = "20", params = mapOf("rpage" to "colachat", "block" to "colachat_gameinvite", "position" to "0", "rseat" to "accept", "r" to gameId.toString())))
            // Team invites open the game page with teamRoomId and skip both the timer cancel and
            // the server handshake.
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
            val cDownTimer = countDownTimers?.get(hashCode())
            cDownTimer?.cancel()
            // Subscribing on io() lets the blocking handleGameInvite call below run off the main
            // thread.
            val subscribe = Single.just(1)
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer {
                        // Action code 3 accepts; a returned code of 1 is treated as accepted. The
                        // id sent is gameMessageInfo.messageId, not message.uniqueId.
                        val code = ChatModel.handleGameInvite(
                                gameMessageInfo.gameId.toString(), gameMessageInfo.gameRoomId.toString(), 3.toString(), message.chatRoomId.toString(), gameMessageInfo.messageId.toString()).blockingGet()
                        // The handledFalseFromDb flag forces the accept path even when the code is
                        // not 1, and is removed so it applies only once.
                        val hasDbInfo = message.ext.contains("handledFalseFromDb")
                        if (code == 1 || hasDbInfo) {
                            if (hasDbInfo) {
                                message.ext.remove("handledFalseFromDb")
                            }
                            // Both messages get status 2, but only realDisabledMsg is saved and
                            // redrawn.
                            message.status = 2
                            realDisabledMsg.status = 2
                            // Observed on the main thread because updateStatus changes views.
                            ChatModel.updateChatMessage(realDisabledMsg)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(Consumer { updateStatus(realDisabledMsg) }, Consumer {
                                        it.printStackTrace()}).addTo(compositeDisposable)
                            // A null isOpen counts as false.
                            if (gameMessageInfo.isOpen ?: false) {
                                messageListener.onGameStartOpenDialogRequested(gameMessageInfo)
                            } else {
                                // These launches and listener calls run on the io thread. Types 3
                                // and 4 need gameLauncher set, or !! throws.
                                if (gameMessageInfo.gameType === 3) {
                                    ColaChatSDK.instance.gameLauncher!!.launchGameWithAnswer(gameMessageInfo,
                                            message.randomId?: "")
                                } else if (gameMessageInfo.gameType === 4) {
                                    ColaChatSDK.instance.gameLauncher!!.launchXinWebGame(gameMessageInfo!!, false,
                                            message.direct === 1, message.randomId?: "")
                                } else {
                                    gameMessageInfo.randomId = message.randomId?: ""
                                    messageListener.onGameStartDialogRequested(gameMessageInfo)
                                }
                            }
                        } else {
                            // Any other code removes the invite locally.
                            ChatModel.deleteMessage(message)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(Consumer {
                                    }, Consumer {
                                        it.printStackTrace()}).addTo(compositeDisposable)
                        }
                    }, ErrorPrintConsumer)
            subscribe.addTo(compositeDisposable)
        }
    }
}
