/*
 * Downloads game zip packages into the app cache, checks their MD5 against the URL's file name,
 * unpacks them and confirms the unpacked files, while keeping a local database of game details and
 * roles in step with the server. loadNewGameIndex rebuilds that database and the routing map
 * indexJson, and mapGameId translates ids through it, so download task file names and unpacked
 * folders are named by the mapped id. fetchGameDetail and downloadGame register Callback2
 * listeners in id2CallbackMap under lock; the listener enqueued by createAndStartTask reports
 * progress to them and, when the task ends, verifies, unpacks, notifies and clears the entry.
 * initDownloader and stopDownloader run a serial background queue over every stored game, and
 * checkMultiGameInfo reports whether a set of games is current and downloaded. A game row must
 * already be stored before the fetch and start methods run, because they read it with
 * findById(...)!!.
 */
package com.iqiyi.cola.game.asset

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.iqiyi.cola.game.api.GameService
import com.iqiyi.cola.game.api.model.GameInfo
import com.iqiyi.cola.game.api.model.gson
import com.iqiyi.cola.game.api.model.MainData
import com.iqiyi.cola.game.api.model.GameDetail as ApiGameDetail
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.cola.util.FileUtils
import com.iqiyi.cola.util.SingletonHolder
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.Interceptor
import retrofit2.Retrofit
import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadSerialQueue
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.StatusUtil
import com.liulishuo.okdownload.core.breakpoint.BlockInfo
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend
import java.io.File

/**
 * 管理游戏资源包的下载、校验和解压
 */
class GameAssetManager(public val context: Context) {

    /**
     * Listener for one game's asset request. Several listeners may wait on the same id at once and
     * share one download. Most onComplete and onError deliveries are posted through
     * DensityUtil.runOnUiThread, but onProgress is called directly inside the download listener
     * while lock is held.
     */
    public interface Callback2 {

        /**
         * roleInfoList holds the RoleInfo rows that linkedDao.loadRoles returns for the role ids
         * stored in gameDetail.
         */
        public fun onComplete(gameDetail: GameDetail, roleInfoList: ArrayList<RoleInfo>)

        /**
         * progress is currentOffset divided by the task's totalLength, both in bytes; for example,
         * 25,000,000 of 100,000,000 bytes gives 0.25.
         */
        public fun onProgress(progress: Float, downloaded: Long, total: Long)

        /**
         * 0 网络请求失败或下载未完成
         * 1 MD5校验错误
         * 2 游戏数据库错误
         * 3 ZIP校验错误
         */
        public fun onError(code: Int, throwable: Throwable)

    }

    /**
     * Appended to the mapped game id to form the archive name in cacheDir: id 30 gives "30.zip",
     * and its unpacked folder is cacheDir/30.
     */
    private val zipSuffix = ".zip"
    /**
     * Every DownloadTask in this class is built with the same directory, filename pattern and
     * these settings, so a task built only to query StatusUtil describes the same file as the task
     * that was enqueued.
     */
    private val connectionCount = 16
    /**
     * Passed to setAutoCallbackToUIThread, so okdownload delivers listener events for these tasks
     * on the main thread.
     */
    private val autoCallback = true

