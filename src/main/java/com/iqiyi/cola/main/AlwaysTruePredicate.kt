/*
 * RxJava predicate that accepts every IMMessage, so filtering with it drops nothing.
 */
package com.iqiyi.cola.main

import com.iqiyi.cola.chatsdk.IMMessage
import io.reactivex.functions.Predicate

object AlwaysTruePredicate : Predicate<IMMessage> {
    override fun test(t: IMMessage): Boolean = true
}
