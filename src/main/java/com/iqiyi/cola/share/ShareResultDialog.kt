/*
 * Shows the result dialog after a share, either for a group chat room (flag true) or for a user
 * (flag false). newInstance packs the arguments, onCreate unpacks them and builds GroupChatApi
 * from the shared Retrofit cache, and onActivityCreated wires the close and action buttons and
 * then fills the content through updateContent. For a group, the action first checks the local
 * ChatDatabase off the main thread to see whether the current user is in the room, then opens the
 * chat directly or joins through the API first. For a user, the action opens the profile. Rx
 * subscriptions go into disposables, which onDestroyView clears.
 */
package com.iqiyi.cola.share

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.GsonBuilder
import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.dialog.BaseDialog
import com.iqiyi.cola.friends.GroupInfoCache
import com.iqiyi.cola.group.a.GroupChatApi
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.main.ChatActivity
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.models.User
import com.iqiyi.cola.user.UserProfileActivity
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util2.LoginManager
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import com.iqiyi.view.ImageCircleView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import java.io.File

class ShareResultDialog: BaseDialog() {

    companion object{
        /**
         * Every argument except flag has a default, so a user-share caller can leave out the room
         * id and file path.
         */
        fun newInstance(flag:Boolean, chatRoomId:Long = 0, user:User?=null,filePath:String?=null,currentUser: User?=null):ShareResultDialog {
            val instance = ShareResultDialog()
            val b = Bundle()
            b.putBoolean("flag", flag)
            b.putLong("chatRoomId", chatRoomId)
            b.putParcelable("user", user)
            b.putString("filePath", filePath)
            b.putParcelable("currentUser",currentUser)
            instance.arguments = b
            return instance
        }

    }
    // true: group share result, false: user share result
    private var flag = false
    /**
     * These fields mirror the bundle keys read in onCreate and keep their defaults when a key is
     * missing.
     */
    private var chatRoomId: Long = 0
    private var user: User? = null
    private var currentUser: User? = null
    private var filePath: String? = null
    /**
     * Created in onCreate, so it stays null only before onCreate has run.
     */
    private var groupApi: GroupChatApi? = null
    /**
     * Holds the membership check and join request, so that onDestroyView can drop their callbacks
     * before the view goes away.
     */
    private val disposables = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // DialogFragment applies setStyle only when it is called before the dialog is created,
        // which is why the call is in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.share_dialog_fragment)
        arguments?.let {
            flag = it.getBoolean("flag")
            chatRoomId = it.getLong("chatRoomId")
            user = it.getParcelable("user")
            currentUser = it.getParcelable("currentUser")
            filePath =  it.getString("filePath")
        }
        // One Retrofit instance is cached per base URL
        val baseUrl = ApiConfig.baseUrl
        // Same cache lookup as in ShareInviteDialog: it reuses the Retrofit stored for this base
        // URL, or builds one and stores it.
        var clientPair = ApiClient.clients[baseUrl]
        if (clientPair == null) {
            val client = ApiClient.createClient()
            val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            clientPair = Pair(client, retrofit)
            ApiClient.clients[baseUrl] = clientPair
        }
        Logger.log("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
        groupApi = clientPair.second.create(GroupChatApi::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.share_result_layout, container)
    }

