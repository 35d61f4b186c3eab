/*
 * Gives React Native JavaScript HTTP GET and POST, plus pingback logging. Both request methods
 * look up or create an OkHttpClient/Retrofit pair in the shared ApiClient.clients cache, keyed by
 * server. They build an RnApi from that pair and subscribe on the main thread with consumers that
 * settle the JavaScript promise. Each in-flight subscription is held in compositeDisposable,
 * removed when it terminates and disposed when the bridge is destroyed.
 */
package com.iqiyi.cola.rn

import android.support.annotation.Keep
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.google.gson.JsonElement
import com.google.gson.GsonBuilder
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.rn.api.RnApi
import com.iqiyi.net.ApiClient
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Retrofit

@Keep
class IGNetModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * Holds only requests that are still running. doFinally deletes each one when it ends, and
     * onCatalystInstanceDestroy clears whatever remains.
     */
    private val compositeDisposable = CompositeDisposable()

    /**get请求*/
    @ReactMethod
    @Keep
    fun get(server: String, url: String, params: ReadableMap, promise: Promise) {
        Logger.debug("ReactNative", "get--->url:$url" + ",params:$params")
        val clientInterceptors = arrayOf<Interceptor>()
        val httpUrl = server
        var clientPair: Pair<OkHttpClient, Retrofit>? = ApiClient.clients[httpUrl]
        if (clientPair == null) {
            val client = ApiClient.createClient(*clientInterceptors)
            // Retrofit requires baseUrl to end in "/" and throws IllegalArgumentException
            // otherwise, so server must be a full URL with a trailing slash. The registered
            // BooleanAdapter is used by Gson for primitive boolean fields when responses are
            // converted.
            val retrofit = Retrofit.Builder()
                    .baseUrl(httpUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(
                            GsonBuilder()
                                    .registerTypeAdapter(Boolean::class.javaPrimitiveType!!, BooleanAdapter())
                                    .create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()

            clientPair = Pair(client, retrofit)
            ApiClient.clients[httpUrl] = clientPair
        }

        Logger.debug("okhttp_create", "create: $httpUrl  httpClientSize = ${ApiClient.clients.size}")
        val api = clientPair.second.create(RnApi::class.java)
        val paramsMap = params.toHashMap()
        var tempUrl = url
        // Params become a query string: each key and value is URL-encoded with encodeUtf8 and the
        // pairs are joined with "&". For example, {q: "a b"} turns url "list" into "list?q=a+b".
        // With no params, url is used as is.
        if (paramsMap.size >= 1) {
            val getParams = params.toHashMap().map { (key, value) ->
                "${key.encodeUtf8()}=${(value.toString()).encodeUtf8()}"
            }.joinToString(separator = "&")
            tempUrl = "$url?$getParams"
        }
        var disposable: Disposable? = null
        // disposable is declared before subscribe so the doFinally lambda can reference it. delete
        // removes it from the composite without disposing it again. Results are delivered on the
        // main thread.
        disposable = api.fetch(tempUrl).observeOn(AndroidSchedulers.mainThread())
                .doFinally { disposable?.let { compositeDisposable.delete(it) } }
                .subscribe(GetResultConsumer(promise), GetErrorConsumer(promise))
        disposable.addTo(compositeDisposable)
    }

    /**post请求*/
    @ReactMethod
    @Keep
    fun post(server: String, url: String, params: ReadableMap, promise: Promise) {
        Logger.debug("ReactNative", "post--->url:$url" + ",params:$params")
        val clientInterceptors = arrayOf<Interceptor>()
        val httpUrl = server
        var clientPair: Pair<OkHttpClient, Retrofit>? = ApiClient.clients[httpUrl]
        if (clientPair == null) {
            val client = ApiClient.createClient(*clientInterceptors)
            val retrofit = Retrofit.Builder()
                    .baseUrl(httpUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(
                            GsonBuilder()
                                    .registerTypeAdapter(Boolean::class.javaPrimitiveType!!, BooleanAdapter())
                                    .create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            clientPair = Pair(client, retrofit)
            ApiClient.clients[httpUrl] = clientPair
        }

        Logger.debug("okhttp_create", "create: $httpUrl  httpClientSize = ${ApiClient.clients.size}")
        val api = clientPair.second.create(RnApi::class.java)
        // Each parameter value is sent as its toString() text.
        val paramsMap = params.toHashMap().mapValues { (_, value) ->
            value.toString()
        }

        var disposable: Disposable? = null
        disposable = api.post(url, paramsMap).observeOn(AndroidSchedulers.mainThread())
                .doFinally { disposable?.let { compositeDisposable.delete(it) } }
                .subscribe(PostResultConsumer(promise), PostErrorConsumer(promise))
        disposable.addTo(compositeDisposable)
    }

    /**打点*/
    @ReactMethod
    @Keep
    fun showPingback(rpage: String) {
        Logger.debug("ReactNative", "showPingback--->rpage:$rpage")
        // Builds a pingback of type "22" carrying only the page name and hands it to the shared
        // PingbackManager2 instance for sending.
        PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(
                type = "22", map = mapOf("rpage" to rpage)))
    }

    /**打点*/
    @ReactMethod
    @Keep
    fun clickPingback(rpage: String, block: String, rseat: String, position: String, r: String) {
        Logger.debug("ReactNative", "pingbackClick--->rpage:$rpage" + ",block:$block" + ",rseat:$rseat" + ",position:$position" + ",r:$r")
        // The click pingback uses type "20" and carries all five arguments as fields, unchanged.
        PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(
                type = "20", map = mapOf("rpage" to rpage, "block" to block, "position" to position, "rseat" to rseat, "r" to r)))
    }

    @Keep
    override fun getName() = "IGRNNetwork"

    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
        // clear disposes every outstanding request, so no promise is settled after the bridge is
        // gone, and it leaves the composite usable.
        compositeDisposable.clear()
    }

    private class GetErrorConsumer(private val promise: Promise) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            promise.reject(e)
        }
    }

    /**
     * Re-parses the Gson element with org.json because JsonConverter takes a JSONObject. A
     * top-level array or primitive makes JSONObject throw, which RxJava turns into onError, so
     * GetErrorConsumer rejects the promise.
     */
    private class GetResultConsumer(private val promise: Promise) : Consumer<JsonElement> {
        override fun accept(result: JsonElement) {
            Logger.debug("ReactNative", "it.result = " + (result))
            promise.resolve(JsonConverter.convertJsonObject(JSONObject(result.toString())))
        }
    }

    private class PostErrorConsumer(private val promise: Promise) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            promise.reject(e)
        }
    }

    /**
     * Performs the same conversion as GetResultConsumer, for POST responses.
     */
    private class PostResultConsumer(private val promise: Promise) : Consumer<JsonElement> {
        override fun accept(result: JsonElement) {
            Logger.debug("ReactNative", "it.result = " + (result))
            promise.resolve(JsonConverter.convertJsonObject(JSONObject(result.toString())))
        }
    }
}
