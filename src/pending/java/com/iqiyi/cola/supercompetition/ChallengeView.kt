package com.iqiyi.cola.supercompetition

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AppCompatActivity
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.iqiyi.cola.GlideHelper
import com.iqiyi.cola.R
import com.iqiyi.cola.game.PreGameActivity
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.gamehall.model.PhysicalItem
import com.iqiyi.cola.main.MainTabTitleView
import com.iqiyi.cola.main.StaminaShortageDialog
import com.iqiyi.cola.passport.PassportHelper
import com.iqiyi.cola.pingback.PingbackManager
import com.jakewharton.rxbinding2.view.RxView
import com.velreren.common.ui.util.DensityUtil
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

class ChallengeView : RelativeLayout {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)


    constructor(context: Context, attrs: AttributeSet?, i: Int) : super(context, attrs, i) {
        inflate(context, R.layout.include_competion_challenge, this)
    }

    /**
     * The subscription returned for the throttled clicks is not stored. Clicks within one second
     * are collapsed to the last one. Each collapsed click sends a pingback carrying the game id,
     * whether or not the user is logged in.
     */
    @SuppressLint("CheckResult")
    fun bindChallengeGame(challengeGame: ChallengeGame) {
        GlideHelper.with(this)
            .load(challengeGame.icon)
            .placeholder(R.drawable.match_placeholder_chart)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(DensityUtil.dp2px(10.0f))))
            .into(findViewById<ImageView>(R.id.img_game_pic))
        findViewById<TextView>(R.id.txt_game_name).text = "今日挑战游戏：" + challengeGame.gameName
        //设置挑战按钮点击事件
        RxView.clicks(findViewById<View>(R.id.btn_changlle))
            .throttleLast(
                1,
                TimeUnit.SECONDS
            )//1秒内多次点击取最后一次点击
            .subscribeBy(onNext = {
                if (PassportHelper.isLogin()) {
                    // Only logged-in users reach the stamina check. Others are sent to login and
                    // must click again afterwards.
                    startChallenge(challengeGame)
                } else {
                    // Assumes the view sits in an AppCompatActivity; any other context type throws
                    // ClassCastException.
                    PassportHelper.login((context as AppCompatActivity).application
                    )
                }
                PingbackManager.send(PingbackManager.buildParams(type = "20", extras = mapOf("rpage" to "Champion", "block" to "Champion_block", "t" to "20", "position" to "0", "rseat" to "startgame", "r" to challengeGame.gameId.toString())))
            })
    }

    fun startChallenge(challengeGame: ChallengeGame) {
        //体力不足时弹出对话框，否则进入游戏
        val physicalItem: PhysicalItem? = MainTabTitleView.currentPhysicalItem()
        // With no current stamina item, stamina is taken as 100. The check then passes unless the
        // game costs more than 100.
        val currentPhysical: Int = physicalItem?.staminaPoints ?: 100
        // The game record is read synchronously in the click path, and staminaCost is read from it
        // without a null check.
        if (currentPhysical < GameMetaDatabase.getInstance(context!!).gameDao().findById(challengeGame.gameId).staminaCost) {
            // The dialog also requires the context to be an AppCompatActivity.
            StaminaShortageDialog.show((context as AppCompatActivity).supportFragmentManager)
        } else {
            val context = context
            val intent = Intent(context, PreGameActivity::class.java).apply {
                data = Uri.parse("cola://com.iqiyi.cola/game?gameId=" + challengeGame.gameId)
            }
            context.startActivity(intent)
        }
    }
}
