package com.iqiyi.cola.main

import com.iqiyi.net.BaseResp2
import io.reactivex.functions.Consumer

/**
 * Success handler that discards the response, a null one included.
 */
private object IgnoreResponseConsumer : Consumer<BaseResp2<com.google.a.l>> {
    override fun accept(response: BaseResp2<com.google.a.l>?) {

    }
}
