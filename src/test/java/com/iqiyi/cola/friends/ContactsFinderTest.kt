package com.iqiyi.cola.friends

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.host.find
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.models.User
import com.iqiyi.net.ApiConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.FriendRoutes
import standin.StandInServers

/**
 * The contacts friend finder (MailListFriendActivity): the phone book's numbers go to
 * /v1/friend/getContactFriends; each match is a row under its phone-book name, "加好友" sends a request and
 * "同意" accepts one the other person sent.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class ContactsFinderTest {

    /** The phone book as the contacts provider serves it. */
    class PhoneBook : ContentProvider() {
        /**
         * Every query gets the same three contacts, whatever its uri, selection or sort order.
         */
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            // With a projection of DISPLAY_NAME and NUMBER, Carl's row reads ["Carl",
            // "13800000003"].
            val cursor = MatrixCursor(projection ?: arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER))
            // Ann's phone-book number carries a country prefix and dashes, yet the test expects it
            // to match her "13800000001". Zed's number belongs to no seeded person, which is why
            // exactly two rows are expected.
            for ((name, number) in listOf("Ann from work" to "+86 138-0000-0001", "Carl" to "13800000003", "Zed" to "13900000000")) {
                // Any requested column other than NUMBER gets the contact's name.
                cursor.addRow(projection!!.map { if (it == ContactsContract.CommonDataKinds.Phone.NUMBER) number else name })
            }
            return cursor
        }
        /**
         * The provider supports no writes: inserts return null, and deletes and updates report 0
         * rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @get:Rule
    val servers = StandInServers()

    private val routes = FriendRoutes()

    /**
     * Reaches the row by going two parents up from the name's TextView, so it depends on that
     * nesting in the row layout.
     */
    private fun button(list: RecyclerView, name: String): TextView =
            (find(list, name)!!.parent.parent as View).findViewById(R.id.friend_relation)

    @Test
    fun phoneBookMatchesAreAddedAndAccepted() {
        // Registers the provider under the contacts authority, so the activity's phone-book query
        // reaches PhoneBook.
        Robolectric.buildContentProvider(PhoneBook::class.java).create(ContactsContract.AUTHORITY)
        routes.install(servers.https)
        val me = routes.person("guest").apply { colaId = "100"; nickName = "me" }
        // Ann has no request either way, so her row should offer "加好友".
        routes.person("ann").apply { colaId = "200"; nickName = "Ann"; phone = "13800000001" }
        val carl = routes.person("carl").apply { colaId = "300"; nickName = "Carl"; phone = "13800000003" }
        // This is a pending request from Carl to me, which is why Carl's row shows "同意".
        routes.addRequest(carl, me, 1)
        ApiConfig.baseUrl = "https://api.gameservice.example"
        (RuntimeEnvironment.getApplication() as QYGameApp).loginSource.cacheUser(User(colaId = "100", nickName = "me"))

        val controller = Robolectric.buildActivity(MailListFriendActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val list = controller.setup().get().findViewById<RecyclerView>(R.id.recyclerView)

        waitFor("both matches") { find(list, "Ann from work") != null && find(list, "Carl") != null }
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("加好友", button(list, "Ann from work").text.toString())
        assertEquals("同意", button(list, "Carl").text.toString())

        button(list, "Ann from work").performClick()
        waitFor("Ann waiting") { button(list, "Ann from work").text.toString() == "等待验证" }
        // The last stored request must be addressed to Ann's colaId.
        assertEquals("200", routes.requests.last().to)

        button(list, "Carl").performClick()
        waitFor("Carl added") { button(list, "Carl").text.toString() == "已添加" }
        // Accepting Carl's request puts Carl's colaId in my friend list on the server side.
        assertTrue(me.friends.contains("300"))
    }
}
