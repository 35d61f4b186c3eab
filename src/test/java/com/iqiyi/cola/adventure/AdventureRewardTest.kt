package com.iqiyi.cola.adventure

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.EditText
import com.iqiyi.cola.R
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.supercompetition.jumpFromType
import com.iqiyi.net.ApiConfig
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
import standin.GameRoutes
import standin.StandInServers
import java.io.File

/**
 * The adventure wizard as jump type 1026 opens it: page 0 makes a text reward into an adventure on the stand-in
 * (/v1/adventure/generate), keeps the reward and the new id as the wizard's draft and moves on to the game page;
 * a photo picked from the gallery is uploaded as the reward instead. (The audio reward records with MediaRecorder,
 * which writes no file under Robolectric, so it has no test here.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class AdventureRewardTest {

    @get:Rule
    val servers = StandInServers()

    private val routes = AdventureRoutes(GameRoutes())

    /**
     * This waitFor never throws on a timeout; it simply returns after 15 s. A condition that never
     * holds therefore shows up at the assertions that follow.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun openWizard(): AdventureStepActivity {
        routes.install(servers.https)
        ApiConfig.baseUrl = "https://api.gameservice.example"
        val from = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // jumpFromType only starts an activity. Its intent is read from the shadow and built for
        // real, so the wizard gets the extras the jump set.
        from.jumpFromType(1026)
        return Robolectric.buildActivity(AdventureStepActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
    }

    @Test
    fun textRewardBecomesAnAdventureAndTheWizardMovesOn() {
        val activity = openWizard()
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        assertEquals(0, pager.currentItem)
        var edit: EditText? = null
        // The edit box belongs to the pager's first page, which may appear after setup, so it is
        // looked up until it exists.
        waitFor { edit = activity.findViewById(R.id.item_edit); edit != null }
        edit!!.setText("学猫叫三声")

        activity.findViewById<android.view.View>(R.id.bt_next).performClick()
        waitFor { pager.currentItem == 1 }

        // single() fails unless exactly one adventure was generated.
        val made = routes.of(null).single()
        assertEquals("学猫叫三声", made["content"])
        assertEquals(1, pager.currentItem)
        // Both draft values are stored as strings in this preferences file, so the id is compared
        // by its toString.
        val drafts = activity.getSharedPreferences("com.iqiyi.cola.main.ChatFragment", Context.MODE_PRIVATE)
        assertEquals("学猫叫三声", drafts.getString("AdventureOneStepFragmentContent", null))
        assertEquals(made["adventureId"].toString(), drafts.getString("AdventureSecondStepFragmentAdventureId", null))
    }

    @Test
    fun pickedPhotoIsUploadedAsTheReward() {
        val activity = openWizard()
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        var row: View? = null
        // The photo row is looked up until it is attached. Clicking it switches the reward to a
        // photo before item_add asks for the gallery.
        waitFor { row = activity.findViewById(R.id.adventure_step_1_photo_item); row != null }
        row!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.item_add).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)

        // A 4-byte file in filesDir is the picked photo, and its bytes are compared with the
        // upload below.
        val photo = File(RuntimeEnvironment.getApplication().filesDir, "cat.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // receiveResult delivers the result as if the gallery had answered the pick request, with
        // the file's Uri as data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.bt_next).performClick()
        waitFor { pager.currentItem == 1 }

        val made = routes.of(null).single()
        // A photo reward is expected to arrive with adventureType 2.
        assertEquals(2, made["adventureType"])
        // The adventure's content is the key of its upload in routes.uploads, so the reward must
        // point at the uploaded file, and its bytes must match those written above.
        assertEquals(listOf<Byte>(1, 2, 3, 4), routes.uploads[made["content"]]!!.toList())
    }
}
