/*
 * Drives the in-game sound slider. Each of the three callbacks sets the music stream volume
 * through AudioVolumeHelper and swaps the game sound icon, showing it off at zero and on
 * otherwise. Each also restarts the three-second timer that hides the volumeRL panel. The timer
 * handle is activity.hideVolumeDisposable, shared with VoiceSeekListener, so the latest touch on
 * either slider decides when the panel hides. Unlike the voice slider, nothing is sent to the game
 * or synced.
 */
package com.iqiyi.cola.game

import android.media.AudioManager
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.util.AudioVolumeHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class VolumeSeekListener(
    private val volumeHelper: AudioVolumeHelper,
    private val icon: ImageView,
    private val activity: GameActivity
) : SeekBar.OnSeekBarChangeListener {

    /**
     * fromUser is ignored, so progress changes made in code also set the stream volume.
     */
    override fun onProgressChanged(
        seekBar: SeekBar,
        progress: Int,
        fromUser: Boolean
    ) {
        // The stream type is set on every call before the level, so the level always goes to
        // STREAM_MUSIC.
        volumeHelper.setStreamType(AudioManager.STREAM_MUSIC)
        volumeHelper.setVolumePercent(progress)
        if (progress == 0) {
            GlideApp.with(icon).load(R.drawable.volume_controler_icon_game_off)
                .into(icon)
        } else {
            GlideApp.with(icon).load(R.drawable.volume_controler_icon_game_on)
                .into(icon)
        }

        // Disposes the earlier timer before starting a new one, so the three seconds count from
        // the most recent change.
        var volumeDisposable = activity.hideVolumeDisposable
        volumeDisposable?.dispose()
        activity.hideVolumeDisposable = Observable.timer(3000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    activity.findViewById<View>(R.id.volumeRL).visibility =
                        View.GONE
                }, EmptyErrorConsumer
            )

    }

    /**
     * Applies the current bar value when a drag begins.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        volumeHelper.setStreamType(AudioManager.STREAM_MUSIC)
        volumeHelper.setVolumePercent(seekBar.progress)
        if (seekBar.progress == 0) {
            GlideApp.with(icon).load(R.drawable.volume_controler_icon_game_off)
                .into(icon)
        } else {
            GlideApp.with(icon).load(R.drawable.volume_controler_icon_game_on)
                .into(icon)
        }
        var volumeDisposable = activity.hideVolumeDisposable
        volumeDisposable?.dispose()
        activity.hideVolumeDisposable = Observable.timer(3000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    activity.findViewById<View>(R.id.volumeRL).visibility =
                        View.GONE
                }, SilentErrorConsumer
            )
    }

    /**
     * Applies the final bar value when the drag ends.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        volumeHelper.setStreamType(AudioManager.STREAM_MUSIC)
        volumeHelper.setVolumePercent(seekBar.progress)
        if (seekBar.progress == 0) {
            GlideApp.with(icon).load(R.drawable.volume_controler_icon_game_off)
                .into(icon)
        } else {
            GlideApp.with(icon).load(R.drawable.volume_controler_icon_game_on)
                .into(icon)
        }

        var volumeDisposable = activity.hideVolumeDisposable
        volumeDisposable?.dispose()
        activity.hideVolumeDisposable = Observable.timer(3000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    activity.findViewById<View>(R.id.volumeRL).visibility =
                        View.GONE
                }, NoOpErrorConsumer
            )
    }
}
