/*
 * Shows a paged list of friend-request notifications and lets the user accept each one from its
 * row. loadMessages fetches page pageIndex, 20 items at a time, from ChatService. The
 * pull-to-refresh listener resets or advances pageIndex and sets isRefreshing, which the response
 * handler reads to choose between replacing and appending items. The shared items list is passed
 * to BaseListAdapter after every change, and the view types, the item click and the accept handler
 * all index into it by position. When a load returns nothing or fails with no list on screen, the
 * empty view takes over, and its status decides whether a tap retries.
 */
package com.iqiyi.cola.friends

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.PushDispatchActivity
import com.iqiyi.cola.chatsdk.api.model.ChatService
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.friends.widget.ColaFriendEmptyView
import com.iqiyi.cola.models.ColaApplyData
import com.iqiyi.cola.models.User
import com.iqiyi.cola.util2.LoginManager
import com.iqiyi.cola.pulltorefresh.PullToRefreshLayout
import com.iqiyi.cola.pulltorefresh.RefreshListener
import com.iqiyi.cola.user.UserProfileActivity
import com.iqiyi.cola.util.ScreenUtils
import com.iqiyi.cola.util.ToastUtils
import com.iqiyi.cola.util.formatShortTime
import com.iqiyi.net.ApiException
import com.iqiyi.net.ErrorCode
import com.iqiyi.net.Pageable
import com.iqiyi.view.ImageCircleView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * Implements View.OnClickListener only for the close button; every other click uses a lambda or a
 * listener object.
 */
class ColaMsgNotifyActivity : PushDispatchActivity(), View.OnClickListener {
    private var recyclerView: RecyclerView? = null
    private var refreshLayout: PullToRefreshLayout? = null
    private var chatApi: ChatService? = null
    private var adapter: BaseListAdapter<ColaApplyData>? = null
    private var emptyView: ColaFriendEmptyView? = null
    private var user: User? = null
    /**
     * The single list behind the adapter: every change is made here and then passed to setItems,
     * and getItemViewType, onItemClick and the accept handler read it by adapter position.
     */
    private val items:ArrayList<ColaApplyData>  = ArrayList()
    /**
     * 1-based page for the next loadMessages call. Refresh sets it to 1 and load-more adds 1. A
     * failed load-more takes that 1 back, so after a failure on page 3 the next attempt asks for
     * page 3 again.
     */
    private var pageIndex = 1
    /**
     * True for the first load, pull-to-refresh and retries, false for load-more. It is read when
     * the response arrives, to choose between replacing and appending items and to decide whether
     * an empty or failed result shows the empty view.
     */
    private var isRefreshing = true
    private val disposables = CompositeDisposable()

