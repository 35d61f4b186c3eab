/*
 * Feeds push messages in through MiPushClient and checks what comes out: broadcasts sent on the
 * application, PushMessageReceiver log lines, shown notifications, the screen a click starts and
 * the pingbacks PushRoutes records. Every message comes from message(), which nests the routing
 * JSON as a string inside a string, so reaching itype and businessType takes three parses. setUp
 * registers the receiver before any delivery. The main looper is idled after deliveries so queued
 * receiver work has run before anything is counted.
 */
package com.iqiyi.cola.push

import android.app.Application
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.mipush.receiver.MiPushMessageReceiver
import com.xiaomi.mipush.sdk.MiPushClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import standin.PushRoutes
import standin.StandInServers

/**
 * A vendor push on its way in: the MiPush stand-in hands messages to MiPushMessageReceiver, which drops repeats
 * (MessageFilterManager) and broadcasts the rest in-package to the app's PushMessageReceiver; a notification
 * message is shown in the shade, and tapping it opens the MainActivity tab its biz_params name and reports the click
 * to the push service. Receivers are registered with the filters the manifest gives them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushReceiveClickTest {

    @get:Rule
    val servers = StandInServers()

    private lateinit var push: PushRoutes
    private val app: Application get() = RuntimeEnvironment.getApplication()

    private fun register(receiver: BroadcastReceiver, vararg actions: String) {
        // A receiver class already registered on the application is not registered again, so each
        // broadcast reaches one instance and the once-only counts hold.
        if (shadowOf(app).registeredReceivers.any { it.broadcastReceiver.javaClass == receiver.javaClass }) return
        val filter = IntentFilter()
        actions.forEach { filter.addAction(it) }
        app.registerReceiver(receiver, filter)
    }

    @Before
    fun setUp() {
        push = PushRoutes().install(servers.http)
        register(MiPushMessageReceiver(), com.xiaomi.mipush.sdk.PushMessageReceiver.ACTION)
    }

    /** A push as the push service sends it: id, feature code and the routing object nested in message.exinfo. */
    private fun message(id: String, itype: String, businessType: Int, pushType: Int = 0): String {
        val dynamic = JSONObject().put("itype", itype).put("pushType", pushType)
                .put("msgContent", JSONObject().put("businessType", businessType))
        val exinfo = JSONObject().put("biz_params", JSONObject().put("biz_dynamic_params", dynamic.toString()))
        // fc is "f" plus the id. So message("m2", "push", 1, pushType = 3) gives fc "fm2" and an
        // exinfo string whose biz_dynamic_params string is
        // {"itype":"push","pushType":3,"msgContent":{"businessType":1}}.
        return JSONObject().put("id", id).put("fc", "f$id")
                .put("message", JSONObject().put("exinfo", exinfo.toString())).toString()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun broadcasts(action: String) = shadowOf(app).broadcastIntents.filter { it.action == action }

    /**
     * Idles first so a click's startActivity has run. nextStartedActivity takes the intent off the
     * queue, so each call returns the next screen, and no screen fails the test.
     */
    private fun started(): Intent {
        idle()
        return shadowOf(app).nextStartedActivity ?: throw AssertionError("no screen started")
    }

    @Test
    fun messagesArriveOnceAndATappedNotificationOpensItsTab() {
        val passThrough = message("m1", "custom", 0)
        // The same id is delivered twice; only one PUSH_MSG broadcast and one onMessage log line
        // may follow.
        MiPushClient.deliver(app, "m1", passThrough, "pass_through")
        MiPushClient.deliver(app, "m1", passThrough, "pass_through")
        idle()
        assertEquals(1, broadcasts("com.iqiyi.pushsdk.PUSH_MSG").size)
        assertEquals(listOf("onMessage = $passThrough"),
                ShadowLog.getLogsForTag("PushMessageReceiver").map { it.msg }.filter { it.startsWith("onMessage") })

        val lottery = message("m2", "push", 1, pushType = 3)
        MiPushClient.notify(app, "m2", "金币抽奖", "开奖啦", lottery)
        MiPushClient.notify(app, "m2", "金币抽奖", "开奖啦", lottery)
        idle()
        assertEquals(1, broadcasts("com.iqiyi.pushsdk.PUSH_MSG.notification_arrived").size)
        // single() fails on zero notifications or on two, so the repeated notify must not show a
        // second one.
        val shown = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("金币抽奖", shadowOf(shown).contentTitle)
        assertEquals("开奖啦", shadowOf(shown).contentText)

        // Sending the content intent does what a tap on the notification does.
        shown.contentIntent.send()
        val screen = started()
        assertEquals(MainActivity::class.java.name, screen.component!!.className)
        assertEquals("com.iqiyi.cola.main.MainActivity.ACTION_TAB_SELECTION", screen.action)
        assertEquals(MainActivity.lottery(), screen.getIntExtra("current_tab", -1))
        assertEquals(65537, screen.getIntExtra("lottery_param", 0))
        // The click pingback reaches the routes asynchronously, so the test polls for up to 15
        // seconds. The set must then hold exactly one distinct (action, msg_id, fc) triple.
        val end = System.currentTimeMillis() + 15_000
        while (push.pingbacks.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals(setOf(listOf("click", "m2", "fm2")),
                push.pingbacks.map { listOf(it["action"], it["msg_id"], it["fc"]) }.toSet())
    }

    @Test
    fun aClickRoutesByItypeAndBusinessTypeAndFallsBackToTheDefaultTab() {
        // Delivers content as a clicked message and returns the screen that click started.
        fun click(content: String): Intent {
            MiPushClient.deliver(app, "c", content, "clicked")
            return started()
        }

        // itype youqu with businessType 25 opens the chat tab and passes the dynamic params on
        // whole as bizDynamicParam.
        val youqu = click(message("y", "youqu", 25))
        assertEquals(MainActivity.chat(), youqu.getIntExtra("current_tab", -1))
        assertEquals("youqu", JSONObject(youqu.getStringExtra("bizDynamicParam")).getString("itype"))

        val vip = click(message("v", "activity", 18)).getBundleExtra("route_bundle")!!
        assertEquals("vip", vip.getString("path"))

        // A push with pushType 3 and businessType 30 is routed to weekly_match on the activity
        // tab.
        val weekly = click(message("w", "push", 30, pushType = 3))
        assertEquals("weekly_match", weekly.getBundleExtra("route_bundle")!!.getString("path"))
        assertEquals(MainActivity.activity(), weekly.getIntExtra("current_tab", -1))

        // Three inputs fall back: an unknown businessType, JSON with no message, and an empty
        // string. Each must still start MainActivity on the activity tab with no route_bundle.
        for (fallback in listOf(message("u", "activity", 99), "{\"id\":\"x\"}", "")) {
            val intent = click(fallback)
            assertEquals(MainActivity.activity(), intent.getIntExtra("current_tab", -1))
            assertEquals(null, intent.getBundleExtra("route_bundle"))
        }
    }
}
