/*
 * Shows dialogs one at a time in priority order. A single worker thread takes a request, posts the
 * fragment transaction to the main thread after a 500 ms delay, then waits on a condition until
 * signalQueue is called by a dismissal or a failed show. start must run before anything is shown,
 * and reset stops the worker and drops queued requests. Deferrable requests are parked while not
 * paused and requeued by setPaused.
 */
package com.iqiyi.cola.dialog

import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.util.DensityUtil
import java.util.Comparator
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.locks.ReentrantLock

object DialogManager {
    /**
     * 20 is only the initial capacity, and the queue grows as needed.
     */
    private val queue = PriorityBlockingQueue<DialogRequest>(20, PriorityComparator)
    private val queueLock = ReentrantLock()
    private val queueCondition = queueLock.newCondition()
    private val pendingRequests = ArrayList<DialogRequest>()
    private val pendingLock = ReentrantLock()
    /**
     * Written by callers and read by the worker thread.
     */
    @Volatile private var paused = false
    private var worker: Thread? = null
    private val showDelay = 500L

    /**
     * Wakes only a thread already waiting in await; with no waiter the signal has no effect.
     */
    fun signalQueue() {
        queueLock.lockInterruptibly()
        try {
            queueCondition.signal()
        } finally {
            queueLock.unlock()
        }
    }

    fun enqueue(req: DialogRequest) {
        queue.add(req)
    }

    fun setPaused(paused: Boolean) {
        this.paused = paused
        pendingLock.lockInterruptibly()
        try {
            // Requeues every parked request whatever the new value, so the worker checks each one
            // again.
            pendingRequests.forEach { queue.add(it) }
            pendingRequests.clear()
        } finally {
            pendingLock.unlock()
        }
    }

    fun reset() {
        // The interrupt makes take or await throw, which ends the loop.
        worker?.interrupt()
        worker = null
        queue.clear()
    }

    fun start() {
        try {
            // Stops any earlier worker so only one thread takes requests.
            worker?.interrupt()
            worker = Thread(requestLoop, "DialogManager")
            worker?.start()
        } catch (e: Exception) {
            Logger.instance.errorWithThrowable("DialogManager", "thread start exception", e)
        }
    }

    // Takes requests one by one and waits until the shown dialog signals before taking the next
    private val requestLoop: () -> Unit = {
        try {
            while (!Thread.interrupted()) {
                queue.take()?.let { req ->
                    if (req.deferrable && !paused) {
                        pendingLock.lockInterruptibly()
                        try {
                            pendingRequests.add(req)
                        } finally {
                            pendingLock.unlock()
                        }
                        return@let
                    }
                    if (req.action == null) {
                        // Delayed by 500 ms, and run on the main thread because fragment
                        // transactions happen there.
                        DensityUtil.mainHandler().postDelayed({ showFragment(req) }, showDelay)
                    } else {
                        DensityUtil.mainHandler().post {
                            req.action!!.run()
                            DensityUtil.mainHandler().postDelayed({ showFragment(req) }, showDelay)
                        }
                    }
                    queueLock.lockInterruptibly()
                    try {
                        // Blocks until signalQueue is called, normally from the shown dialog's
                        // onDismiss.
                        queueCondition.await()
                    } finally {
                        queueLock.unlock()
                        // Drops the dialog reference once the request is finished.
                        req.dialog = null
                    }
                }
            }
        } catch (e: InterruptedException) {
            Logger.instance.errorWithThrowable("DialogManager", "thread interrupt, abort!", e)
        }
    }

    private fun showFragment(req: DialogRequest): Boolean {
        if (req.dialog == null) {
            // Gives a subclass the chance to create the dialog when none was set.
            req.prepare()
        }
        req.dialog?.let { dialog ->
            req.fragmentManager?.let {
                val ft = it.beginTransaction()
                val prev = it.findFragmentByTag(req.tag)
                if (prev != null) {
                    ft.remove(prev)
                }
                ft.add(dialog, req.tag)
                // Commits synchronously, so the dialog is added before this method returns.
                ft.commitNow()
                return true
            }
        }
        // Nothing was shown, so no dismissal will follow, and this signal keeps the worker from
        // waiting for one.
        signalQueue()
        return false
    }

    private object PriorityComparator : Comparator<DialogRequest> {
        override fun compare(o1: DialogRequest, o2: DialogRequest): Int {
            return comparePriority(o1, o2)
        }

        /**
         * Subtraction orders ascending, so priorities 1 and 9 give -8 and 1 comes first.
         */
        private fun comparePriority(a: DialogRequest, b: DialogRequest) = a.priority - b.priority
    }
}
