/*
 * Holds only the latest items up to capacity; both methods lock the instance, so an add never
 * interleaves with a drain.
 */
package com.iqiyi.cola.log

import java.util.concurrent.ArrayBlockingQueue

internal class BoundedQueue<T>(private val capacity: Int) {

  private var queue = ArrayBlockingQueue<T>(capacity + 20, false)

  fun add(o: T) {
    synchronized(this) {
      // With capacity 3 and items 1, 2 and 3 held, adding 4 first drops 1.
      if (queue.size >= capacity) {
        queue.poll()
      }
      queue.offer(o)
    }
  }

  fun drain(): List<T> {
    synchronized(this) {
      val list = ArrayList<T>(queue)
      queue.clear()
      return list
    }
  }


}
