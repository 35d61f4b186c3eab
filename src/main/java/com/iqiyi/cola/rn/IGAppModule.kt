/*
 * Exposes app-level native calls to React Native JavaScript. Configuration, user and login queries
 * answer through a Promise, while toast, logging, action and notifyVC return nothing. Data leaves
 * the bridge two ways: promises resolved with WritableMaps built here, and EventBus posts of
 * ActionItem and VcItem for native subscribers. refresh goes the other way, pushing a device event
 * into JavaScript.
 */
package com.iqiyi.cola.rn

import android.support.annotation.Keep
import android.widget.Toast
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.api.ApiBaseParamInterceptor
import com.iqiyi.cola.game.servertime.ServerTimeManager
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.models.User
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.rn.model.ActionItem
import com.iqiyi.cola.rn.model.VcItem
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

@Keep
class IGAppModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**获取基本配置信息*/
    @ReactMethod
    @Keep
    fun getConfig(promise: Promise) {
        Logger.debug("ReactNative", "getConfig--->start")
        val result = Arguments.createMap()
        // Every shared base request parameter is copied as a string, so JavaScript sees the same
        // key/value pairs the native API layer attaches. The fixed keys written after the loop
        // replace any parameter with the same name.
        val map = ApiBaseParamInterceptor.getInstance().params
        for ((k, v) in map) {
            result.putString(k, v)
        }
        // The offset is narrowed with toInt() before it crosses the bridge.
        result.putInt("serverTimeOffset", ServerTimeManager.serverTimeOffset.toInt())
        result.putBoolean("isReview", false)
        result.putString("serverHost", "https://api.app.example")
        result.putString("socketHost", "socket.app.example")
        result.putBoolean("isDebug", false)
        promise.resolve(result)
    }

    /**获取用户信息*/
    @ReactMethod
    @Keep
    fun getMyInfo(promise: Promise) {
        Logger.debug("ReactNative", "getMyInfo--->start")
        // The cast assumes the application class is QYGameApp. Any other application type throws
        // ClassCastException here, before the promise is settled.
        val application = reactApplicationContext.applicationContext as QYGameApp
        // A successful user emission resolves the promise. Errors reject it.
        application.loginSource.queryUserInfo2().subscribe(UserInfoConsumer(promise), Consumer<Throwable> { promise.reject(it) })
    }

    /**获取登录状态*/
    @ReactMethod
    @Keep
    fun getIsLogin(promise: Promise) {
        Logger.debug("ReactNative", "getIsLogin--->start")
        promise.resolve(PassportFacade.isLoggedIn())
    }

    /**tcp传输*/
    @ReactMethod
    @Keep
    fun tcp(msgId: Int, cmd: String, content: String, gameId: String, roomId: String, promise: Promise) {
        Logger.debug("ReactNative", "tcp--->msgId:$msgId" + ",cmd:$cmd" +
                ",content:$content" + ",gameId:$gameId" + ",roomId:$roomId")
        promise.resolve(Arguments.createMap())
    }

    /**吐司提示*/
    @ReactMethod
    @Keep
    fun toast(msg: String, duration: Int) {
        Logger.debug("ReactNative", "toast--->msg:$msg" + ",duration:$duration")
        // Any duration other than Toast.LENGTH_SHORT (0) becomes LENGTH_LONG, so passing 5 or -1
        // still shows a long toast.
        Toast.makeText(reactApplicationContext, msg,
                if (duration == Toast.LENGTH_SHORT) Toast.LENGTH_SHORT else Toast.LENGTH_LONG).show()
    }

    /**日志打印*/
    @ReactMethod
    @Keep
    fun log(msg: String, isError: Boolean) {
        // Error messages go to Logger.error and return early, so each message is logged at exactly
        // one level.
        if (isError) {
            Logger.error("ReactNative", "log--->error:$isError,msg:$msg")
            return
        }
        Logger.debug("ReactNative", "log--->error:$isError,msg:$msg")
    }

    /**触发事件调用*/
    @ReactMethod
    @Keep
    fun action(type: Int, params: ReadableMap) {
        Logger.debug("ReactNative", "action--->type:$type" + ",params:$params")
        // The action is only handed to EventBus. Whoever subscribes to ActionItem handles it, and
        // nothing reports back to JavaScript.
        EventBus.getDefault().post(ActionItem(type, params))
    }

    /**通知VC*/
    @ReactMethod
    @Keep
    fun notifyVC(type: Int, params: ReadableMap) {
        Logger.debug("ReactNative", "notifyVC--->type:$type" + ",params:$params")
        // Only type 4 reads a title from params, and a null title becomes an empty string. Every
        // other type posts a VcItem that carries just the type.
        when (type) {
            4 -> {
                val title = params.getString("title") ?: ""
                EventBus.getDefault().post(VcItem(type, title))
            }
            else -> {
                EventBus.getDefault().post(VcItem(type))
            }
        }
    }

    /**通知APP*/
    @ReactMethod
    @Keep
    fun notifyApp(type: Int, params: ReadableMap) {
        Logger.debug("ReactNative", "notifyApp--->type:$type" + ",params:$params")
    }

    /**刷新页面*/
    @ReactMethod
    @Keep
    fun refresh() {
        onSendEvent()
    }

    private fun sendEvent(reactContext: ReactContext, eventName: String, map: WritableMap) {
        // Emits the event to JavaScript listeners registered on DeviceEventEmitter under
        // eventName.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, map)
    }

    private fun onSendEvent() {
        val map = Arguments.createMap().apply {
            putString("key", "value")
        }
        // Sends event "0" with a one-entry map, so a JavaScript listener for "0" receives {key:
        // "value"}.
        sendEvent(reactApplicationContext, "0", map)
    }

    @Keep
    override fun getName() = "IGRNApp"

    private class IgnoreErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
        }
    }

    /**
     * Resolves the promise passed in from getMyInfo with a flat map of the user's top-level JSON
     * fields.
     */
    private class UserInfoConsumer internal constructor(private val promise: Promise) : Consumer<User> {
        override fun accept(user: User) {
            val userMap = Arguments.createMap()
            val jsonObject = JSONObject(user.toJson())
            for (key in jsonObject.keys()) {
                // Strings, booleans and ints keep their type. Anything else, such as a Long, a
                // Double, a nested object or JSONObject.NULL, is stored as its toString() text, so
                // an id of 12345678901 arrives as "12345678901".
                when (val value = jsonObject[key]) {
                    is String -> userMap.putString(key, value)
                    is Boolean -> userMap.putBoolean(key, value)
                    is Int -> userMap.putInt(key, value)
                    else -> userMap.putString(key, value.toString())
                }
            }
            promise.resolve(userMap)
        }

    }
}
