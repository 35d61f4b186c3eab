package standin

import android.os.Looper
import com.intel.webrtc.base.Callback2
import com.intel.webrtc.base.ConferenceException
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Test rule: starts the stand-in MCU ([server]) with its token service on 3001, where RtcManager points the SDK
 * (rtc-server.example:3001, which the hosts file puts on this machine), and stops it after the test.
 */
class StandInConference : ExternalResource() {

    val server = ConferenceServer()

    override fun before() {
        server.start()
        server.startTokenService(3001)
    }

    override fun after() {
        server.stop()
    }

    /** Runs the main looper until [condition] holds; fails after 15 s with what the server saw. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what; server saw ${server.log}")
    }

    /** Makes a conference client's [call] and asserts it succeeds within 10 s. */
    fun <T> await(call: (Callback2<T>) -> Unit) {
        val answers = LinkedBlockingQueue<Any>()
        call(object : Callback2<T> {
            override fun onSuccess(result: T) { answers.add("ok") }
            override fun onFailure(e: ConferenceException) { answers.add(e) }
        })
        assertEquals("ok", answers.poll(10, TimeUnit.SECONDS))
    }
}
