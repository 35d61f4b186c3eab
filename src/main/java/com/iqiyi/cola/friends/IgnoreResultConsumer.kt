/*
 * A consumer that takes a JSON result and does nothing with it.
 */
package com.iqiyi.cola.friends

import com.google.gson.JsonElement
import io.reactivex.functions.Consumer

object IgnoreResultConsumer : Consumer<JsonElement> {
    override fun accept(result: JsonElement) {
    }
}
