/*
 * Unit consumer that accepts each emission and does nothing with it.
 */
package com.iqiyi.cola.main

import io.reactivex.functions.Consumer

object UnitNoOpConsumer : Consumer<Unit> {
    override fun accept(unit: Unit) = Unit
}
