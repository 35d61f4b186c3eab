/*
 * Wraps an Observable of Retrofit responses so that the stream of CallResult values ends normally
 * even when the call fails. Each response becomes CallResult.success, and an upstream error
 * becomes CallResult.error followed by onComplete. The upstream Disposable is passed straight
 * through, so disposing downstream disposes the call.
 */
package com.iqiyi.error.rx.call.adapter

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.Exceptions
import io.reactivex.plugins.RxJavaPlugins
import retrofit2.Response

/**
 * [Response]
 */
internal class ResultObservable<T> constructor(private val upstream: Observable<Response<T>>) :
    Observable<CallResult<T>>() {

    override fun subscribeActual(observer: Observer<in CallResult<T>>) {
        upstream.subscribe(ResultObserver(observer))
    }

    private class ResultObserver<R>(private val observer: Observer<in CallResult<R>>) :
        Observer<Response<R>> {

        override fun onSubscribe(disposable: Disposable) {
            observer.onSubscribe(disposable)
        }

        override fun onNext(response: Response<R>) {
            observer.onNext(CallResult.success(response))
        }

        override fun onError(throwable: Throwable) {
            try {
                // The failure is sent as an ordinary item. If the observer throws while taking it,
                // that throw is what goes to onError.
                observer.onNext(CallResult.error(throwable))
            } catch (innerThrowable: Throwable) {
                try {
                    observer.onError(innerThrowable)
                } catch (t: Throwable) {
                    Exceptions.throwIfFatal(t)
                    RxJavaPlugins.onError(CompositeException(innerThrowable, t))
                }

                // Skips onComplete, because onError has already ended the stream.
                return
            }

            observer.onComplete()
        }

        override fun onComplete() {
            observer.onComplete()
        }
    }
}
