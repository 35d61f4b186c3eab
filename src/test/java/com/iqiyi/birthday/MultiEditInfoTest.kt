package com.iqiyi.birthday

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.host.find
import org.robolectric.shadows.ShadowDialog
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passport.res.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.velreren.android.video.ui.account.editinfo.MultiEditInfoActivity
import standin.StandInServers

/**
 * The multi-page profile editor a new user meets after registering by SMS on PhoneAccountActivity (action 10, a new
 * number, whose register offer is taken: the code page hands over to MultiEditInfoActivity): save stays off with only a nickname typed, an album
 * photo is uploaded through the avatar menu and the crop (passport_headpic_upload, modify_icon), then save is on and
 * sends the nickname (update_info).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MultiEditInfoTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    private val passport get() = ui.passport
    private val app get() = RuntimeEnvironment.getApplication()

    /** Registers a new number through the SMS login page and returns the editor the code page starts. */
    private fun registerAndOpenEditor(phone: String): MultiEditInfoActivity {
        val page = ui.launch(10)
        page.findViewById<EditText>(R.id.et_phone).setText(phone)
        shadowOf(Looper.getMainLooper()).idle()
        page.findViewById<TextView>(R.id.tv_submit).performClick()
        // not registered yet: the page offers to text a code anyway (a register)
        waitFor("the register offer") {
            ShadowDialog.getLatestDialog()?.window?.decorView?.let { find(it, app.getString(com.iqiyi.cola.R.string.psdk_phone_send_code_again)) } != null
        }
        find(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(com.iqiyi.cola.R.string.psdk_phone_send_code_again))!!.performClick()
        waitFor("the code texted") { passport.lastCodeFor("86", phone) != null }
        waitFor("the code page") { page.findViewById<EditText>(R.id.enter_pwd_block6) != null }
        val boxes = listOf(R.id.enter_pwd_block1, R.id.enter_pwd_block2, R.id.enter_pwd_block3,
            R.id.enter_pwd_block4, R.id.enter_pwd_block5, R.id.enter_pwd_block6)
        passport.lastCodeFor("86", phone)!!.forEachIndexed { i, d -> page.findViewById<EditText>(boxes[i]).setText(d.toString()) }
        var next: Intent? = null
        waitFor("the profile editor") {
            next = shadowOf(page).nextStartedActivity ?: next
            next?.component?.className == MultiEditInfoActivity::class.java.name
        }
        val editor = Robolectric.buildActivity(MultiEditInfoActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return editor
    }

    @Test
    fun saveWaitsForAnUploadedAvatarThenSendsTheNickname() {
        val editor = registerAndOpenEditor("13900139081")
        val account = passport.accountsByPhone.getValue("86:13900139081")
        assertTrue(PassportClient.isLoggedIn())
        val nickname = editor.findViewById<EditText>(R.id.tv_nickname)
        val save = editor.findViewById<TextView>(R.id.tv_save)

        nickname.setText("Paper Kite")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("save offered before an avatar upload", save.isEnabled)

        ui.pickAvatar(editor, R.id.iv_avatar, account)
        waitFor("save offered after the upload") { save.isEnabled }
        save.performClick()
        waitFor("the nickname saved") { account.nickname == "Paper Kite" }
        waitFor("the signed-in user taking the nickname") { PassportClient.getUserInfo().loginResponse.nickname == "Paper Kite" }
    }
}
