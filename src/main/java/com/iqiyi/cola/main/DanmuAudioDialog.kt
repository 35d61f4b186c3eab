/*
 * Shows a full-screen dialog that plays one audio danmu and then offers either a confirm button or
 * a way into a chat with its sender. The danmu must be handed in through setData before the view
 * is built. About 200 ms after the view is created, a simulated tap on the play area calls
 * preparePlayer, which streams the danmu's URL through a MediaPlayer. The player's prepared, error
 * and completion listeners switch between the loading, play and playing icons and start or pause
 * the animations. startAnimations and pauseAnimations share playState, the two rotation animators
 * and waveTimer, and dismissing or destroying the view stops all of them.
 */
package com.iqiyi.cola.main

import android.animation.ObjectAnimator
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.source.RoomCategory
import com.iqiyi.cola.danmu.AudioDanmu
import com.iqiyi.cola.models.User
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.util.runSafely
import com.iqiyi.cola.util.toast
import com.iqiyi.dialog.BaseDialogFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.math.floor

/**
 * Everything the dialog shows comes from fields filled by setData; an instance built without that
 * call has no URL to play and keeps the layout's default buttons.
 */
class DanmuAudioDialog : BaseDialogFragment() {
    companion object

    /**
     * A new player is built for each play by preparePlayer, after releasePlayer has stopped and
     * released the previous one.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Controls only the rotation animators. INITIAL makes startAnimations call start, and PAUSE
     * makes it call resume. No code sets it back to INITIAL.
     */
    private var playState = PlayState.INITIAL
    /**
     * Built in onViewCreated: play1IV turns once every 2.5 s and play2IV once every 5 s, repeating
     * until paused or cancelled.
     */
    private var play1Animator: ObjectAnimator? = null
    private var play2Animator: ObjectAnimator? = null

    private var danmuAudio: AudioDanmu? = null
    /**
     * Ticks every 30 ms while a play is running to refresh the elapsed-seconds label; disposed on
     * each new prepare and in releasePlayer.
     */
    private var progressTimer: Disposable? = null
    /**
     * Feeds WaveFrameUpdater a tick every 200 ms; disposed on pause, on dismiss and when the view
     * is destroyed.
     */
    private var waveTimer: Disposable? = null

    /**
     * Runs on every call to dismissAllowingStateLoss, so the close, confirm, chat and back-key
     * paths all reach it.
     */
    private var dismissCallback: (() -> Unit)? = null

