package com.iqiyi.cola.host

import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.models.User
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.net.ApiConfig
import org.robolectric.RuntimeEnvironment
import standin.StandInServers

/**
 * Test harness (not the app's code), a rule for screens on [SignedInApp]: before each test, [phone] signs in by
 * SMS on the passport SDK (see [PassportSignIn]), the app is marked logged in (PassportFacade), its API calls go to
 * the app API stand-in and the signed-in player (colaId 100, "me") is cached in its login source; after the test
 * the app is logged out. Declare it after the servers: `@get:Rule(order = 1)`.
 */
class SignedInUser(servers: StandInServers, private val phone: String) : PassportSignIn(servers) {

    /** The auth cookie of the sign-in. */
    lateinit var cookie: String
        private set

    override fun before() {
        super.before()
        cookie = logIn(phone)
        PassportFacade.setLoggedIn(true)
        ApiConfig.baseUrl = "https://api.gameservice.example"
        (RuntimeEnvironment.getApplication() as QYGameApp).loginSource.cacheUser(User(colaId = "100", nickName = "me"))
    }

    override fun after() {
        PassportFacade.setLoggedIn(false)
    }
}
