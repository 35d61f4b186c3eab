/*
 * Predicate that passes a message list only when it holds at least one element.
 */
package com.iqiyi.cola.main

import com.iqiyi.cola.chatsdk.IMMessage
import io.reactivex.functions.Predicate

object NonEmptyListFilter: Predicate<List<IMMessage>> {
    override fun test(t: List<IMMessage>): Boolean = !t.isEmpty()
}
