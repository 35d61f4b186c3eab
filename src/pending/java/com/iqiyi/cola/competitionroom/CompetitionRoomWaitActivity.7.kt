package com.iqiyi.cola.competitionroom

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.RelativeLayout
import com.iqiyi.cola.competitionroom.model.MemberInfo
import com.iqiyi.cola.competitionroom.model.RoomInfo
import com.iqiyi.cola.game.GameController
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.util.ScreenUtils
import com.iqiyi.cola.util.ToastUtils
import kotlinx.android.synthetic.main.activity_competition_room_wait.*
import org.json.JSONObject

/**
 * <pre>
 *     description: 竞技房等待界面
 * </pre>
 */
class CompetitionRoomWaitActivity : AppCompatActivity(), com.hyphenate.easeui.a_2.a_3 {

    companion object {
        /**
         * Lives in the companion, so there is one value per process, shared by every instance of
         * this screen.
         */
        var roomState: Int = 0
    }

    private var members: ArrayList<MemberInfo> = arrayListOf()
    private var currentUserId: String = ""
    private var presenter: QuickChatDialog? = null
    private var roomInfo: RoomInfo? = null
    private var waitAdapter: CompetitionRoomDialog? = null

    fun leaveRoom() {
        sendLeaveRoomReq(roomInfo?.cptRoomId?.toString() ?: "")
    }

