/*
 * Shows one challenge game as a card. The view inflates its layout with 8dp vertical padding, and
 * bind loads the game icon with rounded corners, writes the name through a string template,
 * chooses a background by style and forwards challenge-button clicks to the callback. Clicks are
 * throttled and delivered on the main thread, and the subscription is disposed when the view
 * leaves the window.
 */
package com.iqiyi.cola.supercompetition.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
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
import kotlinx.android.synthetic.main.layout_challenge_view.view.*
import java.util.concurrent.TimeUnit

class ChallengeGameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var clickDisposable: Disposable? = null

    init {
        val padding = context.dpToPx(8f).toInt()
        setPadding(0, padding, 0, padding)
        LayoutInflater.from(context).inflate(R.layout.layout_challenge_view, this)
    }

    /**
     * Only styles 1 and 3 set a background; any other value keeps whatever background the layout
     * or an earlier bind left.
     */
    fun bind(challengeGame: ChallengeGame, callback: ((ChallengeGame) -> Unit)? = null, style: Int = 3) {
        when (style) {
            1 -> {
                backgroundView.setBackgroundResource(R.drawable.match_game_background_super_competition)
            }

            3 -> {
                backgroundView.setBackgroundResource(R.drawable.match_game_background)
            }
        }
        GlideApp.with(this@ChallengeGameView)
                .load(challengeGame.gameIcon)
                .placeholder(R.drawable.match_placeholder_chart)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(context.dpToPx(10f).toInt())))
                .into(gamePicIv)
        gameNameTv.text = context.getString(R.string.challenge_game_template, challengeGame.gameName)
        // throttleFirst passes the first click in each one-second window and drops the rest, so a
        // double tap invokes the callback once.
        val clicks = RxView.clicks(challengeBtn).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
        clickDisposable = clicks.subscribeBy(onNext = { callback?.invoke(challengeGame) })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Ends the click subscription so the callback is no longer invoked after the view is
        // detached.
        clickDisposable?.dispose()
    }
}
