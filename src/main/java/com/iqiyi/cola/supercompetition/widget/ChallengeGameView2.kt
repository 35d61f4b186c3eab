/*
 * Variant of the challenge card that adds a disabled button. bind loads the rounded icon and the
 * templated name, then uses the game's isEnable flag to pick which of the two buttons is visible.
 * Only the enabled button is wired to the callback, through a click stream throttled to one click
 * per second and observed on the main thread. The subscription is disposed on detach, and padding
 * is applied at the top only.
 */
package com.iqiyi.cola.supercompetition.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.supercompetition.ChallengeGame
import com.iqiyi.cola.util.dpToPx
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.android.synthetic.main.layout_challenge_view_2.view.*
import java.util.concurrent.TimeUnit

/**
 * 挑战游戏视图，包含disable的button
 */
class ChallengeGameView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var clickDisposable: Disposable? = null

    init {
        val padding = context.dpToPx(8f).toInt()
        setPadding(0, padding, 0, 0)
        LayoutInflater.from(context).inflate(R.layout.layout_challenge_view_2, this)
    }

    fun bind(challengeGame: ChallengeGame, callback: ((ChallengeGame) -> Unit)?) {
        GlideApp.with(this@ChallengeGameView2)
                .load(challengeGame.gameIcon)
                .placeholder(R.drawable.match_placeholder_chart)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(context.dpToPx(10f).toInt())))
                .into(gamePicIv)
        gameNameTv.text = context.getString(R.string.challenge_game_template, challengeGame.gameName)
        // isEnable is nullable. When it is null, both buttons are visible.
        challengeBtn.visibility = if (challengeGame.isEnable == false) View.GONE else View.VISIBLE
        // Taken together, true shows only challengeBtn, false shows only challengeDisableBtn, and
        // null shows both.
        challengeDisableBtn.visibility = if (challengeGame.isEnable == true) View.GONE else View.VISIBLE

        // The disabled button gets no listener here, so tapping it does not reach the callback.
        val clicks = RxView.clicks(challengeBtn).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
        clickDisposable = clicks.subscribeBy(onNext = { callback?.invoke(challengeGame) })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops forwarding clicks once the view is detached.
        clickDisposable?.dispose()
    }
}