    /**
     * Sizes every slot from the screen size, scaling design proportions to the content width
     * (screen minus 18dp on each side), so the layout keeps its shape on any width. Each product
     * is multiplied before the integer division to keep precision: at 1080px wide and density 3,
     * the content is 972px and the info area is 174 * 972 / 678 = 249px tall.
     */
    private fun layoutViews(flag: Boolean) {
        val screenWidth = ScreenUtils.getScreenWidth(this)
        val screenHeight = ScreenUtils.getScreenHeight(this)

        //info_area
        val infoParams = RelativeLayout.LayoutParams(screenWidth - ToastUtils.dp2px(this, 18f) * 2, (174 * (screenWidth - ToastUtils.dp2px(this, 18f) * 2) / 678))
        infoParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        infoParams.topMargin = ToastUtils.dp2px(this, 72f)
        info_area.layoutParams = infoParams

        //voice
        val voiceParams = RelativeLayout.LayoutParams(screenWidth, (186.toFloat() * screenWidth / 750).toInt())
        voiceParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        voiceParams.topMargin = ToastUtils.dp2px(this, 60f)
        voice_control.layoutParams = voiceParams

        val cor_size_start = screenWidth - ToastUtils.dp2px(this, 18f) * 2
        // The countdown square is 222/678 of the content width, and the ring and inner offset
        // scale from it by 160/222 and 20/222, so all three grow together.
        val cor_size = (222 * cor_size_start / 678)
        val timer_out = (160 * cor_size.toFloat() / 222.toFloat()).toInt()
        val timer_in = (20 * cor_size.toFloat() / 222.toFloat()).toInt()

        //time_down
        val timeDownParams = RelativeLayout.LayoutParams(cor_size, cor_size)
        timeDownParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        timeDownParams.topMargin = ToastUtils.dp2px(this, 60f)
        timeDownParams.leftMargin = ToastUtils.dp2px(this, 18f)
        time_down.layoutParams = timeDownParams

        //competition_round_progress
        val timeDownAreaParams = RelativeLayout.LayoutParams(timer_out, timer_out)
        timeDownAreaParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // Centers the ring vertically inside the countdown square after leaving room for the inner
        // offset.
        timeDownAreaParams.topMargin = (cor_size - timer_in - timer_out) / 2
        competition_round_progress.layoutParams = timeDownAreaParams

        //start_time
        val startTimeParams = RelativeLayout.LayoutParams(timer_out, timer_out)
        startTimeParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        startTimeParams.topMargin = (cor_size - timer_in - timer_out) / 2
        start_time.layoutParams = startTimeParams

        //time_wait_down
        val timeWaitDownParams = RelativeLayout.LayoutParams(ToastUtils.dp2px(this, 101f), ToastUtils.dp2px(this, 101f))
        timeWaitDownParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        timeWaitDownParams.topMargin = ToastUtils.dp2px(this, 60f)
        timeWaitDownParams.leftMargin = ToastUtils.dp2px(this, 18f)
        time_wait_down.layoutParams = timeWaitDownParams

        val userItemHeight = (264 * ((screenWidth - ToastUtils.dp2px(this, 18f) * 2 - ToastUtils.dp2px(this, 6f)) / 3) / 222)
        // Centers the two rows of user items, the 8dp row gap, a 55dp band, the 72dp top margin
        // and the info area in the height left below the status bar, then adds back the info area
        // and 72dp so the margin counts from the top.
        val userItemMarginTop = ((screenHeight - ScreenUtils.getStatusBarHeight(this) - userItemHeight * 2 - ToastUtils.dp2px(this, 8f) - ToastUtils.dp2px(this, 55f) - ToastUtils.dp2px(this, 72f) - (174 * (screenWidth - ToastUtils.dp2px(this, 18f) * 2) / 678)) / 2) + (174 * (screenWidth - ToastUtils.dp2px(this, 18f) * 2) / 678) + ToastUtils.dp2px(this, 72f)

        //user_one
        val userOneParams = RelativeLayout.LayoutParams((screenWidth - ToastUtils.dp2px(this, 18f) * 2 - ToastUtils.dp2px(this, 6f)) / 3, (264 * ((screenWidth - ToastUtils.dp2px(this, 18f) * 2 - ToastUtils.dp2px(this, 6f)) / 3) / 222))
        userOneParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        userOneParams.topMargin = userItemMarginTop
        userOneParams.leftMargin = ToastUtils.dp2px(this, 18f)
        user_one.layoutParams = userOneParams

        //gift_flower_one
        val giftFlowerOneParams = RelativeLayout.LayoutParams(ToastUtils.dp2px(this, 164f), ToastUtils.dp2px(this, 214f))
        giftFlowerOneParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        giftFlowerOneParams.topMargin = ToastUtils.dp2px(this, 5f) + userItemMarginTop
        // Centers the 164dp flower over its user item by shifting it left by half the width
        // difference. It goes negative when the flower is wider than the item: with a 318px item
        // and a 492px flower, 54 - 87 = -33px.
        giftFlowerOneParams.leftMargin = ToastUtils.dp2px(this, 18f) - ((ToastUtils.dp2px(this, 164f) - (screenWidth - ToastUtils.dp2px(this, 18f) * 2 - ToastUtils.dp2px(this, 6f)) / 3) / 2)
        gift_flower_one.layoutParams = giftFlowerOneParams

        //user_two
        val userTwoParams = RelativeLayout.LayoutParams((screenWidth - ToastUtils.dp2px(this, 18f) * 2 - ToastUtils.dp2px(this, 6f)) / 3, (264 * ((screenWidth - ToastUtils.dp2px(this, 18f) * 2 - ToastUtils.dp2px(this, 6f)) / 3) / 222))
        userTwoParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        userTwoParams.topMargin = userItemMarginTop
        user_two.layoutParams = userTwoParams

        //gift_flower_two
        val giftFlowerTwoParams = RelativeLayout.LayoutParams(ToastUtils.dp2px(this, 164f), ToastUtils.dp2px(this, 214f))
        giftFlowerTwoParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        giftFlowerTwoParams.topMargin = ToastUtils.dp2px(this, 5f) + userItemMarginTop
        gift_flower_two.layoutParams = giftFlowerTwoParams

        //user_three
        val userThreeParams = RelativeLayout.LayoutParams((screenWidth - ToastUtils.dp2px(this, 18f) * 2 - ToastUtils.dp2px(this, 6f)) / 3, (264 * ((screenWidth - ToastUtils.dp2px(this, 18f) * 2 - ToastUtils.dp2px(this, 6f)) / 3) / 222))
        userThreeParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        userThreeParams.topMargin = userItemMarginTop
        userThreeParams.rightMargin = ToastUtils.dp2px(this, 18f)
        user_three.layoutParams = userThreeParams

        //gift_flower_three
        val giftFlowerThreeParams = RelativeLayout.LayoutParams(ToastUtils.dp2px(this, 164f), ToastUtils.dp2px(this, 214f))
        giftFlowerThreeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        giftFlowerThreeParams.topMargin = ToastUtils.dp2px(this, 5f) + userItemMarginTop
        giftFlowerThreeParams.marginEnd = ToastUtils.dp2px(this, 18f) - ((ToastUtils.dp2px(this, 164f) - (screenWidth - ToastUtils.dp2px(this, 18f) * 2 - ToastUtils.dp2px(this, 6f)) / 3) / 2)
        gift_flower_three.layoutParams = giftFlowerThreeParams

        //user_four
        val userFourParams = RelativeLayout.LayoutParams((screenWidth - ToastUtils.dp2px(this, 18f) * 2 - ToastUtils.dp2px(this, 6f)) / 3, (264 * ((screenWidth - ToastUtils.dp2px(this, 18f) * 2 - ToastUtils.dp2px(this, 6f)) / 3) / 222))
        userFourParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        // The second row is placed relative to user_one, so user_one's id has to be set and its
        // params applied before layout runs.
        userFourParams.addRule(RelativeLayout.BELOW, user_one.id)
        userFourParams.leftMargin = ToastUtils.dp2px(this, 18f)
        userFourParams.topMargin = ToastUtils.dp2px(this, 8f)
        user_four.layoutParams = userFourParams

        //gift_flower_four
        val giftFlowerFourParams = RelativeLayout.LayoutParams(ToastUtils.dp2px(this, 164f), ToastUtils.dp2px(this, 214f))
        giftFlowerFourParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        // Flowers in the second row are pushed down by one item height from the first-row top
        // margin.
        giftFlowerFourParams.topMargin = ToastUtils.dp2px(this, 5f) + userItemMarginTop + userItemHeight
        giftFlowerFourParams.leftMargin = ToastUtils.dp2px(this, 18f) - ((ToastUtils.dp2px(this, 164f) - (screenWidth - ToastUtils.dp2px(this, 18f) * 2 - ToastUtils.dp2px(this, 6f)) / 3) / 2)
        gift_flower_four.layoutParams = giftFlowerFourParams

        //user_five
        val userFiveParams = RelativeLayout.LayoutParams((screenWidth - ToastUtils.dp2px(this, 18f) * 2 - ToastUtils.dp2px(this, 6f)) / 3, (264 * ((screenWidth - ToastUtils.dp2px(this, 18f) * 2 - ToastUtils.dp2px(this, 6f)) / 3) / 222))
        userFiveParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        userFiveParams.addRule(RelativeLayout.BELOW, user_one.id)
        userFiveParams.topMargin = ToastUtils.dp2px(this, 8f)
        user_five.layoutParams = userFiveParams

        //gift_flower_five
        val giftFlowerFiveParams = RelativeLayout.LayoutParams(ToastUtils.dp2px(this, 164f), ToastUtils.dp2px(this, 214f))
        giftFlowerFiveParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        giftFlowerFiveParams.topMargin = ToastUtils.dp2px(this, 5f) + userItemMarginTop + userItemHeight
        gift_flower_five.layoutParams = giftFlowerFiveParams

        //user_six
        val userSixParams = RelativeLayout.LayoutParams((screenWidth - ToastUtils.dp2px(this, 18f) * 2 - ToastUtils.dp2px(this, 6f)) / 3, (264 * ((screenWidth - ToastUtils.dp2px(this, 18f) * 2 - ToastUtils.dp2px(this, 6f)) / 3) / 222))
        userSixParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        userSixParams.addRule(RelativeLayout.BELOW, user_one.id)
        userSixParams.rightMargin = ToastUtils.dp2px(this, 18f)
        userSixParams.topMargin = ToastUtils.dp2px(this, 8f)
        user_six.layoutParams = userSixParams

        //gift_flower_six
        val giftFlowerSixParams = RelativeLayout.LayoutParams(ToastUtils.dp2px(this, 164f), ToastUtils.dp2px(this, 214f))
        giftFlowerSixParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        giftFlowerSixParams.topMargin = userItemMarginTop + userItemHeight + ToastUtils.dp2px(this, 5f)
        giftFlowerSixParams.marginEnd = ToastUtils.dp2px(this, 18f) - ((ToastUtils.dp2px(this, 164f) - (screenWidth - ToastUtils.dp2px(this, 18f) * 2 - ToastUtils.dp2px(this, 6f)) / 3) / 2)
        gift_flower_six.layoutParams = giftFlowerSixParams

        //lun_num
        //lun_num_one
        val lunNumOneParams = RelativeLayout.LayoutParams((screenWidth - ToastUtils.dp2px(this, 189f)) / 3 + ToastUtils.dp2px(this, 8f), ToastUtils.dp2px(this, 24f))
        lun_num_one.layoutParams = lunNumOneParams

        //lun_num_two
        val lunNumTwoParams = RelativeLayout.LayoutParams((screenWidth - ToastUtils.dp2px(this, 189f)) / 3 + ToastUtils.dp2px(this, 8f), ToastUtils.dp2px(this, 24f))
        lunNumTwoParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        lun_num_two.layoutParams = lunNumTwoParams

        //lun_num_three
        val lunNumThreeParams = RelativeLayout.LayoutParams((screenWidth - ToastUtils.dp2px(this, 189f)) / 3 + ToastUtils.dp2px(this, 8f), ToastUtils.dp2px(this, 24f))
        lunNumThreeParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        lun_num_three.layoutParams = lunNumThreeParams

        // Runs only after every slot has its final params.
        bindViews()
        clearPending()
    }

