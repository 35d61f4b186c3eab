/*
 * Lets the user choose one of two play modes for a game and then creates or joins a team room,
 * opening GameHallActivity with the result. The Retrofit GameApi is built in init, and onCreate
 * hands it to GameModePresenterImpl along with the database DAOs, reads the game and room ids from
 * the intent, and calls loadGame. The presenter answers through onGameLoaded, which stores the
 * game data and wires the views, and later through onRoomCreated or onError. The background music
 * player lives in the companion object, so every instance shares it: it starts in onCreate,
 * follows onResume and onPause, and is released in onDestroy.
 */
package com.iqiyi.cola.gamehall

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast
import com.google.gson.GsonBuilder
import com.iqiyi.cola.R
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.GameEngine
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.game.GameApi
import com.iqiyi.cola.game.widget.GameMediaPlayer
import com.iqiyi.cola.gamehall.model.TeamRoomInfo
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.util.runDelayed
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.ApiException
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.createClient
import kotlinx.android.synthetic.main.fragment_game_mode.*
import okhttp3.Interceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale

class GameModeActivity : AppCompatActivity() ,GameModeContract.View2{
    /**
     * Assigned in init, so it exists before onCreate passes it to the presenter; its Gson
     * registers BooleanAdapter for Boolean fields and calls are wrapped by the Rx call adapter.
     */
    private val api: GameApi
    private var gameDetail: GameDetail? = null
    private var gameEngine: GameEngine? = null
    /**
     * Set in onCreate before loadGame; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: GameModeContract.Presenter
    private val errorDialog = SimpleDialogFragment()
    /**
     * gameId and roomId keep -1 when the intent lacks the extra; setupViews treats a -1 game id as
     * invalid and a non -1 room id as a join request.
     */
    private var gameId = -1L
    private var roomId = -1L
    /**
     * -1 means no mode chosen yet, and the touch and click listeners ignore input in that state; 1
     * is the left radio button and 2 is the right one.
     */
    private var mode = -1

