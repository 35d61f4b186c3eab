/*
 * Event with one integer value defaulting to zero; toString labels it PhysicalInsufficient.
 */
package com.iqiyi.cola.game.event

data class PhysicalInsufficientEvent(val value: Int = 0) {
    override fun toString(): String {
        return "PhysicalInsufficient(value=$value)"
    }
}
