package com.iqiyi.cola.competitionroom

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.hyphenate.easeui.a_2
import com.iqiyi.cola.R
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.competitionroom.model.MemberInfo
import com.iqiyi.cola.competitionroom.model.RoomInfo
import com.iqiyi.cola.competitionroom.view.CompetitionActionItemView
import com.iqiyi.cola.competitionroom.view.CompetitionChatView
import com.iqiyi.cola.competitionroom.view.CompetitionUserItemView
import com.iqiyi.cola.game.GameController
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.goldlottery.SoundManager
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.rtc.RtcClient
import com.iqiyi.cola.util.countdown
import com.iqiyi.cola.util.getStringOrNull
import com.iqiyi.cola.util.hasFtNotch
import com.iqiyi.cola.util.hasHuaweiNotch
import com.iqiyi.cola.util.hasMiuiNotch
import com.iqiyi.cola.util.hasOppoNotch
import com.iqiyi.cola.util.show
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus

class CompetitionRoomWaitActivity : AppCompatActivity(), a_2.a_3 {
    private var presenter: QuickChatDialog? = null
    private lateinit var rootView: View
    private lateinit var assetManager: GameAssetManager
    private var members = ArrayList<MemberInfo>()
    private var currentUserId: String = ""
    private var passportId: String = ""
    private var roomInfo: RoomInfo? = null
    private var canStart = true
    private var paused = true

    companion object {
        // Playback volume, shared by all instances of the room screen.
        var maxCount = 0
    }

