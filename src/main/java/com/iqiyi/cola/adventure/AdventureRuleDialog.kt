/*
 * Shows a modal rules dialog that fetches rule text from the server and renders it as a single
 * item in an Epoxy list. onCreateView wires the views, registers the model-building block and then
 * starts the request. When the response arrives it is stored in title and a rebuild is requested,
 * so the item first shows an empty string and then the fetched text. The dialog ignores outside
 * taps and the back key, which leaves the OK button as the only way to close it. The pending
 * request is held in a CompositeDisposable that is cleared when the view is destroyed.
 */
package com.iqiyi.cola.adventure

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import com.airbnb.epoxy.EpoxyRecyclerView
import com.airbnb.epoxy.EpoxyVisibilityTracker
import com.google.gson.GsonBuilder
import com.iqiyi.cola.R
import com.iqiyi.cola.adventure.view.AdventureRuleItemViewModel
import com.iqiyi.cola.dialog.BaseDialog
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.user.utils.withModels
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.toResult
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import retrofit2.Retrofit

class AdventureRuleDialog : BaseDialog() {

    companion object {
        /**
         * The title goes into the arguments under PARAM_TITLE, and an omitted title becomes an
         * empty string.
         */
        fun create(title: String = ""): AdventureRuleDialog {
            val dialog = AdventureRuleDialog()
            val bundle = Bundle()
            bundle.putString("PARAM_TITLE", title)
            dialog.arguments = bundle
            return dialog
        }
    }

    private lateinit var recyclerView: EpoxyRecyclerView
    private lateinit var bt_ok: Button

    private val disposables = CompositeDisposable()

    // Reuses the cached client for the base url, creating and caching it on first use
    private val adventureService: AdventureApi = run {
        val baseUrl = ApiConfig.baseUrl
        var clientPair = ApiClient.clients[baseUrl]
        if (clientPair == null) {
            val client = ApiClient.createClient()
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(
                    GsonConverterFactory.create(
                        GsonBuilder()
                            .registerTypeAdapter(Boolean::class.java, BooleanAdapter())
                            .create()
                    )
                )
                .addCallAdapterFactory(RxCallAdapterFactory.create())
                .build()
            clientPair = Pair(client, retrofit)
            ApiClient.clients[baseUrl] = clientPair
        }
        // This logs on every construction, including when a cached client is reused, along with
        // the current number of cached clients.
        Logger.log("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
        clientPair.second.create(AdventureApi::class.java)
    }

    private var title = ""

    private var ruleList = emptyList<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null root drops the layout root's params, so the window size set in
        // onConfigWindow decides the dialog size.
        val view = inflater.inflate(R.layout.adventure_step_rule_dialog, null)

        recyclerView = view.findViewById(R.id.recyclerView)
        bt_ok = view.findViewById(R.id.bt_ok)

        setupEpoxy(recyclerView)

        // The block reads title each time models are built, so it shows whatever loadRules has
        // stored by then.
        populateRules(recyclerView)

        loadRules()


        bt_ok.setOnClickListener {
            dismiss()
        }

        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnKeyListener(RuleBackKeyListener())
        return dialog
    }

    class RuleBackKeyListener : DialogInterface.OnKeyListener {
        override fun onKey(dialogInterface: DialogInterface, keyCode: Int, keyEvent: KeyEvent): Boolean {
            // Returning true consumes both the down and up events of the back key, so back never
            // cancels the dialog; all other keys pass through.
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    override fun onConfigWindow(lp: WindowManager.LayoutParams) {
        lp.gravity = Gravity.CENTER

        lp.width = DensityUtil.dpToPx(context!!, 325f)
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect when called before the dialog is created, which is why it
        // runs in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitle_Close_Disable)
    }

    private fun loadRules() {

        adventureService.getRuleList().toResult()
            .subscribeBy({ }, {
                title = it
                recyclerView.requestModelBuild()
            })
            .addTo(disposables)

    }

    private fun setupEpoxy(recyclerView: EpoxyRecyclerView) {

        EpoxyVisibilityTracker()
            .attach(recyclerView)
    }

    private fun populateRules(recyclerView: EpoxyRecyclerView) {
        recyclerView.withModels {
            val model = AdventureRuleItemViewModel()
            model.id("adventureRuleItemView")
            model.content(title)
            model.addTo(this)
        }


    }

    override fun onDestroyView() {
        // Clearing disposes an in-flight request, so its handler cannot touch recyclerView after
        // the view is gone; the same CompositeDisposable stays usable for a later view.
        disposables.clear()
        super.onDestroyView()
    }

}
