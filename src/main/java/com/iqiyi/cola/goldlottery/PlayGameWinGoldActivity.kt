/*
 * Shows game rows loaded by GoldLotteryPresenter2, plus a button that opens a game picked by the
 * presenter's pickRandomGame(). onCreate binds views, builds the list adapter, enters the loading
 * state and asks the presenter to load. The presenter answers through showGamePlayList or
 * showError, which switch between three exclusive panels: list, loading and error. Tapping the
 * error panel returns to loading and asks again, and onDestroy calls the presenter's execute()
 * before dropping it.
 */
package com.iqiyi.cola.goldlottery

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.base.PushDispatchActivity
import com.iqiyi.cola.friends.BaseListAdapter
import com.iqiyi.cola.friends.BaseViewHolder
import com.iqiyi.cola.goldlottery.model.PlayGameRow
import com.iqiyi.cola.main.MainTabTitleView
import com.iqiyi.cola.main.PhysicalInsufficientDialog
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.util2.LoginManager

class PlayGameWinGoldActivity : PushDispatchActivity(), GoldLotteryContract2.View2 {

    /**
     * Bound in onCreate with findViewById; every use goes through a safe call, so a missing view
     * skips that step instead of crashing.
     */
    private var closeButton: ImageView? = null
    private var recyclerView: RecyclerView? = null
    private var exceptionView: LinearLayout? = null
    private var taskLoadingView: RelativeLayout? = null
    private var loadingImage: ImageView? = null
    private var playGameLayout: RelativeLayout? = null

    /**
     * Set in onCreate and cleared in onDestroy; calls made through presenter?. after that do
     * nothing.
     */
    private var presenter: GoldLotteryContract2.Presenter? = null
    private var adapter: BaseListAdapter<PlayGameRow>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.play_game_win_gold_layout)
        PingbackManager2.send(
                PingbackManager2.buildPingback(
                        type = "22",
                        map = mapOf(
                                "rpage" to "colagamechoose",
                                "t" to "22"
                        )))

        // Falls back to 0 when the extra is absent, the same default launch() uses.
        val gameSelectedType = intent.getIntExtra(GameSelectedType, 0)
        // The activity is passed for both of the presenter's first two arguments, along with the
        // selected game type.
        presenter = GoldLotteryPresenter2(this, this, gameSelectedType)
        closeButton = findViewById(R.id.close)
        recyclerView = findViewById(R.id.recyclerView)
        taskLoadingView = findViewById(R.id.task_loading)
        loadingImage = findViewById(R.id.loadingIv)
        exceptionView = findViewById(R.id.exception)
        playGameLayout = findViewById(R.id.play_game)

        closeButton?.setOnClickListener {
            PingbackManager2.send(
                    PingbackManager2.buildPingback(
                            type = "20",
                            map = mapOf(
                                    "rpage" to "colagamechoose",
                                    "block" to "colagamechoose_game",
                                    "position" to 0.toString(),
                                    "rseat" to "close",
                                    "t" to "20"
                            )))
            finish()
        }
        // Retry: back to the loading state, then the list is requested again.
        exceptionView?.setOnClickListener {
            isSuccess()
            presenter?.loadGamePlayList()
        }

        // Must run before loadGamePlayList below: showGamePlayList fills rows through
        // adapter?.setItems, which does nothing while the adapter is null.
        getCode()

        findViewById<TextView>(ViewIds.Id.play_renyi).setOnClickListener {
            // Without network only a no_net toast appears; no pingback is sent and no game opens.
            if (LoginManager.isNetworkAvailable(this)) {
                // If no game or detail comes back, the pingback's r value is the text "null",
                // since toString() is called on a null gameId.
                val gameRow = presenter?.pickRandomGame()
                val gameDetail = gameRow?.gameDetail
                PingbackManager2.send(
                        PingbackManager2.buildPingback(
                                type = "20",
                                map = mapOf(
                                        "rpage" to "colagamechoose",
                                        "block" to "colagamechoose_game",
                                        "position" to 0.toString(),
                                        "r" to gameDetail?.gameId.toString(),
                                        "rseat" to "anyone",
                                        "t" to "20"
                                )))
                val physicalItem = MainTabTitleView.physicalItem
                // A missing value counts as 0 on either side. For example, staminaPoints 3 against
                // requiredSp 5 gives 3 >= 5, false, so the stamina dialog shows; 5 against 5 opens
                // the game.
                if ((physicalItem?.staminaPoints ?: 0) >= (gameDetail?.requiredSp ?: 0)) {
                    val intent = Intent()
                    val uri = Uri.parse("cola://com.iqiyi.cola/game?gameId=${gameDetail?.gameId}&source=6")
                    intent.action = Intent.ACTION_VIEW
                    intent.data = uri
                    startActivity(intent)
                } else {
                    PhysicalInsufficientDialog.show(supportFragmentManager, true)
                }
            } else {
                Toast.makeText(this, getString(R.string.no_net), Toast.LENGTH_LONG).show()
            }
        }
        isSuccess()
        presenter?.loadGamePlayList()
    }

    /**
     * Despite its name, this enters the loading state. It hides the list and error panels, shows
     * the loading panel and plays the anim_loading GIF through Glide. It runs before each load
     * request.
     */
    private fun isSuccess() {
        playGameLayout?.visibility = View.GONE
        exceptionView?.visibility = View.GONE
        taskLoadingView?.visibility = View.VISIBLE
        loadingImage?.let {
            Glide.with(it)
                    .asGif()
                    .load(R.drawable.anim_loading)
                    .into(it)
        }
    }

    /**
     * Builds a vertical list whose rows are PlayGameViewHolder instances inflated from play_game,
     * each given the activity's supportFragmentManager.
     */
    private fun getCode() {
        val layoutManager = LinearLayoutManager(this)
        recyclerView?.layoutManager = layoutManager
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        adapter = object : BaseListAdapter<PlayGameRow>() {
            override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<PlayGameRow> {
                val view = LayoutInflater.from(this@PlayGameWinGoldActivity).inflate(R.layout.play_game, parent, false)
                return PlayGameViewHolder(supportFragmentManager, view)
            }
        }
        recyclerView?.adapter = adapter
    }

    override fun showGamePlayList(playGameRowList: ArrayList<PlayGameRow>) {
        taskLoadingView?.visibility = View.GONE
        exceptionView?.visibility = View.GONE
        playGameLayout?.visibility = View.VISIBLE
        adapter?.setItems(playGameRowList)
    }

    override fun showError(message: String) {
        // Once the list is showing, an error is dropped with no toast and no panel switch, so the
        // rows already on screen stay.
        if (playGameLayout?.visibility == View.VISIBLE) {
            return
        }
        // An empty message skips the toast but still shows the error panel, which can be tapped to
        // retry.
        if (message.isNotEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }
        taskLoadingView?.visibility = View.GONE
        playGameLayout?.visibility = View.GONE
        exceptionView?.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.execute()
        presenter = null
    }

    /**
     * This slide-down exit mirrors the slide-up entry in launch() and applies to every finish(),
     * the close button included.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_down)
    }

    companion object {

        private const val GameSelectedType = "gameSelectedType"

        fun launch(activity: Activity, gameSelectedType: Int = 0) {
            val intent = Intent(activity, PlayGameWinGoldActivity::class.java)
            intent.putExtra(GameSelectedType, gameSelectedType)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.anim_hold)
        }
    }
}
