/*
 * Tests UserTable saving and loading the signed-in user through QiyiContentProvider. Setup sets
 * AppContextHolder.appContext and registers the provider under its authority before constructing
 * UserTable; the test then calls only the static saveUser and loadCurrentUser. It checks that a
 * saved user loads back whole, that the raw userAccount column does not hold the plain account,
 * and that saving a second user leaves a single row.
 */
package com.iqiyi.passport.cache

import android.app.Application
import com.iqiyi.passportsdk.model.AppContextHolder
import com.iqiyi.passportsdk.model.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.velreren.basecore.db.QiyiContentProvider

/**
 * The signed-in user kept in the app database: UserTable registers user_tbl with QiyiContentProvider
 * (as PassportInitializer2.initTracker does) and saves and loads the one user row through it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserTableTest {

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.appContext = app
        Robolectric.setupContentProvider(QiyiContentProvider::class.java, QiyiContentProvider.AUTHORITY)
        // Constructed only for its side effects; the instance is not kept.
        UserTable(app)
    }

    /**
     * Builds a logged-in user whose nickname comes from the uid: uid 1001 gives nick-1001.
     */
    private fun user(account: String, uid: String): UserInfo = UserInfo().apply {
        lastUname = account
        userStatus = UserInfo.UserStatus.LOGIN
        loginResponse = UserInfo.LoginResponse().apply {
            setUid(uid)
            uname = "nick-$uid"
        }
    }

    @Test
    fun savedUserLoadsBackEncodedAndTheLastSavedReplacesIt() {
        UserTable.saveUser(user("13800138001", "1001"))

        val loaded = UserTable.loadCurrentUser()
        assertEquals("13800138001", loaded.lastUname)
        assertEquals("1001", loaded.loginResponse.uid)
        assertEquals(UserInfo.UserStatus.LOGIN, loaded.userStatus)

        // Reads the raw column through the provider, bypassing UserTable, so the inequality shows
        // the account is stored in a form other than the plain number.
        val cursor = RuntimeEnvironment.getApplication().contentResolver
            .query(QiyiContentProvider.buildUri("user_tbl"), arrayOf("userAccount"), null, null, null)!!
        cursor.use {
            it.moveToFirst()
            assertNotEquals("13800138001", it.getString(0))
        }

        // The table holds one user: the last saved.
        UserTable.saveUser(user("13800138002", "1002"))

        assertEquals("13800138002", UserTable.loadCurrentUser().lastUname)
        // A null projection returns every column; a count of 1 shows the second save replaced the
        // first row.
        val rows = RuntimeEnvironment.getApplication().contentResolver
            .query(QiyiContentProvider.buildUri("user_tbl"), null, null, null, null)!!
        rows.use { assertEquals(1, it.count) }
    }
}
