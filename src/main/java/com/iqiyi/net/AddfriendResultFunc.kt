/*
 * Unwraps a BaseResp inside flatMap. On success it posts the whole response to the default
 * EventBus and emits its data. On failure it posts a Placeholder for code E01016 and throws an
 * ApiException.
 */
package com.iqiyi.net

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import org.greenrobot.eventbus.EventBus

internal class AddfriendResultFunc<T> constructor() : Function<BaseResp<T>, SingleSource<out T>> {
    override fun apply(t: BaseResp<T>): SingleSource<out T> {
        return if (t.isSuccess) {
            EventBus.getDefault().post(t)
            Single.just(t.data as T)
        } else {//server error
            if (t.code == "E01016") {
                EventBus.getDefault().post(Placeholder())
            }
            throw ApiException("", t.code, t.message ?: t.code, t.data.toString())
        }
    }
}
