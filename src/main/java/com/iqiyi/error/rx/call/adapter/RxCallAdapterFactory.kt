/*
 * Retrofit calls get for each service method's return type. get returns null for types outside the
 * five Rx types, resolves the element type of the rest into a response type and flags for
 * RxCallAdapter, and throws IllegalStateException for raw or unparameterized types. The threading
 * choice comes from the factory function used: asynchronous with no scheduler, or synchronous with
 * an optional subscribeOn scheduler.
 */
package com.iqiyi.error.rx.call.adapter

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import retrofit2.CallAdapter
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Builds [RxCallAdapter]s for service methods returning Observable, Flowable, Single, Maybe or
 * Completable. The element may be the body, a [Response] or a [CallResult]; network failures
 * arrive as ApiException (timeout, noNetwork or other).
 */
class RxCallAdapterFactory private constructor(
    private val scheduler: Scheduler?,
    private val isAsync: Boolean
) : CallAdapter.Factory() {

    companion object {
        /** Calls run asynchronously on OkHttp's own threads. */
        @JvmStatic
        fun create(): RxCallAdapterFactory = RxCallAdapterFactory(null, true)

        /** Calls run synchronously on the subscribing thread. */
        @JvmStatic
        fun createSynchronous(): RxCallAdapterFactory = RxCallAdapterFactory(null, false)

        /** Calls run synchronously, subscribed on the given scheduler. */
        @JvmStatic
        fun createWithScheduler(scheduler: Scheduler): RxCallAdapterFactory = RxCallAdapterFactory(scheduler, false)
    }

    /**
     * Examples: Single<Response<User>> gives responseType User with isSingle set; Observable<User>
     * gives User with isBody set; Flowable<CallResult<List<Foo>>> gives List<Foo> with isResult
     * and isFlowable set.
     */
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        val rawType = getRawType(returnType)

        // Checked before the parameterization test because Completable takes no type argument; it
        // is the only path that sets the last flag.
        if (rawType == Completable::class.java) {
            // Completable has no type parameter; the body is ignored.
            return RxCallAdapter<Any>(Void::class.java, scheduler, isAsync, false, true, false, false, false, true)
        }

        val isFlowable = rawType == Flowable::class.java
        val isSingle = rawType == Single::class.java
        val isMaybe = rawType == Maybe::class.java
        // Returning null lets Retrofit try the next registered adapter factory, such as the one
        // for plain Call.
        if (rawType != Observable::class.java && !isFlowable && !isSingle && !isMaybe) {
            return null
        }

        var isResult = false
        var isBody = false
        val responseType: Type
        // A raw Observable, with no type argument, is rejected here.
        if (returnType !is ParameterizedType) {
            val name = when {
                isFlowable -> "Flowable"
                isSingle -> "Single"
                isMaybe -> "Maybe"
                else -> "Observable"
            }
            throw IllegalStateException("$name return type must be parameterized as $name<Foo> or $name<? extends Foo>")
        }

        // Wildcards are resolved to their bound, so Observable<? extends Foo> yields Foo.
        val observableType = getParameterUpperBound(0, returnType)
        val rawObservableType = getRawType(observableType)
        if (rawObservableType == Response::class.java) {
            if (observableType !is ParameterizedType) {
                throw IllegalStateException("Response must be parameterized as Response<Foo> or Response<? extends Foo>")
            }
            // For Response<Foo>, both isResult and isBody stay false and Foo becomes the response
            // type.
            responseType = getParameterUpperBound(0, observableType)
        } else if (rawObservableType == CallResult::class.java) {
            if (observableType !is ParameterizedType) {
                throw IllegalStateException("CallResult must be parameterized as CallResult<Foo> or CallResult<? extends Foo>")
            }
            responseType = getParameterUpperBound(0, observableType)
            isResult = true
        } else {
            // Any other element type is taken to be the body type itself.
            responseType = observableType
            isBody = true
        }

        return RxCallAdapter<Any>(responseType, scheduler, isAsync, isResult, isBody, isFlowable, isSingle, isMaybe, false)
    }
}
