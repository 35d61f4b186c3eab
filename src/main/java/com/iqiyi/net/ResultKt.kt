/*
 * Extension operators that turn a Single of BaseResp into a Single of its payload, a Boolean or a
 * list, by flatMapping through the matching unwrapping function. Each one moves delivery to the
 * Android main thread by default. toResultWrapper then turns success or error into a
 * ResultWrapper, so the resulting chain does not signal errors.
 */
package com.iqiyi.net

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus

fun <T> Single<BaseResp<T>>.toResult(observeOnMainThread: Boolean = true): Single<T> {
    var single = compose<T> {
        it.flatMap(ResultFunc<T>())
    }
    if (observeOnMainThread) {
        // Only observeOn is added here; the thread that subscribes upstream is left to the caller.
        single = single.observeOn(AndroidSchedulers.mainThread())
    }
    return single
}

/**
 * Same as toResult, but AddfriendResultFunc also posts each successful response to EventBus.
 */
fun <T> Single<BaseResp<T>>.toAddfriendResult(observeOnMainThread: Boolean = true): Single<T> {
    var single = compose<T> {
        it.flatMap(AddfriendResultFunc<T>())
    }
    if (observeOnMainThread) {
        single = single.observeOn(AndroidSchedulers.mainThread())
    }
    return single
}

fun <T> Single<BaseResp<T>>.toBooleanResult(observeOnMainThread: Boolean = true, dataAsBoolean: Boolean = false): Single<Boolean> {
    var single = compose<Boolean> {
        it.flatMap { resp ->
            if (resp.isSuccess) {
                if (dataAsBoolean) {
                    // With dataAsBoolean, data must already be a Boolean. For example, data "1" or
                    // null fails with parseError.
                    when (val data = resp.data) {
                        is Boolean -> Single.just(data)
                        else -> throw ApiException("", ErrorCode.parseError)
                    }
                } else {
                    // This is always true, because this branch runs only when the response
                    // succeeded.
                    Single.just(resp.isSuccess)
                }
            } else {
                // Same failure handling as ResultFunc: Placeholder for E01016, then an
                // ApiException.
                if (resp.code == "E01016") {
                    EventBus.getDefault().post(Placeholder())
                }
                throw ApiException("", resp.code, resp.message ?: resp.code, resp.data.toString())
            }
        }
    }
    if (observeOnMainThread) {
        single = single.observeOn(AndroidSchedulers.mainThread())
    }
    return single
}

fun <T> Single<BaseResp<List<T>>>.toResultNew(observeOnMainThread: Boolean = true): Single<List<T>> {
    var single = compose<List<T>> {
        it.flatMap(ResultListFunc<T>())
    }
    if (observeOnMainThread) {
        single = single.observeOn(AndroidSchedulers.mainThread())
    }
    return single
}

fun <T> Single<T>.toResultWrapper(): Single<ResultWrapper<T>> = Single.create<ResultWrapper<T>> { emitter ->
    if (emitter.isDisposed) {
        return@create
    }
    // setDisposable ties the inner subscription to the emitter, so disposing the returned Single
    // also disposes the source.
    emitter.setDisposable(this.subscribe(
        {
            emitter.onSuccess(ResultWrapper(true, data = it))
        },
        {
            // Errors are delivered as a successful ResultWrapper with false and the error, so
            // downstream onError is not reached for failures of the source.
            emitter.onSuccess(ResultWrapper(false, error = it))
        }))
}
