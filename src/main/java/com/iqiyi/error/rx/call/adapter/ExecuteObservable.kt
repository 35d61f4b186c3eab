/*
 * Runs a fresh clone of a Retrofit call, blocking on the thread that subscribes, then sends its
 * response and completes. Failures are wrapped in an ApiException with an ErrorCode chosen by
 * exception type. ExecuteCallback is only a Disposable: it records disposal and cancels the call,
 * and the subscribe loop checks it between steps.
 */
package com.iqiyi.error.rx.call.adapter

import com.iqiyi.net.ApiException
import com.iqiyi.net.ErrorCode
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.Exceptions
import io.reactivex.plugins.RxJavaPlugins
import retrofit2.Call
import retrofit2.Response
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.PortUnreachableException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException

/**
 * 同步
 *
 * @see [Observable]
 */
internal class ExecuteObservable<T> constructor(private val originalCall: Call<T>) : Observable<Response<T>>() {

    override fun subscribeActual(observer: Observer<in Response<T>>) {
        // Since Call is a one-shot type, clone it for each new observer.
        val call = originalCall.clone()
        val callback = ExecuteCallback(call)
        observer.onSubscribe(callback)
        // Set once onComplete is about to run, so a throw from onComplete is not treated as a call
        // failure.
        var terminated = false
        try {
            // Blocks until the response arrives or the call fails. A dispose from another thread
            // cancels it.
            val response = call.execute()
            if (!callback.isDisposed()) {
                observer.onNext(response)
            }
            if (!callback.isDisposed()) {
                terminated = true
                observer.onComplete()
            }
        } catch (error: Throwable) {
            // Fatal errors are rethrown here and are never turned into an ApiException.
            Exceptions.throwIfFatal(error)
            if (terminated) {
                RxJavaPlugins.onError(error)
            } else if (!callback.isDisposed()) {
                // The URL is read from the request of the cloned call and goes into the
                // ApiException.
                val url = call.request().url().toString()
                try {
                    when (error) {
                        is SocketTimeoutException -> observer.onError(ApiException(url, ErrorCode.timeout, error))
                        is UnknownHostException -> observer.onError(ApiException(url, ErrorCode.noNetwork, error))
                        is UnknownServiceException -> observer.onError(ApiException(url, ErrorCode.noNetwork, error))
                        is PortUnreachableException -> observer.onError(ApiException(url, ErrorCode.noNetwork, error))
                        is NoRouteToHostException -> observer.onError(ApiException(url, ErrorCode.noNetwork, error))
                        is ConnectException -> observer.onError(ApiException(url, ErrorCode.noNetwork, error))
                        else -> observer.onError(ApiException(url, ErrorCode.other, error))
                    }
                } catch (innerThrowable: Throwable) {
                    // Error notifying the observer is bad.
                    Exceptions.throwIfFatal(innerThrowable)
                    RxJavaPlugins.onError(CompositeException(error, innerThrowable))
                }
            }
        }
    }

    /**
     * Holds no terminal state of its own, since execution and delivery stay inside
     * subscribeActual.
     */
    private class ExecuteCallback(private val call: Call<*>) : Disposable {

        @Volatile
        private var disposed: Boolean = false

        override fun dispose() {
            disposed = true
            call.cancel()
        }

        override fun isDisposed(): Boolean {
            return disposed
        }
    }
}
