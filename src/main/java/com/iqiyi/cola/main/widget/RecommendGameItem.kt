/*
 * Fills a today-recommend card from a TodayItem in one of two modes. With a positive game id, it
 * shows the game's icon, its name and its requiredSp value, prefixed with x and set in a bundled
 * DIN font. Otherwise it shows the module's own picture and title and hides the requiredSp views.
 * Both modes load an optional corner badge. Views are looked up through findCachedView, and a
 * blinking module schedules one delayed Lottie playback per item view.
 */
package com.iqiyi.cola.main.widget

import android.content.Context
import android.graphics.Typeface
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.main.data.TodayItem
import com.iqiyi.cola.util.mainHandler

class RecommendGameItem: ConstraintLayout {
    /**
     * Maps resource ids to views found under this layout, so repeated binds skip findViewById.
     */
    private val viewCache = HashMap<Int, View?>()

    /**
     * Set before the delayed post and never reset, so a recycled view that binds another blinking
     * item does not schedule a second playback.
     */
    private var animationStarted = false

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.today_recommend_game_card, this)
    }

    fun bind(todayItem: TodayItem) {
        if (todayItem.newModule.blink && !animationStarted) {
            animationStarted = true
            // Runs 5000 ms later on the main handler; repeatCount 2 means the animation plays
            // three times in total.
            mainHandler().postDelayed({
                if (findCachedView(R.id.recommend_lottie) != null) {
                    (findCachedView(R.id.recommend_lottie) as LottieAnimationView).apply {
                        setAnimation("main_page_recommend.zip")
                    }
                    (findCachedView(R.id.recommend_lottie) as LottieAnimationView).apply {
                        repeatCount = 2
                    }
                    (findCachedView(R.id.recommend_lottie) as LottieAnimationView).playAnimation()
                }
            }, 5000)
        }
        val gameDetail = todayItem.gameDetail
        // A missing gameDetail or gameId defaults to 0, which selects the plain-module branch; for
        // example, gameId 12 takes the game branch.
        val gameId = todayItem.gameDetail?.gameId?:0
        if (gameId > 0) {
            GlideApp.with(findCachedView(R.id.game_icon) as ImageView)
                .load(gameDetail?.gameMaxIcon)
                .placeholder(R.drawable.home_bitmap)
                .into(findCachedView(R.id.game_icon) as ImageView)

            // The badge is loaded only for a non-null, non-empty cornerUrl; otherwise the corner
            // view is left untouched.
            if (todayItem.newModule.cornerUrl != null && todayItem.newModule.cornerUrl.isNotEmpty()) {
                GlideApp.with(findCachedView(R.id.game_coner) as ImageView)
                    .load(todayItem.newModule.cornerUrl)
                    .into(findCachedView(R.id.game_coner) as ImageView)
            }
            //关联游戏
            (findCachedView(R.id.game_name) as TextView).text = gameDetail?.gameName
            val physical = (findCachedView(R.id.game_physical) as TextView)
            // gameDetail cannot be null here, because gameId > 0 is only reachable through a
            // non-null gameDetail, so the text never reads "xnull".
            physical.text = "x${gameDetail?.requiredSp}"
            physical.typeface = Typeface.createFromAsset(physical.context.assets, "fonts/DIN-Bold.otf")
            physical.visibility = View.VISIBLE
            (findCachedView(R.id.physical_icon) as ImageView).visibility = View.VISIBLE
        } else {
            GlideApp.with(findCachedView(R.id.game_icon) as ImageView)
                .load(todayItem.newModule.picUrl)
                .placeholder(R.drawable.home_bitmap)
                .into(findCachedView(R.id.game_icon) as ImageView)

            if (todayItem.newModule.cornerUrl != null && todayItem.newModule.cornerUrl.isNotEmpty()) {
                GlideApp.with(findCachedView(R.id.game_coner) as ImageView)
                    .load(todayItem.newModule.cornerUrl)
                    .into(findCachedView(R.id.game_coner) as ImageView)
            }
            //普通活动集合
            (findCachedView(R.id.game_name) as TextView).text = todayItem.newModule.title
            val physical = findCachedView(R.id.game_physical) as TextView
            physical.visibility = View.GONE
            val physicalIcon = findCachedView(R.id.physical_icon) as ImageView
            physicalIcon.visibility =View.GONE
        }

    }
    fun findCachedView(resId: Int): View? {
        var view = viewCache[resId]
        // A null result from findViewById is also cached as null, so the lookup is retried on the
        // next call.
        if (view == null) {
            view = findViewById(resId)
            viewCache[resId] = view
        }
        return view
    }
}
