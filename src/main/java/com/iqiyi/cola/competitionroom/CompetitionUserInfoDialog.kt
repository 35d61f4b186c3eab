/*
 * Shows one competition-room player's profile in a full-screen dialog, with their badges and a
 * single friend button whose look and action depend on the friend relation. onCreate reads the ids
 * from the arguments, and onViewCreated wires the listeners and starts the first load.
 * loadUserInfo zips three requests, then swaps between three panels: loading, exception and user
 * info. The shared friendStatus field is set from the relation response and from EventBus friend
 * messages, and it decides what a click on add_friend does. EventBus registration and request
 * disposal are tied to attach and detach.
 */
package com.iqiyi.cola.competitionroom

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.google.gson.GsonBuilder
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.api.model.ChatService
import com.iqiyi.cola.competitionroom.model.FriendAgreeMsg
import com.iqiyi.cola.competitionroom.model.FriendApplyMsg
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.login.model.api.ColaApi
import com.iqiyi.cola.user.model.Badge
import com.iqiyi.cola.util.dpToPx
import com.iqiyi.cola.util2.LoginManager
import com.iqiyi.dialog.BaseDialogFragment
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import com.iqiyi.view.ImageCircleView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.addTo
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import okhttp3.Interceptor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Retrofit

/**
 * Full-screen dialog showing a competition room player's profile, badges and friend actions.
 */
class CompetitionUserInfoDialog : BaseDialogFragment() {
    /**
     * Holds every request subscription (the initial load, retries and friend actions) so that
     * onDetach can dispose them all at once and cancel any pending callbacks.
     */
    private val disposables = CompositeDisposable()
    /**
     * Id of the player being shown. It is sent to every request and compared with event.sender in
     * both event handlers. It is 0 when the arguments lack "colaId".
     */
    private var colaId: Long = 0
    //聊天关系
    private var friendStatus: Int = 0
    /**
     * Room id passed through to both addFriend and acceptFriend.
     */
    private var cptRoomId: Long = 0
    /**
     * When true, the friend button is hidden after each successful load, whatever friendStatus is.
     */
    private var isMeself: Boolean = false

    /**
     * Registering here and unregistering in onDetach keeps subscription to the fragment's attached
     * lifetime. The handlers below still touch view with !!, so they rely on the view existing
     * when an event arrives.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    /**
     * Unregisters before disposing, so no event handler runs while subscriptions are being torn
     * down.
     */
    override fun onDetach() {
        EventBus.getDefault().unregister(this)
        disposables.dispose()
        super.onDetach()
    }

    /**
     * If the bundle or a key is missing, the ids fall back to 0 and isMeself falls back to false.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetEdit)
        colaId = arguments?.getLong("colaId") ?: 0
        cptRoomId = arguments?.getLong("cptRoomId") ?: 0
        isMeself = arguments?.getBoolean("isMeself") ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.competition_user_info_layout, container)
    }

    /**
     * Stretches the dialog window over the whole screen in both directions.
     */
    override fun onConfigWindow(lp: WindowManager.LayoutParams) {
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
    }

