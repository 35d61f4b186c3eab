/*
 * Plays one video on a TextureView through a MediaPlayer whose life follows the texture. openVideo
 * builds a player and prepares it asynchronously only once both the uri and the surface exist, and
 * destroying the texture releases it. Two states are kept: currentState for what the player is,
 * and targetState for what callers asked. A start() or seekTo() issued before preparation is
 * therefore replayed in the prepared callback. Player callbacks update the state and the buffering
 * flag before they forward to the listeners set from outside.
 */
package com.iqiyi.cola.main.widget

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView

/**
 * A MediaPlayer drawn on a TextureView, so the video can sit inside a scrolling list. The player
 * is prepared once both the uri and the surface are there; play and pause changes are reported to
 * the PlayPauseListener.
 */
class TextureVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : TextureView(context, attrs, defStyleAttr), TextureView.SurfaceTextureListener {

    interface PlayPauseListener {
        fun onPlayPauseChanged(mp: MediaPlayer, play: Boolean)
    }

    private enum class State { ERROR, IDLE, PREPARING, PREPARED, PLAYING, PAUSED, COMPLETED }

    private var uri: Uri? = null
    private var mediaPlayer: MediaPlayer? = null
    private var surface: Surface? = null
    private var currentState = State.IDLE
    // What start()/pause() asked for before the player was prepared.
    private var targetState = State.IDLE
    /**
     * Milliseconds stored by seekTo while the player cannot seek; 0 means nothing is pending.
     * Example: seekTo(5000) during PREPARING stores 5000, and the prepared callback seeks there.
     */
    private var seekWhenPrepared = 0
    private var buffering = false
    /**
     * When true, openVideo asks for music-stream audio focus before each new player.
     */
    private var shouldRequestAudioFocus = true

    private var preparedListener: MediaPlayer.OnPreparedListener? = null
    private var completionListener: MediaPlayer.OnCompletionListener? = null
    private var errorListener: MediaPlayer.OnErrorListener? = null
    private var infoListener: MediaPlayer.OnInfoListener? = null
    private var playPauseListener: PlayPauseListener? = null

    init {
        // Registers itself, so surface creation and destruction drive openVideo and release.
        surfaceTextureListener = this
    }

    fun setShouldRequestAudioFocus(request: Boolean) {
        shouldRequestAudioFocus = request
    }

    fun setOnPreparedListener(listener: MediaPlayer.OnPreparedListener?) {
        preparedListener = listener
    }

    fun setOnCompletionListener(listener: MediaPlayer.OnCompletionListener?) {
        completionListener = listener
    }

    fun setOnErrorListener(listener: MediaPlayer.OnErrorListener?) {
        errorListener = listener
    }

    fun setOnInfoListener(listener: MediaPlayer.OnInfoListener?) {
        infoListener = listener
    }

    fun setOnPlayPauseChangedListener(listener: PlayPauseListener?) {
        playPauseListener = listener
    }

    fun setVideoURI(uri: Uri?) {
        this.uri = uri
        // A new uri drops any seek still pending for the old one.
        seekWhenPrepared = 0
        openVideo()
        requestLayout()
        invalidate()
    }

