package com.iqiyi.hcim.client

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.Looper
import com.iqiyi.cola.chatsdk.ChatClient
import com.iqiyi.cola.util.SingletonHolder
import com.iqiyi.hcim.entity.BaseCommand
import com.iqiyi.hcim.entity.BaseError
import com.iqiyi.hcim.entity.BaseMessage
import com.iqiyi.hcim.entity.BaseNotice
import com.iqiyi.hcim.entity.DeviceInfo
import com.iqiyi.hcim.entity.LoginInfo
import com.iqiyi.hcim.connector.ImConnector
import com.iqiyi.hcim.connection.HeartbeatState
import com.iqiyi.hcim.connection.PingbackStore
import com.iqiyi.hcim.service.IMService
import com.iqiyi.hcim.service.ServiceBinder
import com.iqiyi.hcim.service.state.ConnState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import standin.ImServer
import standin.StandInServers
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The IM session jobs of the chat SDK against the IM connector stand-in: ChatClient starts the SDK and IMService
 * as the app does; the test listens where the app's listeners sit on IMService's binder (and hands the SDK the
 * pending messages its MessageStore would hold). A refused login, the login broadcast, a pushed message acked,
 * sending over the socket and, with the link down, over the connector's HTTP side, relogin after the server drops
 * the link, command and notice, the heartbeat on the cola interval, back to active on unlock after the screen went
 * off, and still one beat once the service is started again, logout, and a failed pingback stored while the stored
 * ones upload, uploaded later.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImSessionTest {

    @get:Rule
    val servers = StandInServers()
    private val im = ImServer().start().also { it.installHttp(servers.https) }
    private val app = RuntimeEnvironment.getApplication()
    private val holderInstance = holderField("instance")
    private val holderCreator = holderField("creator")
    private val savedClient = holderInstance.get(ChatClient)
    private val savedCreator = holderCreator.get(ChatClient)
    private val savedListeners = IMService.getBinder().let { Triple(it.messageListener, it.commandListener, it.connectListener) }
    // ConnState keeps the first context it is given (one app per process); here each test is a new app, so the
    // test hands it this one's (where login saves the token relogin and HTTP sending read back) and restores it.
    private val connStateContext = ConnState::class.java.getDeclaredField("context").apply { isAccessible = true }
    private val savedConnStateContext = connStateContext.get(ConnState.INSTANCE).also { connStateContext.set(ConnState.INSTANCE, null) }
    private val client = freshChatClient()
    // HeartbeatManager makes its stable executor only when it has none: the test gives it one whose clock it moves.
    private val stableExecutor = HeartbeatManager::class.java.getDeclaredField("stableExecutor").apply { isAccessible = true }
    private val savedStableExecutor = stableExecutor.get(HeartbeatManager.INSTANCE)
    private val heartbeatClock = ManualScheduler().also { stableExecutor.set(HeartbeatManager.INSTANCE, it) }
    private lateinit var service: ServiceController<IMService>
    private val pending = CopyOnWriteArrayList<BaseMessage>()
    private val commands = CopyOnWriteArrayList<BaseCommand>()
    private val notices = CopyOnWriteArrayList<BaseNotice>()
    @Volatile private var ready = false

    @Before
    fun startSdk() {
        im.addAccount(USER, TOKEN)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, IMService::class.java), IMService.getBinder())
        // The binder is static: drop the listeners an earlier ChatClient left there, then wait for this one's.
        val binder = IMService.getBinder().setMessageListener(null).setCommandListener(null)
        // The device has been up longer than the 2 s the ping task's "crazy daemon" check looks back.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        client.start()
        service = Robolectric.buildService(IMService::class.java, shadowOf(app).nextStartedService).create()
        pump { binder.messageListener != null && binder.commandListener != null }
        val appMessages = binder.messageListener
        val appCommands = binder.commandListener
        val appConnect = binder.connectListener
        assertNotNull(appMessages)
        binder.setMessageListener(object : ServiceBinder.MessageListener by appMessages {
            override fun getPendingMessages(): MutableList<BaseMessage> =
                    ArrayList(pending).also { pending.removeAll(it) }
        })
        binder.setCommandListener(object : ServiceBinder.CommandListener {
            override fun onCommand(cmd: BaseCommand) = commands.add(cmd) && appCommands.onCommand(cmd)
            override fun onNotice(notice: BaseNotice) = notices.add(notice) && appCommands.onNotice(notice)
            override fun onError(error: BaseError) = appCommands.onError(error)
        })
        binder.setConnectListener(object : ServiceBinder.ConnectListener {
            override fun onConnectReady() {
                appConnect.onConnectReady()
                ready = true
            }
        })
        pump { ready }
        assertTrue(ready)
    }

    @After
    fun stop() {
        // End the session first, so closing the server's sockets starts no relogin into the next test's server.
        LoginManager.INSTANCE.logout(null)
        // A relogin loop still backing off against a stopped connector (the HTTP test) sleeps on the login thread
        // the next test's login waits for: woken, it finds the token logout cleared and ends.
        LoginManager.INSTANCE.cancelRestart()
        pump { ConnState.INSTANCE.isInit() }
        im.stop()
        // No socket of this test's connector is left for the next one to find.
        ImConnector.INSTANCE.disconnect()
        connStateContext.set(ConnState.INSTANCE, savedConnStateContext)
        // Leave the process-wide ChatClient and the IM binder's listeners as the test found them, so the
        // other chat tests of this JVM meet the same state whatever the order.
        heartbeatClock.shutdownNow()
        stableExecutor.set(HeartbeatManager.INSTANCE, savedStableExecutor)
        holderInstance.set(ChatClient, savedClient)
        holderCreator.set(ChatClient, savedCreator)
        IMService.getBinder().setMessageListener(savedListeners.first).setCommandListener(savedListeners.second)
                .setConnectListener(savedListeners.third)
    }

    @Test
    fun refusedLoginReportsItsAuthResult() {
        val failures = CopyOnWriteArrayList<LoginManager.LoginResult>()
        LoginManager.INSTANCE.login(LoginInfo(USER, "stale-cookie", LoginInfo.LoginType.manual),
                DeviceInfo().setModel(Build.MODEL), object : LoginManager.LoginCallback {
            override fun onSuccess() {}
            override fun onFailure(reason: LoginManager.LoginResult) {
                failures.add(reason)
            }
        })
        pump { failures.isNotEmpty() }

        assertEquals(listOf(LoginManager.LoginResult.AUTH_FAILED), failures)
        assertEquals("A00001 - login refused for $USER", failures[0].message)
        assertFalse(im.isOnline(USER))
        assertTrue(ConnState.INSTANCE.isInit())
    }

    @Test
    fun pendingMessageGoesOverTheSocketOnceLoggedIn() {
        val sent = CopyOnWriteArrayList<BaseMessage>()
        val subscription = client.sentSubject.subscribe { sent.add(it) }
        val message = BaseMessage("""{"text":"hi"}""").setTo(PEER).setType(BaseMessage.MessageType.TEXT)
        pending.add(message)

        client.login(USER, TOKEN)
        pump { sent.isNotEmpty() }
        subscription.dispose()

        assertEquals(listOf(message), sent)
        assertEquals(102, message.sendStatus)
        val onWire = im.received().filter { it.elementCase == 2 }.map { it.msg }
        assertEquals(listOf(message.messageId), onWire.map { it.messageId })
        assertEquals(PEER, onWire[0].to.user)
        assertEquals("hi", org.json.JSONObject(onWire[0].bodyContent).getString("text"))
    }

    @Test
    fun pendingMessageGoesOverHttpWhileTheLinkIsDown() {
        client.login(USER, TOKEN)
        pump { im.isOnline(USER) && ConnState.INSTANCE.isValid() }
        // The connector goes away: the link drops and cannot be made again.
        im.stop()
        pump { ConnState.INSTANCE.isInvalid() }
        assertTrue(ConnState.INSTANCE.isInvalid())

        val sent = CopyOnWriteArrayList<BaseMessage>()
        val subscription = client.sentSubject.subscribe { sent.add(it) }
        val message = BaseMessage("""{"text":"still there?"}""").setTo(PEER).setType(BaseMessage.MessageType.TEXT)
        pending.add(message)
        MessageSender.INSTANCE.initMessageQueue()
        pump { sent.isNotEmpty() }
        subscription.dispose()

        assertEquals(listOf(message), sent)
        // Sent over HTTP (105) is reported as sent (102).
        assertEquals(102, message.sendStatus)
        val posted = im.httpSent()
        assertEquals(listOf(message.messageId), posted.map { it["msgid"] })
        assertEquals(USER, posted[0]["from"])
        assertEquals(PEER, posted[0]["to"])
        assertEquals("still there?", org.json.JSONObject(posted[0]["content"]).getString("text"))
    }

    @Test
    fun droppedLinkLogsInAgain() {
        client.login(USER, TOKEN)
        pump { im.isOnline(USER) }
        val first = im.session(USER).sessionId

        im.dropConnections()
        pump { im.isOnline(USER) }

        assertTrue(im.isOnline(USER))
        assertEquals(2, im.logins())
        assertNotEquals(first, im.session(USER).sessionId)
        pump { ConnState.INSTANCE.isValid() }
        assertTrue(ConnState.INSTANCE.isValid())
    }

    @Test
    fun logoutEndsTheSession() {
        client.login(USER, TOKEN)
        pump { im.isOnline(USER) && ConnState.INSTANCE.isValid() }
        var loggedOut = false
        LoginManager.INSTANCE.logout(object : LoginManager.LoginCallback {
            override fun onSuccess() {
                loggedOut = true
            }

            override fun onFailure(reason: LoginManager.LoginResult) {}
        })
        pump { !im.isOnline(USER) && ConnState.INSTANCE.isInit() }

        assertTrue(loggedOut)
        assertFalse(im.isOnline(USER))
        assertEquals(1, im.received().count { it.elementCase == 11 })
        assertTrue(ConnState.INSTANCE.isInit())
    }

    @Test
    fun commandAndNoticeReachTheirListeners() {
        client.login(USER, TOKEN)
        pump { im.isOnline(USER) }

        val commandId = im.pushCommand(PEER, USER, 1, """{"op":"refresh"}""")
        val noticeId = im.pushNotice(PEER, USER, 1, """{"state":"away"}""")
        pump { commands.isNotEmpty() && notices.isNotEmpty() && im.acked().contains(commandId) }

        assertEquals(listOf(commandId), commands.map { it.messageId })
        assertEquals(PEER, commands[0].from)
        assertEquals(listOf(noticeId), notices.map { it.messageId })
        // The command was handled, so the SDK acknowledged it to the connector.
        assertTrue(im.acked().contains(commandId))
    }

    @Test
    fun loginMakesTheLinkValidAndIsBroadcast() {
        val broadcasts = CopyOnWriteArrayList<String>()
        app.registerReceiver(object : android.content.BroadcastReceiver() {
            override fun onReceive(context: Context, intent: android.content.Intent) {
                broadcasts.add(intent.action)
            }
        }, android.content.IntentFilter("com.iqiyi.hotchat.user.login"))

        client.login(USER, TOKEN)
        pump { ConnState.INSTANCE.isValid() && broadcasts.isNotEmpty() }

        assertTrue(ConnState.INSTANCE.isValid())
        assertEquals(listOf("com.iqiyi.hotchat.user.login"), broadcasts)
        assertTrue(ImConnector.INSTANCE.isQimConnected())
    }

    @Test
    fun pushedMessageReachesTheAppAndIsAcked() {
        client.login(USER, TOKEN)
        pump { im.isOnline(USER) }
        val received = CopyOnWriteArrayList<BaseMessage>()
        val subscription = client.receivedSubject.subscribe { received.add(it) }

        val messageId = im.pushMessage(PEER, USER, 0, "txt", """{"text":"hello"}""")
        pump { received.isNotEmpty() && im.acked().contains(messageId) }
        subscription.dispose()

        assertEquals(listOf(messageId), received.map { it.messageId })
        assertEquals(PEER, received[0].from)
        assertEquals(listOf(messageId), im.acked())
    }

    @Test
    fun heartbeatGoesOutOnTheColaInterval() {
        // Connected, not yet logged in: with always-keep-alive the beat is the 3-byte frame {7,0,0}.
        pump { im.connections() == 1 }
        heartbeatClock.advanceTo(19)
        assertEquals(0, im.heartbeats())
        heartbeatClock.advanceTo(20)
        pump { im.heartbeats() == 1 }
        assertEquals(1, im.heartbeats())

        // Logged in, the next beat (40 s) is a ping the connector answers; the link stays valid.
        client.login(USER, TOKEN)
        // The beat pings only when the state kept in memory, written just after the stored one, is valid too.
        pump { ConnState.INSTANCE.isValid() && ConnState.INSTANCE.cachedState == 6001 }
        heartbeatClock.advanceTo(40)
        assertEquals(1, im.received().count { it.elementCase == 6 })
        assertEquals(1, im.heartbeats())
        assertTrue(ConnState.INSTANCE.isValid())
    }

    @Test
    fun serviceStartedAgainKeepsOneHeartbeat() {
        pump { im.connections() == 1 }
        // The system stops the background service and the app's watchdog starts it again, later than the 2 s the
        // ping task looks back: the new service starts the ping task once more.
        service.destroy()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
        service = Robolectric.buildService(IMService::class.java).create()
        ready = false
        app.startService(android.content.Intent(app, IMService::class.java))
        pump { ready }
        assertTrue(ready)

        heartbeatClock.advanceTo(20)
        // The login goes over the same link after the beats, so once it is in the connector has read them all.
        client.login(USER, TOKEN)
        pump { im.isOnline(USER) }
        assertEquals(1, im.heartbeats())
    }

    @Test
    fun unlockAfterScreenOffBringsTheHeartbeatBackToActive() {
        app.sendBroadcast(android.content.Intent(android.content.Intent.ACTION_SCREEN_OFF))
        pump { HeartbeatState.getState() != HeartbeatState.ACTIVE }
        app.sendBroadcast(android.content.Intent(android.content.Intent.ACTION_USER_PRESENT))
        pump { HeartbeatState.getState() == HeartbeatState.ACTIVE }

        assertEquals(HeartbeatState.ACTIVE, HeartbeatState.getState())
    }

    @Test
    fun pingbackStoredWhileTheStoreUploadsIsUploadedLater() {
        PingbackStore.INSTANCE.append("""{"ac":"109"}""")
        // The upload of the stored file is answered half a second after it arrives; a failed send is stored meanwhile.
        val uploading = CountDownLatch(1)
        val upload = servers.https.handler("/v5/ypt/im")
        servers.https.route("/v5/ypt/im") { r -> uploading.countDown(); Thread.sleep(500); upload.handle(r) }
        PingbackStore.INSTANCE.batchUpload()
        assertTrue(uploading.await(15, TimeUnit.SECONDS))
        PingbackStore.INSTANCE.append("""{"ac":"110"}""")
        pump { servers.https.pingbacks.any { it["msg"].orEmpty().contains("110") } }

        assertTrue(servers.https.pingbacks.toString(), servers.https.pingbacks.any { it["msg"].orEmpty().contains("110") })
    }

    /**
     * Takes the heartbeat's fixed-rate tasks and runs them (on its own thread) when the test moves the clock past a
     * beat; a task whose future was cancelled runs no more.
     */
    private class ManualScheduler : ScheduledThreadPoolExecutor(1) {
        private val beats = CopyOnWriteArrayList<Pair<Triple<Runnable, Long, Long>, ScheduledFuture<*>>>()
        private var now = 0L

        override fun scheduleAtFixedRate(command: Runnable, initialDelay: Long, period: Long, unit: TimeUnit): ScheduledFuture<*> {
            val future = schedule({}, 1, TimeUnit.DAYS)
            beats.add(Pair(Triple(command, unit.toSeconds(initialDelay), unit.toSeconds(period)), future))
            return future
        }

        fun advanceTo(seconds: Long) {
            for (t in now + 1..seconds) {
                beats.filter { (beat, future) -> !future.isCancelled && t >= beat.second && (t - beat.second) % beat.third == 0L }
                        .forEach { submit(it.first.first).get(15, TimeUnit.SECONDS) }
            }
            now = seconds
        }
    }

    /**
     * ChatClient is a process-wide singleton that keeps the context it was first made with; each test is a fresh
     * app process here, so it gets a ChatClient of its own application (IMService reads the SDK config from there).
     */
    private fun freshChatClient(): ChatClient {
        val constructor = ChatClient::class.java.getDeclaredConstructor(Context::class.java).apply { isAccessible = true }
        val creator: (Context) -> ChatClient = { constructor.newInstance(it) }
        holderInstance.set(ChatClient, null)
        holderCreator.set(ChatClient, creator)
        return ChatClient.getInstance(app)
    }

    private fun holderField(name: String) =
            SingletonHolder::class.java.getDeclaredField(name).apply { isAccessible = true }

    private fun pump(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val started = shadowOf(app).nextStartedService
            if (started != null && started.component?.className == IMService::class.java.name) {
                service.withIntent(started).startCommand(0, 1)
            }
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private companion object {
        const val USER = "1234567"
        const val TOKEN = "cookie-abc"
        const val PEER = "7654321"
    }
}
