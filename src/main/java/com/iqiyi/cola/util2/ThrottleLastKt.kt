/*
 * Adds throttleLast with a window in seconds, timed on the Android main-thread scheduler, so the
 * latest item of each window is emitted there.
 */
package com.iqiyi.cola.util2

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

fun <T> Observable<T>.throttleLastMainThread(seconds: Long): Observable<T> {
    return this.throttleLast(seconds, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
}
