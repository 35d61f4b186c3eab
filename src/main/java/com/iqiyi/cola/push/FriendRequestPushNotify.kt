/*
 * Shows a non-modal notification across the top of the screen for an incoming friend request
 * carried by one IM message. The caller must pass the message to bindMessage before the view is
 * built. bindMessage copies the sender's avatar, id and nickname into fields. onCreateView renders
 * those fields, and the click handlers set in onStart reuse them. Ignore sends a pingback and
 * closes. Agree sends a pingback, accepts the request through ChatService, fetches the current
 * user and opens ChatActivity on the returned chat room. scheduleDismiss starts a five-second
 * auto-close, which onDestroyView cancels.
 */
package com.iqiyi.cola.push

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.IMMessage
import com.iqiyi.cola.chatsdk.api.model.ChatService
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.main.ChatActivity
import com.iqiyi.cola.models.User
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.user.UserProfileActivity
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.dialog.BaseDialogFragment
import com.iqiyi.net.ApiException
import com.iqiyi.view.ImageCircleView
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.dialog_fragment_friend_request_push_notify.*
import java.util.concurrent.TimeUnit

class FriendRequestPushNotify : BaseDialogFragment() {

    /**
     * onCreateView reads sourceType from this field, so it throws
     * UninitializedPropertyAccessException if bindMessage has not run.
     */
    private lateinit var imMessage : IMMessage


    private var avatarUrl: String? = null
    private var savedContext: Context? = null

    /**
     * Stays -1 until bindMessage copies the sender id into it. It is used both for the profile
     * launch and for acceptFriend.
     */
    private var userId: Long = -1

    private var nickName: String? = null

    private var contentText: String? = null

    private var sourceCode: Int?= null

    /**
     * Holds the auto-dismiss timer so that a later scheduleDismiss call or onDestroyView can
     * cancel it.
     */
    private var disposable: Disposable? = null

    private lateinit var mChatSource: ChatService

    private var currentUser : User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE,R.style.Dialog_NoTitle_NoDim)
        // This must be assigned before onStart wires the agree button, because that handler calls
        // acceptFriend on it.
        mChatSource = ChatService.getInstance()

        (context?.applicationContext as? QYGameApp)?.loginSource?.queryUserInfo2()?.subscribe({
            currentUser = it
        }, {
            it.printStackTrace()
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_fragment_friend_request_push_notify, container)
        val iconIV = view.findViewById<ImageCircleView>(R.id.uesr_icon)

        GlideApp.with(iconIV).load(avatarUrl).into(iconIV)

        iconIV.setOnClickListener {
            // The `!!` throws if the icon is tapped after the fragment has detached from its
            // activity.
            UserProfileActivity.launch((activity)!!, userId.toString(), true)
        }

        val nickNameTV = view.findViewById<TextView>(R.id.nickname_tv)
        nickNameTV.text = nickName

        var sourceTypeTxt = ""
        try {
            // A body that is not a JSON object, has no sourceType field or has a non-integer value
            // throws here. The exception is caught below and the prefix stays empty.
            val sourceType = imMessage.message.asJsonObject.get("sourceType").asInt
            // For example, sourceType 3 puts the group-chat prefix before the placeholder text. A
            // value of 4, or any value not listed, adds no prefix.
            sourceTypeTxt =  when(sourceType){
                1 -> "通过[找人]"
                2 -> "通过[弹幕]"
                3 -> "通过[群聊]"
                4 ->  ""
                5 ->  "通过[竞赛房]"
                6 ->  "通过[战力赛]"
                else -> ""
            }
        }catch (e : Exception){
            e.printStackTrace()
        }
        val contentTV = view.findViewById<TextView>(R.id.content_tv)
        contentText = resources.getString(R.string.friend_request_content_placeholder)
        contentTV.text = sourceTypeTxt+ contentText
        return view
    }

    override fun onConfigWindow(lp: WindowManager.LayoutParams) {
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.TOP
        // FLAG_NOT_TOUCH_MODAL lets touches outside the full-width, top-anchored dialog reach the
        // window beneath it.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
    }

    override fun onStart() {
        super.onStart()
        savedContext = context
        // ignoreTV and agreeTV are synthetic lookups on the fragment's view, so they can only be
        // resolved once the view exists.
        ignoreTV.setOnClickListener {
            PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "20",
                    map = mapOf("rpage" to "colapushin", "block" to "colapushin_friendinvite", "position" to "0",
                            "rseat" to "ignore")))
            dismissAllowingStateLoss()
        }
        agreeTV.setOnClickListener {
            PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "20",
                    map = mapOf("rpage" to "colapushin", "block" to "colapushin_friendinvite", "position" to "0",
                            "rseat" to "agree")))

            // Success gives the chatRoomId used below. If either acceptFriend or the user query
            // fails, the dialog closes. A toast appears only for an ApiException; other errors
            // close the dialog without a message.
            mChatSource.acceptFriend(userId.toString())
                    .subscribe({ result ->
                        Logger.error("FriendRequestPushNotify",result.toString())

                        (context!!.applicationContext as QYGameApp).loginSource.queryUserInfo2()
                                .subscribe({
                                    // nickName falls back to an empty string; avatarUrl is force-unwrapped,
                                    // so bindMessage must have supplied a non-null avatar.
                                    val userInfoOpp = User(userId.toString(), nickName = nickName ?: "", userIcon = avatarUrl!!)
                                    val data = Bundle()
                                    // chatType 0 is the value that GameInvitePushNotify treats as
                                    // a one-to-one chat.
                                    data.putInt("chatType",0)
                                    data.putParcelable("userInfoOpp", userInfoOpp)
                                    data.putParcelable("currentUserInfo", it)
                                    data.putString("chatRoomId", result.chatRoomId.toString())
                                    val intent = Intent(context,ChatActivity::class.java)
                                    intent.putExtras(data)
                                    startActivity(intent)
                                    // The allowing-state-loss variant is used because this
                                    // callback can arrive after the host has saved its state.
                                    dismissAllowingStateLoss()
                                }, {
                                    dismissAllowingStateLoss()
                                    if (it is ApiException) DensityUtils.showToast(this, it.errMessage)
                                })
                    }, {
                        dismissAllowingStateLoss()
                        if (it is ApiException) DensityUtils.showToast(this, it.errMessage)
                    })


        }
    }




    fun scheduleDismiss() {
        disposable?.dispose()
        // Disposing the previous timer first makes each call restart the countdown. For example,
        // calls at t=0s and t=3s close the dialog at t=8s.
        disposable = Completable.timer(5L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe({
                    dismissAllowingStateLoss()
                }, {
                    it.printStackTrace()
                })
    }

    fun bindMessage(imMessage: IMMessage) {
        this.imMessage = imMessage
        avatarUrl = imMessage.userIcon
        userId = imMessage.sender
        nickName = imMessage.nickName
        sourceCode = imMessage.sex

    }

    override fun onDestroyView() {
        // This cancels a pending timer so that it cannot dismiss the fragment after its view is
        // gone.
        disposable?.dispose()
        disposable = null
        super.onDestroyView()

    }




    companion object {};
}
