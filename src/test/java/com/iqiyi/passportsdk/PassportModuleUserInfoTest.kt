/*
 * Checks that after a sign-in and a sticky-listener refresh, the passport module's reads by action
 * number answer with the server's account, and that a second refresh carries a server-side rename
 * into them. The servers rule comes up first and the sign-in rule is built on it; refresh blocks
 * the test thread until the listener reports success.
 */
package com.iqiyi.passportsdk

import android.app.Application
import com.iqiyi.cola.host.PassportSignIn
import com.iqiyi.cola.host.waitFor
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passportsdk.helper.DeviceCallback
import com.iqiyi.passportsdk.model.PassportExBean
import com.iqiyi.passportsdk.model.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.velreren.video.module.icommunication.ModuleManager
import standin.StandInServers

/**
 * The passport module's reads (actions 100-133, as PassportCallbackProxy and the app ask them through
 * ModuleManager) give the signed-in user, and registerStickyListener (as the app's PassportCore calls it)
 * refreshes that user from the server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PassportModuleUserInfoTest {

    /**
     * Order 0 starts the servers before the sign-in rule at order 1 is applied, since that rule is
     * constructed from them.
     */
    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val sdk = PassportSignIn(servers)

    private fun <T> module(action: Int): T? =
        ModuleManager.getInstance().passportModule.getDataFromModule<T>(PassportExBean.obtain(action))

    private fun refresh(cookie: String) {
        // Set from the listener's callback and polled by waitFor; the test fails there if
        // onSuccess never comes.
        var done = false
        PassportClient.registerStickyListener(cookie, object : DeviceCallback {
            override fun onSuccess() {
                done = true
            }
        })
        waitFor("the user info") { done }
    }

    @Test
    fun moduleGivesTheSignedInUserAndStickyListenerRefreshesIt() {
        val phone = "13800138021"
        val cookie = sdk.authCookie(phone)
        refresh(cookie)
        val account = sdk.passport.accountsByPhone["86:$phone"]!!

        assertEquals(true, module<Boolean>(100))
        assertEquals(account.uid, module<UserInfo>(101)!!.loginResponse.getUid())
        assertEquals(cookie, module<String>(102))
        assertEquals(account.uid, module<String>(103))
        assertTrue(module<String>(113)!!.endsWith(phone.takeLast(4)))

        // The rename is made on the server's account record; the second refresh below must bring
        // it into the 101 answer.
        account.nickname = "renamed"
        refresh(cookie)
        assertEquals("renamed", module<UserInfo>(101)!!.loginResponse.uname)
    }
}
