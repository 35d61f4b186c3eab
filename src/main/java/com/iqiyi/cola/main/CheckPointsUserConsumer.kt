/*
 * Marks the signed-in user as a points user, but only when the passport id matches the one stored
 * in RouteActivity.sharedData and the stored "from" value is "get". It reuses a cached OkHttp
 * client and Retrofit pair for ApiConfig.baseUrl, or builds one and caches it, and then calls
 * BonusApi.mark(). On success ReportJifenConsumer tags the pingback source, and
 * IgnoreJifenErrorConsumer drops any failure.
 */
package com.iqiyi.cola.main

import android.util.Log
import com.google.gson.GsonBuilder
import com.iqiyi.cola.RouteActivity
import com.iqiyi.cola.bonus.BonusApi
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.passport.base.PassportInfo
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import io.reactivex.functions.Consumer
import okhttp3.Interceptor
import retrofit2.Retrofit

object CheckPointsUserConsumer : Consumer<PassportInfo> {
    override fun accept(passportInfo: PassportInfo) {
        if (passportInfo.passportId == RouteActivity.sharedData["com.iqiyi.cola.RouteActivity.passportId"]
                && "get" == RouteActivity.sharedData["com.iqiyi.cola.RouteActivity.from"]) {
            Log.d("MainActivity", "标记积分用户")
            // The array is empty, so createClient receives no extra interceptors.
            val interceptors = arrayOf<Interceptor>()
            val baseUrl = ApiConfig.baseUrl
            // One cached client and Retrofit instance per base url
            var clientAndRetrofit = ApiClient.clients[baseUrl]
            if (clientAndRetrofit == null) {
                val client = ApiClient.createClient(*interceptors)
                // Booleans are parsed through BooleanAdapter, and responses are wrapped by the Rx
                // call adapter.
                val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client)
                        .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                                .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                        .addCallAdapterFactory(RxCallAdapterFactory.create())
                        .build()
                clientAndRetrofit = Pair(client, retrofit)
                // The pair is cached so that later calls for the same base url skip building a new
                // one.
                ApiClient.clients[baseUrl] = clientAndRetrofit
            }
            Logger.i("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
            clientAndRetrofit.second.create(BonusApi::class.java).mark().toResult(true)
                    .subscribe(ReportJifenConsumer, IgnoreJifenErrorConsumer)
        }
    }
}
