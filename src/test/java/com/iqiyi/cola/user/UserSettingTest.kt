package com.iqiyi.cola.user

import android.content.ComponentName
import android.content.Intent
import com.iqiyi.cola.chatsdk.ChatClient
import com.iqiyi.hcim.service.IMService
import android.provider.Settings
import android.view.View
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.h5.H5NoTittleGeneralActivity
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.host.find
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.login.model.LoginSource
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.models.User
import com.iqiyi.net.ApiConfig
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.FriendRoutes
import standin.PassportStandIn
import com.iqiyi.cola.passport.base.PassportCallbackProxy
import com.iqiyi.cola.passport.base.PassportDeviceInfo
import com.iqiyi.cola.passport.base.PassportHostImpl
import com.iqiyi.cola.passport.base.PassportPageNavigator
import com.iqiyi.cola.passport.base.PassportThemeConfig
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passportsdk.iface.PassportConfig
import com.iqiyi.passportsdk.network.PBHttpProxy
import org.velreren.video.module.PassportAutoRegister
import standin.StandInServers
import standin.UpdateRoutes
import java.io.File

/**
 * Settings (UserSettingActivity): "清除缓存" empties the cache folders once the dialog is confirmed, "退出登录"
 * logs out, drops the account's chat database and returns to MainActivity's logged-out start; on the permission
 * page the notification switch opens the system's notification settings for the app. "关于" opens the about page the
 * app config names; the privacy rows lead to the permission page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class UserSettingTest {

    @get:Rule
    val servers = StandInServers()

    private val routes = FriendRoutes()
    private val app get() = RuntimeEnvironment.getApplication() as QYGameApp

    /** The setting row (its clickable container) holding [text]. */
    private fun row(root: View, text: String): View {
        var v: View = find(root, text)!!
        while (v.id != R.id.setting_item) v = v.parent as View
        return v
    }

    private fun open(type: Int) = open(Intent(app, UserSettingActivity::class.java)
            .putExtra("com.iqiyi.cola.user.UserSettingActivity.Type", type))

    private fun open(intent: Intent): UserSettingActivity {
        val controller = Robolectric.buildActivity(UserSettingActivity::class.java, intent)
        controller.get().setTheme(R.style.AppTheme)
        return controller.setup().get()
    }

    @Before
    fun signIn() {
        // The login source is one per process (see UserProfileTest): made again, so the app config is this test's.
        (listOf(LoginSource::class.java) + LoginSource::class.java.declaredClasses).mapNotNull { c ->
            c.declaredFields.firstOrNull { it.name == "instance" } }.forEach { it.isAccessible = true; it.set(null, null) }
        app.loginSource = LoginSource.getInstance(app)
        // The passport SDK as the app's start sets it up (see PassportSmsLoginTest).
        PassportStandIn.install(servers.https)
        PassportAutoRegister.registerPassportModule(app, app.packageName)
        PassportClient.init(app, PassportConfig.Builder()
                .setCallbackHandler(PassportDeviceInfo())
                .setAccountHandler(PBHttpProxy())
                .setNetworkHandler(PassportPageNavigator())
                .setStorageHandler(PassportHostImpl())
                .setLoginHandler(PassportThemeConfig())
                .build(), PassportCallbackProxy, app.packageName)
        // The IM client as the app's start runs it (see ChatClientLoginTest): Android binds its service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, IMService::class.java), IMService.getBinder())
        ChatClient.getInstance(app).start()
        Robolectric.buildService(IMService::class.java, shadowOf(app).nextStartedService).create()
        routes.install(servers.https)
        routes.person("guest").apply { colaId = "100"; nickName = "me" }
        ApiConfig.baseUrl = "https://api.gameservice.example"
        app.loginSource.cacheUser(User(colaId = "100", nickName = "me"))
    }

    @Test
    fun clearCacheThenLogOut() {
        val cached = File(app.cacheDir, "images/a.png").apply { parentFile!!.mkdirs(); writeText("x") }
        val screen = open(0)
        val root = screen.findViewById<View>(android.R.id.content)
        waitFor("the settings") { find(root, "清除缓存") != null }

        row(root, "清除缓存").performClick()
        waitFor("the clear dialog") { screen.supportFragmentManager.findFragmentByTag("CacheDialog")?.view != null }
        screen.supportFragmentManager.findFragmentByTag("CacheDialog")!!.view!!.findViewById<View>(R.id.confirm).performClick()
        assertFalse(cached.exists())
        assertFalse(File(app.cacheDir, "images").exists())

        val database = ChatDatabase.getInstance(Pair(app, "100"))
        find(root, "退出登录")!!.performClick()
        waitFor("the logged-out start") { screen.isFinishing }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("com.iqiyi.cola.main.MainActivity.ACTION_LOGOUT", next.action)
        assertNotSame(database, ChatDatabase.getInstance(Pair(app, "100")))
    }

    @Test
    fun aboutAndThePermissionPageOpenFromTheirRows() {
        routes.appConfig["appInfoUrl"] = "https://m.gameservice.example/about.html"
        UpdateRoutes().install(servers.https) // the app config waits for the version check
        val screen = open(0)
        val root = screen.findViewById<View>(android.R.id.content)
        waitFor("the settings") { find(root, "关于") != null }
        row(root, "关于").performClick()
        waitFor("the about page") { shadowOf(app).peekNextStartedActivity() != null }
        val about = shadowOf(app).nextStartedActivity
        assertEquals(H5NoTittleGeneralActivity::class.java.name, about.component!!.className)
        assertEquals("https://m.gameservice.example/about.html", about.getStringExtra("bundle_url"))

        // 隐私, then 隐私设置: the permission page.
        row(root, "隐私").performClick()
        val privacy = open(shadowOf(app).nextStartedActivity).findViewById<View>(android.R.id.content)
        row(privacy, "隐私设置").performClick()
        val permissions = open(shadowOf(app).nextStartedActivity).findViewById<View>(android.R.id.content)
        assertNotNull(find(permissions, "用于游戏连麦、语音聊天等。"))
    }

    @Test
    fun notificationSwitchOpensTheSystemSettings() {
        val screen = open(2)
        val root = screen.findViewById<View>(android.R.id.content)
        waitFor("the notification row") { find(root, "用于向您推送与本应用相关的消息等。") != null }
        val switch = row(root, "用于向您推送与本应用相关的消息等。").findViewById<SwitchButton>(R.id.setting_switch)
        // Notifications are allowed, so the switch shows on; turning it off sends the user to the system page.
        assertTrue(switch.isChecked)
        switch.toggle()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, next.action)
        assertEquals(app.packageName, next.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun locationSwitchAsksForTheLocationPermission() {
        val screen = open(2)
        val root = screen.findViewById<View>(android.R.id.content)
        waitFor("the location row") { find(root, "用于展示您的个人信息等。") != null }
        val switch = row(root, "用于展示您的个人信息等。").findViewById<SwitchButton>(R.id.setting_switch)
        // Location is not granted, so the switch shows off; turning it on asks the system for it.
        assertFalse(switch.isChecked)
        switch.toggle()
        val asked = shadowOf(screen).lastRequestedPermission
        assertEquals(4101, asked.requestCode)
        assertEquals(listOf(android.Manifest.permission.ACCESS_COARSE_LOCATION), asked.requestedPermissions.toList())
    }
}