    /**
     * Number of leading rows drawn with the unread background, taken from the launching intent's
     * "unreadnews" extra; it is 0 when the extra is absent, so no row is highlighted.
     */
    private val unreadCount: Int
        get() = intent.getIntExtra("unreadnews", 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_msg_notify_list)
        findViewById<View>(R.id.close).setOnClickListener(this)
        emptyView = findViewById(R.id.msg_notify_empty)
        // A tap retries only when the network is up and status is 1. loadMessages sets status 1
        // for an empty result without network and for every full-screen load failure; status 0
        // (nothing to show) makes the tap do nothing.
        emptyView?.setOnClickListener { v ->
            if (LoginManager.isNetworkAvailable(this@ColaMsgNotifyActivity)) {
                val view = v as ColaFriendEmptyView
                if (view.status == 1) {
                    findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                    isRefreshing = true
                    loadMessages()
                }
            }
        }
        setUpList()
        // chatApi is assigned before the first loadMessages call; while it is null, the safe-call
        // chain in loadMessages makes no request and runs no callback.
        chatApi = ChatService.getInstance()
        isRefreshing = true
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        loadMessages()
    }

    override fun onResume() {
        super.onResume()
        val qyGameApp = applicationContext as QYGameApp
        // Fetches the current user on every resume. The empty-result branch of loadMessages later
        // reads this user to pick the database and the session owner; errors are only printed.
        val disposable = qyGameApp.loginSource.queryUserInfo2()
                .subscribe({ user -> this.user = user }, PrintErrorConsumer)
        disposables.add(disposable)
    }

    override fun onDestroy() {
        // clear() disposes the list and user subscriptions, so their callbacks stop reaching this
        // activity's views once it is destroyed.
        disposables.clear()
        super.onDestroy()
    }

    private fun setUpList() {
        refreshLayout = findViewById(R.id.refresh)
        refreshLayout?.setCanRefresh(true)
        refreshLayout?.setCanLoadMore(true)
        recyclerView = findViewById(R.id.recyclerView)
        val layoutManager = LinearLayoutManager(this)
        recyclerView?.setLayoutManager(layoutManager)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        adapter = object : BaseListAdapter<ColaApplyData>() {
            // Rows whose ColaApplyData.isEmpty() is true get view type -1 and the no-more footer.
            // This indexes items, which is the same list passed to setItems, so the positions line
            // up.
            override fun getItemViewType(position: Int): Int {
                return if (items[position].isEmpty()) -1 else super.getItemViewType(position)
            }

            override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ColaApplyData> {
                if (viewType == -1) {
                    val itemView = LayoutInflater.from(this@ColaMsgNotifyActivity)
                            .inflate(R.layout.msg_has_no_more_item, parent, false)
                    return NoMoreViewHolder(itemView)
                }
                val itemView = LayoutInflater.from(this@ColaMsgNotifyActivity)
                        .inflate(R.layout.msg_notify_list_item, parent, false)
                return ItemViewHolder(itemView)
            }
        }
        // Opens the requester's profile; rows whose item reports isEmpty() ignore the click.
        adapter?.setOnItemClickListener(object : BaseListAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                if (!items[position].isEmpty()) {
                    UserProfileActivity.launch(this@ColaMsgNotifyActivity,
                            items[position].applyColaId.toString(), true)
                }
            }
        })
        recyclerView?.setAdapter(adapter)

        refreshLayout?.setRefreshListener(object : RefreshListener {
            override fun onRefresh() {
                // A refresh restarts from page 1 and replaces the whole list.
                pageIndex = 1
                isRefreshing = true
                loadMessages()
            }

            override fun onLoadMore() {
                // Load-more asks for the next page and appends it; the error handler subtracts 1
                // again if this request fails.
                pageIndex += 1
                isRefreshing = false
                loadMessages()
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun loadMessages() {
        // Both callbacks first stop the progress spinner and the refresh and load-more animations,
        // so the layout never stays in a loading state.
        chatApi?.fetchPage(Pageable.create(pageIndex, 20))
                ?.subscribe({ data ->
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    refreshLayout?.finishLoadMore()
                    refreshLayout?.finishRefresh()
                    val list = data?.msgList
                    // A non-empty page shows the list and enables load-more only while the server
                    // reports hasNext, so reaching the last page turns pull-up loading off.
                    if (list != null && !list.isEmpty()) {
                        if (data.hasNext) {
                            refreshLayout?.setCanLoadMore(true)
                        } else {
                            refreshLayout?.setCanLoadMore(false)
                        }
                        emptyView?.visibility = View.GONE
                        refreshLayout?.visibility = View.VISIBLE
                        // A refresh replaces everything, so a first page that is also the last
                        // gets no footer item; load-more appends to what is already shown.
                        if (isRefreshing) {
                            items.clear()
                            items.addAll(list)
                            adapter?.setItems(items)
                        } else {
                            items.addAll(list)
                            // After the last page of a load-more, an item built in place is
                            // appended; getItemViewType draws it with the footer layout when its
                            // isEmpty() is true.
                            if (!data.hasNext) {
                                items.add(ColaApplyData(0, 0, 0, 0,
                                        0, "", "", "",
                                        "", "", 0, 0, 0))
                            }
                            adapter?.setItems(items)
                        }
                    } else if (isRefreshing) {
                        emptyView?.visibility = View.VISIBLE
                        // With network, the empty view reports that there is nothing to show, and
                        // status 0 turns tap-to-retry off. Without network, status 1 lets a tap
                        // call loadMessages again.
                        if (LoginManager.isNetworkAvailable(this@ColaMsgNotifyActivity)) {
                            emptyView?.loadIcon(R.drawable.empty_state_notice)
                            emptyView?.setTextResource(R.string.msg_notify_empty_tip)
                            emptyView?.status = 0
                        } else {
                            emptyView?.setTextResource(R.string.no_net_and_reconnect)
                            emptyView?.loadIcon(R.drawable.emptystate_nonet)
                            emptyView?.status = 1
                        }
                        refreshLayout?.visibility = View.GONE
                        // On an io thread, loads the "system" session row from the current user's
                        // chat database and writes it back with update. With no user yet, the
                        // database key is "" and the owner id is 0. Any failure, including a
                        // missing row, goes to IgnoreErrorConsumer.
                        Observable.just(1)
                                .subscribeOn(Schedulers.io())
                                .map {
                                    val userId = user?.colaId ?: ""
                                    ChatDatabase.getDatabase(Pair(applicationContext!!, userId)).chatSessionDao
                                            .findBySessionKey(user?.colaId?.toLong() ?: 0L, "system")!!
                                }
                                .subscribeOn(Schedulers.io())
                                .subscribe({ s ->
                                    val userId = user?.colaId ?: ""
                                    ChatDatabase.getDatabase(Pair(applicationContext!!, userId)).chatSessionDao.update(s)
                                }, IgnoreErrorConsumer)
                    }

                }, { throwable ->
                    if (!isRefreshing) pageIndex -= 1
                    refreshLayout?.finishLoadMore()
                    refreshLayout?.finishRefresh()
                    // If no list is on screen (the first load, or after an empty or failed
                    // refresh), the failure takes over the whole screen with status 1 so a tap
                    // retries. If a list is visible, it stays and only a toast is shown.
                    if (refreshLayout == null || refreshLayout?.visibility != View.VISIBLE) {
                        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                        refreshLayout?.finishLoadMore()
                        refreshLayout?.finishRefresh()
                        emptyView?.visibility = View.VISIBLE
                        emptyView?.status = 1
                        // With the network up, the load-failure icon and text are used; otherwise
                        // the no-network pair is used. In both cases status 1 keeps tap-to-retry
                        // on.
                        if (LoginManager.isNetworkAvailable(this@ColaMsgNotifyActivity)) {
                            emptyView?.loadIcon(R.drawable.empty_state_load_failure)
                            emptyView?.setTextResource(R.string.load_error)
                        } else {
                            emptyView?.setTextResource(R.string.no_net_and_reconnect)
                            emptyView?.loadIcon(R.drawable.emptystate_nonet)
                        }
                        refreshLayout?.visibility = View.GONE
                    } else {
                        Toast.makeText(this@ColaMsgNotifyActivity, R.string.load_error, Toast.LENGTH_SHORT).show()
                    }
                })?.let { disposables.add(it) }
    }

    /**
     * Only the close button is registered with this listener; any other id is ignored.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.close) {
            finish()
        }
    }

    /**
     * Binds one request row and runs its accept call. The views are looked up once per holder and
     * reused as RecyclerView recycles the holder across positions.
     */
    private inner class ItemViewHolder internal constructor(itemView: View) : BaseViewHolder<ColaApplyData>(itemView) {
        private val avatarView: ImageCircleView = itemView.findViewById(R.id.icon)
        private val nameView: TextView = itemView.findViewById(R.id.user_name)
        private val genderView: ImageView = itemView.findViewById(R.id.sex)
        private val timeView: TextView = itemView.findViewById(R.id.time)
        private val actionView: TextView = itemView.findViewById(R.id.action)
        private val contentView: TextView = itemView.findViewById(R.id.content)
        private val rootView: RelativeLayout = itemView.findViewById(R.id.notify_rootView)
        private val loadingView: ProgressBar = itemView.findViewById(R.id.loading)
        private val describeView: TextView = itemView.findViewById(R.id.common_describe)

        /**
         * Puts the button in its final disabled, already-answered state with the fixed
         * cola_add_response text.
         */
        private fun showAddResponse() {
            actionView.isEnabled = false
            actionView.setBackgroundResource(R.drawable.notify_read_back)
            actionView.setText(R.string.cola_add_response)
            actionView.setTextColor(ContextCompat.getColor(this@ColaMsgNotifyActivity, R.color.color_15))
        }

        /**
         * Uses the same disabled style as showAddResponse, but with text supplied by the server.
         */
        private fun showActionText(text: String) {
            actionView.isEnabled = false
            actionView.setBackgroundResource(R.drawable.notify_read_back)
            actionView.text = text
            actionView.setTextColor(ContextCompat.getColor(this@ColaMsgNotifyActivity, R.color.color_15))
        }

        @SuppressLint("SetTextI18n")
        override fun bind(data: ColaApplyData, position: Int) {
            loadingView.visibility = View.GONE
            // Every branch sets the enabled state, background, text and colour, so nothing from a
            // previously bound row survives recycling. applyStatus 1 gives an active button and
            // any other value a disabled one. For businessType 29 the text comes from
            // applyStatusMsg in both cases.
            actionView.run {
                if (data.applyStatus == 1L) {
                    isEnabled = true
                    setBackgroundResource(R.drawable.cola_agree)
                    if (data.businessType == 29) {
                        actionView.text = data.applyStatusMsg
                    } else {
                        actionView.setText(R.string.cola_agree)
                    }
                    actionView.setTextColor(ContextCompat.getColor(this@ColaMsgNotifyActivity, R.color.cola_agree_color))
                } else {
                    isEnabled = false
                    setBackgroundResource(R.drawable.notify_read_back)
                    if (data.businessType == 29) {
                        actionView.text = data.applyStatusMsg
                    } else {
                        actionView.setText(R.string.cola_add_response)
                    }
                    actionView.setTextColor(ContextCompat.getColor(this@ColaMsgNotifyActivity, R.color.color_15))
                }
            }
            // Unread rows are the first unreadCount positions: with unreadnews = 3, positions 0 to
            // 2 get notify_unread_back and the rest get notify_read_bg.
            if (position < this@ColaMsgNotifyActivity.unreadCount) {
                rootView.setBackgroundResource(R.drawable.notify_unread_back)
            } else {
                rootView.setBackgroundResource(R.drawable.notify_read_bg)
            }
            // The literal text "null" is treated the same as a missing note.
            if (data.medalNote != null && data.medalNote != "null" && data.medalNote.isNotEmpty()) {
                describeView.text = data.medalNote
                describeView.visibility = View.INVISIBLE
                // Measuring with UNSPECIFIED gives the note's natural text width before layout.
                // The view stays INVISIBLE while it is measured and is shown once nameView is
                // capped.
                val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                describeView.measure(spec, spec)
                val commomNotePadding = describeView.measuredWidth
                val cola_move = 78f
                val other_padding = 6f
                // Caps the name so the name and note fit in the row: screen width minus the note
                // width and fixed dp margins (78, 95, 15, and 6 twice). For example, with dp2px at
                // density 3, a 1080 px screen and a 150 px note give 1080 - 234 - 150 - 285 - 18 -
                // 18 - 45 = 330 px.
                val maxLenth = ScreenUtils.getScreenWidth(itemView.context) - ToastUtils.dp2px(this@ColaMsgNotifyActivity, cola_move) - commomNotePadding - ToastUtils.dp2px(this@ColaMsgNotifyActivity, 95.0f) - ToastUtils.dp2px(this@ColaMsgNotifyActivity, other_padding) - ToastUtils.dp2px(this@ColaMsgNotifyActivity, other_padding) - ToastUtils.dp2px(this@ColaMsgNotifyActivity, 15.0f)
                nameView.maxWidth = maxLenth.toInt()
                describeView.visibility = View.VISIBLE
            } else {
                // Without a note, any cap set for an earlier row is lifted.
                nameView.maxWidth = Int.MAX_VALUE
                describeView.visibility = View.GONE
            }
            // RESOURCE caches the decoded result on disk rather than the source data, and
            // default_icon shows until the avatar loads.
            GlideApp.with(this@ColaMsgNotifyActivity)
                    .load(data.userIcon)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                            .placeholder(R.drawable.default_icon))
                    .into(avatarView)
            nameView.text = data.nickName
            timeView.text = data.addTime.formatShortTime()
            // businessType 29 rows show the server's content. Other rows build their text from
            // sourceType, and any unlisted value, including 4, falls back to the last, generic
            // text.
            if (data.businessType == 29) {
                contentView.text = data.content
            } else {
                when (data.sourceType) {
                    1 -> contentView.text = "通过[找人]想加您为好友"
                    2 -> contentView.text = "通过[弹幕]想加您为好友"
                    3 -> contentView.text = "通过[群聊]想加您为好友"
                    5 -> contentView.text = "通过[竞赛房]想加您为好友"
                    6 -> contentView.text = "通过[战力赛]想加您为好友"
                    else -> {
                        contentView.text = "想加您为好友"
                    }
                }
            }
            // Every sex value other than 1 loads the female icon.
            if (data.sex == 1) {
                GlideApp.with(this@ColaMsgNotifyActivity).load(R.drawable.ic_user_gender_male).into(genderView)
            } else {
                GlideApp.with(this@ColaMsgNotifyActivity).load(R.drawable.ic_user_gender_female).into(genderView)
            }
            // A new listener is set on each bind and captures this row's data, so a recycled
            // holder never accepts a previous item.
            actionView.setOnClickListener {
                if (LoginManager.isNetworkAvailable(this@ColaMsgNotifyActivity)) {
                    // The button is disabled and blanked with a spinner while the request runs,
                    // which blocks repeated taps.
                    actionView.isEnabled = false
                    loadingView.visibility = View.VISIBLE
                    actionView.text = ""
                    if (data.businessType == 29) {
                        // businessType 29 uses acceptRequest with the applicant and message ids;
                        // every other type uses acceptNotifyFriend with the applicant id.
                        chatApi?.acceptRequest(data.applyColaId.toInt(), data.msgId.toInt())
                    } else {
                        chatApi?.acceptNotifyFriend(data.applyColaId.toString())
                    }?.subscribe({ entity ->
                        loadingView.visibility = View.GONE
                        // The item takes the accepted status (2) too, so the row shows it again
                        // when it is bound anew.
                        var accepted = data.copy(applyStatus = 2)
                        // Types other than 3 and 29 keep the blank text and disabled button until
                        // the row is bound again from the updated item.
                        if (data.businessType == 3) {
                            showAddResponse()
                        } else if (data.businessType == 29) {
                            // The response is read as a JSON object, and its applyStatusMsg string
                            // becomes both the button text and the stored item's text.
                            val description = entity.asJsonObject["applyStatusMsg"].asString
                            showActionText(description)
                            accepted = accepted.copy(applyStatusMsg = description)
                        }
                        // indexOf finds the item by equality. If a reload has replaced the list in
                        // the meantime and the item is gone, index is -1 and only the button
                        // changes.
                        val index = items.indexOf(data)
                        if (index >= 0) {
                            items[index] = accepted
                            adapter?.setItems(items)
                        }

                    }, { throwable ->
                        loadingView.visibility = View.GONE
                        // Any failure first restores the active agree button so the user can try
                        // again; some server codes below then replace it with a final disabled
                        // text.
                        actionView.run {
                            isEnabled = true
                            setBackgroundResource(R.drawable.cola_agree)
                            setText(R.string.cola_agree)
                            setTextColor(ContextCompat.getColor(this@ColaMsgNotifyActivity, R.color.cola_agree_color))
                        }
                        // Timeouts get their own message. Other ApiExceptions show the server's
                        // errMessage, and errors of any other kind show the throwable's own
                        // message.
                        if (throwable is ApiException) {
                            if (throwable.code == ErrorCode.timeout.code) {
                                Toast.makeText(this@ColaMsgNotifyActivity, getString(R.string.net_time_out), Toast.LENGTH_LONG).show()
                            } else {
                                // For these codes errorData holds JSON with applyStatusMsg, shown
                                // as the button's final disabled text. For type 29, E02042 and
                                // E02038 also reload the list from page 1 as a refresh.
                                if (throwable.code == "E02041" || throwable.code == "E02042" || throwable.code == "E02038") {
                                    showActionText(JSONObject(throwable.errorData!!)["applyStatusMsg"].toString())
                                    if ((throwable.code == "E02042" || throwable.code == "E02038") && data.businessType == 29) {
                                        pageIndex = 1
                                        isRefreshing = true
                                        loadMessages()
                                    }
                                    Toast.makeText(this@ColaMsgNotifyActivity, throwable.errMessage, Toast.LENGTH_LONG).show()
                                } else {
                                    Toast.makeText(this@ColaMsgNotifyActivity, throwable.errMessage, Toast.LENGTH_LONG).show()
                                }
                            }
                        } else {
                            Toast.makeText(this@ColaMsgNotifyActivity, throwable.message, Toast.LENGTH_LONG).show()
                        }
                    })
                } else {
                    // Without network nothing is sent, and the button keeps its state.
                    Toast.makeText(this@ColaMsgNotifyActivity, getString(R.string.no_net), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Footer holder for the no-more row; its layout is static, so bind has nothing to set.
     */
    private inner class NoMoreViewHolder internal constructor(itemView: View) : BaseViewHolder<ColaApplyData>(itemView) {

        override fun bind(data: ColaApplyData, position: Int) {

        }
    }
}
