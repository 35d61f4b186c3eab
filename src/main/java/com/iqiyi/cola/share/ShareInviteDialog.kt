/*
 * Shows a centered dialog that asks the user to bind the invite code passed to newInstance, and
 * sends the bind request when the user confirms. The code goes from the factory's argument bundle
 * into the code field in onCreate, and onViewCreated then puts it into both description texts and
 * the bindInvite request. Showing the view and tapping cancel or bind each send a pingback. While
 * a request runs, the bind button shows its second text state, and a successful request swaps
 * area_one for area_two.
 */
package com.iqiyi.cola.share

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.google.gson.GsonBuilder
import com.iqiyi.cola.R
import com.iqiyi.cola.dialog.BaseDialog
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util2.LoginManager
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import retrofit2.Retrofit

class ShareInviteDialog:BaseDialog(){

    /**
     * Stays empty until onCreate reads the "code" argument, and stays empty if that argument is
     * missing.
     */
    private var code: String = ""

    companion object {
        /**
         * The code goes into the arguments bundle rather than straight into the field, so the
         * fragment framework restores it when it recreates the dialog.
         */
        fun newInstance(code: String):ShareInviteDialog {
            val shareInviteDialog = ShareInviteDialog()
            val b = Bundle()
            b.putString("code", code)
            shareInviteDialog.arguments = b
            return shareInviteDialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to an empty string when there are no arguments or the key is absent.
        code = arguments?.getString("code")?:""

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.share_invite_code_layout, container)
    }

    override fun onConfigWindow(params: WindowManager.LayoutParams?) {
        params?.gravity = Gravity.CENTER
        // The size is given in dp, so the dialog keeps the same 285 by 148 dp size on any screen
        // density.
        params?.width = DensityUtils.dpToPx(this, 285f)
        params?.height = DensityUtils.dpToPx(this, 148f)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Impression pingback, sent each time the view is created.
        PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "22", map = mapOf(
                Pair("rpage", "invitewindow"),
                Pair("t", "22"),
                Pair("position", "0"),
                Pair("rseat", "")
        )))
        // Both texts take the same code, one through the check_code string resource and one
        // through a fixed format string.
        view!!.findViewById<TextView>(R.id.describe).text =  String.format(getString(R.string.check_code),code)
        view!!.findViewById<TextView>(R.id.describe_info).text =  String.format("已绑定邀请码%s",code)
        view!!.findViewById<TextView>(R.id.ok).setOnClickListener {
            dismissAllowingStateLoss()
        }
        view!!.findViewById<TextView>(R.id.cancel).setOnClickListener {
            PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "20", map = mapOf(
                    Pair("rpage", "colaindex"),
                    Pair("t", "20"),
                    Pair("block", "invitewindow"),
                    Pair("position", "0"),
                    Pair("rseat", "cancel")
            )))
            dismissAllowingStateLoss()
        }
        view!!.findViewById<RelativeLayout>(R.id.bind).setOnClickListener {
            PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "20", map = mapOf(
                    Pair("rpage", "colaindex"),
                    Pair("t", "20"),
                    Pair("block", "invitewindow"),
                    Pair("position", "0"),
                    Pair("rseat", "confirm")
            )))
            // With no network, no request is made and only a toast is shown.
            if(LoginManager.isNetworkAvailable(context!!)){
                // Shows the in-progress state; both the success callback and the error callback
                // switch these two views back.
                view!!.findViewById<TextView>(R.id.bind_text_one).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.bind_text_two).visibility = View.VISIBLE
                // One Retrofit instance is cached per base URL
                val baseUrl = ApiConfig.baseUrl
                // Looks up the shared ApiClient.clients map, and on a miss builds a client whose
                // Gson converter reads Boolean through BooleanAdapter. It stores the pair so later
                // requests reuse it, the same way as ShareResultDialog.onCreate.
                var clientPair = ApiClient.clients[baseUrl]
                if (clientPair == null) {
                    val client = ApiClient.createClient()
                    val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client)
                            .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                                    .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                            .addCallAdapterFactory(RxCallAdapterFactory.create())
                            .build()
                    clientPair = Pair(client, retrofit)
                    ApiClient.clients[baseUrl] = clientPair
                }
                // Logs the map size after any insertion, so the count includes a client created
                // just now.
                Logger.log("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
                clientPair.second.create(InviteApi::class.java)
                        .bindInvite(code)
                        .toResult()
                        .subscribe({
                            // The response can arrive after the dialog is dismissed, so the UI is
                            // touched only while the fragment is added and still has a view.
                            if (isAdded && getView() != null) {
                                view!!.findViewById<TextView>(R.id.bind_text_one).visibility = View.VISIBLE
                                view!!.findViewById<LinearLayout>(R.id.bind_text_two).visibility = View.GONE
                                // Success replaces area_one with area_two, leaving the dialog in
                                // its bound state.
                                view!!.findViewById<RelativeLayout>(R.id.area_one).visibility = View.GONE
                                view!!.findViewById<RelativeLayout>(R.id.area_two).visibility = View.VISIBLE
                            }
                        },{
                            // Context is read once, so the null check and the Toast use the same
                            // value.
                            val ctx = context
                            if (isAdded && ctx != null && getView() != null) {
                                // Shows the throwable's message and puts the button back so the
                                // user can retry.
                                Toast.makeText(ctx,it.message,Toast.LENGTH_LONG).show()
                                view!!.findViewById<TextView>(R.id.bind_text_one).visibility = View.VISIBLE
                                view!!.findViewById<LinearLayout>(R.id.bind_text_two).visibility = View.GONE
                            }
                        })
            }else{
                Toast.makeText(context,"没有网络连接",Toast.LENGTH_LONG).show()
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
