package com.iqiyi.cola.adventure

import android.app.Application
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.adventure.model.IdHolder
import com.iqiyi.cola.adventure.model.MyAdventureItem
import com.iqiyi.cola.adventure.view.AdventureItemTextLayout
import com.iqiyi.cola.pingback.PingbackManager2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.AdventureRoutes
import standin.StandInServers

/**
 * My adventures: a text row of the list (as MyAdventureActivity binds it) deletes its adventure on the
 * stand-in after the confirm dialog, and tells the list which position went.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdventureDeleteTest {

    @get:Rule
    val servers = StandInServers()

    private val routes = AdventureRoutes()
    private var removed: Int? = null

    @Subscribe
    fun onRemoved(holder: IdHolder) {
        removed = holder.value
    }

    @Test
    fun confirmedDeleteRemovesTheAdventure() {
        routes.install(servers.https)
        // The app starts the pingback facade at launch (GameAppBase); the row reports the delete.
        PingbackManager2.initialize(RuntimeEnvironment.getApplication())
        routes.add(null, 0, "唱一首歌", "赢一局")
        val id = routes.add(null, 0, "学猫叫", "赢两局")
        EventBus.getDefault().register(this)
        try {
            val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
            controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            val activity = controller.setup().get()
            val row = AdventureItemTextLayout(activity, null)
            activity.setContentView(row)
            row.onAdventureSelected(MyAdventureItem(adventureId = id, content = "学猫叫", condition = "赢两局"), 1)
            assertEquals("学猫叫", row.findViewById<TextView>(R.id.icon).text.toString())

            row.findViewById<View>(R.id.del).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = activity.supportFragmentManager.findFragmentByTag("AdventureDelDialogfragment")!!
            dialog.view!!.findViewById<View>(R.id.back).performClick()

            val end = System.currentTimeMillis() + 15_000
            while (removed == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertEquals(1, removed)
            assertEquals(listOf("唱一首歌"), routes.of(null).map { it["content"] })
        } finally {
            EventBus.getDefault().unregister(this)
        }
    }
}