    /**
     * The view already exists here, so the view!! lookups below operate on the inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<ImageView>(R.id.close).setOnClickListener {
            dismissAllowingStateLoss()
        }
        view!!.findViewById<RelativeLayout>(R.id.action_layout).setOnClickListener {
            if(!LoginManager.isNetworkAvailable(context!!)){
                Toast.makeText(context,getString(R.string.no_net),Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // Disables the button and shows the spinner so repeated taps cannot start a second
            // request; the error paths undo all three changes.
            view!!.findViewById<RelativeLayout>(R.id.action_layout).isEnabled = false
            view!!.findViewById<TextView>(R.id.action).visibility = View.GONE
            view!!.findViewById<ProgressBar>(R.id.loading).visibility =  View.VISIBLE
            if(flag){
                Single.just(chatRoomId)
                        .subscribeOn(Schedulers.io())
                        .map{
                            // Whether the current user is already a member of the room
                            val users = ChatDatabase.getDatabase(Pair(context?.applicationContext!!, currentUser?.colaId.toString())).chatGroupUserRelationDao.findRoomUsers(it.toString())
                            // Compares the current user's colaId, as a Long, with each room
                            // member's userId and stops at the first match. For example, colaId
                            // "123" matches a row with userId 123. A null member list counts as
                            // empty, which leads to joinGroup.
                            var isIn = false
                            for(u in users.orEmpty()){
                                if(currentUser?.colaId?.toLong() == u?.userId){
                                    isIn = true
                                    break
                                }
                            }
                            return@map isIn
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // Membership decides the path: a member goes straight to the chat, and
                            // anyone else is added to the room first.
                            if(it){
                                openChat()
                            }else{
                                joinGroup()
                            }
                        },{
                            // Puts the button back when the database check fails so the user can
                            // try again.
                            view!!.findViewById<TextView>(R.id.action).visibility = View.VISIBLE
                            view!!.findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
                            view!!.findViewById<RelativeLayout>(R.id.action_layout).isEnabled = true
                        }).addTo(disposables)
            }else{
                // For a user share, opens the profile with the user's colaId, or an empty string
                // if it has none, and closes the dialog.
                UserProfileActivity.launch(context!!, user?.colaId?:"", true)
                dismissAllowingStateLoss()
            }
        }
        // Runs once after the listeners are set, and picks the texts and icon by flag.
        updateContent()

    }

    /**
     * Called both after a successful membership check and after joining. It passes the room id as
     * a string together with the current user, and dismisses the dialog once the activity is
     * started.
     */
    fun openChat() {
        val b = Bundle()
        b.putInt("chatType", 1)
        b.putString("chatRoomId", chatRoomId.toString())
        b.putParcelable("currentUserInfo", currentUser)
        val intent = Intent(context, ChatActivity::class.java)
        intent.putExtras(b)
        startActivity(intent)
        dismissAllowingStateLoss()
    }

    fun joinGroup(){
        // Builds a one-element, comma-joined id list, for example "123". A missing colaId becomes
        // 0.
        var list = arrayListOf<Long>(currentUser?.colaId?.toLong()?:0).joinToString(",")
        groupApi?.addChatRoomMember(list, chatRoomId.toString(), "v3.1.0")?.toResult()
                ?.subscribe ({
                    // Acts only while the dialog is still attached and visible. The friend lists
                    // are refreshed only when the host is MainActivity.
                    if(isAdded && !isRemoving && !isHidden){
                        (activity as? MainActivity)?.refreshFriendFragments()
                        openChat()
                    }
                },{
                    // On failure the spinner goes away and the button is enabled again so the join
                    // can be retried.
                    view!!.findViewById<TextView>(R.id.action).visibility = View.VISIBLE
                    view!!.findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
                    view!!.findViewById<RelativeLayout>(R.id.action_layout).isEnabled = true
                })?.addTo(disposables)
    }

    override fun onDestroyView() {
        // clear() disposes pending work but leaves the container usable, so subscriptions added
        // after a view recreation still work.
        disposables.clear()
        super.onDestroyView()
    }

    private fun updateContent(){
        if(flag){
            view!!.findViewById<TextView>(R.id.action).text =  getString(R.string.go_group_chat)
            // The name is empty when GroupInfoCache has no entry for this room.
            view!!.findViewById<TextView>(R.id.name).text = GroupInfoCache.INSTANCE.getGroupInfo(chatRoomId.toString())?.chatRoomName
            // The group icon loads from the local file at filePath, with the group placeholder
            // shown while it loads or when it fails.
            Glide.with(context!!)
                    .load(File(filePath))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE).placeholder(R.drawable.game_profile_group))
                    .into(view!!.findViewById<ImageCircleView>(R.id.icon))
        }else{
            view!!.findViewById<TextView>(R.id.action).text =  getString(R.string.go_user_profile)
            // The user icon loads from the user's userIcon value, with the default avatar as
            // placeholder.
            Glide.with(context!!).load(user?.userIcon).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE).placeholder(R.drawable.game_profile_defaultbig)).into(view!!.findViewById<ImageCircleView>(R.id.icon))
            view!!.findViewById<TextView>(R.id.name).text = user?.nickName
        }
    }

    override fun onConfigWindow(params: WindowManager.LayoutParams?) {
        params?.gravity = Gravity.CENTER
        // The size is fixed at 260 by 228 dp, converted to pixels for the current density.
        params?.width = DensityUtils.dpToPx(this, 260f)
        params?.height = DensityUtils.dpToPx(this, 228f)
    }
}
