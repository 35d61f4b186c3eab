/*
 * Tests FeedbackApi through a Retrofit built the way ApiClient caches it per base URL, sending
 * feedback text with a 321-byte zip part and unwrapping the reply with toResult(false) into a
 * TestObserver. One test per outcome: the reply's data on success, a server error code turned into
 * ApiException, an unreachable host turned into the no-network code with the request URL, an HTTP
 * 503 left as retrofit2.HttpException, and a session held by another device failing with E01016
 * while an event goes out on the default EventBus. The servers rule provides the HTTPS side whose
 * stored feedbacks and sessions the tests read.
 */
package com.iqiyi.net

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.iqiyi.cola.api2.FeedbackApi
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import okhttp3.Interceptor
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import standin.StandInServers
import java.util.concurrent.TimeUnit

/**
 * The app's network layer end to end: FeedbackApi on the app API host, built the way the feedback screen
 * builds it (ApiClient's client, the project's Gson converter and RxCallAdapterFactory, cached per base URL),
 * unwrapped with toResult, against the app API stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FeedbackApiTest {

    @get:Rule
    val servers = StandInServers()

    /**
     * Builds a client and Retrofit pair only when ApiClient.clients has no entry for the base URL,
     * so later calls reuse the first pair stored under that URL.
     */
    private fun service(): FeedbackApi {
        // What AppConfigurator.configureNetwork sets in a release build.
        ApiConfig.baseUrl = "https://api.gameservice.example"
        val baseUrl = ApiConfig.baseUrl
        val apiClient = ApiClient.clients[baseUrl] ?: run {
            val client = ApiClient.createClient()
            val retrofit = Retrofit.Builder().baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder().registerTypeAdapter(java.lang.Boolean.TYPE, BooleanAdapter()).create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            Pair(client, retrofit).also { ApiClient.clients[baseUrl] = it }
        }
        return apiClient.second.create(FeedbackApi::class.java)
    }

    private fun zipPart(): MultipartBody.Part {
        // Byte i holds i cut to 8 bits; only the total of 321 bytes is checked, against the size
        // the server stores.
        val bytes = ByteArray(321) { it.toByte() }
        return MultipartBody.Part.createFormData("feedbackLog", "feed_back.zip",
                RequestBody.create(MediaType.parse("application/octet-stream"), bytes))
    }

    /**
     * awaitDone waits up to 20 s for the stream to end and returns the observer even on a timeout,
     * so the assertions that follow report what arrived.
     */
    private fun submit(text: String): io.reactivex.observers.TestObserver<JsonElement> =
            service().submitFeedback(text, zipPart()).toResult(false).test().awaitDone(20, TimeUnit.SECONDS)

    @Test
    fun feedbackWithLogIsUploadedAndItsDataReturned() {
        val result = submit("the game froze")

        result.assertNoErrors()
        // After toResult unwraps the reply, the first value is its data element, and the server
        // counts one stored feedback.
        assertEquals(1, result.values()[0].asJsonObject["count"].asInt)
        val stored = servers.https.feedbacks.single()
        assertEquals("the game froze", stored["feedbackText"])
        assertEquals("feed_back.zip", stored["fileName"])
        assertEquals(321, stored["size"])
    }

    @Test
    fun serverErrorCodeBecomesApiExceptionWithThatCodeAndMessage() {
        // Empty feedback text makes the server answer with an error code; single() also checks
        // that exactly one error arrived.
        val error = submit("").errors().single() as ApiException

        assertEquals("E00001", error.code)
        assertEquals("feedbackText is empty", error.errMessage)
    }

    @Test
    fun unreachableServerBecomesNoNetworkError() {
        servers.goOffline()

        val error = submit("hello").errors().single() as ApiException

        assertEquals(ErrorCode.noNetwork.code, error.code)
        // The URL in the error carries the text as the feedbackText query parameter, which shows
        // where submitFeedback puts it.
        assertEquals("https://api.gameservice.example/v1/app/userFeedback?feedbackText=hello", error.httpUrl)
    }

    @Test
    fun httpErrorStatusArrivesAsHttpExceptionWithThatStatus() {
        // A non-2xx status reaches the observer as retrofit2.HttpException with that status, not
        // as ApiException.
        servers.https.route("/v1/app/userFeedback") { standin.AppApiServer.Reply(503, "overloaded", "text/plain") }

        val error = submit("hello").errors().single() as retrofit2.HttpException

        assertEquals(503, error.code())
    }

    /**
     * Filled by onKicked with each event posted while this test is registered on the default
     * EventBus.
     */
    private val kicked = java.util.concurrent.CopyOnWriteArrayList<Placeholder>()

    @Subscribe
    fun onKicked(event: Placeholder) {
        kicked.add(event)
    }

    @Test
    fun sessionTakenOverByAnotherDeviceFailsWithE01016AndPostsTheKickEvent() {
        // The session for cookie-1 belongs to device-A, while the interceptor below sends
        // device-B, so the server sees another device using the session.
        servers.https.sessions["cookie-1"] = "device-A" // the account logged in last on device A
        // The common parameters the app adds to every app API call (authCookie, deviceId), as an interceptor.
        val commonParams = Interceptor { chain ->
            val url = chain.request().url().newBuilder()
                    .addQueryParameter("authCookie", "cookie-1").addQueryParameter("deviceId", "device-B").build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }
        // A separate Retrofit that is not stored in ApiClient.clients, so its interceptor does not
        // reach the cached client the other tests use.
        val api = Retrofit.Builder().baseUrl("https://api.gameservice.example")
                .client(ApiClient.createClient(commonParams))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxCallAdapterFactory.create())
                .build().create(FeedbackApi::class.java)
        EventBus.getDefault().register(this)
        try {
            val error = api.submitFeedback("hi", zipPart()).toResult(false).test()
                    .awaitDone(20, TimeUnit.SECONDS).errors().single() as ApiException

            assertEquals("E01016", error.code)
            assertEquals(1, kicked.size)
            assertTrue(servers.https.feedbacks.isEmpty())
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving this instance
            // subscribed for later tests.
            EventBus.getDefault().unregister(this)
        }
    }
}
