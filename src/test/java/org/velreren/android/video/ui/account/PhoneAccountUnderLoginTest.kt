package org.velreren.android.video.ui.account

import android.app.Application
import android.os.Looper
import com.iqiyi.passport.api.PassportClient
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.cola.host.waitFor
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.PassportStandIn
import standin.StandInServers

/**
 * PhoneAccountActivity as LoginUiHelper.launchPhoneAccount opens it for a signed-in user (after the app's passport
 * init, which also starts Fresco for the pages' drawee views), against the passport stand-in: the account home
 * (action -2) names the user; the profile editor (action 2) saves the nickname, gender, birthday and region through
 * update_info and shows what it saved, and uploads an album photo (after the crop) as the new avatar; the nickname
 * page refuses too short and too long names.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PhoneAccountUnderLoginTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun accountHomeShowsTheSignedInUser() {
        val account = ui.signIn("13900139071")
        val page = ui.launch(-2)
        assertFalse("the account home closed at once", page.isFinishing)
        assertEquals(account.nickname, page.findViewById<TextView>(R.id.tv_username).text.toString())
    }

    /** Action 2 opens the profile editor; its nickname row leads to the nickname page, whose save sends update_info. */
    private fun openNicknamePage(account: PassportStandIn.Account): PhoneAccountActivity {
        val page = ui.launch(2)
        // A non-blank tv_progress is taken as the sign that the profile has loaded. The uid check
        // then confirms it belongs to the signed-in account.
        waitFor("the profile") { page.findViewById<TextView>(R.id.tv_progress)?.text?.isNotBlank() == true }
        assertTrue(page.findViewById<TextView>(R.id.tv_uid).text.contains(account.uid))
        page.findViewById<View>(R.id.nickname_layout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return page
    }

    @Test
    fun nicknameSaveReachesThePassportAndThePageShowsIt() {
        val account = ui.signIn("13900139072")
        val page = openNicknamePage(account)
        page.findViewById<EditText>(R.id.psdk_et_nickname).setText("Kite Runner")
        shadowOf(Looper.getMainLooper()).idle()
        page.rightTextView.performClick()

        // The account record proves update_info arrived, and the row check proves the page then
        // showed the saved name.
        waitFor("the nickname saved") { account.nickname == "Kite Runner" }
        waitFor("the profile page showing it") {
            page.findViewById<TextView>(R.id.tv_nickname)?.let { it.isShown && it.text.toString() == "Kite Runner" } == true
        }
    }

    @Test
    fun nicknamePageRefusesTooShortAndTooLongNames() {
        val account = ui.signIn("13900139073")
        val page = openNicknamePage(account)
        val input = page.findViewById<EditText>(R.id.psdk_et_nickname)

        // A two-character name is refused when save is tapped, with the "must be legal" toast.
        input.setText("ab")
        shadowOf(Looper.getMainLooper()).idle()
        page.rightTextView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.psdk_half_info_nickname_must_be_legal), ui.toastText())

        // Thirty-one characters bring up the length toast as soon as the text is set, with no tap,
        // and the field keeps only the first thirty.
        input.setText("x".repeat(31))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.psdk_half_info_nickname_within_number), ui.toastText())
        assertEquals("x".repeat(30), input.text.toString())

        Thread.sleep(300)
        assertEquals("user" + account.uid, account.nickname)
    }

    private fun openProfile(account: PassportStandIn.Account): PhoneAccountActivity {
        val page = ui.launch(2)
        waitFor("the profile") { page.findViewById<TextView>(R.id.tv_progress)?.text?.isNotBlank() == true }
        assertTrue(page.findViewById<TextView>(R.id.tv_uid).text.contains(account.uid))
        return page
    }

    @Test
    fun genderPopupSavesTheGender() {
        val account = ui.signIn("13900139074")
        val page = openProfile(account)
        page.findViewById<View>(R.id.sex_layout).performClick()
        // The popup is read from the application shadow, because it is not part of the page's view
        // tree.
        val popup = shadowOf(app).latestPopupWindow
        popup.contentView.findViewById<RadioButton>(R.id.boy).performClick()
        popup.contentView.findViewById<View>(R.id.tv_sexy_ok).performClick()

        // Choosing boy is expected to store gender "1" on the account.
        waitFor("the gender saved") { account.gender == "1" }
        waitFor("the gender shown") {
            page.findViewById<TextView>(R.id.tv_sex).text.toString() == app.getString(R.string.psdk_edit_info_male)
        }
    }

    @Test
    fun birthdayPopupSavesThePickedDate() {
        val account = ui.signIn("13900139075")
        val page = openProfile(account)
        page.findViewById<View>(R.id.birth_layout).performClick()
        val popup = shadowOf(app).latestPopupWindow
        // DatePicker months count from 0, so 2 means March. The date 1990-03-05 is saved as
        // milliseconds, and the row shows "1990-03-05".
        popup.contentView.findViewById<View>(R.id.ll_picker).findViewById<DatePicker>(R.id.datePicker).updateDate(1990, 2, 5)
        popup.contentView.findViewById<View>(R.id.tv_sexy_ok).performClick()

        waitFor("the birthday saved") { account.birthday.isNotEmpty() }
        // The saved milliseconds are read back in the default time zone. Calendar.MONTH is also
        // 0-based, so the expected month is 2.
        val saved = Calendar.getInstance().apply { timeInMillis = account.birthday.toLong() }
        assertEquals(listOf(1990, 2, 5), listOf(saved.get(Calendar.YEAR), saved.get(Calendar.MONTH), saved.get(Calendar.DAY_OF_MONTH)))
        waitFor("the birthday shown") { page.findViewById<TextView>(R.id.tv_birth).text.toString() == "1990-03-05" }
    }

    @Test
    fun cityPopupSavesTheProvinceAndCity() {
        val account = ui.signIn("13900139076")
        val page = openProfile(account)
        page.findViewById<View>(R.id.city_layout).performClick()
        val content = shadowOf(app).latestPopupWindow.contentView
        // Under Robolectric nothing lays out the popup, so the content is measured and laid out at
        // 720 by 1280 by hand. Without this step the RecyclerViews create no rows to tap.
        content.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        content.layout(0, 0, 720, 1280)
        pick(content, R.id.rv_prov, "广东")
        pick(content, R.id.rv_city, "深圳")
        content.findViewById<View>(R.id.tv_sexy_ok).performClick()

        waitFor("the region saved") { account.province == "44" && account.city == "4403" }
        waitFor("the region shown") { page.findViewById<TextView>(R.id.tv_city).text.toString() == "广东 深圳" }
    }

    @Test
    fun avatarFromTheAlbumIsUploadedAndSet() {
        val account = ui.signIn("13900139077")
        val page = openProfile(account)
        ui.pickAvatar(page, R.id.psdk_ll_avatar_real, account)
        waitFor("the page taking the new avatar") { PassportClient.getUserInfo().loginResponse.userIcon == account.icon }
    }

    /** The text of the last toast (ToastUtils shows its own view). */

    /** Taps the row of a popup list that reads [name], laying the list out again after the tap. */
    private fun pick(content: View, listId: Int, name: String) {
        val list = content.findViewById<RecyclerView>(listId)
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 360, 1280)
        // Only rows that fit in the 360 by 1280 layout exist as children, and first throws if none
        // of them reads name.
        val row = (0 until list.childCount).map { list.getChildAt(it).findViewById<RadioButton>(R.id.tv_city) }
            .first { it.text.toString() == name }
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The tap may change what the other list holds, so the whole popup is laid out again
        // before the next pick looks for its rows.
        content.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        content.layout(0, 0, 720, 1280)
    }
}
