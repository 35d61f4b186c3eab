/*
 * Turns a Retrofit call into an Observable that runs a fresh clone of the call in the background
 * for each subscriber, sends the single response and then completes. Network failures become an
 * ApiException with an ErrorCode chosen by exception type. One EnqueueCallback serves as both the
 * Retrofit callback and the subscriber's Disposable, so disposing cancels the request in flight.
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
import retrofit2.Callback
import retrofit2.Response
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.PortUnreachableException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException

/**
 * 异步
 *
 * @see [Observable]
 */
internal class EnqueueObservable<T> constructor(private val originalCall: Call<T>) : Observable<Response<T>>() {

    override fun subscribeActual(observer: Observer<in Response<T>>) {
        // Since Call is a one-shot type, clone it for each new observer.
        val call = originalCall.clone()
        val callback = EnqueueCallback(call, observer)
        // Handing over the Disposable before enqueue lets an observer that disposes inside
        // onSubscribe cancel the call before it is sent.
        observer.onSubscribe(callback)
        call.enqueue(callback)
    }

    private class EnqueueCallback<T>(
        private val call: Call<*>,
        private val observer: Observer<in Response<T>>
    ) : Disposable, Callback<T> {

        /**
         * Written by dispose and read inside Retrofit's callback, which can run on different
         * threads, so the flag must be visible across them.
         */
        @Volatile
        private var disposed: Boolean = false
        /**
         * Set just before onComplete, so an exception thrown after that point goes to
         * RxJavaPlugins instead of producing a second terminal event.
         */
        private var terminated: Boolean = false

        override fun dispose() {
            disposed = true
            call.cancel()
        }

        override fun isDisposed(): Boolean {
            return disposed
        }

        override fun onResponse(call: Call<T>, response: Response<T>) {
            if (disposed) return

            try {
                observer.onNext(response)

                // Checked again because the observer may have disposed during onNext.
                if (!disposed) {
                    terminated = true
                    observer.onComplete()
                }
            } catch (error: Throwable) {
                if (terminated) {
                    RxJavaPlugins.onError(error)
                } else if (!disposed) {
                    try {
                        observer.onError(error)
                    } catch (innerThrowable: Throwable) {
                        Exceptions.throwIfFatal(innerThrowable)
                        RxJavaPlugins.onError(CompositeException(error, innerThrowable))
                    }
                }
            }
        }

        override fun onFailure(call: Call<T>, throwable: Throwable) {
            // A cancelled call is one this callback disposed, so the failure is not reported.
            if (call.isCanceled) return

            val url = call.request().url().toString()
            try {
                // For example, an UnknownHostException becomes ApiException(url, noNetwork,
                // cause). SocketTimeoutException maps to timeout, and any unlisted type maps to
                // other.
                when (throwable) {
                    is SocketTimeoutException -> observer.onError(ApiException(url, ErrorCode.timeout, throwable))
                    is UnknownHostException -> observer.onError(ApiException(url, ErrorCode.noNetwork, throwable))
                    is UnknownServiceException -> observer.onError(ApiException(url, ErrorCode.noNetwork, throwable))
                    is PortUnreachableException -> observer.onError(ApiException(url, ErrorCode.noNetwork, throwable))
                    is NoRouteToHostException -> observer.onError(ApiException(url, ErrorCode.noNetwork, throwable))
                    is ConnectException -> observer.onError(ApiException(url, ErrorCode.noNetwork, throwable))
                    else -> observer.onError(ApiException(url, ErrorCode.other, throwable))
                }
            } catch (innerThrowable: Throwable) {
                Exceptions.throwIfFatal(innerThrowable)
                RxJavaPlugins.onError(CompositeException(throwable, innerThrowable))
            }
        }
    }
}
