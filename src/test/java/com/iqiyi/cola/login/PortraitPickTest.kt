package com.iqiyi.cola.login

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.iqiyi.cola.AppConfigurator
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.host.PassportSignIn
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.login.model.LoginSource
import com.iqiyi.cola.passport.PassportFacade
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServers
import standin.UpdateRoutes
import java.time.Duration

/**
 * The legacy portrait pick: EditUseInfoActivity's portrait opens SelectImageActivity with the app config's built-in
 * portraits; the one picked is saved on the app API by its index (/v1/user/updateUserInfo systemUserIconId) and
 * the edit screen shows it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class PortraitPickTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val sdk = PassportSignIn(servers)

    private val app get() = RuntimeEnvironment.getApplication() as QYGameApp
    private lateinit var cookie: String

    /** [com.iqiyi.cola.host.waitFor], naming the Rx errors seen when it fails. */
    private fun waitFor(what: String, check: () -> Boolean) =
        try { com.iqiyi.cola.host.waitFor(what, check) } catch (e: AssertionError) { throw AssertionError(e.message + errors) }

    private var errors = ""

    /** SMS sign-in on the passport stand-in, then the app API login with its cookie, as the app signs in. */
    @Before
    fun signIn() {
        UpdateRoutes().install(servers.https)
        servers.https.systemUserIcons.addAll(listOf(
                "https://img.example/portrait0.png", "https://img.example/portrait1.png", "https://img.example/portrait2.png"))
        // As the app's start does (GameAppBase): the network first, then the login source on it.
        AppConfigurator.configureNetwork(app)
        app.loginSource = LoginSource.LoginSourceImpl(app)
        cookie = sdk.logIn("13800138066")
        var user = false
        app.loginSource.login(cookie).subscribe({ user = true }, { throw AssertionError(it) })
        waitFor("the app API login") { user }
    }

    @After
    fun signOut() {
        PassportFacade.setLoggedIn(false)
        io.reactivex.plugins.RxJavaPlugins.reset()
    }

    @Test
    fun aPickedPortraitIsSavedByIndexAndShown() {
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler { errors += "; " + android.util.Log.getStackTraceString(it).take(1500) }
        val edit = Robolectric.buildActivity(EditUseInfoActivity::class.java,
                Intent(app, EditUseInfoActivity::class.java)).setup().get()
        waitFor("the profile") { edit.findViewById<EditText>(R.id.nickNameEt)?.text?.isNotEmpty() == true }

        edit.findViewById<View>(R.id.userPortrait).performClick()
        waitFor("the portrait picker") { shadowOf(edit).peekNextStartedActivityForResult() != null }
        val request = shadowOf(edit).nextStartedActivityForResult.intent
        assertEquals(SelectImageActivity::class.java.name, request.component?.className)

        val select = Robolectric.buildActivity(SelectImageActivity::class.java, request).setup().get()
        val list = select.findViewById<RecyclerView>(R.id.portraitList)
        // The config's three portraits, after the user's current one when that is not among them.
        waitFor("the config's portraits") { (list.adapter?.itemCount ?: 0) >= 3 }
        val last = list.adapter!!.itemCount - 1
        // A tap on a portrait scrolls the cover flow to it; one not laid out yet is scrolled to the same way.
        list.findViewHolderForAdapterPosition(last)?.itemView?.performClick() ?: list.smoothScrollToPosition(last)
        // The cover flow settles on the tapped portrait (a 500 ms scroll) before it counts as chosen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        select.findViewById<View>(R.id.btnCommit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picked = shadowOf(select)
        shadowOf(edit).receiveResult(request, picked.resultCode, picked.resultIntent)

        waitFor("the portrait saved") { servers.https.users[cookie]?.get("userIcon")?.asString == "https://img.example/portrait2.png" }
        waitFor("the portrait shown") {
            edit.findViewById<View>(R.id.userPortraitLoadingMask).visibility == View.GONE &&
                    glideModel(edit.findViewById(R.id.userPortrait)) == "https://img.example/portrait2.png"
        }
    }

    /** What Glide was last asked to load into the view (its request is kept in the view's tag). */
    private fun glideModel(view: ImageView): String? {
        val request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) ?: view.tag ?: return null
        val model = generateSequence<Class<*>>(request.javaClass) { it.superclass }
                .mapNotNull { c -> c.declaredFields.firstOrNull { it.name == "model" } }.firstOrNull() ?: return request.toString()
        return model.apply { isAccessible = true }.get(request)?.toString()
    }
}
