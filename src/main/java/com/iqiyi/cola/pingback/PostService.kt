/*
 * Runs package deliveries on a thread pool and routes each package to the Postman registered for
 * its host, handing failures back to StoreOffice. enqueue wraps a package in a DeliveryTask, and
 * requestPopulate queues a PopulateRequest so the next database fetch waits behind deliveries
 * already queued. When the pool rejects work, isOffline is set and packages are parked in storage.
 * The first delivery task that later sees an empty queue starts a populate and clears isOffline.
 * StoreOffice checks canAcceptMore before pulling more packages.
 */
package com.iqiyi.cola.pingback

import android.os.SystemClock
import android.text.TextUtils
import com.iqiyi.cola.pingback.db.PbPackage
import java.util.HashMap
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class PostService(private val pbMgr: PingbackManager) {

    private val lock = Any()

    private val postmen = HashMap<String, Postman>()
    private val postmanFlags = HashMap<String, Boolean>()

    /**
     * Capacity 100: beyond the 2 core threads, extra threads up to 10 start only when this queue
     * is full, and work is rejected once 10 threads are busy and 100 tasks wait.
     */
    private val queue = ArrayBlockingQueue<Runnable>(100)

    @Volatile
    var isOffline: Boolean = false

    val hasPostmen: Boolean
        get() = postmen.size > 0

    private val executor: ThreadPoolExecutor

    init {
        executor = ThreadPoolExecutor(2, 10, 100, TimeUnit.SECONDS, queue,
                object : ThreadFactory {
                    val counter = AtomicInteger(0)

                    override fun newThread(r: Runnable): Thread {
                        val name = "PostMan" + counter.getAndIncrement()
                        val thread = Thread(r, name)
                        thread.priority = Thread.MAX_PRIORITY
                        return thread
                    }
                })
        executor.allowCoreThreadTimeOut(true)
        // A rejected delivery task has its package kept in the database, unless the pool is shut
        // down, in which case the package is lost.
        executor.rejectedExecutionHandler = object : RejectedExecutionHandler {
            override fun rejectedExecution(runnable: Runnable, pool: ThreadPoolExecutor) {
                isOffline = true

                if (runnable is DeliveryTask) {
                    val pack = runnable.pack
                    if (!pool.isShutdown) {
                        PingbackLogger.logInfo("too many packages in queue," + Thread.currentThread().name
                                + " store it to db -- " + pack)
                        PingbackManager.getInstance().storeOffice.store(pack)
                    } else {
                        PingbackLogger.logInfo("post office shutdown, throw away pack --" + pack)
                    }
                } else if (runnable is PopulateRequest) {
                    // A rejected request still queues its FetchTask, which finds the post service
                    // full (or shut down) and ends the round, so a later populate can start.
                    pbMgr.storeOffice.schedulePopulate()
                }
            }
        }
    }

    @Synchronized
    fun registerPostman(host: String, man: Postman, debug: Boolean) {
        postmen[host] = man
        postmanFlags[host] = !debug
    }

    /**
     * A null package, or one with an empty host, is dropped without logging.
     */
    fun enqueue(pack: PbPackage?) {
        if (pack != null && !TextUtils.isEmpty(pack.host)) {
            val task = DeliveryTask(pack)
            executor.execute(task)
            PingbackLogger.logDebug("package added, queue size = " + queue.size)
        }
    }

    fun requestPopulate() {
        val populateRequest = PopulateRequest()
        executor.execute(populateRequest)
    }

    /**
     * The limit of 90 leaves room for a fetched batch: with 89 queued, a batch of 10 brings the
     * queue to 99, still under the capacity of 100, unless other callers enqueue in the meantime.
     */
    fun canAcceptMore(): Boolean {
        return !executor.isShutdown && queue.size < 90
    }

    inner class DeliveryTask(internal val pack: PbPackage) : Runnable {

        /**
         * Taken at construction, so the logged duration includes the time spent waiting in the
         * queue.
         */
        private val startTime: Long

        init {
            startTime = SystemClock.uptimeMillis()
        }

        override fun run() {

            if (pbMgr.isEnabled) {
                PingbackLogger.logDebug(Thread.currentThread().name + " report in offline mode")
                pbMgr.storeOffice.store(pack)
            } else {
                if (!hasPostmen) {
                    throw IllegalStateException("no postman registered")
                }
                val man = postmen[pack.host]
                if (man != null) {

                    var result = false
                    try {
                        // A thrown exception counts the same as a false result.
                        result = man.deliver(pack)
                    } catch (e: Exception) {
                    }

                    if (!result) {
                        // deliver failed
                        PingbackLogger.logDebug(Thread.currentThread().name + " report deliver failed --" + pack)
                        // Each failure costs one life: a package at lifeCount 3 is stored with 2,
                        // and one at 1 drops to 0 and is discarded.
                        pack.lifeCount--

                        if (pack.lifeCount > 0) {
                            pbMgr.storeOffice.store(pack)
                        } else {
                            PingbackLogger.logError("package throw away --" + pack)
                        }
                    } else {
                        // deliver successful
                        PingbackLogger.logDebug(Thread.currentThread().name + " report deliver successful --" + pack)
                    }
                } else {
                    // Even with no postman for the host, the package is decremented and stored.
                    PingbackLogger.logError("no man register for host:" + pack.host)
                    pack.lifeCount--
                    pbMgr.storeOffice.store(pack)
                }

                PingbackLogger.logDebug("package handled, takes " + (SystemClock.uptimeMillis() - startTime)
                        + "ms, queue size : " + queue.size)
            }

            // Once rejections stop and the queue has drained, one task resumes normal delivery;
            // the second check inside the lock keeps two threads from both starting a populate.
            if (isOffline && queue.size == 0) {
                if (!PingbackManager.getInstance().isEnabled && canAcceptMore()
                        && pbMgr.storeOffice.isRunning) {
                    synchronized(lock) {
                        if (isOffline) {
                            //当前数据库选通且队列处理完成，恢复在线模式
                            pbMgr.storeOffice.requestPopulate()
                            isOffline = false
                        }
                    }
                }
            }
        }
    }

    private inner class PopulateRequest : Runnable {

        /**
         * Runs on a PostService thread once the tasks queued ahead of it have been taken, then
         * hands the next fetch to the store thread.
         */
        override fun run() {
            pbMgr.storeOffice.schedulePopulate()
        }
    }
}
