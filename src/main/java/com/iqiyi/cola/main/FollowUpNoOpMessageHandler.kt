/*
 * JSON consumer that accepts each value and does nothing with it.
 */
package com.iqiyi.cola.main

import com.google.gson.JsonElement
import io.reactivex.functions.Consumer

object FollowUpNoOpMessageHandler: Consumer<JsonElement> {
    override fun accept(t: JsonElement) {
    }
}
