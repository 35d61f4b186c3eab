/*
 * Shows one game tile in a lottery game list and turns a tap into either opening the game or
 * showing the stamina dialog. bindGame stores the game and the fragment manager, fills in the
 * icon, name, gold bonus and win badge, and hides the tile when there is no game. It then
 * subscribes to tile clicks. Each click that gets through checks visibility, network and stamina,
 * sends a pingback, and then calls openGameDetail or shows the stamina dialog. bindGame must run
 * before any tap, because the click handler reads the stored game and fragment manager.
 */
package com.iqiyi.cola.goldlottery.view

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.support.v4.app.FragmentManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.request.RequestOptions
import com.hyphenate.easeui.widget.RoundedCornersTransform
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.goldlottery.model.PlayGameListInfo
import com.iqiyi.cola.main.MainTabTitleView
import com.iqiyi.cola.main.PhysicalInsufficientDialog
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.util.dpToPx
import com.iqiyi.cola.util2.LoginManager
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

class PlayGameItem : RelativeLayout {

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The click handler reads this when the tap happens, so a later bindGame changes which game a
     * tap opens.
     */
    private var game: PlayGameListInfo? = null
    private var fragmentManager: FragmentManager? = null

    private fun initView(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.play_game_item, this);
    }

    fun bindGame(game: PlayGameListInfo?, fragmentManager: FragmentManager) {
        this.game = game
        this.fragmentManager = fragmentManager

        if (game == null) {
            // INVISIBLE keeps the tile's space in the layout, and the click handler ignores taps
            // while the tile is not VISIBLE.
            findViewById<RelativeLayout>(R.id.play_game_item).visibility = View.INVISIBLE
        } else {
            val gameDetail = game.gameDetail

            GlideApp.with(context).loadString(gameDetail?.gameSquareIcon)
                    .placeholder(R.drawable.game_placeholder_square_round)
                    .apply(RequestOptions.bitmapTransform(RoundedCornersTransform(context.dpToPx(10f), context.dpToPx(10f))))
                    .into(findViewById<ImageView>(R.id.icon))

            findViewById<RelativeLayout>(R.id.play_game_item).visibility = View.VISIBLE
            findViewById<TextView>(R.id.game_name).text = gameDetail?.gameName
            // A winPlus of 50 shows as "+50".
            findViewById<TextView>(R.id.add_gold).text = "+${game.winPlus}"
            val typeface = Typeface.createFromAsset(context.assets, "fonts/DIN-Bold.otf")
            findViewById<TextView>(R.id.add_gold).typeface = typeface

            // Only an isWinMore of 1 shows the win badge; any other value removes it with GONE.
            if (game.isWinMore == 1) {
                findViewById<ImageView>(R.id.play_game_win).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.play_game_win).visibility = View.GONE
            }
        }

        // throttleFirst passes the first click in each one-second window and drops the rest, so a
        // double tap opens the game once.
        RxView.clicks(findViewById<RelativeLayout>(R.id.play_game_item))
                .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
            if (findViewById<RelativeLayout>(R.id.play_game_item).visibility == View.VISIBLE) {
                if (LoginManager.isNetworkAvailable(context)) {
                    val map = mutableMapOf("rpage" to "colagamechoose", "block" to "colagamechoose_game", "position" to "0", "r" to "${this.game?.gameDetail?.gameId
                            ?: 0}",
                            "rseat" to "game", "t" to "20")
                    PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = map))

                    val physicalItem = MainTabTitleView.physicalItem
                    // With no stamina data the count is 0. If requiredSp is also missing, the
                    // check is 0 >= 0 and the game opens. Stamina 3 against a requiredSp of 5
                    // shows the dialog.
                    val myCurrentPhysical = physicalItem?.staminaPoints ?: 0

                    // Enough stamina opens the game, otherwise the stamina dialog is shown
                    if (myCurrentPhysical >= this.game?.gameDetail?.requiredSp ?: 0) {
                        openGameDetail(this.game?.gameDetail?.gameId ?: 0)
                    } else {
                        // bindGame sets fragmentManager before this subscription exists, so the !!
                        // holds here.
                        PhysicalInsufficientDialog.show(this.fragmentManager!!, needClose = true)
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.no_net), Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    private fun openGameDetail(gameId: Int) {
        val intent = Intent()
        val u = Uri.parse("cola://com.iqiyi.cola/game?gameId=$gameId&source=6")
        intent.action = "android.intent.action.VIEW"
        intent.data = u
        context.startActivity(intent)
    }
}
