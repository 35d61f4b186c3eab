/*
 * List version of ResultFunc. On success a null data field becomes an empty ArrayList, so callers
 * get an empty list instead of null. Failures post Placeholder for code E01016 and throw
 * ApiException.
 */
package com.iqiyi.net

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import org.greenrobot.eventbus.EventBus

internal class ResultListFunc<T> constructor() : Function<BaseResp<List<T>>, SingleSource<out List<T>>> {
    override fun apply(t: BaseResp<List<T>>): SingleSource<out List<T>> {
        return if (t.isSuccess) {
            // Example: a success response like {"code":"A00000"} with no data emits an empty list.
            if (t.data == null) {
                Single.just(ArrayList<T>())
            } else {
                Single.just(t.data)
            }
        } else {//server error
            if (t.code == "E01016") {
                EventBus.getDefault().post(Placeholder())
            }
            throw ApiException("", t.code, t.message ?: t.code, t.data.toString())
        }
    }
}