    // 按baseUrl复用OkHttpClient和Retrofit
    private val gameApi: GameService = run {
        // No extra interceptors are added to a client created here.
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        // On a cache miss, builds a client and a Retrofit whose Gson converter registers
        // BooleanAdapter for Boolean fields, then stores the pair so later instances with the same
        // baseUrl reuse it.
        var clientPair = ApiClient.clients[baseUrl]
        if (clientPair == null) {
            val client = ApiClient.createClient(*interceptors)
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(Boolean::class.java, BooleanAdapter())
                            .create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            clientPair = Pair(client, retrofit)
            ApiClient.clients[baseUrl] = clientPair
        }
        // Logs the base URL and how many clients are cached so far.
        Logger.debug("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
        clientPair.second.create(GameService::class.java)
    }
    /**
     * Null until initDownloader runs. stopDownloader shuts the queue down but leaves the reference
     * in place.
     */
    private var downloader: DownloadSerialQueue? = null
    /**
     * Uses external cache storage when available, otherwise internal cache. getGameAssetPaths
     * makes the same choice, so loadPath points into the folder where archives are unpacked.
     */
    private val cacheDir: String = if (context.externalCacheDir != null) {
        context.externalCacheDir!!.absolutePath
    } else {
        context.cacheDir.absolutePath
    }

    /**
     * Guards every read and write of id2CallbackMap, including progress and completion delivery
     * from download listeners.
     */
    private val lock = Any()
    /**
     * Replaced by loadNewGameIndex with a list that holds the home-game entries only.
     */
    public var gameDetails: ArrayList<ApiGameDetail> = arrayListOf()
    private val pendingGameDetails = arrayListOf<ApiGameDetail>()

    /**
     * The chatGameMap object from the last index: keys are game ids as strings and values are
     * target ids. It is null until loadNewGameIndex sets it, and mapGameId then returns ids
     * unchanged.
     */
    public var indexJson: JsonElement? = null

    /**
     * Fetches the game index and, in the map step, parses home and chat games, deletes cached
     * assets of outdated games, saves roles, replaces the whole gameDetailDao table, and emits
     * MainData. A missing moduleInfo makes the !! throw, which fails the Single.
     */
    public fun loadNewGameIndex(): Single<MainData> {
        return gameApi.getGameIndex().toResult(false).map { gameIndex ->
            val homeGames = arrayListOf<ApiGameDetail>()
            val pendingGameIds = arrayListOf<ApiGameDetail>()
            // The public property now points at the list filled with home games below.
            gameDetails = pendingGameIds
            // Each element is parsed twice, so homeGames and the public list hold separate
            // objects.
            gameIndex.gameInfo?.homeGameList?.forEach {
                homeGames.add(gson.fromJson(it, ApiGameDetail::class.java))
                pendingGameIds.add(gson.fromJson(it, ApiGameDetail::class.java))
            }
            // Chat games go only into homeGames, so they are stored in the database and returned
            // in MainData as well.
            gameIndex.gameInfo?.chatGameList?.forEach {
                homeGames.add(gson.fromJson(it, ApiGameDetail::class.java))
            }
            // Set before the loop below so that jsonCheck and mapGameId see the new routing map.
            indexJson = gameIndex.gameInfo?.chatGameMap

            // A local list of database rows that shadows the gameDetails property inside this
            // block.
            val gameDetails = arrayListOf<GameDetail>()
            homeGames.forEach { gameDetailFromApi ->

                GameMetaDatabase.getInstance(context).gameDetailDao.getAll().forEach { gameDetailOld ->
                    // 已下载的游戏和新的游戏id相同且老的游戏版本比较旧（去掉index.json中没有的游戏）
                    val jsonCheck = indexJson?.let {
                        it.asJsonObject.keySet().contains(gameDetailFromApi.gameId.toString())
                    } ?: false
                    // Assets are deleted only when the id is not a routing key, the ids match, and
                    // the stored version is numerically lower. For example, a stored version 3 and
                    // a server version 5 for unrouted id 12 remove cacheDir/12 and 12.zip.
                    if (!jsonCheck && gameDetailOld.gameId == gameDetailFromApi.gameId && gameDetailOld.gameVersion.toLong() < gameDetailFromApi.gameVersion.toLong()) {
                        // These paths use the unmapped id from the server.
                        FileUtils.deleteRecursive(File("$cacheDir/${gameDetailFromApi.gameId}"))
                        FileUtils.deleteRecursive(File("$cacheDir/${gameDetailFromApi.gameId}$zipSuffix"))
                        Logger.debug("GameAsset", "delete gameDetail=${gameDetailOld.gameId} version=${gameDetailOld.gameVersion}")

                    }
                }

                val roles = arrayListOf<RoleInfo>()
                gameDetailFromApi.roleInfoList?.forEach { role ->
                    val roleInfo = RoleInfo(role.roleId, role.roleName, role.roleDescription, role.roleSelectImage, role.roleUnSelectImage, role.roleStageImage)
                    roles.add(roleInfo)
                }
                // Roles are saved on their own, and the detail row refers to them only by id
                // through roleIds.
                GameMetaDatabase.getInstance(context).linkedDao.saveRoles(roles.toTypedArray())

                val roleIds = arrayListOf<Int>()
                gameDetailFromApi.roleInfoList?.forEach { role ->
                    roleIds.add(role.roleId)
                }
                // Built from the server entry. Icon fields are converted with toString, and start
                // parameters come from buildLuaLogKey.
                val gameDetail = GameDetail(gameDetailFromApi.gameId,
                        gameDetailFromApi.requiredSp,
                        gameDetailFromApi.gameName,
                        gameDetailFromApi.gameMaxIcon.toString(),
                        gameDetailFromApi.gameMiddleIcon.toString(),
                        gameDetailFromApi.gameMinIcon.toString(),
                        gameDetailFromApi.gameSquareIcon.toString(),
                        roleIds.toIntArray(),
                        gameDetailFromApi.gameVersion,
                        gameDetailFromApi.gameType,
                        gameDetailFromApi.engineType,
                        gameDetailFromApi.indexType,
                        gameDetailFromApi.playerNum,
                        gameDetailFromApi.timeout,
                        gameDetailFromApi.upgradeUrl,
                        gameDetailFromApi.landscape,
                        gameDetailFromApi.iconSize,
                        gameDetailFromApi.tag,
                        gameDetailFromApi.tips,
                        buildLuaLogKey(gameDetailFromApi.gameId),
                        arrayOf())
                // Uses the mapped id, so a routed game loads its target's folder: with indexJson
                // {"12":30}, game 12 gets ".../30".
                gameDetail.loadPath = getGameAssetPaths(context, mapGameId(gameDetail.gameId))
                gameDetails.add(gameDetail)
            }

            // Clearing the table first means games missing from the new index drop out of the
            // database, though their files in cacheDir stay.
            GameMetaDatabase.getInstance(context).gameDetailDao.deleteAll()
            GameMetaDatabase.getInstance(context).gameDetailDao.insertAll(gameDetails.toTypedArray())

            MainData(homeGames.toTypedArray<Any>(), gameIndex.moduleInfo!!)
        }
    }

    //根据index.json的路由
    public fun mapGameId(id: Int): Int {
        val json = indexJson
        if (json == null) {
            return id
        }

        var newId = id
        if (json.asJsonObject.keySet().contains(id.toString())) {
            newId = json.asJsonObject.get(id.toString()).asInt
        }

        return newId
    }

    /**
     * 获取游戏详情
     *
     * @param id
     */
    public fun fetchGameDetail(id: Int, callback: Callback2) {
        // Callers for the same id share one list, so one download notifies them all.
        synchronized(lock) {
            if (id2CallbackMap.get(id) == null) {
                val transferCallbacks = arrayListOf<Callback2>()
                transferCallbacks.add(callback)
                id2CallbackMap.put(id, transferCallbacks)
            } else {
                val transferCallbacks = id2CallbackMap.get(id)!!
                transferCallbacks.add(callback)
                id2CallbackMap.put(id, transferCallbacks)
            }
        }

        // Removes this callback first so the shared download listener will not also notify it. It
        // then loads roles on the io scheduler and checks the unpacked files before reporting.
        fun onSuccess(gameDetail: GameDetail) {
            removeCallback(id, callback)
            Single.just(1).subscribeOn(Schedulers.io()).subscribe({ _ ->

                val roles = GameMetaDatabase.getInstance(context).linkedDao.loadRoles(gameDetail.roleInfoList)
                val transferredRoles = ArrayList<RoleInfo>()
                roles.forEach { role ->
                    transferredRoles.add(role)
                }
                // A COMPLETED task does not prove the files are unpacked. A missing or incomplete
                // folder deletes both folder and zip and reports code 3, and that call runs
                // directly on the io thread.
                if (!isGameReady(mapGameId(id))) {
                    FileUtils.deleteRecursive(File("$cacheDir/${mapGameId(id)}"))
                    FileUtils.deleteRecursive(File("$cacheDir/${mapGameId(id)}$zipSuffix"))
                    callback.onError(3, Throwable("$id: ZIP校验错误"))
                } else {
                    DensityUtil.runOnUiThread(this, {
                        callback.onComplete(gameDetail, transferredRoles)
                    })
                }
            }, { throwable ->
                DensityUtil.runOnUiThread(this, {
                    callback.onError(2, throwable)
                })
            })

        }

        gameApi.getGameInfo(id).toResult(false).subscribe({ gameInfo ->
            val gameDetail = GameMetaDatabase.getInstance(context).gameDetailDao.findById(id)!!
            if (gameDetail.gameVersion == gameInfo.gameVersion) {
                startDownloadTask(id) { task, status ->
                    if (status == StatusUtil.Status.COMPLETED) {
                        onSuccess(gameDetail)
                    } else {
                        // If a task for the same file is already running, the new one ends with
                        // SAME_TASK_BUSY. Its listener then keeps the callbacks registered for the
                        // running download.
                        createAndStartTask(id, callback)
                    }
                }
            } else {
                saveGameDetail(id) {
                    startDownloadTask(id) { task, status ->
                        if (status == StatusUtil.Status.COMPLETED) {
                            // Re-read after saveGameDetail, so onSuccess receives the newly
                            // inserted version.
                            onSuccess(GameMetaDatabase.getInstance(context).gameDetailDao.findById(id)!!)
                        } else {
                            createAndStartTask(id, callback)
                        }
                    }
                }
            }
        }, { throwable ->
            DensityUtil.runOnUiThread(this, {
                // A failed version request is reported as code 0 only to this callback.
                callback.onError(0, throwable)
            })
        })
    }

    /**
     * 创建下载任务
     *
     * @param id
     */
    public fun downloadGame(id: Int, callback: Callback2) {
        synchronized(lock) {
            if (id2CallbackMap.get(id) == null) {
                val transferCallbacks = arrayListOf<Callback2>()
                transferCallbacks.add(callback)
                id2CallbackMap.put(id, transferCallbacks)
            } else {
                val transferCallbacks = id2CallbackMap.get(id)!!
                transferCallbacks.add(callback)
                id2CallbackMap.put(id, transferCallbacks)
            }
        }
        createAndStartTask(id, callback)
    }

    /**
     * 移除回调接口
     *
     * @param id
     * @param callback2
     */
    public fun removeCallback(id: Int, callback2: Callback2?) {
        synchronized(lock) {
            if (callback2 == null) {
                return
            }
            val callbacks = id2CallbackMap.get(id)
            val iterator = callbacks?.iterator() ?: return
            while (iterator.hasNext()) {
                if (iterator.next() == callback2) {
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Maps the caller's game id to the callbacks waiting on it. Entries are removed when a task
     * ends (except on SAME_TASK_BUSY) and by notifyError.
     */
    private val id2CallbackMap = hashMapOf<Int, ArrayList<Callback2>>()

    /**
     * Fetches the latest detail from the server and replaces the stored row. It calls complete on
     * the thread that delivers the response. A request failure reports code 0 to every callback
     * waiting on id.
     */
    public fun saveGameDetail(id: Int, complete: () -> Unit) {
        gameApi.getGameDetail(id).toResult(false).subscribe({ gameDetailFromApi ->
            if (StatusUtil.getStatus(DownloadTask.Builder(gameDetailFromApi.upgradeUrl, File(cacheDir))
                    .setFilename("${mapGameId(id)}$zipSuffix")
                    .setConnectionCount(connectionCount)
                    .setAutoCallbackToUIThread(autoCallback)
                    .build()) != StatusUtil.Status.RUNNING) {
                FileUtils.deleteRecursive(File("$cacheDir/${mapGameId(id)}"))
                FileUtils.deleteRecursive(File("$cacheDir/${mapGameId(id)}$zipSuffix"))
            }
            val roles = arrayListOf<RoleInfo>()
            gameDetailFromApi.roleInfoList?.forEach { role ->
                val roleInfo = RoleInfo(role.roleId, role.roleName, role.roleDescription, role.roleSelectImage, role.roleUnSelectImage, role.roleStageImage)
                roles.add(roleInfo)
            }
            GameMetaDatabase.getInstance(context).linkedDao.saveRoles(roles.toTypedArray())

            val roleIds = arrayListOf<Int>()
            gameDetailFromApi.roleInfoList?.forEach { role ->
                roleIds.add(role.roleId)
            }
            val gameDetail = GameDetail(gameDetailFromApi.gameId,
                    gameDetailFromApi.requiredSp,
                    gameDetailFromApi.gameName,
                    gameDetailFromApi.gameMaxIcon.toString(),
                    gameDetailFromApi.gameMiddleIcon.toString(),
                    gameDetailFromApi.gameMinIcon.toString(),
                    gameDetailFromApi.gameSquareIcon.toString(),
                    roleIds.toIntArray(),
                    gameDetailFromApi.gameVersion,
                    gameDetailFromApi.gameType,
                    gameDetailFromApi.engineType,
                    gameDetailFromApi.indexType,
                    gameDetailFromApi.playerNum,
                    gameDetailFromApi.timeout,
                    gameDetailFromApi.upgradeUrl,
                    gameDetailFromApi.landscape,
                    gameDetailFromApi.iconSize,
                    gameDetailFromApi.tag,
                    gameDetailFromApi.tips,
                    buildLuaLogKey(gameDetailFromApi.gameId),
                    arrayOf()
            )
            // Stored loadPath uses the mapped id, matching where the archive will be unpacked.
            gameDetail.loadPath = getGameAssetPaths(context, mapGameId(gameDetail.gameId))
            GameMetaDatabase.getInstance(context).gameDetailDao.insert(gameDetail)
            complete()
        }, { throwable ->
            notifyError(id, 0, throwable)
        })
    }

    /**
     * 查询游戏下载任务的状态
     *
     * @param id 游戏id
     */
    public fun startDownloadTask(id: Int, result: (DownloadTask, StatusUtil.Status) -> Unit) {
        Single.just(1).observeOn(Schedulers.io()).subscribe({
            // Reads the row for the mapped id, so a routed game needs its target's row stored.
            val gameDetail = GameMetaDatabase.getInstance(context).gameDetailDao.findById(mapGameId(id))!!
            val task = DownloadTask.Builder(gameDetail.upgradeUrl, File(cacheDir))
                    .setFilename("${mapGameId(id)}$zipSuffix")
                    .setConnectionCount(connectionCount)
                    .setAutoCallbackToUIThread(autoCallback)
                    .build()
            val status = StatusUtil.getStatus(task)
            Logger.debug("GameAsset", gameDetail.upgradeUrl + "-----" + status.name)
            result(task, status)

        }, { throwable -> notifyError(id, 2, throwable) })
    }

    private object IgnoreStatusError : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
        }

    }

    /**
     * 创建并启动下载任务
     *
     * @param id
     * @param callback
     */
    public fun createAndStartTask(id: Int, callback: Callback2) {
        Single.just(1).observeOn(Schedulers.io()).subscribe({
            val gameDetailFinal = GameMetaDatabase.getInstance(context).gameDetailDao.findById(mapGameId(id))!!
            val task = DownloadTask.Builder(gameDetailFinal.upgradeUrl, File(cacheDir))
                    .setFilename("${mapGameId(id)}$zipSuffix")
                    .setConnectionCount(connectionCount)
                    .setAutoCallbackToUIThread(autoCallback)
                    .build()

            // Trace messages in this listener are written at error level.
            Logger.error("GameAsset", "createTask: ${gameDetailFinal.upgradeUrl}")

            // enqueue returns at once, and the listener below receives events on the main thread
            // because of autoCallback.
            task.enqueue(object : DownloadListener4WithSpeed() {
                override fun infoReady(task: DownloadTask, info: BreakpointInfo, fromBreakpoint: Boolean, model: Listener4SpeedAssistExtend.Listener4SpeedModel) {
                }

                override fun progressBlock(task: DownloadTask, blockIndex: Int, currentOffset: Long, blockSpeed: SpeedCalculator) {
                }

                override fun blockEnd(task: DownloadTask, blockIndex: Int, info: BlockInfo?, blockSpeed: SpeedCalculator) {
                }

                override fun taskStart(task: DownloadTask) {
                    Logger.error("GameAsset", "taskStart")
                }

                override fun connectTrialEnd(task: DownloadTask, code: Int, headerFields: MutableMap<String, MutableList<String>>) {
                    Logger.error("GameAsset", "connectTrialEnd")

                }

                override fun connectStart(task: DownloadTask, blockIndex: Int, requestHeaderFields: MutableMap<String, MutableList<String>>) {
                    Logger.error("GameAsset", "connectStart")
                }

                override fun fetchEnd(task: DownloadTask, blockIndex: Int, contentLength: Long) {
                    Logger.error("GameAsset", "fetchEnd")

                }

                override fun connectEnd(task: DownloadTask, blockIndex: Int, responseCode: Int, headerFields: MutableMap<String, MutableList<String>>) {
                    Logger.error("GameAsset", "connectEnd")
                }

                // Under lock, sends each registered callback the fraction of bytes done. Nothing
                // is sent while StatusUtil has no breakpoint info for the task.
                override fun progress(task: DownloadTask, currentOffset: Long, taskSpeed: SpeedCalculator) {
                    synchronized(lock) {
                        val callbacks = id2CallbackMap.get(id)
                        callbacks?.forEach {
                            val totalLength = StatusUtil.getCurrentInfo(task)
                            if (totalLength != null) {
                                Logger.debug("GameAsset", "progress: ${currentOffset} / ${totalLength.totalLength}")
                                it.onProgress(currentOffset.toFloat() / totalLength.totalLength, currentOffset, totalLength.totalLength)
                            }
                        }
                    }
                }

                override fun connectTrialStart(task: DownloadTask, requestHeaderFields: MutableMap<String, MutableList<String>>) {
                    Logger.error("GameAsset", "connectTrialStart")
                }

                // Verification and unzipping are moved onto the io scheduler, off the main thread
                // where this callback runs.
                override fun taskEnd(task: DownloadTask, realCause: EndCause, e: Exception?, model: SpeedCalculator) {
                    Logger.error("GameAsset", "taskEnd")
                    Single.just(1).observeOn(Schedulers.io()).subscribe({
                        if (realCause == EndCause.COMPLETED) {
                            // Computes the MD5 of the downloaded archive on disk.
                            val md5Computed = FileUtils.getFileMD5("$cacheDir/${mapGameId(gameDetailFinal.gameId)}$zipSuffix")
                            // The expected MD5 is the URL's last path segment without its
                            // extension: ".../a/b/HASH.zip" gives "HASH". The comparison is exact
                            // string equality with FileUtils.getFileMD5's output.
                            val md5Acquired = gameDetailFinal.upgradeUrl.substring(
                                    gameDetailFinal.upgradeUrl.lastIndexOf("/") + 1,
                                    gameDetailFinal.upgradeUrl.lastIndexOf(".")
                            )
                            if (md5Acquired == md5Computed) {
                                Logger.debug("GameAsset", "md5Acquired == md5Computed")
                                // Unpacks into cacheDir itself, and skips this when the folder
                                // already exists. isGameReady then looks for cacheDir/<mapped
                                // id>/md5List.json, so the archive must produce that folder.
                                if (!File("$cacheDir/${mapGameId(gameDetailFinal.gameId)}").isDirectory) {
                                    FileUtils.unzipFile(File("$cacheDir/${mapGameId(gameDetailFinal.gameId)}$zipSuffix"), File(cacheDir))
                                }
                                // Fills loadPath and startParams on the in-memory object passed to
                                // callbacks; the database row is not updated here.
                                gameDetailFinal.loadPath = getGameAssetPaths(context, mapGameId(gameDetailFinal.gameId))
                                gameDetailFinal.startParams = buildLuaLogKey(gameDetailFinal.gameId)
                                val roles = GameMetaDatabase.getInstance(context).linkedDao.loadRoles(gameDetailFinal.roleInfoList)
                                val transferredRoles = ArrayList<RoleInfo>()
                                roles.forEach { role ->
                                    transferredRoles.add(role)
                                }
                                // Files listed in md5List.json are missing, so both folder and zip
                                // are deleted and every waiting callback gets code 3.
                                if (!isGameReady(mapGameId(gameDetailFinal.gameId))) {
                                    FileUtils.deleteRecursive(File("$cacheDir/${mapGameId(gameDetailFinal.gameId)}"))
                                    FileUtils.deleteRecursive(File("$cacheDir/${mapGameId(gameDetailFinal.gameId)}$zipSuffix"))

                                    notifyError(id, 3, Throwable("$id: ZIP校验错误"))
                                } else {
                                    // Posts onComplete to each waiting callback, then removes the
                                    // entry so later requests start a fresh list.
                                    synchronized(lock) {
                                        val callbacks = id2CallbackMap.get(id)
                                        callbacks?.forEach {
                                            DensityUtil.runOnUiThread(this, {
                                                it.onComplete(gameDetailFinal, transferredRoles)
                                            })
                                        }
                                        id2CallbackMap.remove(id)
                                    }
                                }
                            } else {
                                // On a mismatch only the zip is deleted, and every waiting
                                // callback gets code 1.
                                Logger.debug("GameAsset", "md5Acquired != md5Computed")
                                FileUtils.deleteRecursive(File("$cacheDir/${mapGameId(gameDetailFinal.gameId)}$zipSuffix"))
                                synchronized(lock) {
                                    val callbacks = id2CallbackMap.get(id)
                                    callbacks?.forEach {
                                        DensityUtil.runOnUiThread(this, {
                                            it.onError(1, Throwable("$id: MD5校验错误"))
                                        })
                                    }
                                    id2CallbackMap.remove(id)
                                }
                            }

                        } else {
                            // A failed, cancelled or otherwise unfinished task reports code 0 and
                            // clears the entry. SAME_TASK_BUSY means an identical task is already
                            // running, so callbacks stay registered for that task's own taskEnd.
                            synchronized(lock) {
                                val callbacks = id2CallbackMap.get(id)
                                callbacks?.forEach {
                                    if (realCause != EndCause.SAME_TASK_BUSY) {
                                        DensityUtil.runOnUiThread(this, {
                                            it.onError(0, Throwable("下载未完成"))
                                        })
                                    }
                                }
                                if (realCause != EndCause.SAME_TASK_BUSY) {
                                    id2CallbackMap.remove(id)
                                }
                            }
                        }
                    }, { throwable -> notifyError(id, 2, throwable) })

                }
            })

        }, { throwable ->
            DownloadErrorLogger.accept(throwable)
            // Covers a missing game row or a failure building the task: the error is logged and
            // reported as code 2.
            notifyError(id, 2, throwable)
        })

    }

    /**
     * Logs a fixed message and does not record the throwable's details.
     */
    private object DownloadErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Logger.error("GameAsset", "GameAsset download single error")
        }
    }

    /**
     * Removing the entry under lock means each callback is notified at most once here. It does
     * nothing when no callbacks are registered for id.
     */
    private fun notifyError(id: Int, code: Int, throwable: Throwable) {
        synchronized(lock) {
            id2CallbackMap.remove(id)?.forEach {
                DensityUtil.runOnUiThread(this, {
                    it.onError(code, throwable)
                })
            }
        }
    }


    /**
     * 初始化下载管理
     */
    public fun initDownloader() {
        if (!isIdle) {
            return
        }
        isIdle = false
        downloader = DownloadSerialQueue(object : DownloadListener {

            // Unlike createAndStartTask's listener, this one checks no existing folder, runs no
            // isGameReady, and notifies no callbacks.
            override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
                Single.just(1).observeOn(Schedulers.io()).subscribe({
                    // Unfinished tasks are ignored silently, with no cleanup.
                    if (cause != EndCause.COMPLETED) return@subscribe
                    // task.filename is "<mapped id>.zip", built in the loop below.
                    val md5Computed = FileUtils.getFileMD5("$cacheDir/${task.filename}")
                    val md5Acquired = task.url.substring(
                            task.url.lastIndexOf("/") + 1,
                            task.url.lastIndexOf(".")
                    )
                    if (md5Acquired == md5Computed) {
                        Logger.debug("GameAsset", "md5Acquired == md5Computed")
                        FileUtils.unzipFile(File("$cacheDir/${task.filename}"), File(cacheDir))
                    } else {
                        Logger.debug("GameAsset", "md5Acquired != md5Computed")
                        FileUtils.deleteRecursive(File("$cacheDir/${task.filename}"))
                    }

                }, IgnoreNetworkError)
            }

            override fun taskStart(task: DownloadTask) {
            }

            override fun connectEnd(task: DownloadTask, blockIndex: Int, responseCode: Int, headerFields: MutableMap<String, MutableList<String>>) {
            }

            override fun fetchStart(task: DownloadTask, blockIndex: Int, currentOffset: Long) {
            }

            override fun connectTrialEnd(task: DownloadTask, responseCode: Int, headerFields: MutableMap<String, MutableList<String>>) {
            }

            override fun downloadFromBreakpoint(task: DownloadTask, info: BreakpointInfo) {
            }

            override fun downloadFromBeginning(task: DownloadTask, info: BreakpointInfo, cause: ResumeFailedCause) {
            }

            override fun connectTrialStart(task: DownloadTask, requestHeaderFields: MutableMap<String, MutableList<String>>) {
            }

            override fun fetchProgress(task: DownloadTask, blockIndex: Int, currentOffset: Long) {
            }

            override fun connectStart(task: DownloadTask, blockIndex: Int, requestHeaderFields: MutableMap<String, MutableList<String>>) {
            }

            override fun fetchEnd(task: DownloadTask, blockIndex: Int, currentOffset: Long) {
            }

        })
        Single.just(1).observeOn(Schedulers.io()).subscribe({
            val allDetails = GameMetaDatabase.getInstance(context).gameDetailDao.getAll()
            // For each stored row, finds the row whose id equals the mapped id. With rows 12 and
            // 30 and map {"12":30}, both iterations use row 30 and enqueue 30.zip. If row 30 were
            // absent, row 12's own URL would be saved as 30.zip.
            allDetails.forEach { gameDB ->
                // 按index.json的路由找到实际要下载的游戏
                var gameDetail = gameDB
                allDetails.forEach { other ->
                    if (other.gameId == mapGameId(gameDB.gameId)) {
                        gameDetail = other
                    }
                }
                val task = DownloadTask.Builder(gameDetail.upgradeUrl, File(cacheDir))
                    .setFilename("${mapGameId(gameDetail.gameId)}$zipSuffix")
                    .setConnectionCount(connectionCount)
                    .setAutoCallbackToUIThread(autoCallback)
                    .build()
                Logger.error("GameAsset", "createTask: ${gameDetail.upgradeUrl}")
                downloader?.enqueue(task)
            }
        }, IgnoreDispatchError)
    }

