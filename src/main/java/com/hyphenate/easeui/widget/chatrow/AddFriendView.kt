/*
 * A compound LinearLayout for a friend-request card. It inflates layout_add_friend, fills in a
 * user's avatar, nickname and profile line through bindUser, and shows an action button whose look
 * follows `state`. Assigning `state` runs applyState, which switches visibility, text, enabled
 * flag and background across the button, progress bar, tip and approved label. Button taps go to
 * actionClickListener according to the current state, while content clicks and long clicks are
 * passed on unchanged. While the listener is null, every tap is silently dropped.
 */
package com.hyphenate.easeui.widget.chatrow

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.hyphenate.easeui.R
import com.hyphenate.easeui.widget.RoundedCornersTransform
import com.iqiyi.cola.chatsdk.source.RoomCategory
import com.iqiyi.cola.models.User
import com.iqiyi.cola.util.dpToPx

class AddFriendView : LinearLayout {

    enum class FriendState {
        FRIEND_LOADING,
        FRIEND_ADD, //添加
        FRIEND_APROVING,  //点击同意
        FRIEND_WAITTING_APPROVE,  //等待同意或拒绝
        FRIEND_APPROVED //已同意
    }

    /**
     * The initial FRIEND_ADD value does not run the setter, so the views show their layout
     * defaults until the first assignment.
     */
    var state = FriendState.FRIEND_ADD
        set(value) {
            field = value
            applyState(field)
        }

    interface ActionClickListener {
        fun onAddFriendClick()
        fun onApproveClick()
        fun onContentLongClick(view: View)
        fun onContentClick()
    }

    var actionClickListener: ActionClickListener? = null

    /**
     * There is no one-argument constructor, so code that builds this view directly must pass an
     * attrs value, which may be null.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // Attaching with true makes the inflated children direct children of this view, so the
        // findViewById calls below and in applyState find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_add_friend,this,true)
        findViewById<Button>(R.id.mAddFriend).setOnClickListener {
            // Only APROVING leads to the approve callback. Every other state, including LOADING
            // and WAITTING_APPROVE, falls back to onAddFriendClick whenever a click reaches this
            // listener.
            when(state) {
                FriendState.FRIEND_ADD -> {
                    actionClickListener?.onAddFriendClick()
                }

                FriendState.FRIEND_APROVING -> {
                    actionClickListener?.onApproveClick()
                }

                else -> {
                    actionClickListener?.onAddFriendClick()
                }
            }
        }

        findViewById<LinearLayout>(R.id.mContentView).setOnClickListener{
            actionClickListener?.onContentClick()
        }

        findViewById<LinearLayout>(R.id.mContentView).setOnLongClickListener{
            actionClickListener?.onContentLongClick(it)
            // Returning true consumes the long press, so the content click listener is not also
            // fired when the finger lifts.
            true
        }
    }

    /**
     * Same effect as assigning actionClickListener directly.
     */
    fun setOnActionClickLinstener(actionClickListener: ActionClickListener) {
        this.actionClickListener = actionClickListener
    }

    /**
     * Not every branch resets every view. APROVING leaves the tip text untouched, so a category
     * tip set by bindUser stays visible. APPROVED hides the button but keeps its last text,
     * enabled flag and background.
     */
    private fun applyState(state: FriendState) {
        when (state) {
            FriendState.FRIEND_LOADING -> {
                findViewById<Button>(R.id.mAddFriend).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.mProgress).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.mAddFriendLayout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAddFriendTip).text = "遇见你很幸运，可以聊聊吗"
                // While loading, the button stays visible but is blank and disabled, and the
                // progress bar is shown over it.
                findViewById<Button>(R.id.mAddFriend).text = ""
                findViewById<Button>(R.id.mAddFriend).isEnabled = false
                findViewById<TextView>(R.id.mUserApprove).visibility = View.GONE

                findViewById<Button>(R.id.mAddFriend).setBackgroundResource(R.drawable.btn_send_game);
            }

