/*
 * Builds OkHttpClients that share one base client's timeouts, and exposes a cache of client and
 * Retrofit pairs keyed by string. createClient starts from okhttpReuse's copy, which has no
 * interceptors. It then adds the caller's non-null interceptors, then ApiConfig's, and adds
 * logging last, so logging sees the request after every earlier interceptor has changed it.
 */
package com.iqiyi.net

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

val requestCache = HashMap<String, Pair<OkHttpClient, Retrofit>>()
private val loggingInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor().apply {
    // The level is fixed when this file's values are first initialized, so changing
    // ApiConfig.isDebug afterwards does not change it.
    level = when (ApiConfig.isDebug) {
        true -> HttpLoggingInterceptor.Level.BODY
        false -> HttpLoggingInterceptor.Level.NONE
    }
}
private val sharedOkHttpClient = OkHttpClient.Builder()
    .connectTimeout(10, TimeUnit.SECONDS)
    .readTimeout(10, TimeUnit.SECONDS)
    .writeTimeout(10, TimeUnit.SECONDS).build()

fun okhttpReuse(): OkHttpClient {
    with(sharedOkHttpClient.newBuilder()) {
        // Both lists are cleared so that every client built from here starts with no interceptors,
        // even if some are later added to the shared client.
        interceptors().clear()
        networkInterceptors().clear()
        return build()
    }

}

fun createClient(vararg interceptors: Interceptor?): OkHttpClient {
    with(okhttpReuse().newBuilder()) {
        interceptors.forEach { if (it != null) addInterceptor(it) }
        // ApiConfig.interceptors is read on each call, so interceptors registered later only reach
        // clients created after that point.
        ApiConfig.interceptors.forEach {
            addInterceptor(it)
        }
        addInterceptor(loggingInterceptor)
        return build()
    }
}

/**
 * The one name callers reach the shared client cache and client factory by: [clients] is
 * [requestCache] (one OkHttpClient and Retrofit pair per base URL), [createClient] is the top-level
 * createClient.
 */
object ApiClient {
    val clients: HashMap<String, Pair<OkHttpClient, Retrofit>>
        get() = requestCache

    fun createClient(vararg interceptors: Interceptor?): OkHttpClient =
        com.iqiyi.net.createClient(*interceptors)
}
