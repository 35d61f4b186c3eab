/*
 * BiFunction that returns its BaseMessage unchanged and discards the Long argument, so any pairing
 * keeps only the message.
 */
package com.iqiyi.cola.main

import com.iqiyi.hcim.entity.BaseMessage
import io.reactivex.functions.BiFunction

object PassThroughMessageCombiner : BiFunction<BaseMessage, Long, BaseMessage> {
    override fun apply(item: BaseMessage, interval: Long): BaseMessage = item
}