    /**
     * The mic icon shows banned, on or off from voiceEnabled and soundEnabled. The volume icon
     * shows off whenever voice is disabled or maxCount is 0. The maxCount parameter shadows the
     * companion field.
     */
    private fun updateVoiceIcons(voiceEnabled: Boolean, soundEnabled: Boolean, maxCount: Int) {
        if(!voiceEnabled) {
            GlideApp.with(findViewById<ImageView>(ViewIds.Id.voice_mic_status)).load(R.drawable.jingsaifang_icon_microphone_banned).into(findViewById<ImageView>(ViewIds.Id.voice_mic_status))
            GlideApp.with(findViewById<ImageView>(ViewIds.Id.voice_value_status)).load(R.drawable.jingsaifang_icon_volume_off).into(findViewById<ImageView>(ViewIds.Id.voice_value_status))
        } else {
            if(soundEnabled) {
                GlideApp.with(findViewById<ImageView>(ViewIds.Id.voice_mic_status)).load(R.drawable.jingsaifang_icon_microphone_on).into(findViewById<ImageView>(ViewIds.Id.voice_mic_status))
                if(maxCount==0) {
                    GlideApp.with(findViewById<ImageView>(ViewIds.Id.voice_value_status)).load(R.drawable.jingsaifang_icon_volume_off).into(findViewById<ImageView>(ViewIds.Id.voice_value_status))
                } else {
                    GlideApp.with(findViewById<ImageView>(ViewIds.Id.voice_value_status)).load(R.drawable.jingsaifang_icon_volume_on).into(findViewById<ImageView>(ViewIds.Id.voice_value_status))
                }
            } else {
                GlideApp.with(findViewById<ImageView>(ViewIds.Id.voice_mic_status)).load(R.drawable.jingsaifang_icon_microphone_off).into(findViewById<ImageView>(ViewIds.Id.voice_mic_status))
                if(maxCount==0) {
                    GlideApp.with(findViewById<ImageView>(ViewIds.Id.voice_value_status)).load(R.drawable.jingsaifang_icon_volume_off).into(findViewById<ImageView>(ViewIds.Id.voice_value_status))
                } else {
                    GlideApp.with(findViewById<ImageView>(ViewIds.Id.voice_value_status)).load(R.drawable.jingsaifang_icon_volume_on).into(findViewById<ImageView>(ViewIds.Id.voice_value_status))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        SoundManager.init(applicationContext)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        // On API 21 and up this assignment replaces the flags set just above rather than adding to
        // them. The status bar is made transparent so the full-screen layout draws under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            this.window.statusBarColor = Color.TRANSPARENT
        }
        rootView = layoutInflater.inflate(R.layout.activity_competition_room_wait, null)
        setContentView(rootView)
        assetManager = GameAssetManager.getInstance(this)
        currentUserId = intent.getStringOrNull("cloaId").orEmpty()
        passportId = intent.getStringOrNull("passportID").orEmpty()
        a_2.a(this, this)
        // Any one vendor check reporting a notch switches the layout to its notch variant.
        val hasNotchFlag = hasHuaweiNotch(this) || hasOppoNotch(this) || hasMiuiNotch(this) || hasFtNotch(this)
        layoutViews(hasNotchFlag)
        // The screen starts with the banned mic and muted volume icons, the same state
        // updateVoiceIcons shows for disabled voice.
        GlideApp.with(findViewById<ImageView>(ViewIds.Id.voice_mic_status)).load(R.drawable.jingsaifang_icon_microphone_banned).into(findViewById<ImageView>(ViewIds.Id.voice_mic_status))
        GlideApp.with(findViewById<ImageView>(ViewIds.Id.voice_value_status)).load(R.drawable.jingsaifang_icon_volume_off).into(findViewById<ImageView>(ViewIds.Id.voice_value_status))
        findViewById<ImageView>(ViewIds.Id.voice_mic_status).also { imageView ->
            imageView.setOnClickListener {
                if(isVoiceEnabled) {
                    soundEnabled = !soundEnabled
                    // soundEnabled is flipped first, so the mute call, the mcuState value and the
                    // icon refresh below all use the new state.
                    RtcClient.getInstance(applicationContext).setMicMuted(soundEnabled)
                    // mcuState goes out as a quoted string: "2" when soundEnabled is false, "1"
                    // when it is true.
                    var mcuState = if(soundEnabled==false) {2} else {1}
                    GameController.sendGameSyncMsg(
                            30,
                            GameSyncMsg(4000,
                                    "{\"cptRoomId\":${roomInfo?.cptRoomId},\"mcuState\":\"${mcuState}\"}",
                                    "CptMcuStateReq"))
                    updateVoiceIcons(isVoiceEnabled, soundEnabled, maxCount)
                } else {
                    Toast.makeText(this@CompetitionRoomWaitActivity, "请在系统设置中开启\"麦克风权限\"", Toast.LENGTH_LONG).show()
                }
            }
        }
        (findViewById<SeekBar>(ViewIds.Id.voice_progress)).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // fromUser is not checked, so setting progress in code also updates the shared volume,
            // the icons and the RTC volume.
            override fun onProgressChanged(sbr: SeekBar?, progress: Int, fromUser: Boolean) {
                maxCount = progress
                updateVoiceIcons(isVoiceEnabled, soundEnabled, maxCount)
                RtcClient.getInstance(applicationContext).setVolume(maxCount)
            }

            override fun onStartTrackingTouch(sbr: SeekBar?) {

            }

            override fun onStopTrackingTouch(sbr: SeekBar?) {

            }
        })
        findViewById<ImageView>(ViewIds.Id.voice_value_status).apply {
            setOnClickListener {
                // The volume panel opens only when voice is enabled. Otherwise the tap does
                // nothing.
                if(isVoiceEnabled) {
                    this@CompetitionRoomWaitActivity.findViewById<RelativeLayout>(ViewIds.Id.voice_control_area).visibility = View.VISIBLE
                    // The seek bar is restored from the shared maxCount. If the value differs,
                    // this fires onProgressChanged, which sets the volume again.
                    this@CompetitionRoomWaitActivity.findViewById<SeekBar>(ViewIds.Id.voice_progress).progress = maxCount
                    RtcClient.getInstance(applicationContext).setVolume(maxCount)
                }
            }
        }
        // Tapping the dimmed area around the panel hides it.
        findViewById<RelativeLayout>(ViewIds.Id.voice_control_area).apply {
            setOnClickListener {
                findViewById<RelativeLayout>(ViewIds.Id.voice_control_area).visibility = View.GONE
            }
        }
        // Swallows clicks so they don't reach the area behind the panel.
        findViewById<LinearLayout>(ViewIds.Id.voice_control).setOnClickListener { }
        // createFromAsset throws if the font file is missing from assets.
        findViewById<TextView>(ViewIds.Id.time_down_second).setTypeface(Typeface.createFromAsset(findViewById<TextView>(ViewIds.Id.time_down_second).context.assets,"fonts/DIN-Bold.otf"))
        findViewById<RelativeLayout>(ViewIds.Id.quickly_chat_area).setOnClickListener {
            findViewById<RelativeLayout>(ViewIds.Id.quickly_chat_area).visibility = View.GONE
        }
        // Swallows clicks so they don't reach the views behind the countdown.
        findViewById<RelativeLayout>(ViewIds.Id.time_down_area).setOnClickListener { }
        findViewById<CompetitionChatView>(ViewIds.Id.competitionIntroTv).setActionBottom(object : CompetitionChatView.CompetitionChatActionListener {
            override fun onSendFlower(inputStatus: Boolean) {
                // All six seats are switched together, so a new seat view must be added here too.
                changePlace = inputStatus
                findViewById<CompetitionUserItemView>(ViewIds.Id.user_one).updateFlowerArea(inputStatus)
                findViewById<CompetitionUserItemView>(ViewIds.Id.user_two).updateFlowerArea(inputStatus)
                findViewById<CompetitionUserItemView>(ViewIds.Id.user_three).updateFlowerArea(inputStatus)
                findViewById<CompetitionUserItemView>(ViewIds.Id.user_four).updateFlowerArea(inputStatus)
                findViewById<CompetitionUserItemView>(ViewIds.Id.user_five).updateFlowerArea(inputStatus)
                findViewById<CompetitionUserItemView>(ViewIds.Id.user_six).updateFlowerArea(inputStatus)
            }

            override fun onQuickChat() {
                if (findViewById<RelativeLayout>(ViewIds.Id.quickly_chat_area).visibility == View.VISIBLE) {
                    findViewById<RelativeLayout>(ViewIds.Id.quickly_chat_area).visibility = View.GONE
                } else {
                    refreshMembers()
                }
            }

            override fun onBackRoom() {
                // Every action except quick chat first closes an open quick-chat area and consumes
                // the tap.
                if (findViewById<RelativeLayout>(ViewIds.Id.quickly_chat_area).visibility == View.VISIBLE) {
                    findViewById<RelativeLayout>(ViewIds.Id.quickly_chat_area).visibility = View.GONE
                    return
                }
                // A null roomInfo counts as inning 0, so leaving is allowed. Past the first inning
                // the tap is ignored without any message.
                if (roomInfo?.inning ?: 0 > 1) {
                    return
                }
                // cost stays 0 when no member's colaId matches currentUserId. If several match,
                // the last one wins.
                var cost = 0
                members.forEach { info ->
                    if (currentUserId == info.colaId.toString()) {
                        cost = info.cost
                    }
                }
                leaveRoomFragment = LeaveRoomDialogFragment.factory.create(cost)
                leaveRoomFragment?.show(supportFragmentManager, "CompetitionLeaveRoomDialogfragment")
            }

            override fun onChangeRoom(view: CompetitionActionItemView) {
                if (findViewById<RelativeLayout>(ViewIds.Id.quickly_chat_area).visibility == View.VISIBLE) {
                    findViewById<RelativeLayout>(ViewIds.Id.quickly_chat_area).visibility = View.GONE
                    return
                }
                if (roomInfo?.inning ?: 0 > 1) {
                    return
                }
                // The view is kept so the timeout callback below can clear its loading state.
                actionItemView = view
                actionItemView?.setLoading(true)
                GameController.sendGameSyncMsg(30, GameSyncMsg(4000, "{\"cptRoomId\": ${roomInfo?.cptRoomId.toString()}, \"doNext\": 0}", "CptReadyReq"))
                // If the countdown runs out, loading is cleared and a timeout toast is shown. The
                // disposable is kept in pingDisposable.
                pingDisposable = countdown{
                    actionItemView?.setLoading(false)
                    show(this@CompetitionRoomWaitActivity, R.string.net_time_out)
                }
            }

            override fun onInputChat() {
                if (findViewById<RelativeLayout>(ViewIds.Id.quickly_chat_area).visibility == View.VISIBLE) {
                    findViewById<RelativeLayout>(ViewIds.Id.quickly_chat_area).visibility = View.GONE
                    return
                }
                // The dialog opens with whatever text is already in the chat input.
                presenter = QuickChatDialog.newInstance(findViewById<CompetitionChatView>(ViewIds.Id.competitionIntroTv).getInputText())
                presenter?.show(supportFragmentManager, "CompetitionChatDialogFragment")
            }
        })
        // When the activity is recreated from saved state, the launch intent is not handled a
        // second time.
        if (savedInstanceState == null) {
            handleIntent(intent)
        }
    }
}
