/*
 * Each subscriber is wrapped in a BodyObserver that unwraps successful responses. The first failed
 * response is turned into an HttpException and marks the observer terminated. From then on,
 * upstream completion is dropped and later upstream errors are sent to RxJavaPlugins instead of
 * the downstream.
 */
package com.iqiyi.error.rx.call.adapter

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.Exceptions
import io.reactivex.plugins.RxJavaPlugins
import retrofit2.HttpException
import retrofit2.Response

/**
 * Emits the body of a successful [Response]; a non-2xx response becomes an [HttpException].
 */
internal class BodyObservable<T> constructor(private val upstream: Observable<Response<T>>) :
    Observable<T>() {

    override fun subscribeActual(observer: Observer<in T>) {
        upstream.subscribe(BodyObserver(observer))
    }

    private class BodyObserver<R>(private val observer: Observer<in R>) : Observer<Response<R>> {

        private var terminated = false

        override fun onSubscribe(disposable: Disposable) {
            observer.onSubscribe(disposable)
        }

        override fun onNext(response: Response<R>) {
            if (response.isSuccessful) {
                // A 2xx response must carry a body: for an empty one, such as 204, the !! throws
                // NullPointerException.
                observer.onNext(response.body()!!)
            } else {
                // Set before onError is delivered, so a completion or error from upstream that
                // follows it is kept from the downstream.
                terminated = true
                val t = HttpException(response)
                try {
                    observer.onError(t)
                } catch (inner: Throwable) {
                    // Fatal errors are rethrown; any other error thrown by the downstream is
                    // combined with the HTTP error and sent to the global handler.
                    Exceptions.throwIfFatal(inner)
                    RxJavaPlugins.onError(CompositeException(t, inner))
                }
            }
        }

        override fun onError(throwable: Throwable) {
            if (!terminated) {
                observer.onError(throwable)
            } else {
                // An error after the HTTP failure was already delivered goes to the plugins.
                val broken = AssertionError("This should never happen! Report as a bug with the full stacktrace.")
                broken.initCause(throwable)
                RxJavaPlugins.onError(broken)
            }
        }

        override fun onComplete() {
            if (!terminated) {
                observer.onComplete()
            }
        }
    }
}
