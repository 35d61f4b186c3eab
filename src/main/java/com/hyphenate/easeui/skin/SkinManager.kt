/*
 * Keeps skin resources in a local Room table and in step with a remote service. The constructor
 * creates a Retrofit service on an HTTP client that is shared through ApiClient.clients.
 * refreshSkins pulls every resource, stores each row and preloads each image URL through Glide.
 * loadSkin answers from the table first and falls back to the network for a single id. The factory
 * companion supplies a process-wide instance that holds only the application context.
 */
package com.hyphenate.easeui.skin

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.bumptech.glide.Glide
import com.google.gson.GsonBuilder
import com.hyphenate.easeui.skin.api.SkinResourceService
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.util.SingletonHolder
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import okhttp3.Interceptor
import retrofit2.Retrofit

class SkinManager(val context: Context) {

    /**
     * The Room database is itself a singleton, so every SkinManager writes to the same table.
     */
    private val dao = SkinResourceDatabase.getInstance(context).skinDao()

    /**
     * Assigned exactly once in init; every network read in this class goes through it.
     */
    private val skinService: SkinResourceService

    init {
        // Reuses the client cached for the base URL, or builds and caches a new one.
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        // The map is keyed by base URL, so any later lookup with the same URL gets this same
        // OkHttp and Retrofit pair.
        var client = ApiClient.clients[baseUrl]
        if (client == null) {
            val okHttpClient = ApiClient.createClient(*interceptors)
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(
                    GsonConverterFactory.create(
                        GsonBuilder().registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanAdapter()).create()
                    )
                )
                .addCallAdapterFactory(RxCallAdapterFactory.create())
                .build()
            client = Pair(okHttpClient, retrofit)
            ApiClient.clients[baseUrl] = client
        }
        // Logs on every construction, whether the client was reused or newly built.
        Logger.info("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
        skinService = client.second.create(SkinResourceService::class.java)
    }

    /**
     * The Disposable from subscribe is discarded, so this request cannot be cancelled from here.
     */
    @SuppressLint("CheckResult")
    fun refreshSkins() {
        skinService.fetchAllResources()
            .map {
                it.data?.let {
                    // Each resource is written to the table before the list moves on, so rows are
                    // stored even if preloading later fails.
                    it.forEach { skinResource ->
                        dao.saveResource(skinResource)
                    }
                }
                it.data
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { skinResources ->
                skinResources?.forEach { skin ->
                    Log.d("SkinManager", "skin.resAndroidUrl:${skin.resUrl}")
                    // Warms Glide's cache so later loads of the same URL need not wait on the
                    // network.
                    Glide.with(context).load(skin.resUrl).preload()
                }
            }, Consumer {
                Log.d("SkinManager", "error:${it.message}")
                it.printStackTrace()
            })
    }

    // Uses the cached skin when it has a URL, otherwise fetches it from the server.
    fun loadSkin(resId: Int): Observable<SkinResource> {
        // Trace for resId 5: a stored row with a non-empty resUrl is emitted and the network is
        // never used; with no row or a blank URL, the item is filtered out and fetchResources(5)
        // supplies the value.
        return Observable.just(resId)
            .subscribeOn(Schedulers.io())
            .map(Function {
                 // A blank entity replaces a missing row because RxJava 2 streams cannot carry
                 // null.
                 dao.getResource(resId) ?: SkinResource()
            })
            .filter(Predicate { !it.resUrl.isNullOrEmpty() })
            .switchIfEmpty(skinService.fetchResources(resId)
                .map(Function {response ->
                    (if ((response.data?.size ?: 0) > 0) {
                            // Only the first element of the response list is used and cached; any
                            // others are ignored.
                            response.data?.get(0)?.also {
                                try {
                                    dao.saveResource(it)
                                } catch (e: Exception) {
                                    // Failing to cache the skin is not fatal.
                                }
                            }
                        } else {
                            // An empty or missing list yields a default resource with resId 0 and
                            // null URLs, so callers must check resUrl themselves.
                            SkinResource()
                        })
                })
            )
    }


    /**
     * Storing the application context keeps the singleton from holding on to an Activity.
     */
    companion object factory : SingletonHolder<SkinManager, Context>({ SkinManager(it.applicationContext) })

}