    /**
     * The window exists by onStart, so the status bar can be tinted here. The tint needs API 21.
     * The light-status-bar flag needs API 23 and makes the status bar icons dark against the
     * yellow tint.
     */
    override fun onStart() {
        super.onStart()
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialog?.window?.statusBarColor = Color.parseColor("#80FFD85A")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android6.0以后可以对状态栏文字颜色和图标进行修改
                    dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }
        }
    }

    /**
     * Sets up the retry and close actions and the friend button, then either starts loading or
     * shows the no-network panel right away.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // exception_icon serves as the retry control. A click with no network does nothing, so the
        // exception panel stays as it is.
        view!!.findViewById<ImageView>(R.id.exception_icon).setOnClickListener {
            if (LoginManager.isNetworkAvailable(context!!)) {
                showLoadingState()
                loadUserInfo()
            }
        }
        // The three close icons get the same drawable and the same dismiss action.
        // dismissAllowingStateLoss avoids an exception if dismissal happens after state is saved.
        GlideApp.with(view!!.findViewById<ImageView>(R.id.user_close)).load(R.drawable.jingsaifang_icon_close).into(view!!.findViewById<ImageView>(R.id.user_close))
        GlideApp.with(view!!.findViewById<ImageView>(R.id.user_close_one)).load(R.drawable.jingsaifang_icon_close).into(view!!.findViewById<ImageView>(R.id.user_close_one))
        GlideApp.with(view!!.findViewById<ImageView>(R.id.user_close_two)).load(R.drawable.jingsaifang_icon_close).into(view!!.findViewById<ImageView>(R.id.user_close_two))
        view!!.findViewById<ImageView>(R.id.user_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
        view!!.findViewById<ImageView>(R.id.user_close_one).setOnClickListener {
            dismissAllowingStateLoss()
        }
        view!!.findViewById<ImageView>(R.id.user_close_two).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // The click reads friendStatus at the moment of the click. For example, after a
        // FriendApplyMsg has set it to 2, a click accepts instead of sending a new request. Values
        // 1, 3 and others do nothing.
        view!!.findViewById<TextView>(R.id.add_friend).setOnClickListener {
            when (friendStatus) {
                0 -> {
                    // Status 0 means a request can be sent. On success the button takes the same
                    // disabled look as status 1, but friendStatus itself stays 0. Only the
                    // disabled button stops a second request.
                    val disposable = ChatService.create().addFriend(colaId.toString(), 5, cptRoomId)
                            .subscribe(
                                    {
                                        Toast.makeText(context, "好友申请已发出", Toast.LENGTH_LONG).show()
                                        // The request may finish after the dialog is gone, so the
                                        // view is only touched while the fragment is added. Errors
                                        // show a toast, and the button stays clickable.
                                        if (isAdded) {
                                            view!!.findViewById<TextView>(R.id.add_friend).visibility = View.VISIBLE
                                            view!!.findViewById<TextView>(R.id.add_friend).isEnabled = false
                                            view!!.findViewById<TextView>(R.id.add_friend).text = "等待通过"
                                            view!!.findViewById<TextView>(R.id.add_friend).setBackgroundResource(R.drawable.competition_wait_friend_back)
                                        }
                                    },
                                    {
                                        if (isAdded) {
                                            Toast.makeText(context, getString(R.string.load_error), Toast.LENGTH_LONG).show()
                                        }
                                    }
                            )
                    disposable.addTo(disposables)
                }
                // Status 2 means this player asked first, so the click accepts their request. On
                // success the button is hidden, but friendStatus is left at 2.
                2 -> {
                    val disposable = ChatService.create().acceptFriend(colaId.toString(), cptRoomId)
                            .subscribe(
                                    {
                                        Toast.makeText(context, "已互为好友", Toast.LENGTH_LONG).show()
                                        if (isAdded) {
                                            view!!.findViewById<TextView>(R.id.add_friend).visibility = View.GONE
                                        }
                                    },
                                    {
                                        if (isAdded) {
                                            Toast.makeText(context, getString(R.string.load_error), Toast.LENGTH_LONG).show()
                                        }
                                    }
                            )
                    disposable.addTo(disposables)
                }
                else -> {
                }
            }
        }
        // Runs the first load on view creation. With no network, the no-network panel is shown and
        // the user can retry from its icon.
        if (LoginManager.isNetworkAvailable(context!!)) {
            showLoadingState()
            loadUserInfo()
        }else{
            showNoNetState()
        }
    }

    /**
     * Starts three requests and combines them. The panels are filled only when all three succeed.
     * If any one fails, the error callback runs once for the whole load.
     */
    private fun loadUserInfo() {
        // The relation response supplies friendStatus for the button states below.
        val userinfo = ChatService.create().getFriendRelation(colaId.toString())

        // Reuse the cached client for the base url, creating and caching it if absent
        val userInterceptors = arrayOf<Interceptor>()
        // Clients are cached in the shared ApiClient.clients map keyed by base URL, so later loads
        // reuse the OkHttp client and the Retrofit instance. Creation registers BooleanAdapter
        // with Gson and the Rx call adapter.
        val userBaseUrl = ApiConfig.baseUrl
        var userClientPair = ApiClient.clients[userBaseUrl]
        if (userClientPair == null) {
            val client = ApiClient.createClient(*userInterceptors)
            val retrofit = Retrofit.Builder().baseUrl(userBaseUrl).client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create()).build()
            userClientPair = Pair(client, retrofit)
            ApiClient.clients[userBaseUrl] = userClientPair
        }
        // Logs the base URL and the current cache size on every load, including when the cached
        // client is reused.
        Logger.i("okhttp_create", "create: " + userBaseUrl + "  httpClientSize = " + ApiClient.clients.size)
        // toResult turns the call into the Single that is zipped below.
        val userRes = userClientPair.second.create(ColaApi::class.java).getUserInfo(colaId.toString()).toResult()

        val badgeInterceptors = arrayOf<Interceptor>()
        val badgeBaseUrl = ApiConfig.baseUrl
        // Both lookups use ApiConfig.baseUrl. When it returns the same URL, this finds the
        // entry stored just above.
        var badgeClientPair = ApiClient.clients[badgeBaseUrl]
        if (badgeClientPair == null) {
            val client = ApiClient.createClient(*badgeInterceptors)
            val retrofit = Retrofit.Builder().baseUrl(badgeBaseUrl).client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create()).build()
            badgeClientPair = Pair(client, retrofit)
            ApiClient.clients[badgeBaseUrl] = badgeClientPair
        }
        Logger.i("okhttp_create", "create: " + badgeBaseUrl + "  httpClientSize = " + ApiClient.clients.size)
        // The badge list becomes the third element of the zipped result.
        val badgeRes = badgeClientPair.second.create(ColaApi::class.java).getUserMedalList(colaId.toString()).toResult()

        // Combines the relation, user info and badge list into one Triple, read below as first,
        // second and third.
        val resObservable = Singles.zip(userinfo, userRes, badgeRes)
        val disposable = resObservable.subscribe({
            // The response can arrive after the fragment is removed. Without this check,
            // view!! would throw.
            if (isAdded) {
                view!!.findViewById<RelativeLayout>(R.id.exception).visibility = View.GONE
                view!!.findViewById<RelativeLayout>(R.id.user_loading).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.user_info).visibility = View.VISIBLE
                // Overwrites any status set earlier by an event with the server's value.
                friendStatus = it.first.friendStatus
                // Maps each status to a button state: 0 shows an enabled add button, 1 a disabled
                // waiting button, 2 an enabled agree button, and any other value hides the button.
                // These must stay in step with the click handler and the event handlers.
                when (friendStatus) {
                    0 -> {
                        view!!.findViewById<TextView>(R.id.add_friend).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.add_friend).isEnabled = true
                        view!!.findViewById<TextView>(R.id.add_friend).text = "加好友"
                        view!!.findViewById<TextView>(R.id.add_friend).setBackgroundResource(R.drawable.competition_add_friend_back)
                    }
                    1 -> {
                        view!!.findViewById<TextView>(R.id.add_friend).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.add_friend).isEnabled = false
                        view!!.findViewById<TextView>(R.id.add_friend).text = "等待通过"
                        view!!.findViewById<TextView>(R.id.add_friend).setBackgroundResource(R.drawable.competition_wait_friend_back)
                    }
                    2 -> {
                        view!!.findViewById<TextView>(R.id.add_friend).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.add_friend).isEnabled = true
                        view!!.findViewById<TextView>(R.id.add_friend).text = "同意"
                        view!!.findViewById<TextView>(R.id.add_friend).setBackgroundResource(R.drawable.competition_agree_friend_back)
                    }
                    else -> {
                        view!!.findViewById<TextView>(R.id.add_friend).visibility = View.GONE
                    }
                }
                // Checked after the status mapping, so that viewing your own profile always ends
                // with the button hidden.
                if(isMeself){
                    view!!.findViewById<TextView>(R.id.add_friend).visibility = View.GONE
                }
                GlideApp.with(view!!.findViewById<ImageCircleView>(R.id.user_icon)).load(it.second.userIcon).placeholder(R.drawable.default_icon).into(view!!.findViewById<ImageCircleView>(R.id.user_icon))
                view!!.findViewById<TextView>(R.id.user_name).text = it.second.nickName
                // Any sex value other than 1, including 0 or unknown values, shows the female
                // icon.
                GlideApp.with(view!!.findViewById<ImageView>(R.id.user_sex)).load(if (it.second.sex == 1) R.drawable.ic_user_gender_male else R.drawable.ic_user_gender_female).into(view!!.findViewById<ImageView>(R.id.user_sex))
                // Joins city, age and constellation with spaced dots. A null field is printed as
                // the text "null".
                view!!.findViewById<TextView>(R.id.user_info_describe).text = String.format("%s  ·  %s岁  ·  %s", it.second.city, it.second.age, it.second.constellation)
                view!!.findViewById<TextView>(R.id.user_cola).text = String.format("奇趣号：%s", it.second.colaId)
                // The rank line shows only for a real note: null, an empty string or the literal
                // text "null" all hide it.
                if (it.second.medalNote != null) {
                    if ((it.second.medalNote as String).isNotEmpty() && it.second.medalNote != "null") {
                        view!!.findViewById<TextView>(R.id.game_rank).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.game_rank).text = it.second.medalNote as String
                    } else {
                        view!!.findViewById<TextView>(R.id.game_rank).visibility = View.GONE
                    }
                } else {
                    view!!.findViewById<TextView>(R.id.game_rank).visibility = View.GONE
                }
                // Only badges with status 1 are listed. For example, statuses [1, 0, 1] show two
                // badges, while [0, 0] or an empty list hide the RecyclerView.
                if (it.third != null && it.third.size > 0) {
                    val filterList = it.third.filter {
                        it.status == 1
                    }
                    if (filterList.isNotEmpty()) {
                        view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                        // Adds a 15dp left inset so the first badge is not flush with the edge.
                        view!!.findViewById<RecyclerView>(R.id.recyclerView).setPadding(view!!.findViewById<RecyclerView>(R.id.recyclerView).context.dpToPx(15f),0,0,0)
                        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(view!!.findViewById<RecyclerView>(R.id.recyclerView).context,LinearLayoutManager.HORIZONTAL,false)
                        // The divider drawable is required, and the !! on it throws if the
                        // resource cannot be loaded.
                        val itemDecoration= DividerItemDecoration(view!!.findViewById<RecyclerView>(R.id.recyclerView).context,
                                DividerItemDecoration.HORIZONTAL)
                        //设置分割线
                        var drawable= ContextCompat.getDrawable(view!!.findViewById<RecyclerView>(R.id.recyclerView).context,
                                R.drawable.user_profile_vertical_divider);
                        itemDecoration.setDrawable(drawable!!);
                        //添加分割线到RecyclerView
                        view!!.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration);
                        // Each load builds a fresh MultiTypeAdapter with Badge rows bound to
                        // BadgeAdapter, and fills it with only the filtered list.
                        val adapter = MultiTypeAdapter()
                        adapter.register(Badge::class.java, BadgeAdapter(true))
                        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                        (view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter as MultiTypeAdapter).items = Items().apply {
                            addAll(filterList)
                        }
                        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.notifyDataSetChanged()
                    } else {
                        view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    }
                } else {
                    view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                }
            }
        }, {
            // A failed load replaces the panels with the error state only when the user info panel
            // is not already showing, so content that was shown before stays on screen.
            if (view!!.findViewById<LinearLayout>(R.id.user_info).visibility != View.VISIBLE) {
                showErrorState()
            }
        })
        disposable.addTo(disposables)
    }

    /**
     * Each of the three panel methods leaves exactly one of the exception, loading and user_info
     * panels visible. The error and no-network states differ only in icon and text.
     */
    private fun showErrorState() {
        view!!.findViewById<LinearLayout>(R.id.user_info).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.user_loading).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.exception).visibility = View.VISIBLE
        GlideApp.with(view!!.findViewById<ImageView>(R.id.exception_icon)).load(R.drawable.empty_state_load_failure).into(view!!.findViewById<ImageView>(R.id.exception_icon))
        view!!.findViewById<TextView>(R.id.exception_describe).text = getString(R.string.load_error)
    }

    /**
     * Puts the no-network image and the retry text on the exception panel. Its icon is also the
     * retry control.
     */
    private fun showNoNetState() {
        view!!.findViewById<LinearLayout>(R.id.user_info).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.user_loading).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.exception).visibility = View.VISIBLE
        GlideApp.with(view!!.findViewById<ImageView>(R.id.exception_icon)).load(R.drawable.emptystate_nonet).into(view!!.findViewById<ImageView>(R.id.exception_icon))
        view!!.findViewById<TextView>(R.id.exception_describe).text = getString(R.string.no_net_retry)
    }

    /**
     * Hides both other panels and plays the animated loading GIF. It is called before every load
     * attempt.
     */
    private fun showLoadingState() {
        view!!.findViewById<RelativeLayout>(R.id.exception).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.user_info).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.user_loading).visibility = View.VISIBLE
        Glide.with(view!!.findViewById<ImageView>(R.id.loadingIv))
                .asGif()
                .load(R.drawable.anim_loading)
                .into(view!!.findViewById<ImageView>(R.id.loadingIv))
    }

    /**
     * A friend request from the shown player sets status 2, giving the same enabled agree button
     * as a loaded status of 2. Messages from other senders are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: FriendApplyMsg) {
        if (event.sender == colaId) {
            friendStatus = 2
            view!!.findViewById<TextView>(R.id.add_friend).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.add_friend).isEnabled = true
            view!!.findViewById<TextView>(R.id.add_friend).text = "同意"
            view!!.findViewById<TextView>(R.id.add_friend).setBackgroundResource(R.drawable.competition_agree_friend_back)
        }
    }

    /**
     * Once the shown player accepts, status 3 hides the button, and the click handler ignores
     * status 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: FriendAgreeMsg) {
        if (event.sender == colaId) {
            friendStatus = 3
            view!!.findViewById<TextView>(R.id.add_friend).visibility = View.GONE
        }
    }

    companion object {
        /**
         * The bundle keys must match the ones onCreate reads. The isMeSelf parameter is stored
         * under "isMeself".
         */
        fun newInstance(colaId: Long,cptRoomId: Long,isMeSelf:Boolean): CompetitionUserInfoDialog {
            val fragment = CompetitionUserInfoDialog()

            val args = Bundle()
            args.putLong("colaId", colaId)
            args.putLong("cptRoomId", cptRoomId)
            args.putBoolean("isMeself", isMeSelf)
            fragment.setArguments(args)
            return fragment
        }
    }
}