    /**
     * The first start moves INITIAL to PLAYING; after that the state alternates between PLAYING
     * and PAUSE on completion and replay.
     */
    enum class PlayState {
        INITIAL, PLAYING, PAUSE
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the style is in place before the dialog window is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_danmu_audio, container)
    }

    /**
     * Streams danmuAudio's URL from the start. With no danmu it returns before touching the old
     * player; otherwise it releases any previous player first so only one MediaPlayer is live.
     * prepareAsync returns at once, and the listeners below then drive the icons and animations.
     */
    private fun preparePlayer() {
        val url = danmuAudio?.url ?: return
        releasePlayer()
        mediaPlayer = MediaPlayer()
        mediaPlayer?.apply {
            this.setDataSource(url)
            // The stream type has to be set before preparing for it to take effect.
            this.setAudioStreamType(AudioManager.STREAM_MUSIC)
            this.prepareAsync()
            // When prepared: start playback, show only the playing icon, start the rotations and
            // waves, and restart the progress ticker.
            this.setOnPreparedListener {
                it.start()
                this@DanmuAudioDialog.view!!.findViewById<ImageView>(R.id.loadingIV)!!.visibility = View.GONE
                this@DanmuAudioDialog.view!!.findViewById<ImageView>(R.id.playIV)!!.visibility = View.GONE
                this@DanmuAudioDialog.view!!.findViewById<ImageView>(R.id.playingIV)!!.visibility = View.VISIBLE
                startAnimations()
                // Disposing first keeps a replay from stacking a second 30 ms ticker on the first.
                progressTimer?.dispose()
                // Refreshes the elapsed seconds label while playing
                progressTimer = Observable.interval(0, 30, TimeUnit.MILLISECONDS)
                    .subscribe({ _ ->
                        this@DanmuAudioDialog.runSafely {
                            // Any exception from the view lookup or from the player's position is
                            // swallowed, and so is a stream error, so a bad tick only skips one
                            // label update.
                            try {
                                val durationView =
                                    this@DanmuAudioDialog.view!!.findViewById<TextView>(R.id.durationTV)
                                        ?: return@runSafely
                                // Shows whole seconds elapsed, rounded down, followed by two
                                // apostrophes. For example, at currentPosition 2750 ms: 2750 /
                                // 1000.0 = 2.75, floor gives 2, and the label reads 2''.
                                durationView.text = "${floor(it.currentPosition / 1000.0f).toInt()}''"
                            } catch (t: Exception) {
                            }
                        }
                    }, { })

            }
            // On error, go back to the play icon so a tap can retry, and show a toast.
            // MEDIA_ERROR_TIMED_OUT gets "request timed out, try again later"; any other code gets
            // "no network connection".
            this.setOnErrorListener { mp, what, extra ->
                this@DanmuAudioDialog.view!!.findViewById<ImageView>(R.id.loadingIV)!!.visibility = View.GONE
                this@DanmuAudioDialog.view!!.findViewById<ImageView>(R.id.playIV)!!.visibility = View.VISIBLE
                this@DanmuAudioDialog.view!!.findViewById<ImageView>(R.id.playingIV)!!.visibility = View.GONE
                when (what) {
                    MediaPlayer.MEDIA_ERROR_TIMED_OUT -> toast("网络请求超时，请稍后重试")
                    else -> toast("没有网络连接")
                }
                // Returning false marks the error as unhandled, so MediaPlayer then also calls the
                // completion listener below, which pauses the animations.
                false
            }
            // On completion, including after an error: show the play icon again so a tap replays,
            // and pause the animations. This sets playState to PAUSE, so the next start resumes
            // the rotations instead of restarting them.
            this.setOnCompletionListener {
                // The context check skips the icon reset once the fragment is detached.
                context?.apply {
                    this@DanmuAudioDialog.view!!.findViewById<ImageView>(R.id.loadingIV)!!.visibility = View.GONE
                    this@DanmuAudioDialog.view!!.findViewById<ImageView>(R.id.playIV)!!.visibility = View.VISIBLE
                    this@DanmuAudioDialog.view!!.findViewById<ImageView>(R.id.playingIV)!!.visibility = View.GONE
                }
                pauseAnimations()
            }
        }
    }

    /**
     * stop throws in states where the player was never started or prepared, such as mid-prepare,
     * so its failure is ignored and release still runs. The progress ticker is disposed only when
     * a player exists.
     */
    private fun releasePlayer() {
        mediaPlayer?.apply {
            try {
                this.stop()
            } catch (t: Exception) {
            }
            this.release()
            progressTimer?.dispose()
        }
    }

    /**
     * The window covers the whole screen and sits at the top. FLAG_NOT_TOUCH_MODAL lets touches
     * outside the window reach the windows behind it.
     */
    override fun onConfigWindow(lp: WindowManager.LayoutParams) {
        lp.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
            gravity = Gravity.TOP
            flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        }

    }

    /**
     * Builds the animators, wires the buttons, picks the confirm or chat button from the danmu,
     * and schedules the automatic first play.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each cycle is one full turn from 0 to 360 degrees, restarted endlessly with a linear
        // speed so the spin has no easing.
        play1Animator = ObjectAnimator.ofFloat(this@DanmuAudioDialog.view!!.findViewById<ImageView>(R.id.play1IV), "rotation", 0f, 360f)
        play1Animator?.apply {
            this.duration = 2500
            this.interpolator = LinearInterpolator()
            this.repeatCount = ObjectAnimator.INFINITE
            this.repeatMode = ObjectAnimator.RESTART
        }

        play2Animator = ObjectAnimator.ofFloat(this@DanmuAudioDialog.view!!.findViewById<ImageView>(R.id.play2IV), "rotation", 0f, 360f)
        play2Animator?.apply {
            this.duration = 5000
            this.interpolator = LinearInterpolator()
            this.repeatCount = ObjectAnimator.INFINITE
            this.repeatMode = ObjectAnimator.RESTART
        }

        this@DanmuAudioDialog.view!!.findViewById<ImageView>(R.id.closeIV)!!.setOnClickListener {
            this@DanmuAudioDialog.dismissAllowingStateLoss()
        }

        // Acts only while the play icon is visible, so taps during loading or playback do nothing.
        // It shows the loading icon before preparing.
        this@DanmuAudioDialog.view!!.findViewById<RelativeLayout>(R.id.playRL)!!.setOnClickListener {
            if (this@DanmuAudioDialog.view!!.findViewById<ImageView>(R.id.playIV)!!.visibility == View.VISIBLE) {
                this@DanmuAudioDialog.view!!.findViewById<ImageView>(R.id.loadingIV)!!.visibility = View.VISIBLE
                this@DanmuAudioDialog.view!!.findViewById<ImageView>(R.id.playIV)!!.visibility = View.GONE
                this@DanmuAudioDialog.view!!.findViewById<ImageView>(R.id.playingIV)!!.visibility = View.GONE
                preparePlayer()
            }
        }
        // Starts playback by itself 200 ms after the view is created by simulating a tap on the
        // play area, which goes through the same visibility check.
        this@DanmuAudioDialog.view!!.findViewById<RelativeLayout>(R.id.playRL)!!.postDelayed({
            this@DanmuAudioDialog.view!!.findViewById<RelativeLayout>(R.id.playRL)!!.performClick()
        }, 200)

        // Closes the dialog, sends a pingback, then opens a chat if the user is logged in or
        // starts login otherwise.
        this@DanmuAudioDialog.view!!.findViewById<TextView>(R.id.goToChatTV)!!.setOnClickListener {
            this@DanmuAudioDialog.dismissAllowingStateLoss()
            PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf(
                "rpage" to "colaindex",
                "block" to "colaindex_barrage",
                "position" to "0",
                "rseat" to "tease"
            )))
            // The current user is fetched before ChatActivity opens. The dialog is already
            // dismissed by then, so the activity is started from the host activity captured here.
            if (PassportFacade.isLoggedIn()) {
                val hostActivity = this@DanmuAudioDialog.getActivity()
                // The cast requires the application object to be a QYGameApp.
                val currentUserInfo = (hostActivity?.getApplicationContext() as QYGameApp)
                    .loginSource.queryUserInfo2()
                    .subscribe({
                    val bundle = Bundle().apply {
                        // time holds the sender's colaId (see DanmuEmitter). A null danmu is turned
                        // into the text "null" by toString.
                        this.putParcelable("userInfoOpp", User(
                            colaId = danmuAudio?.time.toString(),
                            nickName = danmuAudio?.originalNickName.toString(),
                            userIcon = danmuAudio?.iconUrl
                        ))
                        // chatType 0 and sourceType DANMU go to ChatActivity together with both
                        // users' data.
                        this.putInt("chatType", 0)
                        this.putParcelable("currentUserInfo", it)
                        this.putSerializable("sourceType", RoomCategory.DANMU)
                    }
                    val intent = Intent(hostActivity, ChatActivity::class.java).apply {
                        this.putExtras(bundle)
                    }
                    hostActivity.startActivity(intent)

                }, LoginErrorIgnorer)
            } else {
                // Not logged in: the passport is only initialised with the host activity, and no
                // chat is opened from here afterwards.
                PassportFacade.initWithContext(this@DanmuAudioDialog.getActivity())
            }

        }

        // Confirm only closes the dialog; its cleanup runs through dismissAllowingStateLoss.
        this@DanmuAudioDialog.view!!.findViewById<TextView>(R.id.confirmTV)!!.setOnClickListener {
            this@DanmuAudioDialog.dismissAllowingStateLoss()

        }

        // The sender's own danmu (isBold) gets only the confirm button, which just closes the
        // dialog; others get the chat button. With no data the layout defaults stay.
        danmuAudio?.apply {
            if (this.isBold) {
                this@DanmuAudioDialog.view!!.findViewById<TextView>(R.id.confirmTV)!!.visibility = View.VISIBLE
                this@DanmuAudioDialog.view!!.findViewById<TextView>(R.id.goToChatTV)!!.visibility = View.GONE
            } else {
                this@DanmuAudioDialog.view!!.findViewById<TextView>(R.id.confirmTV)!!.visibility = View.GONE
                this@DanmuAudioDialog.view!!.findViewById<TextView>(R.id.goToChatTV)!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Starts or resumes the rotations according to playState, then restarts the wave ticker. A
     * call while already PLAYING leaves the rotations alone but still replaces the ticker.
     */
    private fun startAnimations() {
        if (playState == PlayState.INITIAL) {
            play1Animator?.start()
            play2Animator?.start()
            playState = PlayState.PLAYING

        } else if (playState == PlayState.PAUSE) {
            play1Animator?.resume()
            play2Animator?.resume()
            playState = PlayState.PLAYING

        }
        // Both wave containers hold views with the ids d1 to d8, so each bar is looked up inside
        // its own container to get the right one.
        val leftWave1 = view!!.findViewById<FrameLayout>(R.id.leftWaveFL)!!.findViewById<View>(R.id.d1)
        val leftWave2 = view!!.findViewById<FrameLayout>(R.id.leftWaveFL)!!.findViewById<View>(R.id.d2)
        val leftWave3 = view!!.findViewById<FrameLayout>(R.id.leftWaveFL)!!.findViewById<View>(R.id.d3)
        val leftWave4 = view!!.findViewById<FrameLayout>(R.id.leftWaveFL)!!.findViewById<View>(R.id.d4)
        val leftWave5 = view!!.findViewById<FrameLayout>(R.id.leftWaveFL)!!.findViewById<View>(R.id.d5)
        val leftWave6 = view!!.findViewById<FrameLayout>(R.id.leftWaveFL)!!.findViewById<View>(R.id.d6)
        val leftWave7 = view!!.findViewById<FrameLayout>(R.id.leftWaveFL)!!.findViewById<View>(R.id.d7)
        val leftWave8 = view!!.findViewById<FrameLayout>(R.id.leftWaveFL)!!.findViewById<View>(R.id.d8)


        val rightWave1 = view!!.findViewById<FrameLayout>(R.id.rightWaveFL)!!.findViewById<View>(R.id.d1)
        val rightWave2 = view!!.findViewById<FrameLayout>(R.id.rightWaveFL)!!.findViewById<View>(R.id.d2)
        val rightWave3 = view!!.findViewById<FrameLayout>(R.id.rightWaveFL)!!.findViewById<View>(R.id.d3)
        val rightWave4 = view!!.findViewById<FrameLayout>(R.id.rightWaveFL)!!.findViewById<View>(R.id.d4)
        val rightWave5 = view!!.findViewById<FrameLayout>(R.id.rightWaveFL)!!.findViewById<View>(R.id.d5)
        val rightWave6 = view!!.findViewById<FrameLayout>(R.id.rightWaveFL)!!.findViewById<View>(R.id.d6)
        val rightWave7 = view!!.findViewById<FrameLayout>(R.id.rightWaveFL)!!.findViewById<View>(R.id.d7)
        val rightWave8 = view!!.findViewById<FrameLayout>(R.id.rightWaveFL)!!.findViewById<View>(R.id.d8)
        // Disposing the old subscription first keeps just one wave ticker running.
        waveTimer?.dispose()
        // The first frame comes at once and then one every 200 ms. Ticks are moved to the main
        // thread because the updater changes view backgrounds; errors are dropped by
        // WaveErrorIgnorer.
        waveTimer = Observable.interval(
            0,
            200,
            TimeUnit.MILLISECONDS
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                WaveFrameUpdater(
                    leftWave1, leftWave2, leftWave3, leftWave4, leftWave5, leftWave6, leftWave7, leftWave8,
                    rightWave1, rightWave2, rightWave3, rightWave4, rightWave5, rightWave6, rightWave7, rightWave8
                ),
                WaveErrorIgnorer
            )

    }

    /**
     * Pauses the rotations where they are so startAnimations can resume them, stops the wave
     * ticker, and a moment later sets every bar to the idle drawable.
     */
    private fun pauseAnimations() {
        play1Animator?.pause()
        play2Animator?.pause()
        playState = PlayState.PAUSE
        waveTimer?.dispose()
        // Resets all wave bars to the idle color
        view?.postDelayed({
            // Runs 50 ms after the pause; if the fragment has been detached by then, the reset is
            // skipped.
            if (context == null) {
                return@postDelayed
            }
            val leftWave1 = view!!.findViewById<FrameLayout>(R.id.leftWaveFL)!!.findViewById<View>(R.id.d1)
            val leftWave2 = view!!.findViewById<FrameLayout>(R.id.leftWaveFL)!!.findViewById<View>(R.id.d2)
            val leftWave3 = view!!.findViewById<FrameLayout>(R.id.leftWaveFL)!!.findViewById<View>(R.id.d3)
            val leftWave4 = view!!.findViewById<FrameLayout>(R.id.leftWaveFL)!!.findViewById<View>(R.id.d4)
            val leftWave5 = view!!.findViewById<FrameLayout>(R.id.leftWaveFL)!!.findViewById<View>(R.id.d5)
            val leftWave6 = view!!.findViewById<FrameLayout>(R.id.leftWaveFL)!!.findViewById<View>(R.id.d6)
            val leftWave7 = view!!.findViewById<FrameLayout>(R.id.leftWaveFL)!!.findViewById<View>(R.id.d7)
            val leftWave8 = view!!.findViewById<FrameLayout>(R.id.leftWaveFL)!!.findViewById<View>(R.id.d8)

            val rightWave1 = view!!.findViewById<FrameLayout>(R.id.rightWaveFL)!!.findViewById<View>(R.id.d1)
            val rightWave2 = view!!.findViewById<FrameLayout>(R.id.rightWaveFL)!!.findViewById<View>(R.id.d2)
            val rightWave3 = view!!.findViewById<FrameLayout>(R.id.rightWaveFL)!!.findViewById<View>(R.id.d3)
            val rightWave4 = view!!.findViewById<FrameLayout>(R.id.rightWaveFL)!!.findViewById<View>(R.id.d4)
            val rightWave5 = view!!.findViewById<FrameLayout>(R.id.rightWaveFL)!!.findViewById<View>(R.id.d5)
            val rightWave6 = view!!.findViewById<FrameLayout>(R.id.rightWaveFL)!!.findViewById<View>(R.id.d6)
            val rightWave7 = view!!.findViewById<FrameLayout>(R.id.rightWaveFL)!!.findViewById<View>(R.id.d7)
            val rightWave8 = view!!.findViewById<FrameLayout>(R.id.rightWaveFL)!!.findViewById<View>(R.id.d8)
            
            leftWave1.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
            leftWave2.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
            leftWave3.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
            leftWave4.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
            leftWave5.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
            leftWave6.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
            leftWave7.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
            leftWave8.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)

            rightWave1.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
            rightWave2.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
            rightWave3.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
            rightWave4.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
            rightWave5.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
            rightWave6.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
            rightWave7.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
            rightWave8.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
        }, 50)

    }

    /**
     * Besides closing, it stops everything that can outlive the view (animators, player, progress
     * and wave tickers) and then notifies the caller through dismissCallback.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        cancelAnimations()
        releasePlayer()
        dismissCallback?.invoke()
        waveTimer?.dispose()

    }
    /**
     * Unlike pause, cancel ends the animation; playState keeps its current value.
     */
    private fun cancelAnimations() {
        play1Animator?.cancel()
        play2Animator?.cancel()
    }

    /**
     * Repeats the dismiss cleanup for teardown that does not pass through
     * dismissAllowingStateLoss.
     */
    override fun onDestroyView() {
        cancelAnimations()
        releasePlayer()
        waveTimer?.dispose()
        super.onDestroyView()
    }

    /**
     * Must be called before the dialog is shown: onViewCreated reads danmuAudio once to choose the
     * buttons, and preparePlayer reads its URL on each play.
     */
    fun setData(data: AudioDanmu, dismissCallback: () -> Unit) {
        this.danmuAudio = data
        this.dismissCallback = dismissCallback

    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, when the dialog already exists. Back dismisses through
        // dismissAllowingStateLoss, so the player is released and the callback runs. Returning
        // false leaves the key to the default handling as well.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                this@DanmuAudioDialog.dismissAllowingStateLoss()
            }
            return@setOnKeyListener false
        }
    }

}
