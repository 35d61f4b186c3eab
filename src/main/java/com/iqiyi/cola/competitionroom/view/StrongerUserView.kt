/*
 * A RelativeLayout that shows one member card and plays a staged entry animation. Construction
 * inflates stronger_user_layout and then repositions the avatar and three bottom texts in code.
 * setMemberInfo fills the avatar, nickname, game and level texts, picks a border colour, then
 * starts the chain. First the frame and avatar fade in and grow; after delays the avatar shrinks
 * and rises with the nickname and the game name rises. Once the avatar step ends, the level and
 * enter texts follow. No state is kept in fields; each step looks its views up by id again.
 */
package com.iqiyi.cola.competitionroom.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.competitionroom.model.MemberInfo
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.cola.util.dp2px
import com.iqiyi.view.ImageCircleView

class StrongerUserView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
): RelativeLayout(context, attrs, defStyleAttr){
    init {
        initView(context)
    }


    /**
     * Inflating with this as root attaches the layout's children directly to this view, which
     * layoutViews needs before it reads their layout params.
     */
    private fun initView(context: Context){
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.stronger_user_layout,this)
        layoutViews()

    }


    /**
     * Each call reloads the avatar through Glide, showing default_icon until the image arrives. It
     * also restarts the whole entry sequence, posting a new set of delayed steps.
     */
    fun setMemberInfo(memberInfo: MemberInfo){
        GlideApp.with(findViewById<ImageCircleView>(ViewIds.Id.stronger_user_icon)).load(memberInfo.userIcon)
                .placeholder(R.drawable.default_icon)
                .into(findViewById<ImageCircleView>(ViewIds.Id.stronger_user_icon))
        findViewById<TextView>(ViewIds.Id.stronger_nick_name).text = memberInfo.nickName
        findViewById<TextView>(ViewIds.Id.stronger_user_game_name).text = memberInfo.geniusGame.toString()
        findViewById<TextView>(ViewIds.Id.stronger_user_game_level).text = memberInfo.geniusDesc.toString()
        // A sex of 0 gets the first border colour; any other value gets the second.
        if(memberInfo.sex == 0){
            findViewById<ImageCircleView>(ViewIds.Id.stronger_user_icon).setBorderColor(Color.parseColor("#FF86EB"))
        }else{
            findViewById<ImageCircleView>(ViewIds.Id.stronger_user_icon).setBorderColor(Color.parseColor("#5CA5FF"))
        }

        playEnterAnimation()

    }
    /**
     * Sizes the avatar to 50dp, centred and 26dp from the top, and pins the game name, level and
     * enter texts to the bottom with a 10dp margin. The later translationY animations lift each
     * one from this shared base.
     */
    private fun layoutViews(){
        val params = findViewById<ImageCircleView>(ViewIds.Id.stronger_user_icon).layoutParams as RelativeLayout.LayoutParams
        params.width = dp2px(50f).toInt()
        params.height = dp2px(50f).toInt()
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        params.topMargin = dp2px(26f).toInt()
        findViewById<ImageCircleView>(ViewIds.Id.stronger_user_icon).layoutParams = params

        val nameParams = findViewById<TextView>(ViewIds.Id.stronger_user_game_name).layoutParams as RelativeLayout.LayoutParams
        nameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        nameParams.bottomMargin = dp2px(10f).toInt()
        findViewById<TextView>(ViewIds.Id.stronger_user_game_name).layoutParams = nameParams

        val levelParams = findViewById<TextView>(ViewIds.Id.stronger_user_game_level).layoutParams as RelativeLayout.LayoutParams
        levelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        levelParams.bottomMargin = dp2px(10f).toInt()
        findViewById<TextView>(ViewIds.Id.stronger_user_game_level).layoutParams = levelParams

        val enterParams = findViewById<TextView>(ViewIds.Id.stronger_user_enter).layoutParams as RelativeLayout.LayoutParams
        enterParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        enterParams.bottomMargin = dp2px(10f).toInt()
        findViewById<TextView>(ViewIds.Id.stronger_user_enter).layoutParams = enterParams


    }


    /**
     * First stage: the frame and avatar fade from 0.5 to full alpha while the avatar grows to
     * 1.4x. All of it lasts 400ms, because the outer set sets no duration of its own and each
     * child carries 400ms.
     */
    private fun playEnterAnimation(){
        val frameAlpha = ObjectAnimator.ofFloat(findViewById(ViewIds.Id.stronger_enter) as RelativeLayout, "alpha", 0.5f,1f)
        frameAlpha.setDuration(400)

        val imgAlpha = ObjectAnimator.ofFloat(findViewById(ViewIds.Id.stronger_user_icon) as ImageCircleView, "alpha", 0.5f,1f)
        imgAlpha.setDuration(400)

        val imgScaleX = ObjectAnimator.ofFloat(findViewById(ViewIds.Id.stronger_user_icon) as ImageCircleView, "scaleX", 1f,1.4f)
        val imgScaleY = ObjectAnimator.ofFloat(findViewById(ViewIds.Id.stronger_user_icon) as ImageCircleView, "scaleY", 1f,1.4f)
        val imgAnimation = AnimatorSet()
        imgAnimation.playTogether(imgScaleX, imgScaleY)
        imgAnimation.setDuration(400)

        val frameAnimationSet = AnimatorSet()
        frameAnimationSet.playTogether(frameAlpha ,imgAlpha, imgAnimation)
        frameAnimationSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                findViewById<RelativeLayout>(ViewIds.Id.stronger_enter).visibility = View.VISIBLE
                findViewById<ImageCircleView>(ViewIds.Id.stronger_user_icon).visibility = View.VISIBLE
            }

            // Schedules the next stages from this end: the avatar step 1200ms later and the game
            // name step 1400ms later. The game name therefore starts 200ms into the 400ms avatar
            // step.
            override fun onAnimationEnd(animation: Animator?) {
                DensityUtil.mainHandler().postDelayed({
                    playIconAnimation()
                }, 1200)

                DensityUtil.mainHandler().postDelayed({
                    playGameNameAnimation()
                }, 1400)
            }

            // On Android a cancelled animator still calls onAnimationEnd after this, so the later
            // stages get scheduled even then.
            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

        })

        frameAnimationSet.start()
    }



    /**
     * Second stage: the avatar shrinks from 1.4x to 0.58x, so 50dp shows as about 29dp, while
     * moving up 24dp. Meanwhile the nickname fades in and rises 60dp. smallAnimation's setDuration
     * gives both of its scale animators 400ms, matching the rest.
     */
    private fun playIconAnimation(){
        val scaleXSmall = ObjectAnimator.ofFloat(findViewById(ViewIds.Id.stronger_user_icon) as ImageCircleView, "scaleX", 1.4f , 0.58f)
        val scaleYSmall = ObjectAnimator.ofFloat(findViewById(ViewIds.Id.stronger_user_icon) as ImageCircleView, "scaleY", 1.4f, 0.58f)
        val smallAnimation = AnimatorSet()
        smallAnimation.playTogether(scaleXSmall, scaleYSmall)
        smallAnimation.setDuration(400)

        val translationY = ObjectAnimator.ofFloat(findViewById(ViewIds.Id.stronger_user_icon) as ImageCircleView, "translationY", 0f,-dp2px(24f))
        translationY.setDuration(400)

        val nameYTransAnimation = ObjectAnimator.ofFloat(findViewById(ViewIds.Id.stronger_nick_name) as TextView, "translationY", 0f, -dp2px(60f))
        nameYTransAnimation.setDuration(400)
        val nickNameAlpha = ObjectAnimator.ofFloat(findViewById(ViewIds.Id.stronger_nick_name) as TextView, "alpha", 0.5f,1f)
        nickNameAlpha.setDuration(400)

        val nameAnimationSet = AnimatorSet()
        nameAnimationSet.playTogether(nickNameAlpha, translationY, nameYTransAnimation, smallAnimation)

        nameAnimationSet.addListener(object : Animator.AnimatorListener{
            override fun onAnimationStart(animation: Animator?) {
                findViewById<TextView>(ViewIds.Id.stronger_nick_name).visibility = View.VISIBLE
            }

            // The level step starts at once and the enter step 100ms later, so the two overlap for
            // 300ms. Both are driven only by this end, not by the game name step.
            override fun onAnimationEnd(animation: Animator?) {
                // 玩游戏动画
                playGameLevelAnimation()
                DensityUtil.mainHandler().postDelayed({
                    playEnterButtonAnimation()
                }, 100)
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

        })

        nameAnimationSet.start()
    }



    /**
     * The game name fades in and rises 42dp over 400ms, ending 10 + 42 = 52dp above the bottom.
     * Nothing waits on its end.
     */
    private fun playGameNameAnimation(){
        val translationY = ObjectAnimator.ofFloat(findViewById(ViewIds.Id.stronger_user_game_name) as TextView, "translationY", 0f, -dp2px(42f))
        translationY.setDuration(400)
        val alpha = ObjectAnimator.ofFloat(findViewById(ViewIds.Id.stronger_user_game_name) as TextView, "alpha", 0.5f,1f)
        alpha.setDuration(400)
        val gameNameAnimationSet = AnimatorSet()
        gameNameAnimationSet.playTogether(alpha, translationY)

        gameNameAnimationSet.addListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                findViewById<TextView>(ViewIds.Id.stronger_user_game_name).visibility = View.VISIBLE
            }

        })

        gameNameAnimationSet.start()

    }

    /**
     * The level text rises 24dp while fading in, ending 10 + 24 = 34dp above the parent's bottom.
     */
    private fun playGameLevelAnimation(){
        val translationY = ObjectAnimator.ofFloat(findViewById(ViewIds.Id.stronger_user_game_level) as TextView, "translationY", 0f, -dp2px(24f))
        translationY.setDuration(400)
        val alpha = ObjectAnimator.ofFloat(findViewById(ViewIds.Id.stronger_user_game_level) as TextView, "alpha", 0.5f,1f)
        alpha.setDuration(400)

        val levelAnimationSet = AnimatorSet()
        levelAnimationSet.playTogether(alpha, translationY)
        levelAnimationSet.addListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                findViewById<TextView>(ViewIds.Id.stronger_user_game_level).visibility = View.VISIBLE
            }

        })
        levelAnimationSet.start()

    }

    /**
     * Last stage: the enter text rises 10dp and fades in, so its bottom ends 10 + 10 = 20dp above
     * the parent's bottom.
     */
    private fun playEnterButtonAnimation(){
        val translationY = ObjectAnimator.ofFloat(findViewById(ViewIds.Id.stronger_user_enter) as TextView, "translationY", 0f, -dp2px(10f))
        translationY.setDuration(400)
        val alpha = ObjectAnimator.ofFloat(findViewById(ViewIds.Id.stronger_user_enter) as TextView, "alpha", 0.5f,1f)
        alpha.setDuration(400)

        val levelAnimationSet = AnimatorSet()
        levelAnimationSet.playTogether(alpha, translationY)
        levelAnimationSet.addListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                findViewById<TextView>(ViewIds.Id.stronger_user_enter).visibility = View.VISIBLE
            }

        })
        levelAnimationSet.start()
    }
}
