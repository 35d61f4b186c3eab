/*
 * Shows a full-screen game result dialog and then closes the host activity after a short
 * countdown. The result argument sets the win, loss or draw header, and a database lookup fills in
 * the game name. loadGameDetails zips a refreshed user-info request with the game-over request and
 * takes the first result item. From that item it sets the rank change and the reward rows, hides
 * the animated views, and picks one star and level timeline from the win or loss result and the
 * level names before and after the game. Each timeline is an Observable.interval whose 100 ms tick
 * index starts one animation step. Most timelines, and the error path, end in scheduleCountdown.
 * The view fields are bound in onCreateView and shared by all the animation helpers. Every
 * subscription goes into one CompositeDisposable, which is disposed in onDetach.
 */
package com.iqiyi.cola.game

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.iqiyi.dialog.BaseDialogFragment
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.cola.util.mainHandler
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.game.model.FourGameResultItem
import com.iqiyi.cola.game.model.GameResult
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.main.ChatActivity
import com.iqiyi.cola.match.model.source.GameMatchRepository
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.game_result_dialog_two_layout.*
import java.util.concurrent.TimeUnit

/**
 * Expects its arguments from newInstance, so onCreate can read gameId, globalRank, gameRoomId and
 * result before the view is built.
 */
class GameResultDialog : BaseDialogFragment() {
    /**
     * starOne to starFive are the five star images. Their image level marks whether a star is
     * earned, and setStarLevel, resetStarLevels and the timelines change it.
     */
    private var starOne: ImageView? = null
    private var starTwo: ImageView? = null
    private var starThree: ImageView? = null
    private var starFour: ImageView? = null
    private var starFive: ImageView? = null
    private var resultIcon: ImageView? = null
    private var badgeIcon: ImageView? = null
    private var gameName: TextView? = null
    private var continueSuccess: TextView? = null
    private var basicRewardNum: TextView? = null
    private var signRewardNum: TextView? = null
    private var personLevelRewardNum: TextView? = null
    private var levelRewardNum: TextView? = null
    /**
     * Internal so createScoreAnimator's update listener can rewrite it each frame with the "+N"
     * text.
     */
    internal var goldNum: TextView? = null
    private var okButtonLayout: LinearLayout? = null
    private var okText: TextView? = null
    private var winStatusLayout: RelativeLayout? = null
    private var noWinStatusText: TextView? = null
    private var badgeNameBack: ImageView? = null
    private var badgeNameText: TextView? = null
    /**
     * Null when the fragment has no arguments. When the bundle lacks the key, Bundle.getInt gives
     * 0 instead.
     */
    private var gameId: Int? = null
    /**
     * Rank held before this game. loadGameDetails compares it with the new rank to show an up or
     * down arrow and the difference.
     */
    private var globalRank: Int = 0
    private var gameRoomId: Long? = null
    /**
     * Decides the header in onViewCreated and the win or loss branch in loadGameDetails. When it
     * is null, none of those branches runs.
     */
    private var result: GameResult? = null
    private var badgeName: RelativeLayout? = null
    private var baseReward: RelativeLayout? = null
    private var signReward: RelativeLayout? = null
    private var personLevelReward: RelativeLayout? = null
    private var levelReward: RelativeLayout? = null
    private var goldInfo: LinearLayout? = null
    private var dividerLine: View? = null
    private var parentLayout: RelativeLayout? = null
    private var masterStarLayout: LinearLayout? = null
    private var masterStarImage: ImageView? = null
    private var masterStarX: TextView? = null
    /**
     * Internal so createRangeAnimator can count the number shown on the master star row.
     */
    internal var masterStarNum: TextView? = null
    private var allIndexLayout: LinearLayout? = null
    private var rankNum: TextView? = null
    private var rankLevel: TextView? = null
    private var rankIcon: ImageView? = null
    /**
     * Set through setResultOverDismissListener and called from onDismiss.
     */
    private var resultOverDismissListener: ResultOverDismissListener? = null

    /**
     * Holds every interval timeline, the countdown and the network and database calls so onDetach
     * can stop them together. After it is disposed, anything added to it is disposed at once.
     */
    private val disposables = CompositeDisposable()
    private val repository = GameMatchRepository()

    @SuppressLint("ObjectAnimatorBinding")
    fun createStarAlphaSet(show: Boolean, duration: Int): AnimatorSet {
        val holder = if (show) {
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        } else {
            PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        }
        val durationMs = 100L * duration
        val one = ObjectAnimator.ofPropertyValuesHolder(starOne, holder).apply { setDuration(durationMs) }
        val two = ObjectAnimator.ofPropertyValuesHolder(starTwo, holder).apply { setDuration(durationMs) }
        val three = ObjectAnimator.ofPropertyValuesHolder(starThree, holder).apply { setDuration(durationMs) }
        val four = ObjectAnimator.ofPropertyValuesHolder(starFour, holder).apply { setDuration(durationMs) }
        val five = ObjectAnimator.ofPropertyValuesHolder(starFive, holder).apply { setDuration(durationMs) }
        return AnimatorSet().apply { playTogether(one, two, three, four, five) }
    }

    /**
     * Sets the same image level on all five stars. It is used to clear them (0) or to mark all of
     * them (1) before a fade-in.
     */
    fun resetStarLevels(level: Int) {
        starOne?.setImageLevel(level)
        starTwo?.setImageLevel(level)
        starThree?.setImageLevel(level)
        starFour?.setImageLevel(level)
        starFive?.setImageLevel(level)
    }

