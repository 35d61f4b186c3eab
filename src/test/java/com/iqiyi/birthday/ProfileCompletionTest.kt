package com.iqiyi.birthday

import android.Manifest
import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.EditText
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.cola.host.waitFor
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passport.cache.PreferenceUtils
import com.iqiyi.passport.res.R
import com.iqiyi.passportsdk.util.PassportPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.velreren.android.video.ui.account.lite.LiteAccountActivity
import standin.StandInServers

/**
 * Profile completion as LiteAccountActivity.start(activity, 32) opens it for a signed-in user whose nickname step is
 * switched on: the half-screen nickname dialog refuses a too-short name without asking the server, shows the
 * server's message for a taken one, then saves a free name at the passport stand-in (update_info) and closes the half screen;
 * the gender step (its flag on) offers save only once a gender is checked, saves it and closes; the avatar step (its
 * flag on) crops the camera's photo even when the half screen was recreated while the camera was open.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileCompletionTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    private val passport get() = ui.passport
    private val app get() = RuntimeEnvironment.getApplication()


    @Test
    fun nicknameStepRefusesAShortOrTakenNameAndSavesAFreeOne() {
        passport.addAccount("86", "13900139062", "x").nickname = "taken-name"
        val account = ui.signIn("13900139061", "secret-7")
        // The completion switches: the nickname step is the flag its own dialog clears once done (PassportPrefs'
        // setter); the master switch SELF_INFO_ENABLED has no writer in the tree (a server switch), so it is set here.
        PreferenceUtils.saveBoolean("SELF_INFO_ENABLED", true, "com.iqiyi.passportsdk.SharedPreferences")
        PassportPrefs.setNeedEditNickname(true)

        val lite = ui.launchLite(32)
        val dialog = lite.supportFragmentManager.findFragmentByTag("LiteSingleNicknameUI") as DialogFragment?
        assertNotNull("no nickname step", dialog)
        val view = dialog!!.dialog!!.window!!.decorView
        val name = view.findViewById<EditText>(R.id.psdk_half_info_edit_name)
        val save = view.findViewById<View>(R.id.psdk_half_info_save)

        name.setText("abc")
        save.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.psdk_half_info_nickname_must_be_legal), ui.toastText())
        assertEquals("user" + account.uid, account.nickname)

        name.setText("taken-name")
        save.performClick()
        waitFor("the taken-name refusal") { ui.toastText() == "昵称已被占用" }
        assertEquals("user" + account.uid, account.nickname)

        name.setText("fresh-name")
        save.performClick()
        waitFor("the nickname saved") { account.nickname == "fresh-name" }
        waitFor("the half screen to close") { lite.isFinishing }
        assertEquals(app.getString(R.string.psdk_half_info_save_success), ui.toastText())
        assertEquals("fresh-name", PassportClient.getUserInfo().loginResponse.nickname)
        assertFalse(dialog.isAdded && dialog.dialog!!.isShowing)
        assertFalse("the nickname step still pending", PassportPrefs.isSingleNicknameEnabled())
    }

    @Test
    fun genderStepSavesTheCheckedGender() {
        val account = ui.signIn("13900139063", "secret-8")
        PreferenceUtils.saveBoolean("SELF_INFO_ENABLED", true, "com.iqiyi.passportsdk.SharedPreferences")
        PassportPrefs.setGenderPending(true)

        val lite = ui.launchLite(32)
        val dialog = lite.supportFragmentManager.findFragmentByTag("LiteGenderUI") as DialogFragment?
        assertNotNull("no gender step", dialog)
        val view = dialog!!.dialog!!.window!!.decorView
        val save = view.findViewById<View>(R.id.psdk_half_info_save)
        assertFalse("save offered before a choice", save.isEnabled)

        view.findViewById<android.widget.RadioButton>(R.id.psdk_half_info_images_left).performClick()
        assertTrue(save.isEnabled)
        save.performClick()
        waitFor("the gender saved") { account.gender == "1" }
        waitFor("the gender step to close") { !dialog.isAdded }
        assertEquals("1", PassportClient.getUserInfo().loginResponse.gender)
        assertFalse("the gender step still pending", PassportPrefs.isGenderPending())
    }

    @Test
    fun avatarStepCropsTheCameraPhotoAfterTheHalfScreenIsRecreated() {
        ui.signIn("13900139064", "secret-9")
        PreferenceUtils.saveBoolean("SELF_INFO_ENABLED", true, "com.iqiyi.passportsdk.SharedPreferences")
        PassportPrefs.setNeedEditAvatar(true)
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        LiteAccountActivity.start(caller, 32)
        val lite = Robolectric.buildActivity(LiteAccountActivity::class.java, shadowOf(caller).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val step = lite.get().supportFragmentManager.findFragmentByTag("LiteSingeAvatarUI") as DialogFragment
        step.dialog!!.findViewById<View>(R.id.psdk_half_info_avatar).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val select = lite.get().supportFragmentManager.findFragmentByTag("LitePhotoSelectUI") as DialogFragment
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        select.dialog!!.findViewById<View>(R.id.psdk_half_info_images_left).performClick()
        val camera = shadowOf(lite.get()).nextStartedActivityForResult

        // The half screen is recreated behind the camera (a rotation, say); the camera's photo then comes back to it.
        lite.recreate()
        shadowOf(lite.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null)
        val crop = shadowOf(lite.get()).nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        assertEquals(camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT), crop.intent.data)
    }
}