            FriendState.FRIEND_ADD -> {
                findViewById<Button>(R.id.mAddFriend).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.mProgress).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.mAddFriendLayout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAddFriendTip).text = "遇见你很幸运，可以聊聊吗"
                findViewById<Button>(R.id.mAddFriend).text = "加好友"
                findViewById<Button>(R.id.mAddFriend).isEnabled = true
                findViewById<TextView>(R.id.mUserApprove).visibility = View.GONE

                findViewById<Button>(R.id.mAddFriend).setBackgroundResource(R.drawable.btn_send_game);
            }

            FriendState.FRIEND_WAITTING_APPROVE -> {
                findViewById<Button>(R.id.mAddFriend).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.mProgress).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.mAddFriendLayout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAddFriendTip).text = "遇见你很幸运，可以聊聊吗"
                findViewById<Button>(R.id.mAddFriend).text = "等待通过"
                findViewById<Button>(R.id.mAddFriend).isEnabled = false
                findViewById<Button>(R.id.mAddFriend).setBackgroundResource(R.drawable.bg_add_friend_approve)
                findViewById<TextView>(R.id.mUserApprove).visibility = View.GONE
            }

            FriendState.FRIEND_APROVING -> {
                findViewById<Button>(R.id.mAddFriend).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.mProgress).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.mAddFriendLayout).visibility = View.VISIBLE
                findViewById<Button>(R.id.mAddFriend).text = "同意"
                findViewById<Button>(R.id.mAddFriend).isEnabled = true
                findViewById<TextView>(R.id.mUserApprove).visibility = View.GONE
                findViewById<Button>(R.id.mAddFriend).setBackgroundResource(R.drawable.btn_approve_friend)
            }

            FriendState.FRIEND_APPROVED -> {
                findViewById<TextView>(R.id.mAddFriendTip).text = "遇见你很幸运，可以聊聊吗"
                findViewById<ProgressBar>(R.id.mProgress).visibility = View.GONE
                findViewById<Button>(R.id.mAddFriend).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.mAddFriendLayout).visibility = View.GONE
                findViewById<TextView>(R.id.mUserApprove).visibility = View.VISIBLE
            }
        }
    }

    /**
     * friendState is a raw Int and never changes `state`. Only the value 2 affects anything here,
     * by rewriting the tip.
     */
    @SuppressLint("CheckResult")
    fun bindUser(context: Context, friendState: Int, userInfo: User, category: Int) {
        val options = RequestOptions().apply {
            placeholder(R.drawable.cola_add_friend_avatar_default)        // 设置加载中的图片
            error(R.drawable.cola_add_friend_avatar_default)          // 设置加载失败的图片
            transform(RoundedCornersTransform(context.dpToPx(10f), context.dpToPx(10f)))
        }

        // Exceptions that Glide throws synchronously, such as when handed a destroyed Activity,
        // are logged here so the text fields below are still bound.
        try {
            Glide.with(context).load(userInfo.userIcon).apply(options).into(findViewById<ImageView>(R.id.mUserAvatar))
        }catch (e: Exception) {
            e.printStackTrace()
        }
        setUserNickname(userInfo.nickName)
        // A null city skips both the gender icon and the profile line, so those views keep
        // whatever they showed before. For example, city "A", age 20 and constellation "B" produce
        // "A  ·  20岁  ·  B". Sex 1 picks the male icon, and any other value picks the female one.
        if (userInfo.city != null) {
            findViewById<ImageView>(R.id.mUserSex).setBackgroundResource(if (userInfo.sex == 1) R.drawable.ic_user_gender_male else R.drawable.ic_user_gender_female)
            findViewById<TextView>(R.id.mUserInfo).setText(String.format("%s  ·  %s岁  ·  %s", userInfo.city, userInfo.age, userInfo.constellation))
        }

        // Only friendState 2 replaces the tip with text naming the room category the request came from.
        // Unknown categories get the generic line. Any later state change except APROVING
        // overwrites this tip.
        if (friendState == 2) {
            findViewById<TextView>(R.id.mAddFriendTip).text = when(category) {
                RoomCategory.FIND_PERSON.value -> "通过[找人]想加您为好友"
                RoomCategory.DANMU.value -> {
                    "通过[弹幕]想加您为好友"
                }
                RoomCategory.CHATGROUP.value -> "通过[群聊]想加您为好友"
                RoomCategory.COMPETITION.value -> "通过[竞赛房]想加您为好友"
                RoomCategory.WARBAND.value -> "通过[战力赛]想加您为好友"
                else -> { "想加您为好友"}
            }
        }
    }

    /**
     * An empty nickname leaves the previously shown nickname in place instead of clearing it.
     */
    fun setUserNickname(nickname: String) {
        if (!TextUtils.isEmpty(nickname)) {
            findViewById<TextView>(R.id.mUserNickname).text = nickname
        }
    }
}
