/*
 * Keeps an offset between the server clock and the local clock, and uses it to format countdowns.
 * The object's init block runs on first access. It reuses or builds the Retrofit client for
 * ApiConfig.baseUrl, then asks asynchronously for the server time. Until that reply arrives, and
 * whenever the request fails, the offset stays 0, so currentServerTime equals the local clock.
 */
package com.iqiyi.cola.game.servertime

import com.google.gson.GsonBuilder
import com.iqiyi.cola.log.Logger
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.net.toResult

import okhttp3.Interceptor

import retrofit2.Retrofit

object ServerTimeManager {
  var serverTimeOffset: Long = 0

  /**
   * Returns milliseconds, so callers that work in seconds must divide by 1000, as formatCountdown
   * does.
   */
  fun currentServerTime() = System.currentTimeMillis() + serverTimeOffset

  /**
   * Takes an end time in seconds and returns the time left as HH:MM:SS when an hour or more
   * remains, otherwise as MM:SS.
   */
  fun formatCountdown(endTimeInSecond: Long): String {
    // An end time of zero means there is nothing to count down to.
    if (endTimeInSecond == 0L) {
      return ""
    }
    val delta = endTimeInSecond - currentServerTime() / 1000
    // A deadline that has already passed yields an empty string rather than a negative time.
    if (delta <= 0) {
      return ""
    }
    // For example, delta 3725 gives hour 1 and rest 125, so the result is 01:02:05. Delta 125
    // instead takes the other branch and gives 02:05.
    val hour = delta / 3600
    return if (hour > 0) {
      val rest = delta % 3600
      val minute = rest / 60
      val second = rest % 60
      String.format("%02d:%02d:%02d", hour, minute, second)
    } else {
      val minute = delta / 60
      val second = delta % 60
      String.format("%02d:%02d", minute, second)
    }
  }

  init {
    // Reuse the cached client for the base url, or build and cache a new one
    val interceptors = arrayOf<Interceptor>()
    val baseUrl = ApiConfig.baseUrl
    // The client and Retrofit pair is cached per base url in ApiClient.clients. A new pair is
    // built only when none is cached.
    var clientPair = ApiClient.clients[baseUrl]
    if (clientPair == null) {
      val client = ApiClient.createClient(*interceptors)
      // The Gson converter registers BooleanAdapter for primitive booleans.
      val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client)
          .addConverterFactory(GsonConverterFactory.create(GsonBuilder().registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanAdapter()).create()))
          .addCallAdapterFactory(RxCallAdapterFactory.create()).build()
      clientPair = Pair(client, retrofit)
      ApiClient.clients[baseUrl] = clientPair
    }
    Logger.debug("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
    // Offset between the server clock and the local clock
    clientPair.second.create(ServerTimeService::class.java).getServerTime().toResult(false).subscribe(
        { serverTimeOffset = it.serverTime - System.currentTimeMillis() },
        { it.printStackTrace() }
    )
  }
}