    @SuppressLint("ObjectAnimatorBinding")
    fun createAlphaAnimator(view: View, fadeIn: Boolean, duration: Int): ObjectAnimator {
        val holder = if (fadeIn) {
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        } else {
            PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        }
        return ObjectAnimator.ofPropertyValuesHolder(view, holder).apply {
            setDuration(100L * duration)
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    fun createScaleAnimator(view: View, duration: Int, start: Float, end: Float): ObjectAnimator {
        val x = PropertyValuesHolder.ofFloat("scaleX", start, end)
        val y = PropertyValuesHolder.ofFloat("scaleY", start, end)
        return ObjectAnimator.ofPropertyValuesHolder(view, x, y).apply {
            setDuration(100L * duration)
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    fun createScaleInAnimator(view: View): ObjectAnimator {
        val x = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f)
        return ObjectAnimator.ofPropertyValuesHolder(view, x).apply {
            setDuration(700)
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    fun createSlideUpAnimator(view: View): ObjectAnimator {
        // Converts 70 dp to pixels for this screen density. The view starts that far below its
        // place and slides up to its own position.
        val distance = DensityUtil.dpToPxFloat(requireContext(), 70f)
        val slide = PropertyValuesHolder.ofFloat("translationY", distance, 0f)
        return ObjectAnimator.ofPropertyValuesHolder(view, slide).apply {
            setDuration(600)
            interpolator = AccelerateDecelerateInterpolator()
        }
    }

    @SuppressLint("ObjectAnimatorBinding", "CheckResult", "SetTextI18n")
    fun createScoreAnimator(target: Int?): ValueAnimator {
        SoundManager.playAddGoldSound()
        return ValueAnimator.ofInt(0, target!!).apply {
            setDuration(700)
            addUpdateListener {
                goldNum?.text = "+$animatedValue"
            }
        }
    }

    @SuppressLint("ObjectAnimatorBinding", "CheckResult", "SetTextI18n")
    fun createRangeAnimator(begin: Int?, end: Int?): ValueAnimator {
        // Counts masterStarNum from begin to end over 300 ms, and the count can go down as well.
        // Both ends must be non-null. playDemoteFromMaster passes an end of 0, so a begin of 3
        // counts 3, 2, 1, 0.
        return ValueAnimator.ofInt(begin!!, end!!).apply {
            setDuration(300)
            addUpdateListener {
                masterStarNum?.text = "$animatedValue"
            }
        }
    }

    private fun playShineAnimation() {
        // img_shine comes from the layout's synthetic view binding. It loads the named asset
        // animation and plays it once with looping off.
        img_shine.visibility = View.VISIBLE
        img_shine
            .setAnimation("sun_light.zip")
        img_shine
            .loop(false)
        img_shine
            .playAnimation()
    }

    private fun showStarBackground(index: Int) {
        // Reveals the background image behind the star at a 1-based index. It looks the view up
        // again on each call, and any index outside 1 to 5 does nothing.
        when (index) {
            1 -> view?.findViewById<ImageView>(R.id.star_one_bg)?.visibility = View.VISIBLE
            2 -> view?.findViewById<ImageView>(R.id.star_two_bg)?.visibility = View.VISIBLE
            3 -> view?.findViewById<ImageView>(R.id.star_three_bg)?.visibility = View.VISIBLE
            4 -> view?.findViewById<ImageView>(R.id.star_four_bg)?.visibility = View.VISIBLE
            5 -> view?.findViewById<ImageView>(R.id.star_five_bg)?.visibility = View.VISIBLE
        }
    }

    /**
     * Marks the first count stars with level 1 and the rest with level 0. For example, 3 marks
     * stars one to three and clears four and five. A count of 0 or less clears all of them, and a
     * count above 5 marks all of them.
     */
    private fun setStarLevel(count: Int) {
        starOne?.setImageLevel(if (count < 1) 0 else 1)
        starTwo?.setImageLevel(if (count < 2) 0 else 1)
        starThree?.setImageLevel(if (count < 3) 0 else 1)
        starFour?.setImageLevel(if (count < 4) 0 else 1)
        starFive?.setImageLevel(if (count >= 5) 1 else 0)
    }

    /**
     * Hides every view the timelines later fade in, so each step starts from invisible.
     * masterStarLayout and parentLayout are left alone because they are switched with visibility
     * instead.
     */
    private fun clearViewAlpha() {
        starOne?.alpha = 0f
        starTwo?.alpha = 0f
        starThree?.alpha = 0f
        starFour?.alpha = 0f
        starFive?.alpha = 0f
        baseReward?.alpha = 0f
        signReward?.alpha = 0f
        personLevelReward?.alpha = 0f
        levelReward?.alpha = 0f
        goldInfo?.alpha = 0f
        dividerLine?.alpha = 0f
        badgeIcon?.alpha = 0f
        badgeName?.alpha = 0f
        allIndexLayout?.alpha = 0f
        noWinStatusText?.alpha = 0f
        okButtonLayout?.alpha = 0f
        masterStarImage?.alpha = 0f
        masterStarX?.alpha = 0f
        masterStarNum?.alpha = 0f
    }

    // Shows the badge of the level held before this game.
    private fun bindLastLevelBadge(item: FourGameResultItem?) {
        badgeNameText?.text = item?.levelInfo?.aheadGameLevelName
        context?.let { ctx ->
            badgeNameBack?.let { target ->
                GlideApp.with(ctx).load(item?.levelInfo?.aheadGameLevelBackgroundUrl).into(target)
            }
        }
        context?.let { ctx ->
            badgeIcon?.let { target ->
                GlideApp.with(ctx).load(item?.levelInfo?.aheadGameLevelIcon).into(target)
            }
        }
    }

    // Shows the badge of the level held after this game.
    private fun bindLevelBadge(item: FourGameResultItem?) {
        badgeNameText?.text = item?.levelInfo?.gameLevelName
        context?.let { ctx ->
            badgeNameBack?.let { target ->
                GlideApp.with(ctx).load(item?.levelInfo?.gameLevelBackgroundUrl).into(target)
            }
        }
        context?.let { ctx ->
            badgeIcon?.let { target ->
                GlideApp.with(ctx).load(item?.levelInfo?.gameLevelIcon).into(target)
            }
        }
    }

    /**
     * Shared steps for the loss timelines playMasterLose and playLoseStar, called on every tick.
     * Tick 4 drops the badge in: it shrinks from 3x to 0.85 over 400 ms, then grows to 1.0 over
     * 200 ms, while fading in over 300 ms. Tick 9 shows the badge name. Tick 28 shows the loss
     * text and starts the countdown, and tick 29 shows the ok button. Any other tick does nothing.
     */
    fun playStageEvent(eventId: Int) {
        when (eventId) {
            4 -> {
                val scaleToSmall = createScaleAnimator(badgeIcon as View, 4, 3f, 0.85f)
                val scaleToLarge = createScaleAnimator(badgeIcon as View, 2, 0.85f, 1.0f)
                val scale = AnimatorSet().apply { playSequentially(scaleToSmall, scaleToLarge) }
                val alpha = createAlphaAnimator(badgeIcon as View, true, 3)
                AnimatorSet().apply { playTogether(alpha, scale) }.start()
            }
            9 -> createAlphaAnimator(badgeName as View, true, 2)
                .apply { start() }
            28 -> {
                createAlphaAnimator(noWinStatusText as View, true, 3).apply { start() }
                scheduleCountdown()
            }
            29 -> {
                createAlphaAnimator(okButtonLayout as View, true, 3).apply { start() }
            }
        }
    }

    /**
     * Shared steps for the win timelines playMasterWin and playWinStar, called on every tick of a
     * 4500 ms window. Tick 4 drops the badge in, tick 9 shows its name and tick 21 plays the
     * shine. Ticks 28 to 31 slide the reward rows up one by one. Tick 35 grows the divider, shows
     * the gold total, starts the countdown and counts the gold up. Tick 36 shows the ok button.
     */
    private fun playStageEnter(eventId: Int, dataHolder: FourGameResultItem?) {
        when (eventId) {
            4 -> {
                val scaleToSmall = createScaleAnimator(badgeIcon as View, 4, 3f, 0.85f)
                val scaleToLarge = createScaleAnimator(badgeIcon as View, 2, 0.85f, 1.0f)
                val scale = AnimatorSet().apply { playSequentially(scaleToSmall, scaleToLarge) }
                val alpha = createAlphaAnimator(badgeIcon as View, true, 3)
                AnimatorSet().apply { playTogether(alpha, scale) }.start()
            }
            9 -> createAlphaAnimator(badgeName as View, true, 2)
                .apply { start() }
            21 -> playShineAnimation()
            28 -> {
                val slide = createSlideUpAnimator(baseReward as View)
                val fade = createAlphaAnimator(baseReward as View, true, 6)
                AnimatorSet().apply { playTogether(slide, fade) }.start()
            }
            29 -> {
                // A missing rate counts as 0.0, so the sign-in row only animates when its rate is
                // above 1.0. This is the same rule bindRewards uses to hide that row.
                val base = dataHolder?.goldCoinInfo?.signInPlusRate
                if ((base ?: 0.0) > 1.0) {
                    val slide = createSlideUpAnimator(signReward as View)
                    val fade = createAlphaAnimator(signReward as View, true, 6)
                    AnimatorSet().apply { playTogether(slide, fade) }.start()
                }
            }
            30 -> {
                val slide = createSlideUpAnimator(personLevelReward as View)
                val fade = createAlphaAnimator(personLevelReward as View, true, 6)
                AnimatorSet().apply { playTogether(slide, fade) }.start()
            }
            31 -> {
                val slide = createSlideUpAnimator(levelReward as View)
                val fade = createAlphaAnimator(levelReward as View, true, 6)
                AnimatorSet().apply { playTogether(slide, fade) }.start()
            }
            35 -> {
                val dividerScale = createScaleInAnimator(dividerLine as View)
                val dividerAlpha = createAlphaAnimator(dividerLine as View, true, 7)
                AnimatorSet().apply { playTogether(dividerScale, dividerAlpha) }.start()
                createAlphaAnimator(goldInfo as View, true, 7).apply { start() }
                scheduleCountdown()
                // The countdown starts at the same tick as the gold count-up, and waits 700 ms
                // before showing its first number.
                createScoreAnimator(dataHolder?.goldCoinInfo?.totalCoinPlus?.toInt()).start()
            }
            36 -> createAlphaAnimator(okButtonLayout as View, true, 3)
                .apply { start() }
        }
    }

    /**
     * Shared steps for the level-change timelines playPromoteToMaster and playLevelUp, called on
     * every tick of a 5500 ms window. The old badge appears at tick 2 and shrinks out at tick 9.
     * At tick 11 the badge images switch to the new level, and the badge grows from 0.2 to 1.6
     * before settling to 1.0 at tick 28. The shine plays at tick 15 and the name returns at tick
     * 31. The rewards come in at ticks 41 to 44, the gold total and countdown at 48, and the ok
     * button at 51.
     */
    private fun playStageExitSequence(eventId: Int, data: FourGameResultItem?) {
        when (eventId) {
            0 -> createStarAlphaSet(true, 2).start()
            2 -> {
                createAlphaAnimator(badgeIcon as View, true, 3).apply { start() }
                createAlphaAnimator(badgeName as View, true, 2).apply { start() }
            }
            9 -> {
                val fadeOut = createAlphaAnimator(badgeIcon as View, false, 2)
                val shrink = createScaleAnimator(badgeIcon as View, 2, 1.0f, 0.2f)
                AnimatorSet().apply { playTogether(fadeOut, shrink) }.start()
                // The name fades out here so that bindLevelBadge can change its text and
                // background at tick 11 unseen. The name comes back at tick 31.
                createAlphaAnimator(badgeName as View, false, 2).apply { start() }
            }
            11 -> {
                // Swaps the badge icon, name text and name background to the new level while the
                // icon is almost invisible from the tick 9 shrink.
                bindLevelBadge(data)
                val fadeIn = createAlphaAnimator(badgeIcon as View, true, 4)
                val grow = createScaleAnimator(badgeIcon as View, 4, 0.2f, 1.6f)
                AnimatorSet().apply { playTogether(fadeIn, grow) }.start()
            }
            15 -> playShineAnimation()
            28 -> createScaleAnimator(badgeIcon as View, 4, 1.6f, 1.0f).start()
            31 -> createAlphaAnimator(badgeName as View, true, 3).start()
            41 -> {
                val slide = createSlideUpAnimator(baseReward as View)
                val fade = createAlphaAnimator(baseReward as View, true, 6)
                AnimatorSet().apply { playTogether(slide, fade) }.start()
            }
            42 -> {
                val base = data?.goldCoinInfo?.signInPlusRate
                if ((base ?: 0.0) > 1.0) {
                    val slide = createSlideUpAnimator(signReward as View)
                    val fade = createAlphaAnimator(signReward as View, true, 6)
                    AnimatorSet().apply { playTogether(slide, fade) }.start()
                }
            }
            43 -> {
                val slide = createSlideUpAnimator(personLevelReward as View)
                val fade = createAlphaAnimator(personLevelReward as View, true, 6)
                AnimatorSet().apply { playTogether(slide, fade) }.start()
            }
            44 -> {
                val slide = createSlideUpAnimator(levelReward as View)
                val fade = createAlphaAnimator(levelReward as View, true, 6)
                AnimatorSet().apply { playTogether(slide, fade) }.start()
            }
            48 -> {
                val dividerScale = createScaleInAnimator(dividerLine as View)
                val dividerAlpha = createAlphaAnimator(dividerLine as View, true, 7)
                AnimatorSet().apply { playTogether(dividerScale, dividerAlpha) }.start()
                createAlphaAnimator(goldInfo as View, true, 7).apply { start() }
                scheduleCountdown()
                createScoreAnimator(data?.goldCoinInfo?.totalCoinPlus?.toInt()).start()
            }
            51 -> createAlphaAnimator(okButtonLayout as View, true, 3).start()
        }
    }

    /**
     * Shared steps for the demotion timelines playDemoteFromMaster and playLevelDown, called on
     * every tick of a 3800 ms window. The old badge shows at tick 0 and fades out at 16. The new
     * icon loads and fades in over 1.1 s at 20, and the new name comes in at 25. At 26 all stars
     * are marked and faded in. The loss text and countdown come at 35, and the ok button at 36.
     */
    fun playStageExit(eventId: Int, data: FourGameResultItem?) {
        when (eventId) {
            0 -> {
                createAlphaAnimator(badgeIcon as View, true, 3).apply { start() }
                createAlphaAnimator(badgeName as View, true, 3).apply { start() }
            }
            16 -> {
                createAlphaAnimator(badgeName as View, false, 2).apply { start() }
                createAlphaAnimator(badgeIcon as View, false, 5).apply { start() }
            }
            20 -> {
                context?.let { ctx ->
                    badgeIcon?.let { target ->
                        GlideApp.with(ctx).load(data?.levelInfo?.gameLevelIcon).into(target)
                    }
                }
                // A duration of 11 units gives 1100 ms, so the new icon fades in slowly while
                // Glide may still be loading it.
                createAlphaAnimator(badgeIcon as View, true, 11).apply { start() }
            }
            25 -> {
                createAlphaAnimator(badgeName as View, true, 3).apply { start() }
                badgeNameText?.text = data?.levelInfo?.gameLevelName
                context?.let { ctx ->
                    badgeNameBack?.let { target ->
                        GlideApp.with(ctx).load(data?.levelInfo?.gameLevelBackgroundUrl).into(target)
                    }
                }
            }
            26 -> {
                // Marks all five stars with level 1 before fading them in. playLevelDown fades the
                // stars out at tick 17, so they are already invisible here.
                resetStarLevels(1)
                createStarAlphaSet(true, 2).apply { start() }
            }
            35 -> {
                createAlphaAnimator(noWinStatusText as View, true, 3).apply { start() }
                scheduleCountdown()
            }
            36 -> createAlphaAnimator(okButtonLayout as View, true, 3)
                .apply { start() }
        }
    }

    // Each 100 ms tick index triggers one step of the star reveal.
    @SuppressLint("ObjectAnimatorBinding", "CheckResult")
    private fun playStarsReveal(item: FourGameResultItem?) {
        // Stars show the new star count with no gain or loss animation; star must be non-null.
        setStarLevel(item?.levelInfo?.star!!)
        // Runs when levelInfo.incrStar is 0. The interval emits on a background scheduler and is
        // moved to the main thread before touching views. Tick n arrives about (n+1)·100 ms after
        // subscribing, and takeUntil ends the stream at 3200 ms, after about tick 30. The stars
        // fade in at 0 and the badge drops in at 4. The name shows at 9 and the all-index row at
        // 10. The loss text and countdown come at 18, and the ok button at 19.
        disposables.add(Observable.interval(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(Observable.timer(3200, TimeUnit.MILLISECONDS))
            .subscribe { tick ->
                when (tick.toInt()) {
                    0 -> createStarAlphaSet(true, 2).start()
                    4 -> {
                        val scaleToSmall = createScaleAnimator(badgeIcon as View, 4, 3f, 0.85f)
                        val scaleToLarge = createScaleAnimator(badgeIcon as View, 2, 0.85f, 1.0f)
                        val scale = AnimatorSet().apply { playSequentially(scaleToSmall, scaleToLarge) }
                        val alpha = createAlphaAnimator(badgeIcon as View, true, 3)
                        AnimatorSet().apply { playTogether(alpha, scale) }.start()
                    }
                    9 -> createAlphaAnimator(badgeName as View, true, 2).start()
                    10 -> createAlphaAnimator(allIndexLayout as View, true, 2).start()
                    18 -> {
                        createAlphaAnimator(noWinStatusText as View, true, 3).start()
                        scheduleCountdown()
                    }
                    19 -> createAlphaAnimator(okButtonLayout as View, true, 3).start()
                }
            })
    }

    @SuppressLint("ObjectAnimatorBinding", "CheckResult")
    fun playMasterLose(item: FourGameResultItem?) {
        // The master row first shows the star count from before the game. Tick 18 counts it down
        // to the current count. The master row fades in at tick 0 and the all-index row at tick
        // 10. playStageEvent then adds the badge, its name, the loss text, the countdown and the
        // ok button.
        masterStarNum?.text = item?.levelInfo?.aheadStar.toString()
        disposables.add(Observable.interval(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(Observable.timer(3200, TimeUnit.MILLISECONDS))
            .subscribe { tick ->
                when (tick.toInt()) {
                    0 -> {
                        createAlphaAnimator(masterStarX as View, true, 2).start()
                        createAlphaAnimator(masterStarImage as View, true, 2).start()
                        createAlphaAnimator(masterStarNum as View, true, 2).start()
                    }
                    10 -> createAlphaAnimator(allIndexLayout as View, true, 2).start()
                    18 -> createRangeAnimator(item?.levelInfo?.aheadStar, item?.levelInfo?.star).start()
                }
                playStageEvent(tick.toInt())
            })
    }

    @SuppressLint("ObjectAnimatorBinding", "CheckResult")
    fun playLoseStar(item: FourGameResultItem?) {
        // Picks the star at the old count, which is the star being lost. A missing count or 1
        // picks starOne. The stars are set to the new count, and then the lost star is marked
        // again so it still looks earned until tick 18. For example, going from 3 stars to 2 marks
        // stars one to three at first, and at tick 18 star three blows up to 3x while fading out.
        var target: ImageView? = when (item?.levelInfo?.aheadStar) {
            2 -> starTwo
            3 -> starThree
            4 -> starFour
            5 -> starFive
            else -> starOne
        }
        setStarLevel(item?.levelInfo?.star!!)
        target?.setImageLevel(1)
        disposables.add(Observable.interval(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(Observable.timer(3200, TimeUnit.MILLISECONDS))
            .subscribe { tick ->
                when (tick.toInt()) {
                    0 -> createStarAlphaSet(true, 2).start()
                    10 -> createAlphaAnimator(allIndexLayout as View, true, 2).start()
                    18 -> if (target != null) {
                        val fadeOut = createAlphaAnimator(target as View, false, 3)
                        val grow = createScaleAnimator(target as View, 3, 1.0f, 3.0f)
                        val set = AnimatorSet()
                        set.playTogether(fadeOut, grow)
                        set.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)
                                // After the blow-up, the star's alpha and scale are reset so it
                                // stays in place at full size. Its level is then cleared, so it
                                // shows as an unearned star rather than vanishing.
                                target!!.apply {
                                    alpha = 1f
                                    scaleX = 1f
                                    scaleY = 1f
                                }
                                target?.setImageLevel(0)
                            }
                        })
                        set.start()
                    }
                }
                playStageEvent(tick.toInt())
            })
    }

    @SuppressLint("ObjectAnimatorBinding", "CheckResult")
    fun playMasterWin(item: FourGameResultItem?) {
        // The master row starts at the star count from before the game. playStageEnter runs before
        // this method's own steps on each tick, within a 4500 ms window. At tick 17 the master
        // star image fades in again from 0 while shrinking from 4.8x to 1.0 over 500 ms. At tick
        // 18 the number counts up from the old count to the new one.
        masterStarNum?.text = item?.levelInfo?.aheadStar.toString()
        disposables.add(Observable.interval(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(Observable.timer(4500, TimeUnit.MILLISECONDS))
            .subscribe { tick ->
                playStageEnter(tick.toInt(), item)
                when (tick.toInt()) {
                    0 -> {
                        createAlphaAnimator(masterStarX as View, true, 2).start()
                        createAlphaAnimator(masterStarImage as View, true, 2).start()
                        createAlphaAnimator(masterStarNum as View, true, 2).start()
                    }
                    11 -> createAlphaAnimator(allIndexLayout as View, true, 2).start()
                    17 -> {
                        val fadeIn = createAlphaAnimator(masterStarImage as View, true, 5)
                        val shrink = createScaleAnimator(masterStarImage as View, 5, 4.8f, 1.0f)
                        AnimatorSet().apply { playTogether(fadeIn, shrink) }.start()
                    }
                    18 -> createRangeAnimator(item?.levelInfo?.aheadStar, item?.levelInfo?.star).start()
                }
            })
    }

    @SuppressLint("ObjectAnimatorBinding", "CheckResult")
    fun playWinStar(item: FourGameResultItem?) {
        // Picks the star at the new count, which is the star just earned. For example, with 4
        // stars, stars one to three show as earned and star four is cleared until tick 17. At tick
        // 17 star four shrinks in from 4.8x, its background is shown, and setStarLevel marks it.
        // The all-index row fades in at tick 11, and playStageEnter supplies the rest.
        var target: ImageView? = null
        target = when (item?.levelInfo?.star) {
            2 -> starTwo
            3 -> starThree
            4 -> starFour
            5 -> starFive
            else -> starOne
        }
        setStarLevel(item?.levelInfo?.star!!)
        target?.setImageLevel(0)
        disposables.add(Observable.interval(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(Observable.timer(4500, TimeUnit.MILLISECONDS))
            .subscribe { tick ->
                when (tick.toInt()) {
                    0 -> createStarAlphaSet(true, 2).start()
                    11 -> createAlphaAnimator(allIndexLayout as View, true, 2).start()
                    17 -> {
                        val fadeIn = createAlphaAnimator(target as View, true, 5)
                        val shrink = createScaleAnimator(target as View, 5, 4.8f, 1.0f)
                        AnimatorSet().apply { playTogether(fadeIn, shrink) }.start()
                        // The star count is unwrapped again here. Both calls need a non-null
                        // levelInfo.star, just as the first setStarLevel did.
                        showStarBackground(item?.levelInfo?.star!!)
                        setStarLevel(item?.levelInfo?.star!!)
                    }
                }
                playStageEnter(tick.toInt(), item)
            })
    }

    @SuppressLint("ObjectAnimatorBinding", "CheckResult")
    fun playPromoteToMaster(item: FourGameResultItem?) {
        // The stars start at the count from before the promotion. playStageExitSequence fades them
        // in at tick 0. This method fades them out over 100 ms at tick 28. At tick 31 the master
        // row takes their place, showing the new star count, and the all-index row follows at tick
        // 32.
        setStarLevel(item?.levelInfo?.aheadStar!!)
        disposables.add(Observable.interval(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(Observable.timer(5500, TimeUnit.MILLISECONDS))
            .subscribe { tick ->
                playStageExitSequence(tick.toInt(), item)
                when (tick.toInt()) {
                    28 -> createStarAlphaSet(false, 1).start()
                    31 -> {
                        masterStarNum?.text = item?.levelInfo?.star!!.toString()
                        createAlphaAnimator(masterStarX as View, true, 2).start()
                        createAlphaAnimator(masterStarImage as View, true, 2).start()
                        createAlphaAnimator(masterStarNum as View, true, 2).start()
                    }
                    32 -> createAlphaAnimator(allIndexLayout as View, true, 2).start()
                }
            })
    }

    @SuppressLint("ObjectAnimatorBinding", "CheckResult")
    fun playLevelUp(item: FourGameResultItem?) {
        // Picks the star at the new count in the new level. The stars first show the old count and
        // fade out at tick 28. At tick 31 they are all cleared and fade back in over 300 ms. At
        // tick 36 the target star shrinks in from 4.8x, and its background and the new count are
        // shown. playStageExitSequence swaps the badge and brings in the rewards.
        var target: ImageView? = when (item?.levelInfo?.star) {
            2 -> starTwo
            3 -> starThree
            4 -> starFour
            5 -> starFive
            else -> starOne
        }
        setStarLevel(item?.levelInfo?.aheadStar!!)
        disposables.add(Observable.interval(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(Observable.timer(5500, TimeUnit.MILLISECONDS))
            .subscribe { tick ->
                playStageExitSequence(tick.toInt(), item)
                when (tick.toInt()) {
                    28 -> createStarAlphaSet(false, 1).start()
                    31 -> {
                        resetStarLevels(0)
                        createStarAlphaSet(true, 3).start()
                    }
                    32 -> createAlphaAnimator(allIndexLayout as View, true, 2).start()
                    36 -> {
                        val fadeIn = createAlphaAnimator(target as View, true, 5)
                        val shrink = createScaleAnimator(target as View, 5, 4.8f, 1.0f)
                        AnimatorSet().apply { playTogether(fadeIn, shrink) }.start()
                        showStarBackground(item?.levelInfo?.star!!)
                        setStarLevel(item?.levelInfo?.star!!)
                    }
                }
            })
    }

    @SuppressLint("ObjectAnimatorBinding", "CheckResult")
    fun playDemoteFromMaster(item: FourGameResultItem?) {
        // The stars are hidden at once with a zero-length fade, so only the master row shows at
        // first. At tick 5 the master number counts down from the old count to 0, and at tick 17
        // the whole master row fades out over 400 ms. At tick 26, playStageExit brings the five
        // stars back, all marked, along with the all-index row from this method.
        masterStarNum?.text = item?.levelInfo?.aheadStar.toString()
        createStarAlphaSet(false, 0).start()
        disposables.add(Observable.interval(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(Observable.timer(3800, TimeUnit.MILLISECONDS))
            .subscribe { tick ->
                playStageExit(tick.toInt(), item)
                when (tick.toInt()) {
                    0 -> {
                        createAlphaAnimator(masterStarImage as View, true, 3).start()
                        createAlphaAnimator(masterStarNum as View, true, 3).start()
                        createAlphaAnimator(masterStarX as View, true, 3).start()
                    }
                    5 -> createRangeAnimator(item?.levelInfo?.aheadStar, 0).start()
                    17 -> createAlphaAnimator(masterStarLayout as View, false, 4).start()
                    26 -> createAlphaAnimator(allIndexLayout as View, true, 2).start()
                }
            })
    }

    @SuppressLint("ObjectAnimatorBinding", "CheckResult")
    fun playLevelDown(item: FourGameResultItem?) {
        // Does no setup before ticking, so tick 0 marks only starOne and fades the stars in. At
        // tick 8, starOne blows up to 3x and fades out, then resets to full size as an unearned
        // star. At tick 17 the stars fade out over 500 ms. At tick 26, playStageExit marks all
        // five and fades them back in, while the new badge is swapped in between.
        disposables.add(Observable.interval(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(Observable.timer(3800, TimeUnit.MILLISECONDS))
            .subscribe { tick ->
                playStageExit(tick.toInt(), item)
                when (tick.toInt()) {
                    0 -> {
                        resetStarLevels(0)
                        starOne?.setImageLevel(1)
                        createStarAlphaSet(true, 3).start()
                    }
                    8 -> {
                        val fadeOut = createAlphaAnimator(starOne as View, false, 3)
                        val grow = createScaleAnimator(starOne as View, 3, 1.0f, 3.0f)
                        val set = AnimatorSet()
                        set.playTogether(fadeOut, grow)
                        set.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)
                                starOne!!.apply {
                                    alpha = 1f
                                    scaleX = 1f
                                    scaleY = 1f
                                }
                                starOne?.setImageLevel(0)
                            }
                        })
                        set.start()
                    }
                    17 -> createStarAlphaSet(false, 5).start()
                    26 -> createAlphaAnimator(allIndexLayout as View, true, 2).start()
                }
            })
    }

    /**
     * Reads the keys written by newInstance. The names here must match those used there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gameId = arguments?.getInt("gameId")
        // The ?: 0 only applies when there is no argument bundle. A missing key already reads as 0
        // from Bundle.getInt.
        globalRank = arguments?.getInt("globalRank") ?: 0
        gameRoomId = arguments?.getLong("gameRoomId")
        result = arguments?.getParcelable("result")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Each findViewById below returns null if the layout has no view with that id, and that
        // null is kept in the field. The helpers then treat it as missing through ?. or fail on an
        // as View cast.
        val view = inflater.inflate(R.layout.game_result_dialog_two_layout, container)
        starOne = view.findViewById(R.id.star_one)
        starTwo = view.findViewById(R.id.star_two)
        starThree = view.findViewById(R.id.star_three)
        continueSuccess = view.findViewById(R.id.continue_success)
        starFour = view.findViewById(R.id.star_four)
        starFive = view.findViewById(R.id.star_five)
        resultIcon = view.findViewById(R.id.result_icon)
        badgeIcon = view.findViewById(R.id.badge_icon)
        gameName = view.findViewById(R.id.game_name)
        basicRewardNum = view.findViewById(R.id.basice_reward_num)
        signRewardNum = view.findViewById(R.id.sign_reward_num)
        personLevelRewardNum = view.findViewById(R.id.person_level_reward_num)
        levelRewardNum = view.findViewById(R.id.level_reward_num)
        goldNum = view.findViewById(R.id.gold_num)
        okButtonLayout = view.findViewById(R.id.ok_button)
        okText = view.findViewById(R.id.ok)
        winStatusLayout = view.findViewById(R.id.win_status)
        noWinStatusText = view.findViewById(R.id.no_win_status)
        badgeNameBack = view.findViewById(R.id.badge_name_back)
        badgeNameText = view.findViewById(R.id.badge_name_text)
        badgeName = view.findViewById(R.id.badge_name)
        baseReward = view.findViewById(R.id.base_reward)
        signReward = view.findViewById(R.id.sign_reward)
        personLevelReward = view.findViewById(R.id.person_level_reward)
        levelReward = view.findViewById(R.id.level_reward)
        goldInfo = view.findViewById(R.id.gold_info)
        dividerLine = view.findViewById(R.id.line)
        parentLayout = view.findViewById(R.id.parent)
        masterStarLayout = view.findViewById(R.id.master_star)
        masterStarImage = view.findViewById(R.id.img_master_star)
        masterStarX = view.findViewById(R.id.txt_master_star_x)
        masterStarNum = view.findViewById(R.id.txt_master_star_num)
        allIndexLayout = view.findViewById(R.id.all_index)
        rankNum = view.findViewById(R.id.rank_num)
        rankLevel = view.findViewById(R.id.rank_level)
        rankIcon = view.findViewById(R.id.rank_icon)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A win or a loss hides parentLayout until loadGameDetails has its data. A draw leaves it
        // visible. The result icon level is 2 for a win, 0 for a loss and 1 for a draw.
        result?.let {
            if (it.isWin()) {
                parentLayout?.visibility = View.GONE
                resultIcon?.setImageLevel(2)
                winStatusLayout?.visibility = View.VISIBLE
                noWinStatusText?.visibility = View.GONE
            } else if (it.isLose()) {
                parentLayout?.visibility = View.GONE
                resultIcon?.setImageLevel(0)
                winStatusLayout?.visibility = View.GONE
                noWinStatusText?.visibility = View.VISIBLE
                noWinStatusText?.text = getString(R.string.game_result_failed)
            } else if (it.isDraw()) {
                resultIcon?.setImageLevel(1)
                winStatusLayout?.visibility = View.GONE
                noWinStatusText?.visibility = View.VISIBLE
                noWinStatusText?.text = getString(R.string.game_draw)
            }
        }

        // Looks up the game's name from the local game database on the io scheduler. A missing row
        // or context throws inside map, and the empty error handler leaves the name text
        // unchanged.
        disposables.add(
            Single.just<Int>(gameId)
                .observeOn(Schedulers.io())
                .map { GameMetaDatabase.getInstance(context!!).gameDetailDao.findById(it)!!.gameName }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    gameName?.text = String.format(getString(R.string.result_game_name), it)
                }, {
                })
        )

        // Skipped for one device model. Otherwise, when the activity reports a navigation bar, the
        // game name is pinned to the bottom centre, raised by the bar's height so it is not
        // covered.
        if (Build.MODEL != "Redmi 5A") {
            if(ChatActivity.hasNavBar(activity)){
                val lp = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                lp.bottomMargin = getNavigationBarHeight()
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
                gameName?.layoutParams = lp
            }
        }

        // Started after the header is set, so the header is in place while the requests are still
        // running.
        loadGameDetails()
    }

    @SuppressLint("SetTextI18n")
    private fun loadGameDetails() {
        // context!! requires the fragment to be attached. It is only called from onViewCreated,
        // where that holds.
        val ctx = context!!
        val app = ctx.applicationContext as QYGameApp
        // Both requests run together through Singles.zip. The refreshed user info is needed for
        // the zip to complete, but only the game-over result is read from it.
        val singleOne = app.loginSource.queryUserInfo2(refresh = true)
        val singleTwo = repository.gameOver(gameId.toString(), gameRoomId.toString())

            // Takes the first item of the game-over list. An empty list throws inside map, and the
            // error lambda then shows a toast and still starts the countdown.
            disposables.add(
                Singles.zip(singleOne, singleTwo)
                .observeOn(Schedulers.io())
                .map { it.second[0] }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ item: FourGameResultItem? ->
                    if (item != null) {
                        // The streak label is only shown on a win with a streak above 1. The count
                        // is followed by a fixed suffix.
                        if (result != null && result!!.isWin() && item.winningStreak > 1) {
                            continueSuccess?.visibility = View.VISIBLE
                            continueSuccess?.text = item.winningStreak.toString() + "连胜"
                        }

                        rankNum?.text = item.rank.toString()
                        // A smaller rank number counts as a rise. For example, a globalRank of 50
                        // and a new rank of 42 shows the up icon and "8" in the up color. A loss
                        // where the rank went from 42 to 50 shows the down icon and "8". Any other
                        // case, including a draw or an unchanged rank, hides both views.
                        if (result != null && result!!.isWin()) {
                            if (globalRank > item.rank) {
                                rankIcon?.visibility = View.VISIBLE
                                rankLevel?.visibility = View.VISIBLE
                                GlideApp.with(rankIcon!!).load(R.drawable.jiesuan_icon_up)
                                    .placeholder(R.drawable.jiesuan_icon_up).into(rankIcon!!)
                                rankLevel?.text = (globalRank - item.rank).toString()
                                rankLevel?.setTextColor(Color.parseColor("#FD4C34"))
                            } else {
                                rankIcon?.visibility = View.GONE
                                rankLevel?.visibility = View.GONE
                            }
                        } else if (result != null && result!!.isLose()) {
                            if (globalRank < item.rank) {
                                rankIcon?.visibility = View.VISIBLE
                                rankLevel?.visibility = View.VISIBLE
                                GlideApp.with(rankIcon!!).load(R.drawable.jiesuan_icon_down)
                                    .placeholder(R.drawable.jiesuan_icon_down).into(rankIcon!!)
                                rankLevel?.text = (item.rank - globalRank).toString()
                                rankLevel?.setTextColor(Color.parseColor("#36C689"))
                            } else {
                                rankIcon?.visibility = View.GONE
                                rankLevel?.visibility = View.GONE
                            }
                        } else {
                            rankIcon?.visibility = View.GONE
                            rankLevel?.visibility = View.GONE
                        }
                    }

                    // The reward texts are filled in before the views are hidden. parentLayout is
                    // then shown with every animated view at alpha 0, and the stars are hidden at
                    // once, so the timeline chosen below reveals everything step by step.
                    bindRewards(item)
                    clearViewAlpha()

                    parentLayout?.visibility = View.VISIBLE
                    createStarAlphaSet(false, 0).start()

                    // levelInfo.incrStar of 0 skips the win and loss timelines and shows the stars
                    // with no level change.
                    if (item?.levelInfo?.incrStar != 0) {
                        if (result != null && result!!.isWin()) {
                            // Matches on the level name strings. Entering the level named "宗师"
                            // from any other level plays the promotion, which starts from the old
                            // badge. return@subscribe ends this handler, so the checks below do
                            // not run.
                            if (item?.levelInfo?.aheadGameLevelName != "宗师"
                                && item?.levelInfo?.gameLevelName == "宗师") {
                                bindLastLevelBadge(item)
                                masterStarLayout?.visibility = View.VISIBLE
                                playPromoteToMaster(item)
                                return@subscribe
                            }
                            // Already at the level named "宗师" before the game: the master win
                            // timeline runs with the current badge. A changed level name plays the
                            // level-up from the old badge. Otherwise the win only adds a star.
                            if (item?.levelInfo?.gameLevelName == "宗师") {
                                bindLevelBadge(item)
                                masterStarLayout?.visibility = View.VISIBLE
                                playMasterWin(item)
                            } else if (item?.levelInfo?.aheadGameLevelName != item?.levelInfo?.gameLevelName) {
                                bindLastLevelBadge(item)
                                playLevelUp(item)
                            } else {
                                bindLevelBadge(item)
                                playWinStar(item)
                            }
                        } else if (result != null && result!!.isLose()) {
                            // Mirrors the win checks. Dropping out of the level named "宗师" plays
                            // the demotion from the old badge. Losing while still at that level
                            // plays playMasterLose. Any other level change plays the level-down,
                            // and an unchanged level loses one star.
                            if (item?.levelInfo?.aheadGameLevelName == "宗师"
                                && item?.levelInfo?.gameLevelName != "宗师") {
                                bindLastLevelBadge(item)
                                masterStarLayout?.visibility = View.VISIBLE
                                playDemoteFromMaster(item)
                                return@subscribe
                            }
                            if (item?.levelInfo?.gameLevelName == "宗师") {
                                bindLevelBadge(item)
                                masterStarLayout?.visibility = View.VISIBLE
                                playMasterLose(item)
                            } else if (item?.levelInfo?.aheadGameLevelName != item?.levelInfo?.gameLevelName) {
                                bindLastLevelBadge(item)
                                playLevelDown(item)
                            } else {
                                bindLevelBadge(item)
                                playLoseStar(item)
                            }
                        }
                    } else {
                        // Plays the star reveal before setting the current level's badge. The
                        // badge stays invisible from clearViewAlpha until tick 4 drops it in.
                        playStarsReveal(item)
                        bindLevelBadge(item)
                    }
                }) {
                    // On any failure, such as a request error or an empty result list, shows the
                    // error message, logs it and reveals the panel. It still schedules the
                    // countdown, so the activity closes anyway.
                    Toast.makeText(activity, it.message, Toast.LENGTH_LONG)
                        .show()
                    Logger.d("game","it = ${it.message}")
                    parentLayout?.visibility = View.VISIBLE
                    scheduleCountdown()
                }
        )
    }

    /**
     * Shows one countdown number on the ok text. Its timing fits the 1 s countdown period: the
     * number zooms from 0 to 1.3 over 500 ms and back to 1.0 over 500 ms. Meanwhile it fades in
     * over 100 ms, holds for 800 ms and fades out over 100 ms.
     */
    private fun showCountdown(number: Int) {
        okText?.let { text ->
            val scaleX0 = ObjectAnimator.ofFloat(text, "scaleX", 0f, 1.3f)
            val scaleY0 = ObjectAnimator.ofFloat(text, "scaleY", 0f, 1.3f)
            val zoomIn = AnimatorSet()
            zoomIn.playTogether(scaleX0, scaleY0)
            zoomIn.duration = 500
            val scaleX1 = ObjectAnimator.ofFloat(text, "scaleX", 1.3f, 1f)
            val scaleY1 = ObjectAnimator.ofFloat(text, "scaleY", 1.3f, 1f)
            val zoomOut = AnimatorSet()
            zoomOut.playTogether(scaleX1, scaleY1)
            zoomOut.duration = 500
            val zoom = AnimatorSet()
            zoom.playSequentially(zoomIn, zoomOut)
            val alpha0 = ObjectAnimator.ofFloat(text, "alpha", 0f, 1f)
            alpha0.duration = 100
            val alpha1 = ObjectAnimator.ofFloat(text, "alpha", 1f, 1f)
            alpha1.duration = 800
            val alpha2 = ObjectAnimator.ofFloat(text, "alpha", 1f, 0f)
            alpha2.duration = 100
            val fade = AnimatorSet()
            fade.playSequentially(alpha0, alpha1, alpha2)
            val all = AnimatorSet()
            all.playTogether(zoom, fade)
            text.text = number.toString()
            all.start()
        }
    }

    // Counts down 3, 2, 1 on the ok button, then closes the activity.
    private fun scheduleCountdown() {
        // Waits 700 ms, then intervalRange emits 0, 1, 2 and 3 one second apart, starting at once.
        // 3 - it gives 3, 2, 1 and 0. The 0 is not shown, and completion right after it finishes
        // the activity, about 3.7 s after this call. If onDetach has already run, the disposed
        // composite disposes the new stream at once and nothing is shown.
        mainHandler().postDelayed({
            disposables.add(Flowable.intervalRange(0, 4, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    val count = (3 - it).toInt()
                    if (count > 0) {
                        showCountdown(count)
                    }
                }
                .doOnComplete {
                    activity?.finish()
                }
                .subscribe({}, {}))
        }, 700)
    }

    @SuppressLint("SetTextI18n")
    private fun bindRewards(item: FourGameResultItem?) {
        if (item == null) {
            return
        }
        if (result != null && result!!.isWin()) {
            basicRewardNum?.text = item.goldCoinInfo?.baseGoldCoin!!.toString()
            personLevelRewardNum?.text = "x" + item.goldCoinInfo?.userLevelPlusRate!!
            if (item.goldCoinInfo?.signInPlusRate!! <= 1.0) {
                signReward?.visibility = View.GONE
            } else {
                signRewardNum?.text = "x" + item.goldCoinInfo?.signInPlusRate!!
            }
            levelRewardNum?.text = "x" + item.goldCoinInfo?.gameLevelPlusRate!!
            goldNum?.text = "+" + item.goldCoinInfo?.totalCoinPlus!!
        }
    }

    /**
     * Reads the platform's own navigation bar height resource by name. It is only called after
     * ChatActivity.hasNavBar reports a bar.
     */
    private fun getNavigationBarHeight(): Int {
        val resources = resources
        return resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"))
    }

    fun setResultOverDismissListener(resultOverDismiss: ResultOverDismissListener) {
        resultOverDismissListener = resultOverDismiss
    }

    /**
     * Makes the window fill the screen, anchored to the top. The key listener returns true for the
     * back key, so back presses are consumed and cannot dismiss the dialog. The countdown then
     * becomes the way the activity closes.
     */
    override fun onConfigWindow(params: WindowManager.LayoutParams?) {
        params?.gravity = Gravity.TOP
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog?.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
    }

    /**
     * Notifies the listener after the base class has handled the dismissal.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        resultOverDismissListener?.onResultOverDismiss()
    }

    /**
     * Stops every timeline, the countdown and the pending requests. Animators that have already
     * started are not in the composite and are not cancelled here.
     */
    override fun onDetach() {
        super.onDetach()
        disposables.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Lets the caller react when the dialog is dismissed, through setResultOverDismissListener.
     */
    interface ResultOverDismissListener {
        fun onResultOverDismiss()
    }

    companion object {
        /**
         * Stores the arguments under the keys onCreate reads. The result must be a Parcelable
         * GameResult so getParcelable can restore it.
         */
        fun newInstance(gameId: Int, gameRoomId: Long, globalRank: Int, result: GameResult): GameResultDialog {
            return GameResultDialog().apply {
                arguments = Bundle().apply {
                    putInt("gameId", gameId)
                    putInt("globalRank", globalRank)
                    putLong("gameRoomId", gameRoomId)
                    putParcelable("result", result)
                }
            }
        }
    }
}
