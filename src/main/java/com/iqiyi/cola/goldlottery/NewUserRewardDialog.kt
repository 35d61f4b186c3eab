/*
 * Shows a top-anchored new-user reward dialog that sends pingbacks when created and on each tap.
 * Two tap targets share one rule. A logged-in user goes to MainActivity with the
 * change_to_win_vip_tab action, and anyone else triggers PassportFacade.initWithContext. The
 * dialog listens on EventBus from onAttach to onDetach. A LoginEvent then passes a network check
 * and a prize ticket request before the same navigation. onDetach unregisters and cancels that
 * request.
 */
package com.iqiyi.cola.goldlottery

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import com.google.gson.GsonBuilder
import com.iqiyi.cola.R
import com.iqiyi.cola.dialog.BaseDialog
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.login.event.LoginEvent
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.prize.PrizeApi
import com.iqiyi.cola.util2.LoginManager
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.net.toResult
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.iqiyi.converter.gson.GsonConverterFactory
import retrofit2.Retrofit

class NewUserRewardDialog : BaseDialog() {

    private var dismissListener: DismissListener? = null

    /**
     * Tracks the prize ticket request started in onLoginEventReceive; disposed in onDetach.
     */
    private val disposables = CompositeDisposable()


    /**
     * Created in init from the client cached per base url in ApiClient.clients, the same cache
     * other callers with that url use.
     */
    private val vipApi: PrizeApi


    init {
        // Reuse the cached client for this base url, or build and cache a new one
        val baseUrl = ApiConfig.baseUrl
        var clientPair = ApiClient.clients[baseUrl]
        if (clientPair == null) {
            val client = ApiClient.createClient()
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(Boolean::class.java, BooleanAdapter())
                            .create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            clientPair = Pair(client, retrofit)
            ApiClient.clients[baseUrl] = clientPair
        }
        Logger.d("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
        vipApi = clientPair.second.create(PrizeApi::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The t entry repeats the type given to buildPingback: 22 for this creation pingback, 20
        // for every tap pingback below.
        val map = mapOf("rpage" to "colawelcomegift2", "t" to "22")
        PingbackManager2.send(

                PingbackManager2.buildPingback(type = "22", map = map)
        )
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.new_reward_first_layout, container)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Close only sends its pingback and dismisses; dismissAllowingStateLoss still works after
        // the host has saved its state.
        view!!.findViewById<ImageView>(R.id.close).setOnClickListener {
            val map = mapOf("rpage" to "colawelcomegift2", "block" to "colawelcomegift2_block", "position" to "0", "rseat" to "close", "t" to "20")
            PingbackManager2.send(

                    PingbackManager2.buildPingback(type = "20", map = map)
            )
            dismissAllowingStateLoss()
        }

        // click_area and jump run identical handlers; the pingback with rseat log is sent only
        // when the user is not logged in.
        view!!.findViewById<ImageView>(R.id.click_area).setOnClickListener {

            if (PassportFacade.isLoggedIn()) {

                val intent = Intent(context, MainActivity::class.java)
                intent.action = "change_to_win_vip_tab"
                startActivity(intent)
                dismissAllowingStateLoss()
            } else {
                val map = mapOf("rpage" to "colawelcomegift2", "block" to "colawelcomegift2_block", "position" to "0", "rseat" to "log", "t" to "20")
                PingbackManager2.send(

                        PingbackManager2.buildPingback(type = "20", map = map)
                )


                // Nothing waits here; the dialog reacts to any later LoginEvent through
                // onLoginEventReceive while it is still attached.
                PassportFacade.initWithContext(context)
            }
        }

        view!!.findViewById<ImageView>(R.id.jump).setOnClickListener {
            if (PassportFacade.isLoggedIn()) {

                val intent = Intent(context, MainActivity::class.java)
                intent.action = "change_to_win_vip_tab"
                startActivity(intent)
                dismissAllowingStateLoss()
            } else {
                val map = mapOf("rpage" to "colawelcomegift2", "block" to "colawelcomegift2_block", "position" to "0", "rseat" to "log", "t" to "20")
                PingbackManager2.send(

                        PingbackManager2.buildPingback(type = "20", map = map)
                )


                PassportFacade.initWithContext(context)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Paired with unregister in onDetach, so login events reach the dialog only while it is
        // attached.
        EventBus.getDefault().register(this)
    }


    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
        // Disposing here stops a pending ticket request from calling startActivity or dismiss on a
        // detached dialog.
        disposables.dispose()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The listener is optional; it is told only after the base class has handled the
        // dismissal.
        dismissListener?.onDismissed()
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the toast and startActivity calls
     * below run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEventReceive(loginEvent: LoginEvent) {

        // With no activity the event is ignored; with no network a toast is shown and neither the
        // pingback nor the request is sent.
        activity?.let {
            if (!LoginManager.isNetworkAvailable(it)) {
                Toast.makeText(it, getString(R.string.no_net), Toast.LENGTH_LONG).show()
                return
            }
            val map = mapOf("rpage" to "colawelcomegift2", "block" to "colawelcomegift2_block", "position" to "0", "rseat" to "logsuccess", "t" to "20")
            PingbackManager2.send(

                    PingbackManager2.buildPingback(type = "20", map = map)
            )

            // Success and error both open the same tab and dismiss, so the response only decides
            // when navigation happens; its content is not read.
            vipApi.fetchRankPrizeTickets()
                    .toResult()
                    .subscribeBy(onError = {
                        Logger.d("NewUserRewardDialogframent", "checkVipTicket: $it")
                        val intent = Intent(context, MainActivity::class.java)
                        intent.action = "change_to_win_vip_tab"
                        startActivity(intent)
                        dismissAllowingStateLoss()
                    }, onSuccess = { result ->
                        val intent = Intent(context, MainActivity::class.java)
                        intent.action = "change_to_win_vip_tab"
                        startActivity(intent)
                        dismissAllowingStateLoss()
                    })
                    .addTo(disposables)
        }
    }


    override fun onConfigWindow(layoutParams: WindowManager.LayoutParams?) {

        val window = dialog.window
        val windowManager = window!!.windowManager
        val outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(outMetrics)
        val screenHeight = outMetrics.heightPixels
        layoutParams?.gravity = Gravity.TOP
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Moves the top-gravity window down by a tenth of the screen height. Multiplying first
        // keeps precision: 1925 px gives 19250 / 100 = 192, where 1925 / 100 * 10 would give 190.
        layoutParams?.y = screenHeight * 10 / 100

    }

    interface DismissListener {
        fun onDismissed()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Returns a new dialog on each call, with no arguments set.
     */
    companion object Factory {
        fun create(): NewUserRewardDialog = NewUserRewardDialog()
    }
}