    private object IgnoreDispatchError : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
        }

    }

    private object IgnoreNetworkError : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
        }
    }

    /**
     * 停止下载管理
     */
    public fun stopDownloader() {
        if (isIdle) {
            return
        }
        isIdle = true
        downloader?.shutdown()
    }

    /**
     * True before initDownloader and after stopDownloader.
     */
    private var isIdle = true

    /**
     * Used by isGameReady to parse md5List.json.
     */
    private val gson = Gson()


    /**
     * Reads cacheDir/<gameId>/md5List.json, a JSON array of objects with "arcname" and "md5". It
     * returns true only when every arcname exists under cacheDir. For example,
     * {"arcname":"30/main.lua"} needs cacheDir/30/main.lua. A missing manifest gives false, an
     * empty array gives true, and only existence is checked.
     */
    private fun isGameReady(gameId: Int): Boolean {
        if (!File("$cacheDir/$gameId/md5List.json").exists()) {
            return false
        }
        var isReady = true
        val gameAssetInfoArray = FileUtils.readString("$cacheDir/$gameId/md5List.json")
        val jsonArray = gson.fromJson(gameAssetInfoArray, JsonArray::class.java)
        jsonArray.forEach { jsonElement ->
            val arcName = jsonElement.asJsonObject.get("arcname").asString
            val md5 = jsonElement.asJsonObject.get("md5").asString
            if (!File("$cacheDir/$arcName").exists()) {
                Logger.debug("GameAsset", "$cacheDir/${arcName}不存在")
                isReady = false
            }
        }
        return isReady
    }

    /**
     * check game info and (re)download
     *
     * @param gameIds game ids to check
     */
    public fun checkMultiGameInfo(gameIds: Collection<Int>): Maybe<Boolean> {
        // Ids are joined with commas: [3, 7] becomes "3,7".
        return gameApi.getMultiGameInfo(gameIds.joinToString(",")).toResult(false)
                .toObservable()
                .observeOn(Schedulers.io())
                .flatMap(FlattenGameList)
                .flatMap { gameInfo ->
                    Observable.fromCallable {
                    try {
                        val gameDetail = GameMetaDatabase.getInstance(context).gameDetailDao.findById(gameInfo.gameId)!!
                        if (gameInfo.gameVersion != gameDetail.gameVersion) {
                            // The catch below also catches this and rewraps it as
                            // GameAssetStateOne, so both cases reach the same handler.
                            throw GameAssetStateTwo(gameInfo)
                        }
                        // Returns false for a current game whose download is not complete, and
                        // this path triggers no refresh.
                        isGameDownloaded(gameDetail)
                    } catch (e: Exception) {
                        throw GameAssetStateOne(gameInfo)
                    }
                }
                .onErrorResumeNext { throwable: Throwable ->
                    if (throwable is GameAssetStateOne) {
                        // Recovery is applied per game inside flatMap, so one stale game does not
                        // fail the others.
                        return@onErrorResumeNext checkAndDownloadGame(throwable.gameInfo.gameId)
                    } else if (throwable is GameAssetStateTwo) {
                        return@onErrorResumeNext checkAndDownloadGame(throwable.gameInfo.gameId)
                    } else {
                        // Other errors, such as a failed refresh request, terminate the whole
                        // Maybe with an error.
                        throw throwable
                    }
                }
                }
                .reduce(BothTrueCombiner)
                .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Turns the server's list into one emission per game so each can be checked separately.
     */
    private object FlattenGameList : Function<List<GameInfo>, Observable<GameInfo>> {
        override fun apply(gameInfos: List<GameInfo>): Observable<GameInfo> {
            return Observable.fromIterable(gameInfos)
        }

    }

    /**
     * 两个结果都为true时才为true
     */
    private object BothTrueCombiner : BiFunction<Boolean, Boolean, Boolean> {
        /**
         * Combines two emitted results with logical AND.
         */
        override fun apply(a: Boolean, b: Boolean): Boolean {
            return a && b
        }

    }

    /**
     * save the latest game detail and emit true if its download task is completed
     *
     * @param gameId id of game to check
     */
    private fun checkAndDownloadGame(gameId: Int): Observable<Boolean> {
        return gameApi.getGameDetail(gameId)
                .toResult(false)
                .toObservable()
                .observeOn(Schedulers.io())
                .flatMap { gameDetailFromApi ->
                    val task = DownloadTask.Builder(gameDetailFromApi.upgradeUrl, File(cacheDir))
                    .setFilename("${mapGameId(gameId)}$zipSuffix")
                    .setConnectionCount(connectionCount)
                    .setAutoCallbackToUIThread(autoCallback)
                    .build()

                    if (StatusUtil.getStatus(task) != StatusUtil.Status.RUNNING) {
                        FileUtils.deleteRecursive(File("$cacheDir/${mapGameId(gameId)}"))
                        FileUtils.deleteRecursive(File("$cacheDir/${mapGameId(gameId)}$zipSuffix"))
                    }
                    val roles = arrayListOf<RoleInfo>()
                    gameDetailFromApi.roleInfoList?.forEach { role ->
                        val roleInfo = RoleInfo(role.roleId, role.roleName, role.roleDescription, role.roleSelectImage, role.roleUnSelectImage, role.roleStageImage)
                        roles.add(roleInfo)
                    }
                    GameMetaDatabase.getInstance(context).linkedDao.saveRoles(roles.toTypedArray())

                    val roleIds = arrayListOf<Int>()
                    gameDetailFromApi.roleInfoList?.forEach { role ->
                        roleIds.add(role.roleId)
                    }
                    val gameDetail = GameDetail(gameDetailFromApi.gameId,
                            gameDetailFromApi.requiredSp,
                            gameDetailFromApi.gameName,
                            gameDetailFromApi.gameMaxIcon.toString(),
                            gameDetailFromApi.gameMiddleIcon.toString(),
                            gameDetailFromApi.gameMinIcon.toString(),
                            gameDetailFromApi.gameSquareIcon.toString(),
                            roleIds.toIntArray(),
                            gameDetailFromApi.gameVersion,
                            gameDetailFromApi.gameType,
                            gameDetailFromApi.engineType,
                            gameDetailFromApi.indexType,
                            gameDetailFromApi.playerNum,
                            gameDetailFromApi.timeout,
                            gameDetailFromApi.upgradeUrl,
                            gameDetailFromApi.landscape,
                            gameDetailFromApi.iconSize,
                            gameDetailFromApi.tag,
                            gameDetailFromApi.tips,
                            buildLuaLogKey(gameDetailFromApi.gameId),
                            arrayOf()
                    )
                    // loadPath uses the mapped form of the id that was asked for.
                    gameDetail.loadPath = getGameAssetPaths(context, mapGameId(gameId))
                    GameMetaDatabase.getInstance(context).gameDetailDao.insert(gameDetail)
                    Observable.just(StatusUtil.getStatus(task) == StatusUtil.Status.COMPLETED)

                }

    }


    /**
     * returns true if the download task of the game is completed
     *
     * @param gameDetail game to check
     */
    private fun isGameDownloaded(gameDetail: GameDetail): Boolean {
        val task = DownloadTask.Builder(gameDetail.upgradeUrl, File(cacheDir))
                    .setFilename("${mapGameId(gameDetail.gameId)}$zipSuffix")
                    .setConnectionCount(connectionCount)
                    .setAutoCallbackToUIThread(autoCallback)
                    .build()
        return StatusUtil.getStatus(task) == StatusUtil.Status.COMPLETED
    }

    private object IgnoreTaskEndError : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {


        }

    }

    /**
     * The single instance is built from applicationContext, so it does not hold on to whatever
     * context the first caller passed.
     */
    public companion object : SingletonHolder<GameAssetManager, Context>({ GameAssetManager(it.applicationContext) }) {
        // Builds the JSON start parameters for a game: its id as a string, heartBeatTime 0, the
        // API base URL as domain, and isDebug 1 with saveGameLog true only when LUA_LOG is
        // loggable at VERBOSE.
        public fun buildLuaLogKey(id: Int): String {
            // The game logs (and saves its log) only when the LUA_LOG tag is loggable.
            val debug = Log.isLoggable("LUA_LOG", Log.VERBOSE)
            return StartParam(gameId = id.toString(), heartBeatTime = 0, domain = ApiConfig.baseUrl, isDebug = if (debug) 1 else 0, saveGameLog = debug).toJson()
        }

        // Returns one path, <cache root>/<gameId>, using the same cache root rule as cacheDir.
        // Callers pass the mapped id.
        public fun getGameAssetPaths(context: Context, gameId: Int): Array<String> {
            val paths = arrayListOf<String>()
            paths.add("${(context.externalCacheDir ?: context.cacheDir).absolutePath}/$gameId")
            return paths.toTypedArray()
        }
    }


}
