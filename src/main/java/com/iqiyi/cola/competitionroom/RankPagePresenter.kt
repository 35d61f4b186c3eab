/*
 * Fetches board data for the rank page and passes it to the view. The constructor reuses, or
 * builds and caches, an HTTP client and Retrofit pair for the configured base URL, then creates
 * the API service from it. onRefresh requests the board, maps the call through toResult and hands
 * a successful result to view.onRoomInfo. Each subscription goes into disposables, which execute
 * clears. Errors are only logged.
 */
package com.iqiyi.cola.competitionroom

import android.util.Log
import com.google.gson.GsonBuilder
import com.iqiyi.cola.log.Logger
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.ApiException
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import okhttp3.Interceptor
import retrofit2.Retrofit

class RankPagePresenter(val view: CompetitionRoomContract.CompetitionRoomView) : CompetitionRoomContract.CompetitionRoomPresenter {
    companion object {
    }

    /**
     * Collects one subscription per onRefresh call, so execute can cancel every request still in
     * flight.
     */
    private val disposables = CompositeDisposable()
    private val apiService: CompetitionRoomApi

    init {
        // one client and Retrofit instance is cached per base URL
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        var clientPair = ApiClient.clients[baseUrl]
        if (clientPair == null) {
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
            clientPair = Pair(client, retrofit)
            ApiClient.clients[baseUrl] = clientPair
        }
        // Logs every presenter construction along with the number of cached clients.
        Logger.log("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
        // The service comes from the cached Retrofit when one exists, so its converters are the
        // ones set when that entry was first built.
        apiService = clientPair.second.create(CompetitionRoomApi::class.java)
    }

    override fun onRefresh() {
        // No scheduler is set here; the thread that onSuccess runs on follows from the call
        // adapter and toResult.
        apiService.getBoardInfo().toResult().subscribeBy(
            onError = {
                Log.d("RankPagePresenter", "getBoardInfo onError: $it")
                when (it) {
                    is NullPointerException -> {
                    }
                    is ApiException -> {
                    }
                }
            },
            onSuccess = { boardResp -> view.onRoomInfo(boardResp) }
        ).addTo(disposables)
    }

    /**
     * Cancels pending requests; the CompositeDisposable stays usable, so a later onRefresh still
     * delivers.
     */
    override fun execute() {
        disposables.clear()
    }
}