    private fun openVideo() {
        // Both guards make an early call harmless; onSurfaceTextureAvailable calls this again once
        // the surface exists.
        val uri = this.uri ?: return
        val surface = this.surface ?: return
        // Passing false keeps targetState, so a start() made before the player existed still plays
        // after preparation.
        release(false)
        if (shouldRequestAudioFocus) {
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        }
        try {
            val player = MediaPlayer()
            mediaPlayer = player
            player.setOnPreparedListener { mp ->
                currentState = State.PREPARED
                if (seekWhenPrepared != 0) {
                    seekTo(seekWhenPrepared)
                }
                preparedListener?.onPrepared(mp)
                // Example: setVideoURI followed by start() before the surface exists only sets
                // targetState to PLAYING. When the texture arrives, the player is opened and this
                // branch starts it.
                if (targetState == State.PLAYING && currentState != State.PLAYING) {
                    start()
                }
            }
            player.setOnCompletionListener { mp ->
                currentState = State.COMPLETED
                targetState = State.COMPLETED
                completionListener?.onCompletion(mp)
            }
            player.setOnErrorListener { mp, what, extra ->
                currentState = State.ERROR
                targetState = State.ERROR
                buffering = false
                // Returns the outer listener's answer, or false when none is set.
                errorListener?.onError(mp, what, extra) ?: false
            }
            player.setOnInfoListener { mp, what, extra ->
                when (what) {
                    MediaPlayer.MEDIA_INFO_BUFFERING_START -> buffering = true
                    MediaPlayer.MEDIA_INFO_BUFFERING_END -> buffering = false
                }
                infoListener?.onInfo(mp, what, extra) ?: false
            }
            player.setOnBufferingUpdateListener { _, _ -> }
            player.setDataSource(context, uri)
            player.setSurface(surface)
            player.setAudioStreamType(AudioManager.STREAM_MUSIC)
            player.setScreenOnWhilePlaying(true)
            player.prepareAsync()
            // Set only after prepareAsync returns; a throw from any earlier call goes to the catch
            // block instead.
            currentState = State.PREPARING
        } catch (e: Exception) {
            currentState = State.ERROR
            targetState = State.ERROR
            // Reported only when a player object was created; if the MediaPlayer constructor
            // throws, there is no player to pass.
            mediaPlayer?.let { errorListener?.onError(it, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0) }
        }
    }

    fun start() {
        val player = mediaPlayer
        // Before preparation this only records the wish, and the prepared callback calls start()
        // again.
        if (player != null && isInPlaybackState()) {
            player.start()
            currentState = State.PLAYING
            playPauseListener?.onPlayPauseChanged(player, true)
        }
        targetState = State.PLAYING
    }

    fun pause() {
        val player = mediaPlayer
        // PAUSED is recorded even when nothing was playing, which also cancels a pending
        // auto-start after preparation.
        if (player != null && isInPlaybackState() && player.isPlaying) {
            player.pause()
            currentState = State.PAUSED
            playPauseListener?.onPlayPauseChanged(player, false)
        }
        targetState = State.PAUSED
    }

    fun stopPlayback() {
        mediaPlayer?.let {
            // Unlike release, this stops the player before releasing it and always clears
            // targetState.
            it.stop()
            it.release()
        }
        mediaPlayer = null
        currentState = State.IDLE
        targetState = State.IDLE
        buffering = false
    }

    private fun release(clearTargetState: Boolean) {
        mediaPlayer?.let {
            it.reset()
            it.release()
        }
        mediaPlayer = null
        currentState = State.IDLE
        buffering = false
        if (clearTargetState) {
            targetState = State.IDLE
        }
    }

    fun seekTo(msec: Int) {
        if (isInPlaybackState()) {
            mediaPlayer?.seekTo(msec)
            seekWhenPrepared = 0
        } else {
            seekWhenPrepared = msec
        }
    }

    /**
     * Returns -1, and getCurrentPosition returns 0, until the player is prepared, and again after
     * an error or a release.
     */
    fun getDuration(): Int = if (isInPlaybackState()) mediaPlayer?.duration ?: -1 else -1

    fun getCurrentPosition(): Int = if (isInPlaybackState()) mediaPlayer?.currentPosition ?: 0 else 0

    val isPlaying: Boolean
        get() = isInPlaybackState() && mediaPlayer?.isPlaying == true

    fun isBuffering(): Boolean = buffering

    fun canResume(): Boolean = isInPlaybackState()

    /**
     * PREPARED, PLAYING, PAUSED and COMPLETED are the states that count as playback states.
     */
    fun isInPlaybackState(): Boolean = mediaPlayer != null
            && currentState != State.ERROR
            && currentState != State.IDLE
            && currentState != State.PREPARING

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        surface = Surface(surfaceTexture)
        openVideo()
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        surface?.release()
        surface = null
        release(true)
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
    }
}
