/*
 * Immutable value pairing an audio file path with its duration.
 */
package com.iqiyi.cola.danmu

data class AddAudioDanmuEvent(val path: String, val duration: Int)
