package com.iqiyi.cola.main

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.google.gson.GsonBuilder
import com.iqiyi.cola.R
import com.iqiyi.cola.danmu.AddTextDanmuEvent
import com.iqiyi.cola.danmu.DanmuApi
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.dialog.BaseDialogFragment
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.createClient
import com.iqiyi.net.requestCache
import com.iqiyi.net.toResult
import io.reactivex.disposables.Disposable
import okhttp3.Interceptor
import org.greenrobot.eventbus.EventBus
import retrofit2.Retrofit

/**
 * Bottom input for one text danmu on the danmu wall. The text goes to /v1/barrage/sendMsg
 * (contentType 0, the text kind the wall draws); once the server takes it, an AddTextDanmuEvent
 * puts it on the wall at once and the dialog closes.
 */
class SendDanmuDialogFragment : BaseDialogFragment() {

    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Dialog_NoTitle_NoDim)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_send_danmu, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val input = view.findViewById<EditText>(R.id.danmuInputET)
        view.findViewById<TextView>(R.id.danmuSendTV).setOnClickListener { send(input.text.toString()) }
        input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                send(input.text.toString())
                true
            } else {
                false
            }
        }
        input.requestFocus()
    }

    override fun onConfigWindow(lp: WindowManager.LayoutParams) {
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.BOTTOM
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    }

    /** Blank text is not sent; a send already on its way is not repeated. */
    private fun send(raw: String) {
        val text = raw.trim()
        if (text.isEmpty() || disposable?.isDisposed == false) {
            return
        }
        PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "20", map = mapOf(
                "rpage" to "colaindex",
                "block" to "colaindex_barrage",
                "position" to "0",
                "rseat" to "send",
                "source" to source
        )))
        disposable = danmuApi().sendMessage(TEXT_CONTENT_TYPE, text, 0)
                .toResult(true)
                .subscribe({
                    EventBus.getDefault().post(AddTextDanmuEvent(text))
                    dismissAllowingStateLoss()
                }, {
                    Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                })
    }

    /** One Retrofit instance per base URL, shared through requestCache as the danmu wall does. */
    private fun danmuApi(): DanmuApi {
        val baseUrl = ApiConfig.baseUrl
        var clientPair = requestCache[baseUrl]
        if (clientPair == null) {
            val client = createClient(*emptyArray<Interceptor>())
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanAdapter())
                            .create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            clientPair = Pair(client, retrofit)
            requestCache[baseUrl] = clientPair
        }
        return clientPair.second.create(DanmuApi::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.dispose()
    }

    companion object {
        /** contentType 0 is a text danmu (DanmuEmitter draws 0 as TextDanmu). */
        private const val TEXT_CONTENT_TYPE = 0

        /** Where the dialog was opened from ("" the send bar, "helper" the wall's helper icon). */
        private var source: String = ""

        fun setSource(source: String) {
            this.source = source
        }
    }
}
