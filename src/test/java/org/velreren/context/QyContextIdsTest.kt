package org.velreren.context

import android.app.Application
import com.iqiyi.cola.passport.base.PassportDeviceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.velreren.context.provider.QyContextProvider

/**
 * The ids the app reads from QyContext (the passport SDK's device id, qyidv2 and session id through
 * PassportDeviceInfo) are made once, stay the same, and are the ones QyContextProvider serves to the app's
 * other processes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QyContextIdsTest {

    @Test
    fun passportReadsTheIdsQyContextKeepsAndServes() {
        val app: Application = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(QyContextProvider::class.java, app.packageName + ".qycontext")
        val info = PassportDeviceInfo()

        val qyid = info.deviceId
        val qyidv2 = info.qyidv2
        val sid = info.sessionId
        assertTrue(qyid, qyid.matches(Regex("[0-9a-f]{32}")))
        assertTrue(qyidv2, qyidv2.matches(Regex("[0-9A-F]{32}")))
        assertTrue(sid, sid.matches(Regex("[0-9a-z]{9,}")))
        assertEquals(listOf(qyid, qyidv2, sid), listOf(info.deviceId, info.qyidv2, info.sessionId))

        assertEquals(qyid, QyContextProvider.getData(app, "common/qyid"))
        assertEquals(qyidv2, QyContextProvider.getData(app, "common/qyidv2"))
        assertEquals(sid, QyContextProvider.getData(app, "common/sid"))
    }
}
