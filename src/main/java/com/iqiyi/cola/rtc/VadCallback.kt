/*
 * Receives a user's voice-activity state, keyed by the prefix-stripped uid.
 */
package com.iqiyi.cola.rtc

interface VadCallback {
    fun onVadEvent(uid: String, isVad: Boolean)
}