    private fun sendEnterRoomReq(isMcu: Boolean, cptRoomId: Int) {
        // The JSON is built by hand. cptRoomId is inserted without quotes, so it has to be numeric
        // text for the field to parse as a number. mcuState is sent as 1 or 0.
        GameController.sendGameSyncMsg(30, GameSyncMsg(4000, "{\"mcuState\": ${if (isMcu) {
            1
        } else {
            0
        }}, \"cptRoomId\": ${cptRoomId}}", "CptEnterRoomReq"))
    }

    private fun sendChangeRoomReq(cptRoomId: String, isMcu: Boolean) {
        GameController.sendGameSyncMsg(30, GameSyncMsg(4000, "{\"mcuState\": ${if (isMcu) {
            1
        } else {
            0
        }}, \"cptRoomId\": ${cptRoomId}}", "CptChangeRoomReq"))
    }

    private fun sendContinueReq(cptRoomId: String) {
        var mcuState = 0
        // If the current user is not among the members, mcuState stays 0. If the id appears more
        // than once, the last match wins.
        members.forEach {
            if (currentUserId == it.colaId.toString()) {
                mcuState = it.mcuState
            }
        }
        GameController.sendGameSyncMsg(30, GameSyncMsg(4000, "{\"mcuState\": ${mcuState}, \"cptRoomId\": ${cptRoomId}}", "CptContinueReq"))
    }

    private fun sendLeaveRoomReq(cptRoomId: String) {
        // cptRoomId goes in unquoted here too.
        GameController.sendGameSyncMsg(30, GameSyncMsg(4000, "{\"cptRoomId\": ${cptRoomId}}", "CptLeaveRoomReq"))
    }

    private fun sendChatMsgReq(cptRoomId: String, msg: String) {
        // the message is quoted and escaped so that it stays a valid JSON string
        GameController.sendGameSyncMsg(30, GameSyncMsg(4000, "{\"cptRoomId\":" + cptRoomId + ",\"msg\":" + JSONObject.quote(msg) + "}", "CompChatMsgReq"))
    }

    private fun setMemberState(index: Int) {
        // Closes every open dialog before the slot changes and the timer animation starts, so none
        // stays on top of the moving timer. The allowingStateLoss variant does not throw if the
        // state is already saved.
        waitAdapter?.dismissAllowingStateLoss()
        user_one.dismissUserInfoDialog()
        user_two.dismissUserInfoDialog()
        user_three.dismissUserInfoDialog()
        user_four.dismissUserInfoDialog()
        user_five.dismissUserInfoDialog()
        user_six.dismissUserInfoDialog()

        presenter?.dismissAllowingStateLoss()
        showMemberSlot(index)

        val screenWidth = ScreenUtils.getScreenWidth(this)
        val screenHeight = ScreenUtils.getScreenHeight(this)

        val infoXAnimator = ObjectAnimator.ofFloat(wait_text, "alpha", 0f, 1f)
        infoXAnimator.duration = 300

        // The timer starts 18dp from the left and is 101dp wide, so its center sits at 18 + 50.5 =
        // 68.5dp. Moving it by half the screen minus 68.5dp puts its center on the screen's
        // horizontal middle.
        val timeMoveXAnimator = ObjectAnimator.ofFloat(time_wait_down, "translationX", 0f, (screenWidth / 2 - ToastUtils.dp2px(this, 68.5f)).toFloat())
        val timeMoveYAnimator = ObjectAnimator.ofFloat(time_wait_down, "translationY", 0f, (screenHeight / 2 - ToastUtils.dp2px(this, 130.5f)).toFloat())
        val timeMoveAnimatorSet = AnimatorSet()
        timeMoveAnimatorSet.playTogether(timeMoveXAnimator, timeMoveYAnimator)
        timeMoveAnimatorSet.duration = 300

        // Scaling by 1.821 takes the 101dp timer to about 184dp. Scaling works around the view's
        // pivot, so it does not disturb the centering done by the translation.
        val timeScaleXAnimator = ObjectAnimator.ofFloat(time_wait_down, "scaleX", 1f, 1.821f)
        val timeScaleYAnimator = ObjectAnimator.ofFloat(time_wait_down, "scaleY", 1f, 1.821f)
        val timeScaleAnimatorSet = AnimatorSet()
        timeScaleAnimatorSet.playTogether(timeScaleXAnimator, timeScaleYAnimator)
        timeScaleAnimatorSet.duration = 300

        val timeWaitAnimatorSet = AnimatorSet()
        // The fade, move and scale all share the same 300ms and run together, so they end at the
        // same moment.
        timeWaitAnimatorSet.playTogether(infoXAnimator, timeMoveAnimatorSet, timeScaleAnimatorSet)
        timeWaitAnimatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                // The swap happens when the animation starts, so the static countdown is already
                // hidden while the timer grows into its place.
                time_down_area.visibility = View.VISIBLE
                time_down.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {

            }

        })
        timeWaitAnimatorSet.start()
    }

}
