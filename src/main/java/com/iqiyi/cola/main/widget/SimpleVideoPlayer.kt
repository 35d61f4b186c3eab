/*
 * Plays a game card's video inside a host item view. bind() caches that view's controls, adds this
 * player to the view's anchor frame and starts loading the card's video URI. Listeners on the
 * TextureVideoView then drive the UI: preparation hides the thumbnail, resumes from the saved
 * position and starts or pauses; buffering events toggle the loading state; play/pause events
 * update the controls and the card's PlayState and start or stop a progress poll on a main-thread
 * handler. Mute state is shared by the checkbox, the volume observer and the system music stream.
 * unbind() saves the position into the card, detaches the player and clears pending handler work.
 */
package com.iqiyi.cola.main.widget

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import com.iqiyi.cola.R
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.main.data.GameCard
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.util2.LoginManager
import com.iqiyi.cola.util2.VolumeChangeObserver

/**
 * Built in code from a Context. The Context is kept as c so the completion listener can skip its
 * work once a FragmentActivity host is destroyed.
 */
class SimpleVideoPlayer(val c: Context): FrameLayout(c) {

    /**
     * The bound card. Playback writes timesPlayed, timesPaused and state back into it. It is null
     * while unbound, and only bind and unbind change it.
     */
    var videoData: GameCard? = null
        private set

    /**
     * The host view passed to bind. The mute checkbox and pause icon are looked up from it on each
     * use; the other control views below are cached at bind time.
     */
    private var rootView: View? = null
    private var thumbnailView: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var playButton: View? = null
    private var playButtonIcon: ImageView? = null
    private var loadingBar: ProgressBar? = null

    /**
     * Null until the first bind reads it from LoginManager. It then follows the checkbox and the
     * volume observer and survives unbind, so later cards inherit it.
     */
    private var muted: Boolean? = null
    /**
     * bind sets currentVideoUri, and pendingVideoUri catches up on the first play event. A
     * mismatch between them therefore marks the first start of a new source.
     */
    private var pendingVideoUri: Uri? = null
    private var currentVideoUri: Uri? = null

    /**
     * Set by pausePlayback and consumed by resumePlayback. suspended also makes onPrepared pause
     * instead of start when preparation finishes during that pause.
     */
    private var wasPlaying = false
    private var suspended = false
    /**
     * Decides whether the mute button shows on a new source's first start. bind overwrites it per
     * card, and that first start resets it to true.
     */
    private var hideMuteButton = true

    private val videoView: TextureVideoView
    private val audioManager: AudioManager
    private val handler: Handler
    private val volumeMonitor: VolumeChangeObserver
    private val progressUpdater: Runnable
    private var hideControlsTask: Runnable? = null
    private var muteChangeListener: ((CompoundButton, Boolean)->Unit)? = { _, isMuted ->
        muted = isMuted
        setMute(isMuted)
    }

    companion object {
        private const val TAG = "SimpleVideoPlayer"
    }

