/*
 * Wraps one read-only Int that defaults to 0.
 */
package com.iqiyi.cola.goldlottery.model

class IntValueHolder(
    val value: Int = 0
) {
}