    init {
        val baseUrl = ApiConfig.baseUrl
        // Spreads an empty array, so the client gets no extra interceptors.
        val client = createClient(*arrayOf<Interceptor>())
        api = Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                .addCallAdapterFactory(RxCallAdapterFactory.create())
                .build().create(GameApi::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        GameHallBgmPlayer.init(application)

        val gameMetaDatabase = GameMetaDatabase.getInstance(applicationContext).gameDetailDao
        val gameApkDatabase = GameMetaDatabase.getInstance(applicationContext).extra()
        presenter = GameModePresenterImpl(this, api, gameMetaDatabase, gameApkDatabase)

        setContentView(R.layout.fragment_game_mode)

        gameId = intent.getLongExtra("com.iqiyi.cola.gamehall.GameId", -1)
        roomId = intent.getLongExtra("com.iqiyi.cola.gamehall.RoomId", -1)

        // Views are only wired after the presenter calls onGameLoaded, not here.
        presenter.loadGame(gameId)
        initBackgroundMusic()
    }

    override fun onResume() {
        super.onResume()
        // The player is shared, so when any instance is destroyed it releases the player and sets
        // it to null for all of them.
        backgroundMusic?.resume()
    }

    override fun onPause() {
        super.onPause()
        backgroundMusic?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        backgroundMusic?.release()
        backgroundMusic = null
    }

    private fun initBackgroundMusic() {
        // Reuses a player that is still alive instead of creating a second one.
        if (backgroundMusic == null) {
            backgroundMusic = GameMediaPlayer(application)
        }
        backgroundMusic?.playMusic(GameMediaPlayer.MusicEntity(true,
                "assets/audio/game_hall_background.mp3",
                true))
    }

    override fun onGameLoaded(gameDetail: GameDetail, gameEngine: GameEngine) {
        this.gameDetail = gameDetail
        this.gameEngine = gameEngine
        // Must run after both fields are set, because the titles and version numbers sent to the
        // presenter read them.
        setupViews()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // An intent with ACTION_CLOSE closes this screen, and any other action is ignored.
        when (intent?.action) {
            "com.iqiyi.cola.gamehall.ACTION_CLOSE" -> finish()
        }
    }

    companion object {
        /**
         * Static, so other screens can reach the same player through getBackgroundMusic.
         */
        private var backgroundMusic: GameMediaPlayer? = null
        fun getBackgroundMusic(): GameMediaPlayer? {
            return backgroundMusic
        }
    }

    private fun setupViews() {
        if (gameId == -1L) {
            showToast("游戏 Id 无效")
            finish()
        } else if (roomId != -1L) {
            setLoadingState(true)
            mode = 2
            gameModeRG.check(R.id.gameModeRightRB)
            leftSelectedIV.visibility = View.GONE
            rightSelectedIV.visibility = View.VISIBLE
            gameModeConfirmRL.setBackgroundResource(R.drawable.common_btn_selected_ok)
            presenter.joinRoom(gameId, roomId, gameDetail?.gameVersion?.toLong() ?: 1L, gameEngine?.engineVersion?.toLong() ?: 1L)
        }

        // If gameDetail is null, the name is formatted as the text "null".
        gameTitleTv.text = String.format(Locale.CHINA, getString(R.string.game_mode_title_template), gameDetail?.gameName)
        gameNameTv.text = String.format(Locale.CHINA, getString(R.string.game_mode_exit_template), gameDetail?.gameName)

        backBtn.setOnClickListener {
            GameHallBgmPlayer.playClickSound()
            finish()
        }

        gameModeRG.setOnCheckedChangeListener { _, checkedId ->
            touchAreaV.isClickable = true
            if (checkedId == R.id.gameModeLeftRB) {
                mode = 1
                leftSelectedIV.visibility = View.VISIBLE
                rightSelectedIV.visibility = View.GONE
            } else {
                mode = 2
                leftSelectedIV.visibility = View.GONE
                rightSelectedIV.visibility = View.VISIBLE
            }
            gameModeConfirmRL.setBackgroundResource(R.drawable.common_btn_selected_ok)
        }

        // Only swaps between the pressed and selected backgrounds. Returning false lets the click
        // listener below still receive the tap.
        touchAreaV.setOnTouchListener { _, event ->
            if (mode == -1) {
                return@setOnTouchListener false
            }

            if (event.action == MotionEvent.ACTION_DOWN) {
                gameModeConfirmRL.setBackgroundResource(R.drawable.common_btn_press_ok)
            } else if (event.action == MotionEvent.ACTION_UP) {
                gameModeConfirmRL.setBackgroundResource(R.drawable.common_btn_selected_ok)
            }
            false
        }

        // The spinner animation starts here, but it is only seen while commonLoadingRL is visible.
        val anim = AnimationUtils.loadAnimation(this, R.anim.rotate)
        anim.duration = 1000
        commonLoadingIV.startAnimation(anim)

        touchAreaV.setOnClickListener {
            if (mode == -1) {
                return@setOnClickListener
            }
            GameHallBgmPlayer.playClickSound()
            setLoadingState(true)
            // Uses the same version fallback of 1L as the join request; the result arrives in
            // onRoomCreated or onError.
            presenter.createRoom(gameId, mode, gameDetail?.gameVersion?.toLong() ?: 1L, gameEngine?.engineVersion?.toLong() ?: 1L)
        }
    }

    /**
     * While a request is pending, the radio group and the confirm area are disabled so a second
     * create or join cannot be sent.
     */
    private fun setLoadingState(isLoading: Boolean) {
        if (isLoading) {
            gameModeRG.isEnabled = false
            touchAreaV.isEnabled = false
            commonLoadingRL.visibility = View.VISIBLE
        } else {
            gameModeRG.isEnabled = true
            touchAreaV.isEnabled = true
            commonLoadingRL.visibility = View.GONE
        }
    }

    override fun onError(throwable: Throwable) {
        setLoadingState(false)

        // Errors other than ApiException clear the loading state and show a generic toast.
        if (throwable is ApiException) {
            // E01013 is the only code that leaves this screen; every other ApiException code shows
            // its message in the dialog.
            when (throwable.code) {
                "E01013" -> {
                    Toast.makeText(this, throwable.errMessage, Toast.LENGTH_SHORT).show()
                    // The toast stays visible for 3000 ms before this screen closes and
                    // MainActivity opens (it takes no game id).
                    runDelayed(3000L) {
                        finish()
                        startActivity(Intent(this, MainActivity::class.java))
                    }
                }
                else -> {
                    // The same dialog fragment is reused for every error and shown with an empty
                    // tag.
                    errorDialog.setMessage(throwable.errMessage)
                    errorDialog.show(supportFragmentManager, "")
                }
            }
        } else {
            showToast("网络异常，请稍后重试")
        }
    }

    override fun onRoomCreated(createRoomResp: TeamRoomInfo, type: Int) {
        setLoadingState(false)
        // This screen is not finished here, so returning from GameHallActivity comes back to it
        // with the controls enabled again.
        val intent = Intent(this, GameHallActivity::class.java)
        intent.putExtra("teamAction", type)
        intent.putExtra("teamRoomId", createRoomResp.teamRoomId)
        intent.putExtra("gameId", gameId.toInt())
        startActivity(intent)
    }

    override fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
