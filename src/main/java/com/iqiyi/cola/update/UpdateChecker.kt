/*
 * Asks the update API whether a newer build exists for this app's channel and, depending on the
 * reply, shows a non-forced or a forced update dialog. The Retrofit client for the configured base
 * URL is taken from the shared ApiClient.clients map, or built once and stored there for later
 * calls. updateShowing is set to true whenever a dialog is shown and is read through
 * isShowingUpdate. Request errors go to an empty consumer, so a failed check shows nothing.
 */
package com.iqiyi.cola.update

import android.content.Context
import android.support.v7.app.AppCompatActivity
import com.google.gson.GsonBuilder
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.util2.ChannelUtil
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import okhttp3.Interceptor
import retrofit2.Retrofit

object UpdateChecker {

  var updateShowing = false

  private var disposable: Disposable? = null

  fun isShowingUpdate(): Boolean = updateShowing

  fun check(context: Context) {

    //使用缓存
    val interceptors = arrayOf<Interceptor>()
    val baseUrl = ApiConfig.baseUrl
    // Keyed by base URL, so each URL's OkHttp client and Retrofit pair is built at most once and
    // then reused.
    var apiClient = ApiClient.clients[baseUrl]
    if (apiClient == null) {
      val client = ApiClient.createClient(*interceptors)
      val retrofit = Retrofit.Builder()
          .baseUrl(baseUrl)
          .client(client)
          .addConverterFactory(
              GsonConverterFactory.create(
                  GsonBuilder().registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()
              )
          )
          .addCallAdapterFactory(RxCallAdapterFactory.create())
          .build()
      apiClient = Pair(client, retrofit)
      ApiClient.clients[baseUrl] = apiClient
    }
    Logger.debug(
      "okhttp_create",
      "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}"
    )
    disposable = apiClient.second.create(UpdateApi::class.java).checkVersion(ChannelUtil.getChannel(context))
        .toResult(true)
        .subscribe(Consumer<CheckVersionResult> {
          // Ends the subscription once the first result is handled.
          disposable?.dispose()
          // Callers must pass an AppCompatActivity, because the dialogs need its
          // supportFragmentManager; the cast throws for any other Context.
          val ctx = context as AppCompatActivity
          // Only 1 (non-forced) and 2 (forced) show a dialog; any other value leaves updateShowing
          // unchanged.
          when (it.updateType) {
            1 -> {
              updateShowing = true
              NonForceUpdateDialog().apply {
                checkVersionResult = it
                showAllowingStateLoss(ctx.supportFragmentManager, "NonForceUpdateDialogFragment")
              }
            }
            2 -> {
              updateShowing = true
              ForceUpdateDialog().apply {
                checkVersionResult = it
                showAllowingStateLoss(ctx.supportFragmentManager, "ForceUpdateDialogFragment")
              }
            }
          }
        } ,
            Consumer<Throwable> {})
  }
}
