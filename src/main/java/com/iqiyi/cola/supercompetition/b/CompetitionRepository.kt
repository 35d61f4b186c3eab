package com.iqiyi.cola.supercompetition.b

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.GsonBuilder
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.supercompetition.SuperCompetitionInfo
import com.iqiyi.cola.supercompetition.model.AllRoundInfo
import com.iqiyi.cola.supercompetition.model.AwardInfo
import com.iqiyi.cola.supercompetition.model.LovePetInfo
import com.iqiyi.cola.supercompetition.model.RankInfo
import com.iqiyi.cola.supercompetition.model.StreaksInfo
import com.iqiyi.cola.supercompetition.model.WeeklyCompetitionInfo
import com.iqiyi.cola.supercompetition.model.WeeklyRewardInfo
import com.iqiyi.cola.util.SingletonHolder
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toBooleanResult
import com.iqiyi.net.toResult
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.Interceptor
import retrofit2.Retrofit

/**
 * Wraps the competition endpoints in a per-Application singleton and keeps each user's last-seen
 * ranks in a private SharedPreferences file. The init block reuses, or builds and caches, the
 * shared OkHttp client and Retrofit pair for the current base url, then creates the API from it.
 * The network methods unwrap the BaseResp2 envelope through toResult or toBooleanResult. The four
 * get/save pairs share one preferences file and keep their values apart by adding a suffix to the
 * userId key. Only getWeeklyRankList moves its result to the main thread.
 */
class CompetitionRepository private constructor(private val application: Application) {

    /**
     * Created once in init from the cached Retrofit, then used by every network method.
     */
    private val competitionApi: CompetitionApi

    /**
     * Stores one Int per key, where the key is the userId alone or the userId plus "super",
     * "streaks" or "LovePet".
     */
    private val preferences: SharedPreferences

    init {
        // The array is empty, so createClient gets no extra interceptors here.
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        // one client and Retrofit instance is cached per base url
        var clientPair = ApiClient.clients[baseUrl]
        // On a cache hit the stored client and Retrofit are reused, so this converter setup only
        // applies when this repository builds the pair first.
        if (clientPair == null) {
            val client = ApiClient.createClient(*interceptors)
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder().registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            clientPair = Pair(client, retrofit)
            ApiClient.clients[baseUrl] = clientPair
        }
        // Logs the cache size after any insertion, so the first build for a new url shows the
        // count already raised by one.
        Logger.d("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
        competitionApi = clientPair.second.create(CompetitionApi::class.java)
        preferences = application.getSharedPreferences("CompetitionRepository", Context.MODE_PRIVATE)
    }

    /**
     * The constructor is private, so instances come only from this factory lambda passed to
     * SingletonHolder.
     */
    companion object : SingletonHolder<CompetitionRepository, Application>({ app -> CompetitionRepository(app) })

    fun getChampionshipInfo(): Single<SuperCompetitionInfo> =
            competitionApi.fetchChampionshipInfo().toResult()

    fun getChallengeInfo(): Single<AllRoundInfo> =
            competitionApi.getChallengeInfo().toResult()

    fun getStreakMatchInfo(): Single<StreaksInfo> =
            competitionApi.getStreakMatchInfo().toResult()

    fun getLovedPetMatchInfo(): Single<LovePetInfo> =
            competitionApi.getLovedPetMatchInfo().toResult()

    fun drawChallengeTreasure(treasureId: String): Single<AwardInfo> =
            competitionApi.drawChallengeTreasure(treasureId).toResult()

    fun chooseLovedPetCamp(campId: Int): Single<Boolean> =
            competitionApi.chooseLovedPetCamp(campId).toBooleanResult()

    fun getLastRank(userId: String): Single<Pair<String, Int>> =
            Single.create { emitter ->
                if (emitter.isDisposed) {
                    return@create
                }
                // Falls back to -1 when nothing is saved, so the first call for user "42" emits
                // ("42", -1).
                val lastRank = preferences.getInt(userId, -1)
                emitter.onSuccess(Pair(userId, lastRank))
            }

    fun saveLastRank(userId: String, rank: Int) {
        // apply updates the in-memory map at once and writes to disk later, so a following
        // getLastRank already sees the new rank.
        preferences.edit().putInt(userId, rank).apply()
    }

    fun getLastSuperRank(userId: String): Single<Pair<String, Int>> =
            Single.create { emitter ->
                if (emitter.isDisposed) {
                    return@create
                }
                // The suffixed key, for example "42super", keeps this rank apart from the plain
                // "42" entry.
                val lastRank = preferences.getInt(userId + "super", -1)
                emitter.onSuccess(Pair(userId, lastRank))
            }

    fun saveLastSuperRank(userId: String, rank: Int) {
        preferences.edit().putInt(userId + "super", rank).apply()
    }

    fun getLastStreakRank(userId: String): Single<Pair<String, Int>> =
            Single.create { emitter ->
                if (emitter.isDisposed) {
                    return@create
                }
                // The key is the userId plus "streaks"; saveLastStreakRank must build it the same
                // way.
                val lastRank = preferences.getInt(userId + "streaks", -1)
                emitter.onSuccess(Pair(userId, lastRank))
            }

    fun saveLastStreakRank(userId: String, rank: Int) {
        preferences.edit().putInt(userId + "streaks", rank).apply()
    }

    fun getLastLovePetRank(userId: String): Single<Pair<String, Int>> =
            Single.create { emitter ->
                if (emitter.isDisposed) {
                    return@create
                }
                // The key is the userId plus "LovePet"; saveLastLovePetRank must build it the same
                // way.
                val lastRank = preferences.getInt(userId + "LovePet", -1)
                emitter.onSuccess(Pair(userId, lastRank))
            }

    fun saveLastLovePetRank(userId: String, rank: Int) {
        preferences.edit().putInt(userId + "LovePet", rank).apply()
    }

    fun getGameRankList(lastWeek: Int): Single<WeeklyCompetitionInfo> {
        return competitionApi.getGameRankList(lastWeek).toResult()
    }

    fun getWeeklyRankList(gameId: String, lastWeek: Int): Single<Pair<List<RankInfo>?, RankInfo>> {
        // The list stays null when weeklyRankInfo is null, while a null selfRankInfo makes the !!
        // throw, which fails the Single with a NullPointerException.
        return competitionApi
                .getUserRankList(gameId, lastWeek)
                .toResult()
                .map { weeklyRankResp ->
                    Pair(
                            weeklyRankResp.weeklyRankInfo?.map { it.toRankInfo() },
                            weeklyRankResp.selfRankInfo!!.toRankInfo()
                    )
                }
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getRankReward(): Single<WeeklyRewardInfo> {
        return competitionApi.getRankReward().toResult()
    }

}
