/*
 * Hosts a React Native screen and forwards native events to JavaScript through the device event
 * emitter. The launch options page and colaId come from intent extras. EventBus events, lifecycle
 * callbacks, game sync messages and IM messages become maps that are emitted under the event names
 * "0", "1" and "2". VcItem events control a native overlay for the empty, error and loading
 * states, and turn the sync listener and IM subscription on and off. EventBus registration in
 * onCreate is undone in onDestroy, which also detaches the sync listener and the subscription.
 */
package com.iqiyi.cola.rn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.gson.JsonElement
import com.iqiyi.cola.chatsdk.ChatClient
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.login.event.AppConfigEvent
import com.iqiyi.cola.login.event.LoginEvent
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.rn.model.ActionItem
import com.iqiyi.cola.rn.model.EmptyHolder
import com.iqiyi.cola.rn.model.VcItem
import com.iqiyi.cola.share2.ShareManager
import com.iqiyi.cola.socketsdk.GameController
import com.iqiyi.cola.supercompetition.jumpFromType
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.hcim.entity.BaseMessage
import com.iqiyi.net.BaseResp2
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class GamesRNActivtiy : com.facebook.react.ReactActivity() {

    private lateinit var page: String
    private lateinit var colaId : String

    private var loadingView : StateLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // These fields must be set before super.onCreate. The delegate starts the React app there,
        // and its getLaunchOptions reads both fields. start always puts both extras. If one is
        // missing, assigning its null to the non-null field fails.
        page = intent.getStringExtra("page")
        colaId = intent.getStringExtra("colaId")
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleanup runs even if types 11 or 13 never arrived, so no listener or IM stream outlives
        // the activity.
        GameController.removeSyncListener(syncListener)
        subscription?.dispose()
        EventBus.getDefault().unregister(this)
    }

    /**
     * This is held in a field so the same function instance is added on type 10 and removed on
     * type 11 and in onDestroy. A new lambda at each call would not match. The work is moved to
     * the UI thread before touching React. The message JSON becomes a map emitted as "1", and it
     * is dropped if no React context exists yet.
     */
    private var syncListener: (gameSyncMsg: GameSyncMsg) -> Unit = { gameSyncMsg ->
        Logger.info("GamesRNActivtiy.class", "onNettyMessageReceive : $gameSyncMsg")
        this@GamesRNActivtiy.runOnUiThread({
            val params = JsonConverter.convertJsonObject(JSONObject(gameSyncMsg.toJson()))
            reactNativeHost.reactInstanceManager.currentReactContext?.let {
                it.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("1", params)
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: ActionItem) {
        // The event already arrives on the main thread. Posting to the main handler runs the jump
        // on a later loop turn, outside the EventBus dispatch.
        DensityUtil.mainHandler().post {
            jumpFromType(event.type,null,event.params,null,null)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: BaseResp2<JsonElement>) {
        val campaignUpdate = Arguments.createMap()
        campaignUpdate.putString("action", "6")
        reactNativeHost.reactInstanceManager.currentReactContext?.let {
            it.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("0", campaignUpdate)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEventReceive(event: LoginEvent) {
        val loginNot = Arguments.createMap()
        loginNot.putString("action", "2")
        reactNativeHost.reactInstanceManager.currentReactContext?.let {
            it.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("0", loginNot)
        }
    }

    //Logout
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEventReceive(event: AppConfigEvent) {
        // AppConfigEvent is sent to JS as action "3".
        val logoutNot = Arguments.createMap()
        logoutNot.putString("action", "3")
        reactNativeHost.reactInstanceManager.currentReactContext?.let {
            it.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("0", logoutNot)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: EmptyHolder){
        // Action "1" on "0" asks the JS side to reload.
        Logger.instance.debug("ReactNative","notifyVC--->type:error and Reload data")
        val campaignUpdate = Arguments.createMap()
        campaignUpdate.putString("action", "1")
        reactNativeHost.reactInstanceManager.currentReactContext?.let {
            it.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("0", campaignUpdate)
        }
    }

    /**
     * This is an object implementing the Rx Function so it can be passed straight to map. A body
     * that is not valid JSON throws inside map. That ends the stream and reaches the error
     * consumer in the type 12 branch.
     */
    private object ImMessageMapper : Function<BaseMessage, WritableMap> {
        override fun apply(t: BaseMessage): WritableMap {
            return toWritableMap(t)
        }

        fun toWritableMap(message: BaseMessage): WritableMap {
            Logger.info("GamesRNActivtiy.class", "onIMMessageReceive : ${message.body}")
            return JsonConverter.convertJsonObject(JSONObject(message.body))
        }
    }

    /**
     * This is assigned on type 12 and disposed on type 13 and in onDestroy.
     */
    private var subscription: Disposable?=null
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: VcItem) {

        // The overlay is added to the content frame, so it sits above the React root view.
        val root = findViewById<FrameLayout>(android.R.id.content)

        // Types 4, 6 and 8 create one StateLayout on first use and afterwards only make it visible
        // again. Types 5, 7 and 9 hide it. Types 10 to 13 switch the sync listener and IM stream.
        // Other values do nothing.
        when (event.type) {
            4 -> {
                if(loadingView == null){
                    loadingView = StateLayout(this)
                    root.addView(loadingView)
                }else{
                    loadingView?.visibility = View.VISIBLE
                }
                loadingView?.showEmpty(event.title)
            }

            5, 7, 9 -> {
                // If no overlay was ever created this does nothing, because of the safe call.
                loadingView?.visibility = View.GONE
            }

            6 -> {
                if(loadingView == null){
                    loadingView = StateLayout(this)
                    root.addView(loadingView)
                }else{
                    loadingView?.visibility = View.VISIBLE
                }
                loadingView?.showError("加载失败，点击页面重试")
            }
            8 -> {
                if(loadingView == null){
                    loadingView = StateLayout(this)
                    root.addView(loadingView)
                }else{
                    loadingView?.visibility = View.VISIBLE
                }
                loadingView?.showLoading()
            }

            10 ->{
                GameController.addSyncListener(syncListener)
            }

            11 ->{
                GameController.removeSyncListener(syncListener)
            }

            12 ->{
                // Work starts on the io scheduler, where mapping happens, and results are emitted
                // as "2" on the main thread. An error shows its message in a toast, and the
                // subscription then ends.
                subscription = ChatClient.getInstance(applicationContext!!).receivedSubject
                        .subscribeOn(Schedulers.io())
                        .map(ImMessageMapper)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<WritableMap> { map ->
                            reactNativeHost.reactInstanceManager.currentReactContext?.let {
                                it.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("2", map)
                            }
                        }, Consumer<Throwable> { Toast.makeText(this@GamesRNActivtiy, it.message, Toast.LENGTH_LONG).show() })

            }

            13 ->{
                subscription?.dispose()
            }

        }
    }

    /**
     * Action "5" tells JS the screen left the foreground.
     */
    override fun onPause() {
        super.onPause()
        val campaignUpdate = Arguments.createMap()
        campaignUpdate.putString("action", "5")
        reactNativeHost.reactInstanceManager.currentReactContext?.let {
            it.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("0", campaignUpdate)
        }
    }

    override fun onResume() {
        // This also runs on first launch. At that point the React context may not exist yet, and
        // then action "4" is not sent.
        super.onResume()
        val campaignUpdate = Arguments.createMap()
        campaignUpdate.putString("action", "4")
        reactNativeHost.reactInstanceManager.currentReactContext?.let {
            it.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("0", campaignUpdate)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both request codes go to the same ShareManager call. Any other result is ignored.
        when(requestCode){
            // Results handled by the share manager
            10103 -> {
                ShareManager.onActivityResult(requestCode,resultCode,data,this@GamesRNActivtiy)
            }
            10104 -> {
                ShareManager.onActivityResult(requestCode,resultCode,data,this@GamesRNActivtiy)
            }
            else -> {
            }
        }
    }

    companion object {

        /** The name the page jumps and profiles start this screen through. */
        val launcher get() = this

        /**
         * colaId defaults to an empty string, so both extras are always present for onCreate.
         */
        fun start(context: Context, page: String, colaId: String = "") {
            val intent = Intent(context, GamesRNActivtiy::class.java)
            intent.putExtra("page", page)
            intent.putExtra("colaId", colaId)
            context.startActivity(intent)
        }

    }

    override fun createReactActivityDelegate(): ReactActivityDelegate {
        // Uses a gesture-handler-enabled root view and passes page and colaId as the initial props
        // of the JS component.
        return object : ReactActivityDelegate(this, mainComponentName) {
            override fun createRootView(): ReactRootView {
                return RNGestureHandlerEnabledRootView(this@GamesRNActivtiy)
            }

            override fun getLaunchOptions(): Bundle {
                // An empty page only triggers a toast. The app still launches with the empty
                // value.
                if (page.isEmpty()) {
                    Toast.makeText(context, "page is null", Toast.LENGTH_LONG).show()
                }
                val bundle = Bundle()
                bundle.putString("page", page)
                bundle.putString("colaId", colaId)
                return bundle
            }
        }
    }

    override fun getMainComponentName(): String? {
        // This must equal the name the JS bundle registers with AppRegistry, or the React surface
        // cannot start.
        return "iQiYiGamesRN"
    }


}
