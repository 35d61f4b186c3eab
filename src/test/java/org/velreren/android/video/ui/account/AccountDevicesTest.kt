/*
 * Drives PhoneAccountActivity pages through PassportUi and checks each UI action against the
 * device state the passport server keeps per account. The rules are ordered so the servers rule
 * wraps the UI rule built on it. A page opens with ui.launch and an action number, and ui.signIn
 * supplies the account; passport.signInElsewhere adds a second online device before the page
 * loads. Rows are read by having the list's own adapter create and bind a holder per position, so
 * their text and click handlers are the ones the list would show. MdeviceState is emptied before
 * each test so no page starts from another test's lists.
 */
package org.velreren.android.video.ui.account

import android.app.Application
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.h.dialog.LoadingProgressDialog
import com.iqiyi.cola.host.waitFor
import com.iqiyi.passport.res.PassportResources
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passportsdk.mdevice.MdeviceState
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.velreren.basecore.widget.ptr.widget.PtrSimpleRecyclerView
import standin.StandInServers

/**
 * The signed-in account's device pages in PhoneAccountActivity, against the passport stand-in: account protect
 * (action 14) lists the online devices and signs another one out (a device already gone is refused), and so does the
 * account home's (action -2) protect row once this device is the primary one; trusted devices
 * (action 31) turns device protection on, adds another online device as trusted and removes it, and opened again
 * with protection off it leaves no loading dialog over the page; the primary device
 * (action 43: the router fetches account_mdevice_info and opens the page) is set after the safety inspection
 * (set_master_device), unbound, and the unbinding undone; the pendant page (action 45; the app turns pendants off, so
 * it offers a new picture, uploaded and set as the avatar).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountDevicesTest {

    /**
     * Order 0 makes this the outer rule, so the servers exist before PassportUi, which is built
     * with them, is set up.
     */
    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    private val passport get() = ui.passport
    private val app get() = RuntimeEnvironment.getApplication()

    /** The rows the device list's adapter shows: each bound as the list binds it. */
    private fun rows(page: PhoneAccountActivity): List<View> {
        // A list with no adapter yet yields no rows, so waits on names simply keep polling.
        val adapter = page.findViewById<PtrSimpleRecyclerView>(R.id.rcv_online_device).adapter
            ?: return emptyList()
        val parent = FrameLayout(page)
        // View type 1 is the footer, which footer() binds on its own. Every other position is
        // created in a throwaway FrameLayout and bound at its index, so an itemCount of 3 whose
        // last item is type 1 gives two rows.
        return (0 until adapter.itemCount).filter { adapter.getItemViewType(it) != 1 }.map {
            @Suppress("UNCHECKED_CAST")
            val a = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
            val holder = a.createViewHolder(parent, a.getItemViewType(it))
            a.bindViewHolder(holder, it)
            holder.itemView
        }
    }

    private fun names(page: PhoneAccountActivity) = rows(page).map { it.findViewById<TextView>(R.id.tv_device_name).text.toString() }

    private fun confirmLatestDialog() {
        // Clicks confirm on the most recently shown dialog, then idles the main looper so whatever
        // the click posts has run before the test goes on.
        ShadowDialog.getLatestDialog().findViewById<View>(PassportResources.Id.confirm_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }


    @Before
    fun forgetCachedDeviceState() {
        // MdeviceState lives for the whole process. Clearing its lists and protect level keeps a
        // page from showing devices or protection cached by an earlier test.
        MdeviceState.getInstance().apply {
            mdeviceInfo = null
            onlineDevices = null
            trustDevices = null
            addTrustDevices = null
            protectLevel = 0
        }
    }

    /** This device's id as its requests carry it. */
    private val thisDevice get() = PassportClient.getSdkConfig().deviceId

    @Test
    fun accountProtectListsOnlineDevicesAndSignsOneOut() {
        val account = ui.signIn("13900139081")
        passport.signInElsewhere(account, "pad-1", "Living room pad", "iPad")
        val page = ui.launch(14)
        // This device is the first row and the pad the second, so index 1 is the other device.
        waitFor("the online devices") { names(page).size == 2 }
        assertEquals("Living room pad", names(page)[1])

        // tv_offline on a row asks to sign that device out, and the request goes ahead only
        // through the confirmation dialog.
        rows(page)[1].findViewById<View>(R.id.tv_offline).performClick()
        confirmLatestDialog()
        // The server's record drops pad-1 first; the list shrinking to one row follows, and the
        // success toast is checked last.
        waitFor("the pad signed out") { !passport.devicesOf(account).online.containsKey("pad-1") }
        waitFor("the list without it") { names(page).size == 1 }
        assertEquals(app.getString(R.string.psdk_offline_device_success), ui.toastText())
    }

    @Test
    fun accountHomeProtectRowOfThePrimaryDeviceListsOnlineDevicesAndSignsOneOut() {
        val account = ui.signIn("13900139086")
        passport.signInElsewhere(account, "pad-6", "Kitchen pad", "iPad")
        // This device made the primary one on its page (action 43), which shows it as such when opened again.
        val primary = ui.launch(43)
        // The set button may not be laid out at launch, so a missing view counts as not shown yet.
        waitFor("the set button") { primary.findViewById<View>(R.id.tv_submit)?.isShown == true }
        primary.findViewById<View>(R.id.tv_submit).performClick()
        // The inspection is done once its first button has text, and clicking that button confirms
        // this device as the primary one.
        waitFor("the inspection passed") { primary.findViewById<TextView>(R.id.tv_inspect_btn1)?.text?.isNotEmpty() == true }
        primary.findViewById<View>(R.id.tv_inspect_btn1).performClick()
        waitFor("this device made the primary one") { passport.devicesOf(account).primary == thisDevice }
        val again = ui.launch(43)
        waitFor("the primary device shown") { again.findViewById<TextView>(R.id.tv_primarydevice_text1)?.text?.toString() ==
            app.getString(R.string.psdk_account_primarydevice_your_mdevice) }

        val home = ui.launch(-2)
        // The protect row is clicked only after the home page shows its not-protected text. The
        // device list then appears in the same activity, hence the null check on
        // rcv_online_device.
        waitFor("the protect state") { home.findViewById<TextView>(R.id.tv_open_protect).text.toString() ==
            app.getString(R.string.psdk_device_management_not_protect) }
        home.findViewById<View>(R.id.ll_user_protect).performClick()
        waitFor("the online devices") { home.findViewById<View>(R.id.rcv_online_device) != null && names(home).size == 2 }
        rows(home)[1].findViewById<View>(R.id.tv_offline).performClick()
        confirmLatestDialog()
        waitFor("the pad signed out") { !passport.devicesOf(account).online.containsKey("pad-6") }
    }

    @Test
    fun signingOutADeviceAlreadyGoneIsRefused() {
        val account = ui.signIn("13900139085")
        passport.signInElsewhere(account, "pad-5", "Old pad", "iPad")
        val page = ui.launch(14)
        waitFor("the online devices") { names(page).size == 2 }
        // The pad is removed on the server only after the list shows it, so the page still offers
        // it and the sign-out request names a device the server no longer has.
        passport.devicesOf(account).online.remove("pad-5")

        rows(page)[1].findViewById<View>(R.id.tv_offline).performClick()
        confirmLatestDialog()
        waitFor("the refusal") { ui.toastText() == app.getString(R.string.psdk_offline_device_fail) }
        // The refused row stays listed: drop(1) skips this device and leaves only the pad.
        assertEquals(listOf("Old pad"), names(page).drop(1))
    }

    /** The list's footer row (the adapter binds it as the list does). */
    private fun footer(list: PtrSimpleRecyclerView): View {
        @Suppress("UNCHECKED_CAST")
        val a = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Built as type 1 and bound at the last position, the same pairing that rows() leaves out.
        val holder = a.createViewHolder(FrameLayout(list.context), 1)
        a.bindViewHolder(holder, a.itemCount - 1)
        return holder.itemView
    }

    @Test
    fun trustedDevicesProtectionOnThenAddAndRemoveOne() {
        val account = ui.signIn("13900139082")
        passport.signInElsewhere(account, "pad-2", "Study pad", "iPad")
        val page = ui.launch(31)
        waitFor("the protect switch") { page.findViewById<TextView>(R.id.tv_login_protct)?.isShown == true }
        page.findViewById<View>(R.id.tv_login_protct).performClick()
        // Turning protection on leaves this device as the only trusted one.
        waitFor("protection on, this device trusted") { passport.devicesOf(account).trusted.keys == setOf(thisDevice) }
        waitFor("the trusted list") { names(page).size == 1 }

        (footer(page.findViewById(R.id.rcv_online_device)) as ViewGroup).getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The add dialog is a fragment tagged addTrustDevice. Its view holds a second device list,
        // whose position 0 is bound as rows() binds and must be the pad.
        val dialog = page.supportFragmentManager.findFragmentByTag("addTrustDevice")!!.view!!
        val candidates = dialog.findViewById<PtrSimpleRecyclerView>(R.id.ptr_device_list)
        @Suppress("UNCHECKED_CAST")
        val a = candidates.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val row = a.createViewHolder(FrameLayout(page), a.getItemViewType(0)).also { a.bindViewHolder(it, 0) }.itemView
        assertEquals("Study pad", row.findViewById<TextView>(R.id.tv_device_name).text.toString())
        // Selecting the row and then pressing add asks the server to trust pad-2, and the trusted
        // list then shows it second.
        row.findViewById<View>(R.id.rl_item_root).performClick()
        dialog.findViewById<View>(R.id.btn_add_device).performClick()
        waitFor("the pad trusted") { passport.devicesOf(account).trusted.containsKey("pad-2") }
        waitFor("the list with it") { names(page).let { it.size == 2 && it[1] == "Study pad" } }

        // Removal uses the same tv_offline control and confirm dialog as signing out, but ends
        // with the delete toast.
        rows(page)[1].findViewById<View>(R.id.tv_offline).performClick()
        confirmLatestDialog()
        waitFor("the pad no longer trusted") { passport.devicesOf(account).trusted.keys == setOf(thisDevice) }
        waitFor("the list without it") { names(page).size == 1 }
        assertEquals(app.getString(R.string.psdk_delete_device_success), ui.toastText())
    }

    @Test
    fun trustedDevicesOpenedAgainWithProtectionOffLeaveNoLoadingDialog() {
        ui.signIn("13900139087")
        val first = ui.launch(31)
        waitFor("the protect switch") { first.findViewById<TextView>(R.id.tv_login_protct)?.isShown == true }
        // The first page's loading dialog must be gone before the second launch, so any loading
        // dialog left afterwards belongs to the second page.
        waitFor("the first page's loading gone") { ShadowDialog.getShownDialogs().none { it is LoadingProgressDialog && it.isShowing } }

        // Opened again, the online and trusted devices are cached: the page renders without asking.
        val again = ui.launch(31)
        waitFor("the protect switch again") { again.findViewById<TextView>(R.id.tv_login_protct)?.isShown == true }
        // One more idle lets anything the second launch posted run before the shown dialogs are
        // counted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("a loading dialog left over the page", emptyList<Any>(),
            ShadowDialog.getShownDialogs().filter { it is LoadingProgressDialog && it.isShowing })
    }

    @Test
    fun primaryDeviceSetAfterTheInspectionThenUnbound() {
        val account = ui.signIn("13900139083")
        val page = ui.launch(43)
        // text1 yields null while the view is missing or hidden, so waits compare only text that
        // is actually shown.
        val text1 = { p: PhoneAccountActivity -> p.findViewById<TextView>(R.id.tv_primarydevice_text1)?.takeIf { it.isShown }?.text?.toString() }
        waitFor("the primary device page") { text1(page) == app.getString(R.string.psdk_phone_my_account_primarydevice_notset) }
        page.findViewById<View>(R.id.tv_submit).performClick()
        // Both conditions must hold: the first inspection button is shown and the inspect text is
        // the level-one message.
        waitFor("the inspection passed") { page.findViewById<TextView>(R.id.tv_inspect_btn1)?.isShown == true &&
            page.findViewById<TextView>(R.id.tv_inspect).text.toString() == app.getString(R.string.psdk_inspect_set_main_device_level1) }
        page.findViewById<View>(R.id.tv_inspect_btn1).performClick()
        waitFor("this device made the primary one") { passport.devicesOf(account).primary == thisDevice }
        shadowOf(Looper.getMainLooper()).idle()
        // A toast reading exactly "success" would be the server's success response shown as a
        // message, so it must not appear.
        assertNotEquals("the server's success taken for a failure", "success", ui.toastText())

        val again = ui.launch(43)
        waitFor("the primary device shown") { text1(again) == app.getString(R.string.psdk_account_primarydevice_your_mdevice) }
        again.findViewById<View>(R.id.tv_primarydevice_remove).performClick()
        // The confirm dialog is held so the later wait can tell the unbound message, a new showing
        // dialog with a confirm button, apart from it.
        val ask = ShadowDialog.getLatestDialog()
        confirmLatestDialog()
        // The passport's unbinding flag turns true once the server has the unbind request.
        waitFor("the unbinding under way") { passport.devicesOf(account).unbinding }
        waitFor("the unbound message") { ShadowDialog.getLatestDialog().let { it !== ask && it?.isShowing == true &&
            it.findViewById<View>(PassportResources.Id.confirm_btn) != null } }
        confirmLatestDialog()
        waitFor("the page showing the unbinding") { text1(again) == app.getString(R.string.psdk_account_primarydevice_unbinding_device) }

        // On the unbinding page, tv_submit undoes the unbinding: the server's flag clears and the
        // page goes back to the primary-device text.
        again.findViewById<View>(R.id.tv_submit).performClick()
        waitFor("the unbinding undone") { !passport.devicesOf(account).unbinding }
        waitFor("the primary device shown again") { text1(again) == app.getString(R.string.psdk_account_primarydevice_your_mdevice) }
    }

    @Test
    fun pendantPageSetsAPickedPictureAsTheAvatar() {
        val account = ui.signIn("13900139084")
        val page = ui.launch(45)
        ui.pickAvatar(page, R.id.psdk_pic_change_tv, account)
        // Only the avatar is set through the picked picture, so the account's pendant stays empty.
        assertEquals("", account.pendant)
    }
}
