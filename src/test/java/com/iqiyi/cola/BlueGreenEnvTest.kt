package com.iqiyi.cola

import android.app.Application
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.widget.RadioButton
import com.iqiyi.cola.api2.FeedbackApi
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.net.ApiClient
import com.iqiyi.net.DeviceInfo
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.toResult
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import standin.StandInServers
import java.util.concurrent.TimeUnit

/**
 * The back-end switch: BlueGreenEnvDialog (as SearchActivity opens it) saves the choice in BlueGreenEnvPrefs, and
 * AppConfigurator.configureNetwork, which GameAppBase runs at start, points the client's base URL at that back end.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BlueGreenEnvTest {

    /**
     * The feedback upload at the end lands on the https side of these servers, which records each
     * feedback's host.
     */
    @get:Rule
    val servers = StandInServers()

    @Test
    fun choosingGrayInTheDialogSendsTheClientsCallsToTheGrayHost() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        BlueGreenEnvDialog().showAllowingStateLoss(activity.supportFragmentManager, "BlueOrGreenEnvDialogFragment")
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.supportFragmentManager.findFragmentByTag("BlueOrGreenEnvDialogFragment")!!.view!!
        assertTrue(view.findViewById<RadioButton>(R.id.onRB).isChecked) // release until a choice is saved

        // Nothing else is pressed before the re-init below, so the click alone must save the gray
        // choice.
        view.findViewById<RadioButton>(R.id.offRB).performClick()
        // the next start, in GameAppBase's order (the base-param interceptor reads the passport's context)
        DeviceInfo.init(app, "test", "1.3.1")
        PassportFacade.init(app)
        // This sets ApiConfig.baseUrl from the saved choice, and it runs only after both inits.
        AppConfigurator.configureNetwork(app)

        // The base URL is checked before any request, so a failure here points at the URL rather
        // than the network call.
        assertEquals("https://gray-api.gameservice.example", ApiConfig.baseUrl)
        val api = Retrofit.Builder().baseUrl(ApiConfig.baseUrl)
                .client(ApiClient.createClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxCallAdapterFactory.create())
                .build().create(FeedbackApi::class.java)
        // Eight dummy bytes are enough, because only the request's host is checked.
        val log = MultipartBody.Part.createFormData("feedbackLog", "feed_back.zip",
                RequestBody.create(MediaType.parse("application/octet-stream"), ByteArray(8)))
        // test() subscribes a TestObserver, so completion can be awaited and asserted.
        val call = api.submitFeedback("slow", log).toResult(false).test()
        val end = System.currentTimeMillis() + 15_000
        // Each wait lasts 50 ms and the main looper is idled between waits, so work posted to it
        // can run. await returns true once the observer has terminated, and the loop gives up
        // after 15 s.
        while (!call.await(50, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
        }
        call.assertComplete().assertNoErrors()
        // single() also fails if more than one feedback arrived.
        assertEquals("gray-api.gameservice.example", servers.https.feedbacks.single()["host"])
    }
}
