/*
 * Consumer of Gson JsonElement values that discards each one, null included.
 */
package com.iqiyi.cola.game

import com.google.gson.JsonElement
import io.reactivex.functions.Consumer

object IgnoreJsonConsumer : Consumer<JsonElement> {
    override fun accept(json: JsonElement?) {
    }
}
