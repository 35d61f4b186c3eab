/*
 * Wraps the IM SDK as one shared client per process. `start` configures and initializes the SDK,
 * binds IMService and creates a handler thread. `login` queues credentials to that thread, which
 * waits for the SDK's connect-ready signal before logging in on an IO thread. Once the service is
 * bound, received messages and sent acknowledgements flow through LoggingCallback into
 * MessageDispatcher. The dispatcher drops any message whose id and body match one of the last 20
 * seen, and republishes the rest on Rx subjects. A periodic check restarts IMService whenever it
 * is not found running.
 */
package com.iqiyi.cola.chatsdk

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Message
import android.util.Log
import android.util.LruCache
import android.widget.Toast
import com.iqiyi.cola.util.SingletonHolder
import com.iqiyi.hcim.client.ConnectConfig
import com.iqiyi.hcim.client.ImSdk
import com.iqiyi.hcim.client.LoginManager
import com.iqiyi.hcim.connector.ImConnector
import com.iqiyi.hcim.entity.BaseCommand
import com.iqiyi.hcim.entity.BaseError
import com.iqiyi.hcim.entity.BaseMessage
import com.iqiyi.hcim.entity.BaseNotice
import com.iqiyi.hcim.entity.DeviceInfo as ClientDeviceInfo
import com.iqiyi.hcim.entity.LoginInfo
import com.iqiyi.hcim.service.IMService
import com.iqiyi.hcim.service.ServiceBinder
import com.iqiyi.net.DeviceInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

private const val TAG = "IMClientService"

class ChatClient private constructor(private val context: Context) {
    /**
     * The companion builds the instance from a Context through SingletonHolder, and the
     * constructor is private.
     */
    companion object : SingletonHolder<ChatClient, Context>({ ChatClient(it) })

    private lateinit var imInitThread: HandlerThread
    private lateinit var imInitHandler: Handler
    /**
     * Released once by onConnectReady; every queued login blocks on it, and after the first
     * countdown later logins pass straight through.
     */
    private lateinit var imInitCountDownLatch: CountDownLatch
    var imBinder: ServiceBinder? = null
    /**
     * Set by sendLoginRequest; reading it before any login throws, since it is lateinit.
     */
    private lateinit var currentPassportId: String
    private val messageCallback = MessageDispatcher()
    private val loggingCallback = ChatClient.LoggingCallback(messageCallback)
    private val lock = Any()
    /**
     * Keyed by message id plus body and guarded by lock; insertion order lets dispatch evict the
     * oldest entry once 20 are held.
     */
    val recentMessages = LinkedHashMap<MessageKey, BaseMessage>(20 + 12)
    val messageCache = LruCache<String, BaseMessage>(5)
    /** Serialized: the IM connector hands messages over on several listener threads at once. */
    val receivedSubject: Subject<BaseMessage> = PublishSubject.create<BaseMessage>().toSerialized()
    /**
     * Every non-duplicate message goes here first, then to receivedSubject, so both see the same
     * sequence.
     */
    val dispatchedSubject: Subject<BaseMessage> = PublishSubject.create<BaseMessage>().toSerialized()
    /**
     * Fed from onMessageSent; unlike the two subjects above, it is not wrapped with toSerialized.
     */
    val sentSubject: PublishSubject<BaseMessage> = PublishSubject.create()
    private val textSubject: PublishSubject<String> = PublishSubject.create()

    /**
     * Must run before login, because sendLoginRequest posts to imInitHandler, a lateinit field
     * assigned only here.
     */
    fun start() {
        initializeIMClient()
        val intent = Intent(context, IMService::class.java)
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)

