package com.iqiyi.net

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

val requestCache = HashMap<String, Pair<OkHttpClient, Retrofit>>()
private val loggingInterceptor: LoadingViewBinder = LoadingViewBinder().apply {
    // Full bodies are logged only when ApiConfig.isDebug is true at the moment this property is
    // first initialized.
    level = when (ApiConfig.isDebug) {
        true -> LoadingViewBinder.LoadingItem.BODY
        false -> LoadingViewBinder.LoadingItem.NONE
    }
}
private val sharedOkHttpClient = OkHttpClient.Builder()
    .connectTimeout(10, TimeUnit.SECONDS)
    .readTimeout(10, TimeUnit.SECONDS)
    .writeTimeout(10, TimeUnit.SECONDS).build()

/**
 * Keeps the shared client's 10 s timeouts but strips every interceptor.
 */
fun okhttpReuse(): OkHttpClient {
    with(sharedOkHttpClient.newBuilder()) {
        interceptors().clear()
        networkInterceptors().clear()
        return build()
    }

}

/**
 * Interceptor order: the caller's non-null ones, then ApiConfig's, then logging last.
 */
fun createClient(vararg interceptors: Interceptor?): OkHttpClient {
    with(okhttpReuse().newBuilder()) {
        interceptors.forEach { if (it != null) addInterceptor(it) }
        ApiConfig.interceptors.forEach {
            addInterceptor(it)
        }
        addInterceptor(loggingInterceptor)
        return build()
    }
}
