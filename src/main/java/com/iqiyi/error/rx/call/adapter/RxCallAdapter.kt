package com.iqiyi.error.rx.call.adapter

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.Scheduler
import retrofit2.Call
import retrofit2.CallAdapter
import java.lang.reflect.Type

/**
 * RxCallAdapter
 *
 * @see [CallAdapter]
 */
class RxCallAdapter<R>(
    private val responseType: Type,
    private val scheduler: Scheduler?,
    private val isAsync: Boolean,
    private val isResult: Boolean,
    private val isBody: Boolean,
    private val isFlowable: Boolean,
    private val isSingle: Boolean,
    private val isMaybe: Boolean,
    private val isCompletable: Boolean
) : CallAdapter<R, Any> {

    override fun responseType(): Type {
        return responseType
    }

    override fun adapt(call: Call<R>): Any {
        // Convert the call to an observable
        var observable: Observable<*> = if (isAsync) {
            // Enqueue the call asynchronously.
            EnqueueObservable(call)
        } else {
            // Execute the call synchronously when subscribed.
            ExecuteObservable(call)
        }

        // Add in any intermediary operators requested in the call adapter.
        if (isResult) {
            // Observable that does NOT emit errors caused by executed the call but instead turns them in to the result.
            @Suppress("UNCHECKED_CAST")
            observable = ResultObservable(observable as Observable<retrofit2.Response<R>>)
        } else if (isBody) {
            @Suppress("UNCHECKED_CAST")
            observable = BodyObservable(observable as Observable<retrofit2.Response<R>>)
        }

        // Apply scheduler modifications if necessary
        if (scheduler != null) {
            // Applied after the wrapping operators, so the subscription, and with it the
            // synchronous execute, runs on this scheduler.
            observable = observable.subscribeOn(scheduler)
        }

        // Convert to Flowable, Single, Maybe or Completable based on what the call adapter was requested
        when {
            // LATEST keeps just the newest unrequested item; a call emits at most one.
            isFlowable -> return observable.toFlowable(BackpressureStrategy.LATEST)
            // singleOrError fails on an empty stream, while singleElement below completes empty.
            isSingle -> return observable.singleOrError()
            isMaybe -> return observable.singleElement()
            isCompletable -> return observable.ignoreElements()
            else -> return observable
        }
    }
}
