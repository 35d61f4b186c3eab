/*
 * Event data holding one microphone value, zero when none is given.
 */
package com.iqiyi.cola.game.event

data class MicValue(val value: Int = 0)
