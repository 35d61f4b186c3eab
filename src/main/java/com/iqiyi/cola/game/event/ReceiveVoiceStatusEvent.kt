/*
 * Event pairing a colaId string with an open flag and an integer type.
 */
package com.iqiyi.cola.game.event

data class ReceiveVoiceStatusEvent(val colaId: String, val isOpen: Boolean, val type: Int) {
    override fun toString(): String {
        return "ReceiveVoiceStatusEvent(colaId='$colaId', isOpen=$isOpen, type=$type)"
    }
}
