/*
 * Runs the main process's application-level setup and routes incoming chat messages to sounds,
 * system notifications or in-app broadcasts. onProcessCreate registers the foreground listener,
 * the passport callback and the chat client, and then calls initChatListeners. Login data flows
 * from PassportInfo through a zip of the app-config and login requests into a LoginEvent or a
 * LoginFailedEvent on EventBus. Each chat body from ChatClient.receivedSubject is parsed into an
 * IMMessage and passed through a type-based if/else chain, then some standalone checks, then a
 * generic chat notification step. The QYGameApp isForeGround flag is written by the tracker
 * callbacks and read by isInForeground, which decides between a system notification and a
 * LocalBroadcastManager broadcast.
 */
package com.iqiyi.cola

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v4.app.NotificationCompat
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.widget.Toast
import com.google.gson.Gson
import com.hyphenate.easeui.EaseUI
import com.iqiyi.cola.api.ApiBaseParamInterceptor
import com.iqiyi.cola.base.PushDispatchActivity
import com.iqiyi.cola.base.sendGlobalNotification
import com.iqiyi.cola.chatsdk.ChatClient
import com.iqiyi.cola.chatsdk.IMMessage
import com.iqiyi.cola.chatsdk.MsgType
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo
import com.iqiyi.cola.chatsdk.db.model.ChatRoom
import com.iqiyi.cola.chatsdk.model.isFriendRequest
import com.iqiyi.cola.chatsdk.model.isFriendRequestSuccess
import com.iqiyi.cola.chatsdk.model.isGameInvite
import com.iqiyi.cola.chatsdk.model.isGoldLottery
import com.iqiyi.cola.chatsdk.model.isTaskCompleteNotify
import com.iqiyi.cola.ext.runOnBackground
import com.iqiyi.cola.util.ToastUtils
import com.iqiyi.cola.friends.GroupInfoCache
import com.iqiyi.cola.game.GameController
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.login.event.AppConfigEvent
import com.iqiyi.cola.login.event.LoginEvent
import com.iqiyi.cola.login.event.LoginFailedEvent
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.passport.PassportCallback
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.passport.base.PassportInfo
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.pingback.TraceTimer
import com.iqiyi.cola.pingback.db.PbPackage
import com.iqiyi.cola.pingback.send
import com.iqiyi.cola.share.ShareUtils
import com.iqiyi.cola.socketsdk.message.TcpClientHandler
import com.iqiyi.cola.tinker.util.TinkerManager
import com.iqiyi.cola.user.UserProfileActivity
import com.iqiyi.cola.user.model.isBadge
import com.iqiyi.cola.util2.ForegroundTracker
import com.iqiyi.cola.util2.LoginManager
import com.iqiyi.cola.util2.TimeUtil
import com.iqiyi.cola.util2.initStetho
import com.iqiyi.net.ApiException
import com.iqiyi.net.DeviceInfo
import com.iqiyi.net.toResultWrapper
import com.qualafen.crashreporter.utils.DeviceUtils
import com.qualafen.crashreporter.utils.NetworkUtils
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.atomic.AtomicInteger

/**
 * Acts as a ForegroundTracker listener, so onEnterForeground and onEnterBackground only start
 * firing once onProcessCreate has registered the tracker and added this instance.
 */
class MainApplicationLogic : GameAppBase(), ForegroundTracker.ForegroundListener {

    companion object {
        /**
         * One shared Gson instance both parses each incoming body and turns the parsed message
         * back into JSON for the "general_message" broadcasts.
         */
        private val gson = Gson()
        /**
         * Notification ids start from this counter. incrementAndGet hands out 1, 2, 3 and so on,
         * so each posted notification gets a new id and never replaces an earlier one, even when
         * posts come from concurrent background calls.
         */
        private val notificationId = AtomicInteger(0)
    }

    /**
     * Counts as foreground while either the tracker flag is set or the game process is alive. A
     * running game therefore suppresses every system notification that is gated on this check.
     */
    fun isInForeground(): Boolean {
        return (mApplication as QYGameApp).isForeGround || GameController.isGameProcessAlive()
    }

