/*
 * RxJava Predicate that returns each Boolean unchanged, so a filter using it keeps only true
 * values.
 */
package com.iqiyi.cola.friends

import io.reactivex.functions.Predicate

class BooleanPassThroughPredicate : Predicate<Boolean> {

    override fun test(t: Boolean): Boolean {
        return t
    }

    companion object {

        @JvmField
        val INSTANCE = BooleanPassThroughPredicate()
    }
}
