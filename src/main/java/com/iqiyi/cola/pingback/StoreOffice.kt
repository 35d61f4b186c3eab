/*
 * Saves packages to the Room database and pulls them back out for redelivery, with all work on one
 * store thread so database tasks run in submission order. store queues a StoreTask.
 * requestPopulate queues a PopulateTask, which clears pop flags and starts a round of FetchTasks;
 * each FetchTask reads a batch of up to 10, deletes it and hands it to PostService. The populating
 * flag lets only one round run at a time, and each exit from a fetch clears it. Because the work
 * queue is unbounded, tasks are rejected only after shutdown, and the handler just logs what was
 * lost.
 */
package com.iqiyi.cola.pingback

import com.iqiyi.cola.pingback.db.PbDatabase
import com.iqiyi.cola.pingback.db.PbPackage
import java.util.ArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class StoreOffice internal constructor(private val pbMgr: PingbackManager) {

    internal interface StoreMan {
        fun store(pack: PbPackage)
    }

    internal interface PopulateMan {
        fun populate()

        fun schedulePopulate()
    }

    @Volatile
    private var database: PbDatabase? = null

    @Volatile
    private var autoPopulate: Boolean = false

    private val executor: ThreadPoolExecutor

    val isRunning: Boolean
        get() = !executor.isShutdown

    internal val storeMan: StoreMan

    internal val populateMan: PopulateMan

    init {
        storeMan = StoreManImpl()
        populateMan = PopulateManImpl()
        // One thread and an unbounded queue serialize all store, populate and fetch tasks; the
        // thread ends after 100 idle seconds and is recreated for the next task.
        executor = ThreadPoolExecutor(1, 1, 100, TimeUnit.SECONDS, LinkedBlockingQueue(),
                ThreadFactory {
                    val thread = Thread(it, "StoreOffice")
                    thread.priority = Thread.MAX_PRIORITY
                    thread
                })
        executor.allowCoreThreadTimeOut(true)
        executor.rejectedExecutionHandler = RejectedExecutionHandler { runnable, _ ->
            if (runnable is StoreTask) {
                PingbackLogger.logError("Store office shutdown, package throw away.")
            } else if (runnable is PopulateTask) {
                PingbackLogger.logDebug("Store office shutdown, populate canceled.")
            } else {
                PingbackLogger.logDebug("Store office shutdown, task canceled.")
            }
        }
    }

    fun attachDatabase(db: PbDatabase, autoPopulate: Boolean) {
        this.database = db
        this.autoPopulate = autoPopulate
    }

    fun store(pack: PbPackage) {
        val task = StoreTask(pack)
        executor.execute(task)
    }

    fun requestPopulate() {
        val task = PopulateTask()
        executor.execute(task)
    }

    fun schedulePopulate() {
        populateMan.schedulePopulate()
    }

    internal inner class StoreManImpl : StoreMan {

        override fun store(pack: PbPackage) {

            if (database == null) {
                PingbackLogger.logError("Store office database is null, package throw away --" + pack)
            } else {
                PingbackLogger.logDebug("StoreMan store to db -- $pack")
                    // A marked package is skipped by fetches until the next populate clears the
                    // flags, so a package that fails again within a round is not fetched again in
                    // that round.
                    pack.popFlag = 1

                database?.getPbPackageDao()?.insert(pack)

                PingbackLogger.logDebug("StoreMan store to db -- $pack")
            }
        }
    }

    internal inner class PopulateManImpl : PopulateMan {

        @Volatile
        private var populating: Boolean = false

        /**
         * The guards run before populating is set, so a cancelled populate leaves any round
         * already running untouched.
         */
        override fun populate() {
            if (database == null) {
                PingbackLogger.logError("Store office database is null, populate canceled")
                return
            }

            if (!pbMgr.postService.canAcceptMore()) {
                PingbackLogger.logInfo("Post Service not available, populate canceled!")
                return
            }

            if (pbMgr.isEnabled) {
                PingbackLogger.logInfo("In offline mode, populate canceled!")
                return
            }

            if (populating) {
                PingbackLogger.logError("Store office populating, takes no action.")
                return
            }

            populating = true

            // Stored packages all become fetchable again.
            database?.getPbPackageDao()?.resetPopFlags()
            // Queued on the same single thread, so the first fetch runs after any stores already
            // waiting.
            schedulePopulate()
        }

        override fun schedulePopulate() {
            val fetchTask = FetchTask()
            executor.execute(fetchTask)
        }


        private inner class FetchTask : Runnable {


            override fun run() {
                // Conditions are checked again because they may have changed since the round
                // began; each early return clears populating so a later populate can start.
                if (!pbMgr.postService.canAcceptMore()) {
                    PingbackLogger.logInfo("Post Service not available, abort fetch and deliver.")
                    populating = false
                    return
                }

                if (pbMgr.isEnabled) {
                    PingbackLogger.logInfo("In offline mode, abort fetch and deliver.")
                    populating = false
                    return
                }

                if (database == null) {
                    PingbackLogger.logError("Store office database is null, abort fetch and deliver.")
                    populating = false
                    return
                }

                val packs = ArrayList<PbPackage>()
                try {
                    //取出这些包

                    val db = database
                    // Deleting the batch right after reading it keeps the next fetch from
                    // returning the same rows; failed deliveries are stored back by DeliveryTask.
                    if (db != null) {
                        // Reads up to 10 stored packages whose pop flag is clear.
                        packs.addAll(db.getPbPackageDao().getAll())

                        //把取出来的包从数据库删除；投递失败的包会再存回来

                        db.getPbPackageDao().delete(packs)
                        PingbackLogger.logDebug("populateMan populate " + packs.size + " packages from db to delivery")
                    }
                } catch (e: Exception) {
                    // A database error ends the round without enqueuing anything read in this run.
                    populating = false
                    return
                }

                // A full batch of 10 suggests more rows remain, so another fetch is requested
                // through PostService; with 25 stored packages the round fetches 10, 10 and 5, and
                // with 20 it ends on an empty third fetch.
                val resultSize = packs.size
                //把这些包扔进队列

                for (pack in packs) {
                    pbMgr.postService.enqueue(pack)
                }

                //取满10个则继续populate，否则置populating为false停止populate

                if (resultSize == 10) {
                    pbMgr.postService.requestPopulate()
                } else {
                    populating = false
                }
            }

        }
    }

    private inner class StoreTask(private val pack: PbPackage) : Runnable {

        override fun run() {
            try {
                // Exceptions are logged instead of escaping, so a failed insert loses only this
                // package.
                storeMan.store(pack)
            } catch (e: Exception) {
                PingbackLogger.logError("Exception when store pack " + e.message)
                e.printStackTrace()
            }

        }
    }

    private inner class PopulateTask : Runnable {

        override fun run() {
            try {
                // Exceptions are logged rather than thrown out of the store thread.
                populateMan.populate()
            } catch (e: Exception) {
                PingbackLogger.logError("Exception when populate packs " + e.message)
                e.printStackTrace()
            }

        }
    }


}
