package com.iqiyi.cola.chatsdk

import android.app.Application
import android.content.ComponentName
import android.os.Looper
import com.iqiyi.hcim.service.IMService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.ImServer

/**
 * The IM login job: ChatClient starts the IM SDK and its service, then logs the passport user in to the
 * connector (socket-gateway.example:5333, the IM stand-in) once the service reports the connection ready.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatClientLoginTest {

    private val im = ImServer().start()

    @After
    fun stop() = im.stop()

    @Test
    fun passportUserLogsInToTheConnector() {
        val app = RuntimeEnvironment.getApplication()
        im.addAccount("1234567", "cookie-abc")
        // What Android does for the app: bindService (BIND_AUTO_CREATE) creates IMService and hands over its
        // binder; each startService of it runs onStartCommand on that one instance.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, IMService::class.java), IMService.getBinder())

        val client = ChatClient.getInstance(app)
        client.start()
        // Robolectric lists the bind's intent with the started services; Android only creates the service for it.
        val service = Robolectric.buildService(IMService::class.java, shadowOf(app).nextStartedService).create()
        client.login("1234567", "cookie-abc")

        val end = System.currentTimeMillis() + 20_000
        while (!im.isOnline("1234567") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val started = shadowOf(app).nextStartedService
            if (started != null && started.component?.className == IMService::class.java.name) {
                service.withIntent(started).startCommand(0, 1)
            }
            Thread.sleep(50)
        }

        assertTrue(im.isOnline("1234567"))
        assertEquals(1, im.logins())
        assertEquals("passport_authcookie", im.session("1234567").authType)
    }
}