    override fun onChannelReady(channel: String) {
        super.onChannelReady(channel)
        // Runs after super has handled the channel, because the crash package reports the channel
        // string as its "mkey" value.
        initCrashReporter(channel)
    }

    @SuppressLint("CheckResult")
    override fun onProcessCreate() {
        super.onProcessCreate()
        initStetho()
        // The tracker must be registered on the application before the listener is added, or the
        // callbacks below never fire.
        ForegroundTracker.register(mApplication)
        ForegroundTracker.addListener(this)
        GameController.initApplication(mApplication)
        PassportFacade.addCallback(object : PassportCallback() {

            override fun onStart() {
                super.onStart()
            }

            // After a logout, the app config is fetched again with no login and posted as
            // AppConfigEvent, so subscribers get a fresh config for the logged-out state. Only
            // success is handled here.
            override fun onLogout() {
                val application = mApplication as QYGameApp
                application.loginSource.getAppConfig()
                        .subscribeBy(onSuccess = {
                            EventBus.getDefault().post(AppConfigEvent(it))
                        })
            }

            override fun onPassportInfo(passportInfo: PassportInfo) {

                val application = mApplication as QYGameApp
                val loginSource = application.loginSource
                // Passport params go into the shared interceptor before either request is built,
                // so the config and login calls below can carry them.
                ApiBaseParamInterceptor.getInstance().putPassportParams(passportInfo)
                // Zip emits only after both requests finish. Both sides are wrapped into result
                // objects, so success or failure is read from isSuccess rather than from an error
                // signal. retry(2) resubscribes to the login call up to twice, which allows at
                // most three attempts before a failure is wrapped.
                Singles.zip(
                    loginSource.getAppConfig(true).toResultWrapper(),
                    loginSource.login(passportInfo.authCookie)
                        .retry(2)
                        .toResultWrapper()
                        .map {
                            // A failed login result sends a "userfail" pingback and is then passed
                            // on unchanged, so the subscriber below still receives it.
                            if (!it.isSuccess()) {
                                PingbackManager2.buildPingback(
                                        type = "20",
                                        map = mapOf(
                                            "rpage" to "log",
                                            "block" to "log_login",
                                            "position" to "0",
                                            "rseat" to "userfail"
                                        )).send()
                            }
                            it
                        }
                ).subscribeBy(onSuccess = {
                    val appConfigResult = it.first
                    val userResult = it.second

                    if (userResult.isSuccess()) {
                        // A successful result with null data posts neither LoginEvent nor
                        // LoginFailedEvent.
                        val user = userResult.data
                        if (user != null) {
                            // Source type, cola id and interceptor user params are all set before
                            // LoginEvent is posted, so requests made by event subscribers already
                            // carry the user's parameters.
                            PingbackManager2.sourceType = user.sourceType
                            PassportFacade.saveColaId(user.passportId, user.colaId)
                            ApiBaseParamInterceptor.getInstance().putUserParams(user)
                            EventBus.getDefault().post(LoginEvent(user, appConfigResult.data))
                            PingbackManager2.buildPingback(
                                    type = "20",
                                    map = mapOf(
                                        "rpage" to "log",
                                        "block" to "log_login",
                                        "position" to "0",
                                        "rseat" to "usersuc"
                                    )).send()
                        }
                    } else {
                        // On failure, an ApiException with code "E02010" also logs the passport
                        // out, and every ApiException shows its message as a toast. Other error
                        // types show nothing. LoginFailedEvent is posted in every failure case,
                        // carrying whatever config data the first request returned, which may be
                        // null.
                        val error = userResult.error
                        if (error is ApiException) {
                            when (error.code) {
                                "E02010" -> PassportFacade.logout()
                                else -> {

                                }
                            }
                            ToastUtils.show(mApplication, error.errMessage)
                        }
                        EventBus.getDefault().post(LoginFailedEvent(appConfigResult.data))
                    }
                })
            }
        })

        // The chat client is started before initChatListeners subscribes to its receivedSubject.
        ChatClient.getInstance(mApplication)
            .start()

        initChatListeners()

        // Opens the profile of the user id emitted by EaseUI
        val qyApp = mApplication as QYGameApp
        // For each cola id that EaseUI emits, the current user is fetched and the profile opens
        // with isOther set when the ids differ. For example, viewing your own id gives isOther
        // false. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
        // application context, not from an Activity.
        val authService = EaseUI.getInstance()
        authService.getProfileRequests().subscribe({ userColaId ->
            qyApp.loginSource.getUser()
                .subscribeBy(onSuccess = { user ->
                    val intent = Intent(mApplication, UserProfileActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("com.iqiyi.cola.user.UserProfileActivity.ColaId", userColaId)
                    bundle.putBoolean("com.iqiyi.cola.user.UserProfileActivity.isOther", user.colaId != userColaId)
                    intent.putExtras(bundle)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    mApplication.startActivity(intent)
                })
        }, { e ->
            e.printStackTrace()
        })

        // Preloads the loading GIF into Glide so later displays of it can come from cache.
        GlideApp.with(mApplication).asGif()
            .load(R.drawable.game_loading).preload()
    }

    override fun onEnterForeground(activity: Activity) {
        // Starts the usage trace that onEnterBackground stops to compute the foreground duration.
        TraceTimer.startTrace("com.iqiyi.cola.pingback.AppUsage")
        Logger.d("MainApplicationLogic",
            "onApplicationEnterForeground: activity = ${activity.javaClass.name}")
        (mApplication as QYGameApp).isForeGround = true
        (mApplication.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()

        // MainActivity refreshes its friend lists and share state. A logged-in
        // PushDispatchActivity resends a pending share, but only when the network is available.
        if (activity is MainActivity) {
            activity.refreshFriendFragments()
            activity.checkShare()
        } else if (PassportFacade.isLoggedIn() && activity is PushDispatchActivity) {
            val pendingShareWrapper = ShareUtils.getPendingShare(activity)
            if (LoginManager.isNetworkAvailable(activity)) {
                ShareUtils.sharePending(pendingShareWrapper, activity)
            }
        }
        // The return pingback is sent only when the tracker reports a return to foreground and
        // GameController has no pending activity-created mark to consume.
        if (ForegroundTracker.isReturningToForeground && !GameController.consumeActivityCreated()) {
            PingbackManager2.send(
                PingbackManager2.buildPingback("b", type = "3", map = mapOf(
                    "rid" to DeviceInfo.getRid(),
                    "tm" to "0",
                    "sttype" to "2"
                )))
        }
    }

    override fun onEnterBackground(activity: Activity) {
        Logger.d("MainApplicationLogic",
            "onApplicationEnterBackground: activity = ${activity.javaClass.name}")
        (mApplication as QYGameApp).isForeGround = false
        // While the game process is alive, the trace is left running and no usage pingback is
        // sent. Otherwise the elapsed trace time is converted to milliseconds and reported as
        // "tm".
        if (!GameController.isGameProcessAlive()) {
            val nanotime = TraceTimer.stopTrace("com.iqiyi.cola.pingback.AppUsage")
            val duration = TimeUtil.nanosToMillis(nanotime)
            PingbackManager2.send(
                PingbackManager2.buildPingback(
                    serverPath = "b", type = "14", map = mapOf(
                        "tm" to duration.toString()
                    )
                ))
        }
    }

    /**
     * Builds one pingback package holding device, OS, network, hotfix version, channel and id
     * values, and sends it each time a channel becomes ready.
     */
    private fun initCrashReporter(channel: String) {
        val crashReportPackage = PbPackage(
            host = "https://msg.stats.example/",
            path = "qos",
            params = mutableMapOf(
                "pf" to "2",
                "p" to "22",
                "p1" to "651",
                "u" to DeviceUtils.getDeviceId(mApplication),
                "mkey" to channel,
                "pchv" to TinkerManager.getHotfixVersion(),
                "v" to "1.3.1",
                "os" to DeviceUtils.getOsVersion(),
                "brand" to DeviceUtils.getBrand(),
                "ua" to DeviceUtils.getUserAgent(),
                "net" to NetworkUtils.getNetworkType(mApplication),
                "t" to "50318_1",
                "iqid" to DeviceInfo.getIqid(),
                "biqid" to DeviceInfo.getBaseIqidCache()
            ))
        PingbackManager2.send(crashReportPackage)
    }

    /**
     * Builds and posts a system notification inside runOnBackground. Its tap intent opens
     * MainActivity with routing extras chosen by path and by the message type.
     */
    private fun showNotification(title: String?, content: String?, path: String?, message: String?, imMessage: IMMessage) {
        runOnBackground {
            val intent = Intent(mApplication, MainActivity::class.java)
            // Any path other than "jump" adds the tab-selection action and the default tab. For
            // example, path "" or null still gets the tab action, while "jump" leaves the intent
            // without an action.
            if (path != "jump") {
                intent.action = "com.iqiyi.cola.main.MainActivity.ACTION_TAB_SELECTION"
                intent.putExtra("current_tab", MainActivity.defaultTab)
            }
            // The route bundle is attached only for a non-empty path. Callers passing "" therefore
            // get no route bundle, while "chat" sends path and message together.
            if (!TextUtils.isEmpty(path)) {
                val bundle = Bundle()
                bundle.putString("path", path)
                bundle.putString("message", message)
                intent.putExtra("route_bundle", bundle)
            }
            if (imMessage.isGoldLottery()) {
                intent.putExtra("lottery_param", 65538)
            }
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // With request code 0 and FLAG_UPDATE_CURRENT, intents that differ only in extras
            // share one PendingIntent, and its extras are updated to those of the latest call.
            val pendingIntent = PendingIntent.getActivity(mApplication, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            // The "default" channel id must match the channel that initChatListeners creates on
            // API 26 and above.
            val notice = NotificationCompat.Builder(mApplication, "default")
                .setDefaults(8)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(BitmapFactory.decodeResource(mApplication.resources, R.mipmap.ic_launcher_foreground))
                .setSmallIcon(R.mipmap.ic_launcher_foreground)
                .setAutoCancel(true)
                .build()

            val notificationManager = mApplication.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(notificationId.incrementAndGet(), notice)
        }
    }

    private fun initChatListeners() {
        // NotificationChannel exists only from API 26. Creating a channel that already exists with
        // the same settings leaves it as it is.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            val channel = NotificationChannel("default",
                "default",
                NotificationManager.IMPORTANCE_DEFAULT)

            channel.description = "default"
            val notificationManager = mApplication.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
        // The whole handler sits inside a try block, so a malformed body, such as a missing key or
        // a wrong JSON type, only prints a stack trace and the subscription keeps running. The
        // error callback fires only when the stream itself fails, which ends the subscription.
        ChatClient.getInstance(mApplication)
            .receivedSubject
            .subscribe ({ try {
                val imMessage = gson.fromJson(it.body, IMMessage::class.java)
                // Custom messages play the notifier sound only for businessType 3 or 0, or for 10
                // with groupMsgType 2. Every non-custom message plays it. In all cases the sound
                // needs the message's group not to be open and no game to be started.
                if (imMessage.msgType == MsgType.MSG_TYPE_CUSTOM.label) {

                    val businessType = imMessage.message.asJsonObject.get("businessType").asInt
                    if (businessType == 3 || businessType == 0) {
                        if (!GroupInfoCache.INSTANCE.isGroupOpen(imMessage.chatRoomId.toString()) && !GameController.isGameStarted()) {
                            EaseUI.getInstance().getNotifier().playForMessage(imMessage)
                        }
                    }
                    if (businessType == 10) {
                        if (imMessage.message.asJsonObject.get("groupMsgType").asInt == 2) {
                            if (!GroupInfoCache.INSTANCE.isGroupOpen(imMessage.chatRoomId.toString()) && !GameController.isGameStarted()) {
                                EaseUI.getInstance().getNotifier().playForMessage(imMessage)
                            }
                        }
                    }
                } else {
                    if (!GroupInfoCache.INSTANCE.isGroupOpen(imMessage.chatRoomId.toString()) && !GameController.isGameStarted()) {
                        EaseUI.getInstance().getNotifier().playForMessage(imMessage)
                    }
                }
                // Only the first matching branch of this chain runs. A friend request plays the
                // sound again whenever no game is started, then either posts a notification (when
                // backgrounded) or broadcasts the message (when in foreground).
                if (imMessage.isFriendRequest() && !GameController.isGameStarted()) {
                    EaseUI.getInstance().getNotifier().playForMessage(imMessage)
                    if (!isInForeground()) {
                        val businessType = imMessage.message.asJsonObject.get("businessType").asInt
                        // BusinessType 29 shows the message's own "msg" text. Any other value
                        // builds the text from a sourceType prefix.
                        if (businessType == 29) {
                            val name = "[${imMessage.nickName}]"
                            val message = imMessage.message.asJsonObject.get("msg").asString
                            showNotification(name, message, "", null, imMessage)
                        } else {
                            var second = ""
                            // A sourceType with no case, such as 7, leaves the prefix empty, as
                            // does 4. A missing sourceType throws inside this try and also leaves
                            // it empty.
                            try {
                                val sourceType = imMessage.message.asJsonObject.get("sourceType").asInt
                                when (sourceType) {
                                    1 -> second = "通过[找人]"
                                    2 -> second = "通过[弹幕]"
                                    3 -> second = "通过[群聊]"
                                    4 -> second = ""
                                    5 -> second = "通过[竞赛房]"
                                    6 -> second = "通过[战力赛]"
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            showNotification("[${imMessage.nickName}]", "${second}想加您为好友", "", null, imMessage)
                        }
                    } else {
                        // In the foreground, the reserialized message is broadcast under
                        // "general_message" instead of being shown as a system notification.
                        val manager = LocalBroadcastManager.getInstance(mApplication)
                        val intent = Bundle()
                        intent.putString("general_message", gson.toJson(imMessage))
                        manager.sendGlobalNotification(intent)
                    }
                } else if (imMessage.isBadge) {
                    val manager = LocalBroadcastManager.getInstance(mApplication)
                    val intent = Bundle()
                    intent.putString("general_message", gson.toJson(imMessage))
                    manager.sendGlobalNotification(intent)
                } else if (imMessage.isGameInvite()) {
                    val manager = LocalBroadcastManager.getInstance(mApplication)
                    val intent = Bundle()
                    intent.putString("general_message", gson.toJson(imMessage))
                    manager.sendGlobalNotification(intent)
                    if (!GroupInfoCache.INSTANCE.isGroupOpen(imMessage.chatRoomId.toString()) && !GameController.isGameStarted()) {
                        EaseUI.getInstance().getNotifier().playForMessage(imMessage)
                    }
                } else if (imMessage.isFriendRequestSuccess()) {
                    // stores the message in the current user's chat database
                    (mApplication as QYGameApp).loginSource.getUser()
                        .subscribeOn(Schedulers.io())
                        .map { user ->
                            val chatMessageInfo = ChatMessageInfo()
                            // The friend-added message is turned into a stored chat row on the io
                            // scheduler. Its fields come from the message, and the status, storeId
                            // and contentType constants are fixed values.
                            chatMessageInfo.uniqueId = imMessage.msgId
                            chatMessageInfo.userId = user.colaId.toLong()
                            chatMessageInfo.from = imMessage.sender.toString()
                            chatMessageInfo.chatRoomId = imMessage.chatRoomId
                            chatMessageInfo.addTime = System.currentTimeMillis()
                            chatMessageInfo.status = 2
                            chatMessageInfo.storeId = -2L
                            chatMessageInfo.extra = imMessage.userIcon
                            // Uses toString rather than asString, so content holds the JSON text
                            // of "msg". A string value keeps its quotes.
                            chatMessageInfo.content = imMessage.message.asJsonObject.get("msg").toString()
                            chatMessageInfo.contentType = 3
                            chatMessageInfo.isRead = false
                            // The database is chosen per user by pairing the application with the
                            // cola id, so each account's rows are kept apart.
                            ChatDatabase.getInstance(mApplication to user.colaId).chatMessageDao.insertMessage(chatMessageInfo)
                        }
                        .subscribe({}, { e -> e.printStackTrace() })
                    // The notification or broadcast does not wait for the insert above, which runs
                    // asynchronously.
                    if (!isInForeground()) {
                        showNotification("[${imMessage.nickName}]", "你们已经互为好友，一起玩吧！", "chat", it.body, imMessage)
                    } else {
                        val manager = LocalBroadcastManager.getInstance(mApplication)
                        val intent = Bundle()
                        intent.putString("general_message", gson.toJson(imMessage))
                        manager.sendGlobalNotification(intent)
                    }
                } else if (imMessage.isTaskCompleteNotify()) {
                    // Task-complete messages show a toast whether the app is in the foreground or
                    // not.
                    val message = imMessage.message.asJsonObject.get("msg").asString
                    runOnBackground {
                        Toast.makeText(mApplication, message, Toast.LENGTH_LONG).show()
                    }
                } else if (IMMessage.isGroupInvite(imMessage)) {
                    // The group joined gets its room row, which tells it from a single chat.
                    (mApplication as QYGameApp).loginSource.getUser().subscribeOn(Schedulers.io()).map { user ->
                        val rooms = ChatDatabase.getInstance(mApplication to user.colaId).chatRoomDao
                        // A room row is inserted only if none exists yet for this id, so repeated
                        // invites add no duplicate rows. The row takes chatRoomName as its type
                        // when that is non-null, and otherwise keeps ChatRoom's default type.
                        if (rooms.findRoom(imMessage.chatRoomId.toString()) == null) rooms.insert(ChatRoom().apply { id = imMessage.chatRoomId; type = imMessage.chatRoomName ?: type })
                    }.subscribe({}, { e -> e.printStackTrace() })
                    if (!isInForeground()) { showNotification("[${imMessage.nickName}]", "拉你加入群聊", "chat", it.body, imMessage) }
                    else {
                        val manager = LocalBroadcastManager.getInstance(mApplication)
                        val intent = Bundle()
                        intent.putString("general_message", gson.toJson(imMessage))
                        manager.sendGlobalNotification(intent)
                    }
                } else if (imMessage.isGoldLottery()) {
                    // Gold-lottery notifications use the payload's title and msg, and the
                    // "win_vip" path. showNotification also adds the lottery extra for this type.
                    if (!isInForeground()) {
                        val title = imMessage.message.asJsonObject.get("title").asString
                        val message = imMessage.message.asJsonObject.get("msg").asString
                        showNotification(title, message, "win_vip", null, imMessage)
                    } else {
                        val manager = LocalBroadcastManager.getInstance(mApplication)
                        val intent = Bundle()
                        intent.putString("general_message", gson.toJson(imMessage))
                        manager.sendGlobalNotification(intent)
                    }
                } else if (IMMessage.isJumpMessage(imMessage)) {
                    // The "jump" path keeps the tab-selection action off the tap intent.
                    if (!isInForeground()) {
                        val title = imMessage.nickName
                        val message = imMessage.message.asJsonObject.get("msg").asString
                        showNotification(title, message, "jump", null, imMessage)
                    } else {
                        val manager = LocalBroadcastManager.getInstance(mApplication)
                        val intent = Bundle()
                        intent.putString("general_message", gson.toJson(imMessage))
                        manager.sendGlobalNotification(intent)
                    }
                } else if (IMMessage.isChatMessage(imMessage)) {
                    // Chat messages get a notification only when backgrounded. In the foreground
                    // nothing is broadcast.
                    if (!isInForeground()) {
                        val name = "[${imMessage.nickName}]"
                        val message = imMessage.message.asJsonObject.get("msg").asString
                        showNotification(name, message, "chat", null, imMessage)
                    }
                } else if (IMMessage.isVipMessage(imMessage)) {
                    // VIP notifications take "bannerMsg" as their text, and the full body is
                    // passed as the route message.
                    if (!isInForeground()) {
                        val title = imMessage.message.asJsonObject.get("title").asString
                        val message = imMessage.message.asJsonObject.get("bannerMsg").asString

                        showNotification(title, message, "vip", it.body, imMessage)
                    } else {
                        val manager = LocalBroadcastManager.getInstance(mApplication)
                        val intent = Bundle()
                        intent.putString("general_message", gson.toJson(imMessage))
                        manager.sendGlobalNotification(intent)
                    }
                }

                // This check, and the "activity" check below, run after the chain whatever branch
                // it took. "youqu" messages only act on businessType 25.
                if (imMessage.msgType == "youqu") {
                    val businessType = imMessage.message.asJsonObject.get("businessType").asInt
                    if (businessType == 25) {
                        if (!isInForeground()) {
                            val title = imMessage.nickName
                            val message = imMessage.message.asJsonObject.get("msg").asString

                            showNotification(title, message, "youqu", it.body, imMessage)
                        } else {
                            val manager = LocalBroadcastManager.getInstance(mApplication)
                            val intent = Bundle()
                            intent.putString("general_message", gson.toJson(imMessage))
                            manager.sendGlobalNotification(intent)
                        }
                    }
                }

                // "activity" messages only act on businessType 30, which routes to "weekly_match".
                if (imMessage.msgType == "activity") {
                    val businessType = imMessage.message.asJsonObject.get("businessType").asInt
                    if (businessType == 30) {
                        if (!isInForeground()) {
                            val title = imMessage.nickName
                            val message = imMessage.message.asJsonObject.get("msg").asString

                            showNotification(title, message, "weekly_match", it.body, imMessage)
                        } else {
                            val manager = LocalBroadcastManager.getInstance(mApplication)
                            val intent = Bundle()
                            intent.putString("general_message", gson.toJson(imMessage))
                            manager.sendGlobalNotification(intent)
                        }
                    }
                }

                // The generic step needs the app to be backgrounded and the TCP link to be
                // connected. It runs for every message that reaches here, including ones handled
                // above.
                if (isInForeground()) return@subscribe
                if (!TcpClientHandler.isConnected()) { return@subscribe }
                // 群聊
                if (imMessage.chatRoomType == 1) {
                    // ChatRoomType 1 is treated as a group. No notification is shown if that group
                    // is currently open, and the title is the room name with the sender's nickname
                    // leading the text.
                    if (GroupInfoCache.INSTANCE.isGroupOpen(imMessage.chatRoomId.toString())) return@subscribe
                    if (imMessage.msgType == MsgType.MSG_TYPE_TEXT.label) {
                        showNotification(imMessage.chatRoomName.toString(), "${imMessage.nickName}：${imMessage.message.asJsonObject.get("text").asString}", "chat", it.body, imMessage)
                    } else if (imMessage.msgType == MsgType.MSG_TYPE_AUDIO.label) {
                        showNotification(imMessage.chatRoomName.toString(), "${imMessage.nickName}：[语音]", "chat", it.body, imMessage)
                    } else if (imMessage.isGameInvite()) {
                        // The game name comes from local game metadata looked up by gameId. If the
                        // id is not in the table, game is null and so is the name passed to the
                        // placeholder.
                        val game = GameMetaDatabase.getInstance(mApplication)
                            .gameDetailDao
                            .findById(imMessage.message.asJsonObject.get("gameId").asInt)
                        showNotification(imMessage.chatRoomName.toString(), imMessage.nickName + "："
                            + mApplication.resources?.getString(R.string.game_invite_content_placeholder, game?.gameName)
                                .toString() + "", "chat", it.body, imMessage)
                    }
                } else {
                    // 私聊
                    if (imMessage.msgType == MsgType.MSG_TYPE_TEXT.label) {
                        // Private chats use the sender's nickname as the title and the bare text,
                        // a voice label or a game invite as the content.
                        showNotification(imMessage.nickName,
                            imMessage.message.asJsonObject.get("text").asString,
                            "chat",
                            it.body,
                            imMessage)
                    } else if (imMessage.msgType == MsgType.MSG_TYPE_AUDIO.label) {
                        showNotification(imMessage.nickName,
                            "[语音]",
                            "chat",
                            it.body,
                            imMessage)
                    } else if (imMessage.isGameInvite()) {
                        val game = GameMetaDatabase.getInstance(mApplication)
                            .gameDetailDao
                            .findById(imMessage.message.asJsonObject.get("gameId").asInt)
                        showNotification(imMessage.nickName,
                            mApplication.resources?.getString(R.string.game_invite_content_placeholder, game?.gameName)
                                .toString(),
                            "chat",
                            it.body,
                            imMessage)
                    }
                }
            } catch (e: Exception) { e.printStackTrace() } }, { e -> e.printStackTrace() })
    }

    /**
     * Reports the main package name as this logic's process name.
     */
    override fun getProcessName(): String {
        return "com.iqiyi.cola"
    }
}
