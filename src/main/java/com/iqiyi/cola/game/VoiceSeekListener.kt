/*
 * Drives the in-game voice slider. All three slider callbacks repeat one sequence: set the RTC
 * volume, send a VOICE_THRESHOLD sync message, tell the game whether voice is open, swap the
 * microphone icon, and restart a three-second timer that hides the volumeRL panel. The timer lives
 * in activity.hideVolumeDisposable, which VolumeSeekListener also writes. A touch on either slider
 * therefore restarts the same countdown.
 */
package com.iqiyi.cola.game

import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.rtc.RtcClient
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class VoiceSeekListener(
    private val gameSeekBar: SeekBar,
    private val icon: ImageView,
    private val activity: GameActivity
) : SeekBar.OnSeekBarChangeListener {
    /**
     * Runs whether or not fromUser is set, so a progress change made in code also sends the sync
     * and game messages.
     */
    override fun onProgressChanged(
        seekBar: SeekBar,
        progress: Int,
        fromUser: Boolean
    ) {
        // The volume reads seekBar.progress, while the later steps read the progress argument.
        RtcClient.getInstance(activity.applicationContext).setVolume(seekBar.progress)
        // Syncs the slider value as VOICE_THRESHOLD, carried in the gameId field.
        activity.sendSyncMsg(msg = GameSyncMsg(
            cmd = "VOICE_THRESHOLD",
            gameId = progress
        ))
        // True when either gameSeekBar or the new progress is non-zero. For example, gameSeekBar
        // at 0 and progress 30 gives true, and both at 0 gives false.
        val voiceStatus = gameSeekBar.progress != 0 || progress != 0
        // userId is always sent as 0 in this payload.
        activity.sendToGame(
            "Internal.UpdateOpenVoice",
            "{\"voiceStatus\":$voiceStatus, \"userId\":0}"
        )
        // Zero shows the microphone-off icon; any other value shows it on.
        if (progress == 0) {
            GlideApp.with(icon).load(
                R.drawable.volume_controler_icon_microphone_off
            ).into(
                icon
            )
        } else {
            GlideApp.with(icon).load(
                R.drawable.volume_controler_icon_microphone_on
            ).into(
                icon
            )
        }
        // Disposing the pending timer first keeps the panel up for three seconds after the latest
        // change. Changes at 0 s and 2 s hide it at 5 s, not at 3 s.
        var volumeDisposable = activity.hideVolumeDisposable
        volumeDisposable?.dispose()
        activity.hideVolumeDisposable = Observable.timer(3000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    // observeOn puts this on the main thread, as touching the view requires.
                    activity.findViewById<View>(R.id.volumeRL).visibility =
                        View.GONE
                }, EmptyErrorConsumer
            )
    }

    /**
     * Same sequence as onProgressChanged, with every value read from seekBar.progress.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        RtcClient.getInstance(activity.applicationContext).setVolume(seekBar.progress)
        activity.sendSyncMsg(msg = GameSyncMsg(
            cmd = "VOICE_THRESHOLD",
            gameId = seekBar.progress
        ))
        val voiceStatus = gameSeekBar.progress != 0 || seekBar.progress != 0
        activity.sendToGame(
            "Internal.UpdateOpenVoice",
            "{\"voiceStatus\":$voiceStatus, \"userId\":0}"
        )
        if (seekBar.progress == 0) {
            GlideApp.with(icon).load(
                R.drawable.volume_controler_icon_microphone_off
            ).into(
                icon
            )
        } else {
            GlideApp.with(icon).load(
                R.drawable.volume_controler_icon_microphone_on
            ).into(
                icon
            )
        }
        var volumeDisposable = activity.hideVolumeDisposable
        volumeDisposable?.dispose()
        activity.hideVolumeDisposable = Observable.timer(3000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    activity.findViewById<View>(R.id.volumeRL).visibility =
                        View.GONE
                }, DiscardErrorConsumer
            )
    }

    /**
     * Repeats the sequence on release, using the final seekBar.progress.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        RtcClient.getInstance(activity.applicationContext).setVolume(seekBar.progress)
        activity.sendSyncMsg(msg = GameSyncMsg(
            cmd = "VOICE_THRESHOLD",
            gameId = seekBar.progress
        ))
        val voiceStatus = gameSeekBar.progress != 0 || seekBar.progress != 0
        activity.sendToGame(
            "Internal.UpdateOpenVoice",
            "{\"voiceStatus\":$voiceStatus, \"userId\":0}"
        )
        if (seekBar.progress == 0) {
            GlideApp.with(icon).load(
                R.drawable.volume_controler_icon_microphone_off
            ).into(
                icon
            )
        } else {
            GlideApp.with(icon).load(
                R.drawable.volume_controler_icon_microphone_on
            ).into(
                icon
            )
        }
        var volumeDisposable = activity.hideVolumeDisposable
        volumeDisposable?.dispose()
        activity.hideVolumeDisposable = Observable.timer(3000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    activity.findViewById<View>(R.id.volumeRL).visibility =
                        View.GONE
                }, QuietErrorConsumer
            )
    }

}