        // The latch gates logins, and the dedicated thread makes queued login requests run one at
        // a time, in the order they were sent.
        imInitCountDownLatch = CountDownLatch(1)
        imInitThread = HandlerThread(ChatClient::class.java.getName())
        imInitThread.start()
        imInitHandler = object : Handler(imInitThread.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                val obj = msg.obj
                if (obj is UserInfo2) {
                    // wait until the IM connection is ready before logging in
                    imInitCountDownLatch.await()
                    // The SDK login runs on an IO thread, leaving the handler thread free for the
                    // next queued request.
                    Schedulers.io().scheduleDirect { manualLogin(obj) }
                }

            }
        }
    }

    /**
     * Only queues the request; the actual SDK login happens later on the handler thread.
     */
    fun login(passportId: String, authCookie: String) {
        sendLoginRequest(passportId, authCookie)
    }

    fun reconnect() {
        logout()
    }

    private fun sendLoginRequest(passportId: String, token: String) {
        currentPassportId = passportId;
        Log.d(TAG, "onStartCommand: uid =  $currentPassportId");
        Log.d(TAG, "onStartCommand: token received, length =  ${token.length}");

        // The credentials travel as the message's obj, which handleMessage recognizes by its
        // UserInfo2 type.
        imInitHandler.obtainMessage().run {
            obj = UserInfo2(currentPassportId, token)
            sendToTarget()
        }
    }

    private fun logout() {
        LoginManager.INSTANCE.logout(object : LoginManager.LoginCallback {
            override fun onSuccess() {
            }

            override fun onFailure(loginResult: LoginManager.LoginResult?) {

            }
        })
    }

    /**
     * Builds a manual-type LoginInfo and device info carrying the model; success is only logged,
     * and failure also shows a long toast.
     */
    private fun manualLogin(userInfo: UserInfo2) {
        val deviceInfo = ClientDeviceInfo().setModel(Build.MODEL)
        val loginInfo = LoginInfo(userInfo.passportId,
                userInfo.token, LoginInfo.LoginType.manual)
        Log.d(TAG, "manualLogin: passportId=${userInfo.passportId}")
        LoginManager.INSTANCE.login(loginInfo, deviceInfo, object : LoginManager.LoginCallback {
            override fun onSuccess() {
                Log.d(TAG, "manual onSuccess: ")
            }

            override fun onFailure(result: LoginManager.LoginResult) {
                Log.d(TAG, "manual onFailure: ")
                Toast.makeText(context, "IM 登录失败", Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun initializeIMClient() {
        // Registered before ImSdk.init, so the ready signal is observed whenever the SDK connects.
        IMService.getBinder().setConnectListener(object : ServiceBinder.ConnectListener {
            override fun onConnectReady() {
                Log.d(TAG, "initializeIMClient: ")
                imInitCountDownLatch.countDown()
            }
        })

        // configure environment
        val config = ConnectConfig().apply {
            setDebuggerEnable(true)
            setResource("phone")
            setClientVersion("1.2.3")
            setUniqueId(DeviceInfo.getBaseIqid())
            setBusiness("cola")
            setDirectory("cola")
            setAuthType(ImConnector.AuthType.PASSPORT)
            setServiceName("cola")
            // Sets a ten-minute sender queue timeout and asks the SDK to keep the connection
            // alive.
            setSenderQueueTimeout(10, TimeUnit.MINUTES)
            setAlwaysKeepAlive(true)

            val props = mapOf<String, String>(
                    Pair("api", "messaging-endpoint.example"),
                    Pair("connector", "socket-gateway.example"),
                    Pair("history", "records-endpoint.example"),
                    // where the offline-push receiver uploads a vendor token (PushInitializer's host)
                    Pair("offline_push_host", "push.example")
            )
            setProperties(props)
        }

        // The SDK is initialized before the liveness watchdog starts polling for IMService.
        ImSdk.init(context, config)
        checkServiceAlive(context)
    }

    private fun isServiceRunning(serviceClass: Class<*>, context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only the first 30 services returned are compared by class name, so a service beyond that
        // count reads as not running.
        val services = manager.getRunningServices(30)
        return services
                .map { it.service.className }
                .contains(serviceClass.name)
    }

    private fun checkServiceAlive(context: Context) {
        // Polls every 10 seconds on an IO thread without end; the subscription is not kept, so
        // nothing here disposes it.
        Observable.interval(10, TimeUnit.SECONDS, Schedulers.io())
                .map {
                    var res = false
                    try {
                        // An exception leaves res false, which makes onNext start the service.
                        res = isServiceRunning(IMService::class.java, context)
                    } catch (e: Exception) {
                    }

                    res
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
                    if (!it) {
                        // 守护Service重启
                        context.startService(Intent(context, IMService::class.java))
                    }
                }, onError = {
                    Log.e(TAG, "check IMService Alive Failed: ")
                })
    }

    /**
     * Casts the bound IBinder to ServiceBinder and routes both messages and commands to the same
     * LoggingCallback; disconnection just clears imBinder.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            imBinder = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            imBinder = service as ServiceBinder
            imBinder!!.setMessageListener(loggingCallback)
            imBinder!!.setCommandListener(loggingCallback)
        }
    }

    /**
     * Logs each SDK callback. Received and sent messages are forwarded to the dispatcher, while
     * commands and notices are acknowledged with true and go no further.
     */
    private class LoggingCallback(private val chatCallback: ChatClient.MessageDispatcher) : ServiceBinder.MessageListener, ServiceBinder.CommandListener {
        override fun onMessageSent(msg: BaseMessage) {
            Log.d(TAG, "onMessageSent: ${msg}")
            chatCallback.dispatchSent(msg)
        }

        override fun getPendingMessages(): MutableList<BaseMessage>? {
            return null
        }

        // 收到消息的回调, 消息可能重复推送
        override fun onMessage(msg: BaseMessage): Boolean {
            Log.d(TAG, "onMessageReceive: $msg")

            // The result comes from dispatch, which returns true for duplicates as well as new
            // messages.
            return chatCallback.dispatch(msg)
        }

        override fun onCommand(cmd: BaseCommand): Boolean {
            Log.d(TAG, "onCommandReceive: $cmd")
            return true
        }

        // 收到通知的回调
        override fun onNotice(notice: BaseNotice): Boolean {
            Log.d(TAG, "onNoticeReceive: $notice")
            return true
        }

        override fun onError(error: BaseError) {
            Log.d(TAG, "onErrorReceive: ${error.javaClass.name}, $error")
        }

    }

    private inner class MessageDispatcher {
        private var enabled = true

        /**
         * Example: with keys K1 to K20 stored and K5 arriving again, K1 is evicted first. K5 is
         * then found, so the method returns true without emitting, and 19 keys remain.
         */
        fun dispatch(message: BaseMessage): Boolean {
            if (enabled) {
                synchronized(lock) {
                    // keep only the 20 most recent messages for de-duplication
                    if (recentMessages.size == 20) {
                        val firstKey = recentMessages.asIterable().iterator().next().key
                        recentMessages.remove(firstKey)
                    }
                    val messageId = message.messageId
                    val messageContent = message.body
                    val key = MessageKey(messageId, messageContent)
                    if (recentMessages.containsKey(key)) {
                        return true
                    } else {
                        recentMessages[key] = message
                    }
                }
            }

            // Emitting happens outside the lock, so subscribers run without holding it; when
            // dispatch is disabled, every message is emitted with no de-duplication.
            dispatchedSubject.onNext(message)
            receivedSubject.onNext(message)
            return true
        }

        fun dispatchSent(message: BaseMessage) {
            sentSubject.onNext(message)
        }
    }

    /**
     * Value equality on id and body, so the same id with a different body counts as a distinct
     * message.
     */
    class MessageKey(val messageId: String, val content: String) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ChatClient.MessageKey) return false

            if (messageId != other.messageId) return false
            if (content != other.content) return false

            return true
        }

        override fun hashCode(): Int {
            var result = messageId.hashCode()
            result = 31 * result + content.hashCode()
            return result
        }

        override fun toString(): String {
            return "Key(messageId=$messageId, content=$content)"
        }

    }

    /**
     * Carries one login's credentials from sendLoginRequest to the handler thread, with equality
     * on both fields.
     */
    class UserInfo2(val passportId: String,
                    val token: String) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ChatClient.UserInfo2) return false

            if (passportId != other.passportId) return false
            if (token != other.token) return false

            return true
        }

        override fun hashCode(): Int {
            var result = passportId.hashCode()
            result = 31 * result + token.hashCode()
            return result
        }

        override fun toString(): String {
            return "UserInfo(passportId=$passportId, token=$token)"
        }
    }
}
