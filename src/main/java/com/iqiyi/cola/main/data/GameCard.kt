/*
 * Wraps a video detail with mutable playback state, play and pause counters, and selection for one
 * card. Equality and hashing use only the detail, so two cards with the same detail match in sets
 * and maps whatever their state.
 */
package com.iqiyi.cola.main.data

import com.iqiyi.cola.game.api.model.VideoDetail

class GameCard (val detail: VideoDetail) {
    var state: PlayState = PlayState.NOT_PLAYING
    /**
     * Starts at -1, which is not a valid list index.
     */
    var position: Int = -1
    var timesPlayed: Int = 0
    var timesPaused: Int = 0
    var selected: Boolean = false

    enum class PlayState {
        NOT_PLAYING,
        PLAYING,
        PAUSED
    }

    /**
     * Only videoType 0 counts as available.
     */
    fun isAvailable(): Boolean = detail.videoType == 0
    fun isSelected(): Boolean = selected

    // Cards are identified by their detail only
    override fun equals(other: Any?): Boolean {
        if (other is GameCard) {
            return detail == other.detail
        }
        return false
    }

    override fun hashCode(): Int = detail.hashCode()
}
