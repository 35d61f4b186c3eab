/*
 * Rx consumer for BaseResp values wrapping a Gson JsonElement. Its body is empty, so every
 * response is dropped.
 */
package com.iqiyi.cola.main

import com.iqiyi.net.BaseResp
import io.reactivex.functions.Consumer

private object IgnoreResponseConsumer : Consumer<BaseResp<com.google.gson.JsonElement>> {
    override fun accept(response: BaseResp<com.google.gson.JsonElement>?) {

    }
}
