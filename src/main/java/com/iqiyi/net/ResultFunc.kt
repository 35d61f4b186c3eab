/*
 * Unwraps a BaseResp inside flatMap. On success it emits the data. On failure it posts a
 * Placeholder event for code E01016 and throws an ApiException holding the code, the message (or
 * the code when the message is null) and the data's text.
 */
package com.iqiyi.net

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import org.greenrobot.eventbus.EventBus

internal class ResultFunc<T> constructor() : Function<BaseResp<T>, SingleSource<out T>> {
    override fun apply(t: BaseResp<T>): SingleSource<out T> {
        return if (t.isSuccess) {
            Single.just(t.data as T)
        } else {//server error
            if (t.code == "E01016") {
                EventBus.getDefault().post(Placeholder())
            }
            throw ApiException("", t.code, t.message ?: t.code, t.data.toString())
        }
    }
}
