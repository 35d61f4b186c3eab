package com.iqiyi.cola.chatsdk.db

import android.app.Application
import android.content.ComponentName
import android.os.Looper
import com.google.gson.Gson
import com.iqiyi.hcim.entity.BaseMessage
import com.iqiyi.cola.chatsdk.ChatClient
import com.iqiyi.cola.chatsdk.IMMessage
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo
import com.iqiyi.hcim.service.IMService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.ImServer
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * A chat message the IM connector pushes reaches ChatClient.receivedSubject once, and is kept in the
 * account's ChatDatabase (Room, one file per colaId) the way the app's chat listener stores it, then read
 * back page-wise as the chat screen does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushedMessageStoreTest {

    private val im = ImServer().start()

    @After
    fun stop() = im.stop()

    @Test
    fun pushedTextIsReceivedOnceAndStoredInTheAccountDatabase() {
        val app = RuntimeEnvironment.getApplication()
        im.addAccount("1234567", "cookie-abc")
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, IMService::class.java), IMService.getBinder())
        val client = ChatClient.getInstance(app)
        val received = CopyOnWriteArrayList<Any>()
        client.receivedSubject.subscribe { received.add(it) }
        client.start()
        val service = Robolectric.buildService(IMService::class.java, shadowOf(app).nextStartedService).create()
        client.login("1234567", "cookie-abc")
        pump(service) { im.isOnline("1234567") }

        val body = """{"itype":"txt","from":7654321,"to":1234567,"msgId":9,"nickName":"Ann","msgContent":{"msg":"hello"}}"""
        im.pushMessage("7654321", "1234567", 0, "txt", body)
        pump(service) { received.isNotEmpty() }
        Thread.sleep(300)
        pump(service) { true }
        assertEquals(1, received.size)

        val imMessage = Gson().fromJson((received[0] as BaseMessage).body, IMMessage::class.java)
        val db = ChatDatabase.getInstance(app to "1234567")
        // Room refuses the main thread; the app stores from an Rx io thread.
        val page = Executors.newSingleThreadExecutor().submit(Callable {
        db.chatMessageDao.insertMessage(ChatMessageInfo().apply {
            userId = 1234567
            toUserId = imMessage.sender
            uniqueId = imMessage.msgId
            content = imMessage.message!!.asJsonObject["msg"].asString
            direct = 2
        })

        db.chatMessageDao.findMessagesPage(1234567, 7654321, 20, 0) to db.chatMessageDao.countTotal(1234567, 7654321)
        }).get()
        assertEquals(listOf("hello"), page.first.map { it.content })
        assertEquals(1, page.second)
    }

    private fun pump(service: org.robolectric.android.controller.ServiceController<IMService>, done: () -> Boolean) {
        val app = RuntimeEnvironment.getApplication()
        val end = System.currentTimeMillis() + 20_000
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
}