    init{
        // The layout is inflated into this FrameLayout itself, so the findViewById below searches
        // the player's own layout, not the host view.
        LayoutInflater.from(c).inflate(R.layout.simple_video_player, this)
        videoView = findViewById(R.id.vv) as TextureVideoView
        audioManager = c.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        handler = Handler(Looper.getMainLooper())
        volumeMonitor = VolumeChangeObserver(c)
        // On a system volume change, the checkbox listener is removed before setChecked and
        // attached again afterwards, so syncing the box doesn't call setMute again. The 3-second
        // auto hide is then restarted.
        volumeMonitor.volumeListener = { _, isMuted ->
            handler.removeCallbacks(hideControlsTask)
            muted = isMuted
            rootView?.findViewById<CheckBox>(R.id.video_mute_btn)?.setOnCheckedChangeListener(null)
            rootView?.findViewById<CheckBox>(R.id.video_mute_btn)?.setChecked(isMuted)
            rootView?.findViewById<CheckBox>(R.id.video_mute_btn)?.setOnCheckedChangeListener(muteChangeListener?.let { CheckedChangeAdapter(it) })
            handler.postDelayed(hideControlsTask, 3000)
        }
        setupPlayerListeners()
        // A tap while playing shows the pause icon and mute button briefly if both controls are
        // hidden, and hides them otherwise. A tap while buffering restores the hidden loading
        // state.
        setOnClickListener {
            Logger.info(TAG, "on Click")
            if (videoView.isPlaying) {
                if ((playButton?.visibility == View.GONE) && (rootView?.findViewById<ImageView>(R.id.video_pause_icon)?.visibility == View.GONE)){
                    updateControlVisibility(false)
                } else {
                    hideBuffering()
                }
            } else if (videoView.isBuffering()) {
                if (playButton?.visibility == GONE) {
                    showBuffering()
                }
            } else if (playButton?.visibility == GONE && rootView?.findViewById<ImageView>(R.id.video_pause_icon)?.visibility == View.GONE) {
                /* 在音量回调之后, 音控按钮在显示3秒后会隐藏, 这时如果点击了播放器的开关, 显示原有的控制框 */
                updateControlVisibility(true)
            }
        }
        // Copies the position into the progress bar every 1000 ms. It first removes its own
        // pending copy, so a repeated post from onPlayPauseChanged still leaves a single loop.
        progressUpdater = object : Runnable {
            override fun run() {
                handler.removeCallbacks(this)
                progressBar?.setProgress(videoView.getCurrentPosition())
                handler.postDelayed(this, 1000)
            }
        }
        // Posted 3000 ms after controls appear during playback, and hides them again.
        hideControlsTask = Runnable { hideBuffering() }
    }
    private fun setupPlayerListeners() {
        videoView.setShouldRequestAudioFocus(true)

        videoView.setOnPreparedListener {
            mp ->
            Logger.info(TAG, "OnPrepared")
            thumbnailView?.visibility = View.GONE
            progressBar?.visibility = View.VISIBLE

            // The duration becomes the progress bar's max, so the millisecond positions from
            // progressUpdater fill it in proportion. It is also stored in the card's timesPaused.
            val duration = mp.getDuration()
            progressBar?.setMax(duration)
            videoData?.timesPaused = duration

            // seek
            if (videoData != null && videoData!!.timesPlayed > 0) {
                // Resumes only if the saved position is at least 5 seconds before the end. For a
                // 60000 ms video, a saved 55000 seeks there, but 56000 plays without seeking.
                if (videoData!!.timesPlayed <= duration - 5000) {
                    videoView.seekTo(videoData!!.timesPlayed)
                    Logger.info(TAG, "seek to " + videoData!!.timesPlayed)
                }
            }

            // Preparation can finish after pausePlayback; honoring suspended keeps the video
            // paused until resumePlayback.
            if (suspended) {
                videoView.pause()
            } else {
                videoView.start()
            }
        }

        videoView.setOnInfoListener { mp, what, extra ->
            Logger.info(TAG, "setOnInfoListener change $what")
            when (what) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                    Logger.info(TAG, "start buffering")
                    showBuffering()
                }
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                    Logger.info(TAG, "end buffering")
                    hideBuffering()
                }
                else -> {
                }
            }
            // Returning false leaves the info event unhandled.
            false
        }

        videoView.setOnCompletionListener {
            mp ->
            if (c is FragmentActivity && c.isDestroyed) return@setOnCompletionListener
            Logger.info(TAG, "On complete")
            // Clears the saved position so the next play starts fresh, then hands the host view to
            // bindView and removes this player from the anchor. rootView and videoData must both
            // be set here, or the !! throws.
            videoData?.timesPlayed = 0
            videoData?.state = GameCard.PlayState.NOT_PLAYING
            bindView(rootView!!, videoData!!)
            rootView!!.findViewById<FrameLayout>(R.id.video_view_anchor)!!.removeView(this@SimpleVideoPlayer)
            handler.removeCallbacks(progressUpdater)
        }

        videoView.setOnErrorListener { mp, what, extra ->
            Logger.error(TAG, "Error $what , extra $extra")
            bindView(rootView!!, videoData!!)
            Toast.makeText(context, R.string.video_error, Toast.LENGTH_LONG).show()
            true
        }

        videoView.setOnPlayPauseChangedListener(object : TextureVideoView.PlayPauseListener {
            override fun onPlayPauseChanged(mp: MediaPlayer, play: Boolean) {

                Logger.info(TAG, "play pause change, play=$play mp.isPlaying=${mp.isPlaying} " +
                        " mVideoView.isPlaying = ${videoView.isPlaying} mVideoPlayer.isBuffer = ${videoView.isBuffering()}")
                if (play) {
                    // A play event for a card already PLAYING on the same source is a repeat and
                    // changes nothing.
                    if (videoData?.state === GameCard.PlayState.PLAYING && pendingVideoUri == currentVideoUri) {
                        return
                    }
                    // On the same source this is a resume, so the pause icon and mute button show
                    // briefly. On a new source it is the first start: the source is adopted and
                    // every control is hidden, with the mute button following the bound card's
                    // hideMuteButton.
                    if (pendingVideoUri == currentVideoUri) {
                        updateControlVisibility(false)
                    } else {
                        pendingVideoUri = currentVideoUri
                        updateControlVisibility(false, true)

                        hideMuteButton = true
                    }

                    videoData?.state = GameCard.PlayState.PLAYING
                    handler.post(progressUpdater)
                } else {
                    // Pausing shows the play button and stops the progress poll. No auto hide is
                    // scheduled, so the paused controls stay up.
                    updateControlVisibility(true)
                    videoData?.state = GameCard.PlayState.PAUSED
                    handler.removeCallbacks(progressUpdater)
                }
            }
        })

    }

    /**
     * Shows the play button frame together with the loading bar but without its icon. The mute
     * button and pause icon are hidden.
     */
    private fun showBuffering() {
        playButton?.visibility = View.VISIBLE
        loadingBar?.visibility = View.VISIBLE
        playButtonIcon?.visibility = View.GONE
        rootView?.findViewById<CheckBox>(R.id.video_mute_btn)?.visibility = View.GONE
        rootView?.findViewById<ImageView>(R.id.video_pause_icon)?.visibility = View.GONE
    }

    /**
     * startPlay true gives the paused look, with the play button and its icon shown and no timer.
     * false hides them, shows the pause icon unless changeSource is set, and schedules
     * hideControlsTask after 3000 ms. Any pending hide is cancelled first, so only one timer is
     * queued.
     */
    private fun updateControlVisibility(startPlay: Boolean, changeSource: Boolean = false) {
        handler.removeCallbacks(hideControlsTask)
        loadingBar?.visibility = View.GONE
        if (changeSource) {
            playButton?.visibility = View.GONE
            playButtonIcon?.visibility = View.GONE
            rootView?.findViewById<CheckBox>(R.id.video_mute_btn)?.visibility = if (hideMuteButton) View.GONE else View.VISIBLE
        } else {
            playButton?.visibility = View.VISIBLE
            playButtonIcon?.visibility = View.VISIBLE
            rootView?.findViewById<CheckBox>(R.id.video_mute_btn)?.visibility = View.VISIBLE
        }

        if (startPlay) {
            rootView?.findViewById<ImageView>(R.id.video_pause_icon)?.visibility = View.GONE
            playButton?.visibility = View.VISIBLE
            playButtonIcon?.visibility = View.VISIBLE
        } else {
            rootView?.findViewById<ImageView>(R.id.video_pause_icon)?.visibility = if (changeSource) View.GONE else View.VISIBLE
            playButton?.visibility = View.GONE
            playButtonIcon?.visibility = View.GONE
            handler.postDelayed(hideControlsTask, 3000)
        }
    }

    /**
     * Runs both when buffering ends and as the auto hide. It cancels any pending hide so a stale
     * timer can't fire later.
     */
    private fun hideBuffering() {
        playButton?.visibility = View.GONE
        rootView?.findViewById<CheckBox>(R.id.video_mute_btn)?.visibility = View.GONE
        rootView?.findViewById<ImageView>(R.id.video_pause_icon)?.visibility = View.GONE
        handler.removeCallbacks(hideControlsTask)
    }

    /**
     * Rebinding the same card while the view is in a playback state does nothing. A different
     * previously bound card is unbound first, which saves its position.
     */
    fun bind(view: View, data: GameCard, hideMuteButton: Boolean = false) {
        if (data == videoData && videoView.isInPlaybackState()) {
            return
        }

        if (videoData != null) {
            unbind()
        }

        videoData = data
        this.rootView = view
        thumbnailView = this.rootView?.findViewById<ImageView>(R.id.video_img)
        playButton = this.rootView?.findViewById<FrameLayout>(R.id.video_btn)
        playButtonIcon = this.rootView?.findViewById<ImageView>(R.id.video_btn_icon)
        loadingBar = this.rootView?.findViewById<ProgressBar>(R.id.video_btn_loading)
        progressBar = this.rootView?.findViewById<ProgressBar>(R.id.video_progress)
        // -1, -1 are MATCH_PARENT width and height, so the player fills the anchor.
        this.rootView?.findViewById<FrameLayout>(R.id.video_view_anchor)?.addView(this, -1, -1)
        if (muted == null) {
            muted = LoginManager.isMuted(context)
        }
        // The box is checked before its listener is attached below, so this doesn't trigger
        // muteChangeListener. setMute applies the state to the stream directly.
        this.rootView?.findViewById<CheckBox>(R.id.video_mute_btn)?.setChecked(muted?:true)
        setMute(muted?:true)
        this.hideMuteButton = hideMuteButton
        this.rootView?.findViewById<CheckBox>(R.id.video_mute_btn)?.setOnCheckedChangeListener(muteChangeListener?.let { CheckedChangeAdapter(it) })

        // These clicks only start or pause the video. The onPlayPauseChanged callback that follows
        // updates the controls and the card state.
        playButton?.setOnClickListener { videoView.start() }
        this.rootView?.findViewById<ImageView>(R.id.video_pause_icon)?.setOnClickListener { videoView.pause() }
        // Loading begins here. showBuffering covers the wait until onPrepared and the buffering
        // info events take over.
        val uri = Uri.parse(data.detail.gameVideo)
        currentVideoUri = uri
        videoView.setVideoURI(uri)
        showBuffering()
        sendShowPingback(data)
    }

    /**
     * Mutes or unmutes the whole system music stream, not just this player:
     * ADJUST_MUTE/ADJUST_UNMUTE from API 23 on, setStreamMute before that. Flags 0 requests no
     * volume UI.
     */
    private fun setMute (mute: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, if (mute) AudioManager.ADJUST_MUTE else AudioManager.ADJUST_UNMUTE, 0)
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute)

        }

    }

    private fun sendShowPingback(card: GameCard) {
        // Sending is skipped when isSelected() reports the card. Otherwise a show pingback
        // carrying this card's game id as r is sent, and selected is set afterwards.
        if (card.isSelected()) {
            return
        }

        PingbackManager2.instance.send(
                PingbackManager2.instance
                        .buildPingback(type = "20", map = mapOf(
                                "rpage" to "colaindex",
                                "block" to "colaindex_show",
                                "t" to "20",
                                "position" to "0",
                                "rseat" to "play",
                                "r" to card.detail.gameId.toString()
                        )))
        card.selected = true
    }

    /**
     * Saves the position into timesPlayed and the duration into timesPaused, so a later bind can
     * resume through onPrepared. resetState false keeps the card's PlayState.
     */
    fun unbind(resetState: Boolean = true) {
        if (videoData != null) {
            videoData?.timesPlayed = videoView.getCurrentPosition()
            videoData?.timesPaused = videoView.getDuration()

            if (resetState) {
                videoData?.state = GameCard.PlayState.NOT_PLAYING
            }

            if (rootView != null) {
                bindView(rootView!!, videoData!!)
                rootView!!.findViewById<FrameLayout>(R.id.video_view_anchor)!!.removeView(this)

            }
        }
        // These run even when nothing is bound, stopping the video and cancelling the progress
        // poll and any pending auto hide.
        videoView.stopPlayback()
        videoData = null
        rootView = null
        currentVideoUri = null
        pendingVideoUri = null
        handler.removeCallbacksAndMessages(null)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The volume observer is registered only while the player is attached and unregistered on
        // detach. It therefore follows the player in and out of each anchor.
        volumeMonitor.register()
        Logger.info(TAG, "attach to window")
    }

    override fun onDetachedFromWindow() {
        volumeMonitor.unregister()
        super.onDetachedFromWindow()
        Logger.info(TAG, "detach to window")

    }

    fun pausePlayback() {
        wasPlaying = videoView.isPlaying
        suspended = true
        videoView.pause()
    }

    fun resumePlayback() {
        // Restarts only if the video was playing when pausePlayback ran and the view reports it
        // can resume. Both flags are cleared either way.
        if (videoView.canResume() && wasPlaying) {
            videoView.start()
        }
        suspended = false
        wasPlaying = false
    }

}
