/*
 * Chooses which VIP screen to show. For a logged-in user it fetches the center stage through a
 * Retrofit client cached per base URL. It then adds VipFragment or VipMainFragment over the
 * content view, according to the returned versionType. The request's Disposable is kept in a field
 * so that onDestroy can cancel it.
 */
package com.iqiyi.cola.vip

import android.os.Bundle
import com.google.gson.GsonBuilder
import com.iqiyi.cola.base.PushDispatchActivity
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.net.createClient
import com.iqiyi.net.requestCache
import com.iqiyi.net.toResult
import io.reactivex.disposables.Disposable
import okhttp3.Interceptor
import retrofit2.Retrofit

class VipMainActivity : PushDispatchActivity() {
    private var centerStageRequest: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A logged-out user gets no request and no fragment, so the activity shows no content of
        // its own.
        if (!PassportFacade.isLoggedIn()) {
            return
        }

        // One OkHttp client and Retrofit instance per base URL, built on first use and cached
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        // requestCache is shared, so any later caller with the same base URL reuses this client and
        // Retrofit instead of building new ones.
        var clientPair = requestCache[baseUrl]
        if (clientPair == null) {
            val client = createClient(*interceptors)
            val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(com.iqiyi.converter.gson.GsonConverterFactory.create(GsonBuilder()
                    .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                .addCallAdapterFactory(RxCallAdapterFactory.create())
                .build()
            clientPair = Pair(client, retrofit)
            requestCache[baseUrl] = clientPair
        }
        // The logged size counts the clients cached so far across all base URLs, not only this
        // one.
        Logger.log("okhttp_create", "create: $baseUrl  httpClientSize = ${requestCache.size}")

        centerStageRequest = clientPair.second.create(VipApi::class.java).getCenterStage(TestTimeHolder.testTime)
            .toResult(true)
            .subscribe({
                when (it.versionType) {
                    1 -> {
                        // On recreation the fragment manager restores the earlier fragment, so one
                        // is added only on a fresh start. Any versionType other than 1 or 2 adds
                        // nothing.
                        if (savedInstanceState == null) {
                            supportFragmentManager.beginTransaction().add(android.R.id.content, VipFragment()).commitAllowingStateLoss()
                        }
                    }
                    2 -> {
                        if (savedInstanceState == null) {
                            supportFragmentManager.beginTransaction().add(android.R.id.content, VipMainFragment()).commitAllowingStateLoss()
                        }
                    }
                }
            }, {})
    }

    override fun onDestroy() {
        // Disposing here means a reply that arrives late no longer reaches the subscriber after
        // the activity is gone.
        centerStageRequest?.dispose()
        centerStageRequest = null
        super.onDestroy()
    }

}
