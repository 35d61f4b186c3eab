/*
 * Chat widget that shows another user's profile card with one button for sending or accepting a
 * friend request. updateFriendRelation stores the state in friendRelation and sets the button
 * label. bindUser then reads that same state to choose which section to show, so the state should
 * be set before binding. A button tap disables the button, replaces its label with a spinner and
 * forwards the action by state. A tap on the card body publishes the user's id on EaseUI's profile
 * request stream.
 */
package com.hyphenate.easeui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.hyphenate.easeui.EaseUI
import com.hyphenate.easeui.R
import com.iqiyi.cola.chatsdk.source.RoomCategory
import com.iqiyi.cola.models.User
import com.iqiyi.view.ImageCircleView

/**
 * 聊天中的添加好友view
 */
class ColaChatAddFriend : RelativeLayout, View.OnClickListener {
    // 0 时按钮为添加好友，2 时按钮为同意
    var friendRelation = 3
    /**
     * Receives the button action. When it is null, a tap still disables the button and shows the
     * spinner, but nothing is notified.
     */
    var onClickFriendRelation: FriendRelationListener? = null
    

    interface FriendRelationListener {
        fun onAddFriend()

        fun onAcceptFriend()

    }

    companion object {}


    /**
     * Used for XML inflation. Passes defStyleAttr 0 so that initView runs once, through the
     * three-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    /**
     * Only the friend button is handled. For states other than 0 and 2, the button is still
     * disabled and the spinner shown, but no listener method is called.
     */
    override fun onClick(v: View?) {
        if (v != null && v.id == R.id.friend_button) {
            val addFriendButton = this.findViewById<Button>(R.id.friend_button)
            addFriendButton.text = ""
            addFriendButton.isEnabled = false
            val mProgress = this.findViewById<ProgressBar>(R.id.mProgress)
            mProgress.visibility = View.VISIBLE
            if (friendRelation == 0) {
                onClickFriendRelation?.onAddFriend()
            } else if (friendRelation == 2) {
                onClickFriendRelation?.onAcceptFriend()
            }
        }
    }


    /**
     * Inflates with this view as root, so the findViewById calls in the other methods find the
     * children.
     */
    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_chat_add_friend, this)
        this.findViewById<Button>(R.id.friend_button).setOnClickListener(this)

    }
    

    fun bindUser(user: User, category: Int) {
        Glide.with(context).load(user.userIcon)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).placeholder(R.drawable.default_icon))
                .into(this.findViewById<ImageCircleView>(R.id.user_icon))
        val nickName = this.findViewById<TextView>(R.id.user_name)
        nickName.text = user.nickName
        val constellation = this.findViewById<TextView>(R.id.constellation)
        constellation.text = user.constellation
        val city = this.findViewById<TextView>(R.id.location)
        city.text = user.city

        // When updateFriendRelation was never called, the default 3 falls through to the else
        // branch.
        if (friendRelation == 0 || friendRelation == 2) {
            this.findViewById<TextView>(R.id.friend_send_msg).visibility = View.GONE
            this.findViewById<LinearLayout>(R.id.user_info).visibility = View.VISIBLE
            val from = this.findViewById<TextView>(R.id.user_source)
            // Category is checked against five RoomCategory values in turn. Any other value gets
            // the generic message with no source tag.
            from.text = if (category == RoomCategory.FIND_PERSON.value) {
                "通过[找人]想加您为好友"
            } else if (category == RoomCategory.DANMU.value) {
                "通过[弹幕]想加您为好友"
            } else if (category == RoomCategory.CHATGROUP.value) {
                "通过[群聊]想加您为好友"
            } else if (category == RoomCategory.COMPETITION.value) {
                "通过[竞赛房]想加您为好友"
            } else if (category == RoomCategory.WARBAND.value) {
                "通过[战力赛]想加您为好友"
            } else {
                "想加您为好友"
            }

        } else {
            this.findViewById<LinearLayout>(R.id.user_info).visibility = View.GONE
            this.findViewById<TextView>(R.id.friend_send_msg).visibility = View.VISIBLE
        }
        // The listener is replaced on each bind, so a tap always uses the user from the latest
        // bindUser call.
        this.findViewById<RelativeLayout>(R.id.layout_content).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val userId = user.colaId
                EaseUI.getInstance().profileRequests.onNext(userId)
            }

        })
    }

    /**
     * Always makes the button and its container visible. Only states 0 and 2 set a label, so other
     * states keep whatever label was there before. It does not change isEnabled, the spinner or
     * the info section that bindUser chose.
     */
    fun updateFriendRelation(state: Int) {
        friendRelation = state
        val button = findViewById<Button>(R.id.friend_button)
        button.visibility = View.VISIBLE
        val buttonLayout = findViewById<RelativeLayout>(R.id.friend_button_layout)
        buttonLayout.visibility = View.VISIBLE
        when (state) {
            0 -> {
                button.visibility = View.VISIBLE
                button.setText(R.string.cola_add_friends)
            }
            2 -> {
                button.visibility = View.VISIBLE
                button.setText(R.string.cola_tongyi)
            }

        }
    }

}
