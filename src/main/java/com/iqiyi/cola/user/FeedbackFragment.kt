/*
 * A screen where the user types feedback and sends it together with the app's exported logs.
 * onCreate reuses or builds a shared OkHttp client and Retrofit pair for the configured base URL,
 * then creates the FeedbackApi service from it. When the user taps send, logs are exported and
 * zipped on an IO thread. Back on the main thread, the zip is uploaded as a multipart part
 * alongside the text. The progress bar's visibility doubles as the "send in progress" flag that
 * both the click handler and the text watcher read. Subscriptions are collected in a
 * CompositeDisposable and cleared in onDestroyView.
 */
package com.iqiyi.cola.user

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import com.google.gson.GsonBuilder
import com.iqiyi.cola.R
import com.iqiyi.cola.api2.FeedbackApi
import com.iqiyi.cola.archive.ZipUtil
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.cola.util2.LoginManager
import com.iqiyi.cola.view.LengthInputFilter
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.user_feedback_layout.*
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Retrofit
import java.io.File

class FeedbackFragment : Fragment() {
    /**
     * Assigned in onCreateView; its visibility is the only in-flight state, and a new send starts
     * only while it is GONE.
     */
    private var progressBar: ProgressBar? = null
    /**
     * Holds the export and upload subscriptions so they can be cancelled together when the view is
     * destroyed.
     */
    private val disposables = CompositeDisposable()
    /**
     * Created in onCreate and read by the send handler; callers outside the class can read it but
     * not replace it.
     */
    var service: FeedbackApi? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Empty, so createClient receives no extra interceptors.
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        // Reuse the cached client and Retrofit instance for this base URL, creating them on first use
        val apiClient = ApiClient.clients[baseUrl] ?: run {
            val client = ApiClient.createClient(*interceptors)
            // The Boolean adapter is registered for the primitive boolean type, and the Rx call
            // adapter lets FeedbackApi methods return Rx types that the send handler subscribes
            // to.
            val retrofit = Retrofit.Builder().baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder().registerTypeAdapter(java.lang.Boolean.TYPE, BooleanAdapter()).create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            // The pair's first element is the client and its second is the Retrofit instance used
            // below.
            Pair(client, retrofit).also {
                ApiClient.clients[baseUrl] = it
            }
        }
        Logger.debug("okhttp_create", "create: " + baseUrl + "  httpClientSize = " + ApiClient.clients.size)
        service = apiClient.second.create(FeedbackApi::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.user_feedback_layout, container, false)
        // The back icon closes the whole host activity, not just this fragment.
        view.findViewById<ImageView>(R.id.feed_back).setOnClickListener { activity?.finish() }
        progressBar = view.findViewById(R.id.feed_loading)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        feed_back_send.setOnClickListener {
            val content = feed_back_content.text.toString()
            // Taps are ignored while a send is running or when the text is empty; for example, an
            // empty box does nothing and shows no toast.
            if (progressBar?.visibility == View.GONE && content.isNotEmpty()) {
                // When there is no network, only the no_net toast appears and no logs are
                // exported.
                val connected = LoginManager.isNetworkAvailable(context!!)
                if (connected) {
                    // The spinner is shown before any async work, so repeated taps fail the guard
                    // above; if exporting or zipping fails, the error handler only resets the
                    // button.
                    showSendingState()
                    Logger.exportLogs()
                            .observeOn(io.reactivex.schedulers.Schedulers.io())
                            .map(FeedbackLogPathMapper)
                            .map {
                                // Every send writes the same fixed file name in the app's external
                                // files directory.
                                val zipPath = context!!.getExternalFilesDir(null).absolutePath + File.separator + "feed_back.zip"
                                ZipUtil.zip(it, zipPath)
                                zipPath
                            }
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                                    {
                                        // Runs on the main thread with the zip path; the file goes
                                        // into form field feedbackLog under its own name,
                                        // feed_back.zip.
                                        val file = File(it)
                                        val requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file)
                                        val body = MultipartBody.Part.createFormData("feedbackLog", file.name, requestFile)

                                        // Both outcomes reset the button so the user can try
                                        // again, and this inner subscription is added to
                                        // disposables as well.
                                        service?.submitFeedback(content, body)?.toResult()?.subscribe(
                                                { result ->
                                                    resetSendButton()
                                                    Toast.makeText(
                                                            context,
                                                            getString(R.string.thanks_feedback),
                                                            Toast.LENGTH_LONG
                                                    ).show()
                                                    // Closes the activity 3000 ms after the thanks
                                                    // toast; the safe call makes this a no-op if the
                                                    // fragment is detached by then.
                                                    DensityUtil.mainHandler().postDelayed({ activity?.finish() }, 3000)
                                                },
                                                { t ->
                                                    resetSendButton()
                                                    // Shows the error's message, or the text "null" when
                                                    // the throwable has no message.
                                                    Toast.makeText(
                                                            context,
                                                            t.message.toString(),
                                                            Toast.LENGTH_LONG
                                                    ).show()
                                                }
                                        )?.let { disposables.add(it) }
                                    },
                                    { resetSendButton() }
                            ).let { disposables.add(it) }
                } else {
                    Toast.makeText(
                            context,
                            getString(R.string.no_net),
                            Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * Enables the button, restores its label and hides the spinner; it is used after a send
     * finishes and when the text becomes non-empty.
     */
    private fun resetSendButton() {
        feed_back_send.isEnabled = true
        feed_back_send.text = getString(R.string.cola_send)
        progressBar?.visibility = View.GONE
    }

    /**
     * Same label and spinner state as reset, but the button is disabled; it is used while the text
     * is empty.
     */
    private fun disableSendButton() {
        feed_back_send.isEnabled = false
        feed_back_send.text = getString(R.string.cola_send)
        progressBar?.visibility = View.GONE
    }

    /**
     * Clears the label so only the spinner shows; the button stays enabled, so the visible bar,
     * not the enabled flag, is what blocks a second send.
     */
    private fun showSendingState() {
        feed_back_send.isEnabled = true
        feed_back_send.text = ""
        progressBar?.visibility = View.VISIBLE
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Caps feedback length at 500 through LengthInputFilter.
        feed_back_content.filters = arrayOf<InputFilter>(LengthInputFilter(500))
        feed_back_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Skipped while sending so that typing cannot hide the spinner or restore the
                // label mid-upload.
                if (progressBar?.visibility == View.VISIBLE) return
                // Deleting the last character disables send, and typing one character enables it
                // again.
                if (feed_back_content.text.toString().isNotEmpty()) {
                    resetSendButton()
                } else {
                    disableSendButton()
                }
            }

        })
    }

    override fun onDestroyView() {
        // clear() disposes the pending export and upload so their callbacks never touch destroyed
        // views, while leaving the container reusable if the view is recreated.
        disposables.clear()
        super.onDestroyView()
    }
}
