/*
 * Hosts the chat screen: a ViewPager with the message page (GoldLotteryPresenter) at index 0 and
 * FriendFragment at index 1, plus a TabLayout, a mark-all-read button and a create-group button.
 * Whether the message page counts as visible is pushed to it through setMessageFragmentVisible,
 * both from setUserVisibleHint and from tab selection. The mark-all-read button zeroes unread
 * counts in the local ChatDatabase, sends the cleared session keys to ChatService, then reloads
 * the message page. EventBus tab-switch events are received between onAttach and onDetach. Rx
 * subscriptions are gathered in disposables and cancelled in onDestroy.
 */
package com.iqiyi.cola.friends

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import com.google.gson.JsonElement
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.chatsdk.api.model.ChatService
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.group.ui.CreateGroupOrAddMemberActivity
import com.iqiyi.cola.login.model.LoginSource
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.main.data.ChangeToFriendTabEvent
import com.iqiyi.cola.main.data.ChangeToMessageTabEvent
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.util.ScreenUtils
import com.iqiyi.cola.util2.LoginManager
import com.iqiyi.cola.util2.NotchUtil
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatTabFragment : Fragment(), View.OnClickListener {


    private var rootView: View? = null
    private var viewPager: ViewPager? = null
    private var createGroupButton: ImageView? = null
    private var clearRedPointView: ImageView? = null
    /**
     * Stops a second mark-all-read run from starting while one is in flight; both the success and
     * the error callback set it back to false.
     */
    private var isMarkingRead = false
    /**
     * Order must match the fragments list built in onViewCreated: index 0 is the message page,
     * index 1 the friends page.
     */
    private val tabTitles = arrayOf("消息", "好友")
    /**
     * Created once with this fragment and given to the adapter as is, so clearUnreadBadge and
     * onNetworkStateChanged call this same instance directly.
     */
    private var messageFragment: GoldLotteryPresenter = GoldLotteryPresenter()
    private var friendFragment: FriendFragment = FriendFragment()
    private val disposables = CompositeDisposable()


    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only views are bound here; the pager adapter is set later, in onViewCreated, so until
        // then viewPager.adapter is null.
        rootView = inflater.inflate(R.layout.fragment_chat_tab, parent, false)

        rootView?.apply {
            this@ChatTabFragment.viewPager = findViewById(R.id.viewpager)
            createGroupButton = findViewById(R.id.create_group)
            clearRedPointView = findViewById(R.id.clear_red_point)
        }

        createGroupButton?.setOnClickListener(this)
        clearRedPointView?.setOnClickListener(this)

        return rootView
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This can run before onCreateView; viewPager is then null, the comparison is false, and
        // the message page is told it is hidden.
        setMessageFragmentVisible(isVisibleToUser && viewPager?.currentItem == 0)
        if (isVisibleToUser) {
            viewPager?.apply {
                if (currentItem == 0) messageFragment.onTabVisible()
            }
            if (activity is MainActivity) {
                // While the friend badge shows, the pager jumps to the message page.
                if ((activity as MainActivity).isFriendBadgeShown()) {
                    viewPager?.setCurrentItem(0)
                }
            }
            context?.applicationContext?.apply {
                if (this is QYGameApp) {
                    loginSource.run {
                        // consumeFirstClickChatTab yields a flag, and LoginStateMapper only sends
                        // a request when it is true; the result is discarded, and the subscription
                        // is kept in disposables so onDestroy cancels it.
                        consumeFirstClickChatTab()
                                .flatMap(LoginStateMapper(this))
                                .subscribeBy(onSuccess = {})
                                .addTo(disposables)
                    }
                }
            }
        }
    }

    /**
     * Turns the first-click flag into a follow-up Single: true calls sendFirstChat, false returns
     * Single.just(true), so the chain finishes without a request.
     */
    private class LoginStateMapper(private val loginSource: LoginSource) : Function<Boolean, Single<Boolean>> {
        override fun apply(isFirstClick: Boolean): Single<Boolean> {
            return if (isFirstClick) {
                loginSource.sendFirstChat()
            } else {
                Single.just(true)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tabs = view.findViewById<TabLayout>(ViewIds.Id.chat_tabs)

        // The tabs' parent must be a RelativeLayout; its top padding is the notch inset when there
        // is a notch, otherwise the status bar height.
        val parentRL: RelativeLayout = tabs?.parent as RelativeLayout
        if (NotchUtil.hasNotch(activity)) {
            parentRL.setPadding(0, NotchUtil.getSafeInsetTop(activity!!), 0, 0)
        } else {
            parentRL.setPadding(0, ScreenUtils.getStatusBarHeight(activity), 0, 0)
        }

        tabs?.apply {
            removeAllTabs()
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {}

                override fun onTabUnselected(tab: TabLayout.Tab?) {}

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // A move between 消息 and 好友 inside the visible tab tells the message page too.
                    if (userVisibleHint) setMessageFragmentVisible(tab?.position == 0)
                    // The mark-all-read button fades in (alpha 0 to 1) on tab 0 and fades out (1
                    // to 0) on any other or null tab, over 500 ms; onClick also checks page 0.
                    var firstValues: FloatArray? = null
                    if (tab != null && tab.position == 0) {
                        firstValues = floatArrayOf(0f, 1f)
                    } else {
                        firstValues = floatArrayOf(1f, 0f)
                    }
                    val pvhY = PropertyValuesHolder.ofFloat("alpha", *firstValues)
                    val animator = ObjectAnimator.ofPropertyValuesHolder(clearRedPointView!!, pvhY)
                    animator.duration = 500
                    animator.start()
                }

            })
        }

        val fragments = listOf<Fragment>(messageFragment, friendFragment)
        clearRedPointView?.apply {
            GlideApp.with(this).load(R.drawable.news_icon_qingchu)
                    .placeholder(R.drawable.news_icon_qingchu)
                    .into(this)
        }

        tabTitles.forEach { _ ->
            tabs!!.addTab(tabs!!.newTab())
        }
        // Titles are set last, after the adapter is attached, because TabPagerAdapter defines no
        // page titles and the tabs take their entries from it.
        tabs!!.setupWithViewPager(viewPager, false)
        // childFragmentManager is used because the pages are nested inside this fragment.
        viewPager?.adapter = TabPagerAdapter(fragments, childFragmentManager)
        for (i in tabTitles.indices) {
            tabs!!.getTabAt(i)?.text = tabTitles[i]
        }
    }

    fun resetToFirstTab() {
        viewPager?.setCurrentItem(0)
    }

    /**
     * MainActivity calls this when the chat tab is opened while its badge shows: the message page
     * comes to the front and reloads, so the unread sessions behind the badge are on screen.
     */
    fun clearUnreadBadge() {
        resetToFirstTab()
        // Before the message page is added, only the page switch happens and nothing is reloaded.
        if (messageFragment.isAdded) {
            messageFragment.loadLocalSessions()
        }
    }

    /** The chat page was shown: page-view pingback (t=22) for rpage colachat. */
    fun trackPageShow(activity: Activity) {
        PingbackManager2.send(PingbackManager2.buildPingback(type = "22", map = mapOf("rpage" to "colachat")))
    }

    /** Back online: the message page asks the server again; offline it keeps the stored list. */
    fun onNetworkStateChanged(connected: Boolean) {
        if (connected && messageFragment.isAdded) {
            messageFragment.refresh()
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Registered from attach to detach; the handlers run on the main thread and look tabs up
        // through view?, so with no view they do nothing.
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending first-click request or mark-all-read chain; the fragment's views and
        // context are not touched after this.
        disposables.dispose()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeToFriendTabEvent(event: ChangeToFriendTabEvent) {
        val tabs = view?.findViewById<TabLayout>(ViewIds.Id.chat_tabs)
        // Index 1 is the friends page, matching tabTitles.
        tabs?.getTabAt(1)?.select()
    }

    /**
     * EventBus routes by parameter type, so this one reacts only to ChangeToMessageTabEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeToMessageTabEvent(event: ChangeToMessageTabEvent) {
        val tabs = view?.findViewById<TabLayout>(ViewIds.Id.chat_tabs)
        tabs?.getTabAt(0)?.select()
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.clear_red_point -> {
                // Mark-all-read acts only on the message page and only while the friend badge
                // shows; otherwise a toast says there is nothing unread.
                if (viewPager?.currentItem == 0) {
                    if ((activity as MainActivity).isFriendBadgeShown()) {
                        if (!isMarkingRead) {
                            // The flag is set before the chain starts, so a second tap meanwhile
                            // is ignored.
                            isMarkingRead = true
                            (context!!.applicationContext as QYGameApp)
                                    .loginSource.queryUserInfo2()
                                    .subscribeOn(Schedulers.io())
                                    .map { ChatDatabase.getInstance(context?.applicationContext!! to it.colaId).getChatSessionDao().findAll().filterNotNull() to it }
                                    .map { pair ->
                                        var recordKeys = ""
                                        // Runs on the io thread, in the database of the user's
                                        // colaId. Example: sessions (room 5, extra 0, 3 unread),
                                        // (room 7, extra 2, 0 unread), (room 9, extra 1, 1 unread)
                                        // give "5:0, 9:1", and only rooms 5 and 9 are updated.
                                        pair.first.forEach { record ->
                                            if (record.msgCount > 0) {
                                                /**
                                                 * The first key has no separator; each later key is
                                                 * prefixed with ", ".
                                                 */
                                                recordKeys = if (recordKeys == "") {
                                                    "${record.chatRoomId}:${record.extraId}"
                                                } else {
                                                    "$recordKeys, ${record.chatRoomId}:${record.extraId}"
                                                }
                                                record.msgCount = 0
                                                /**
                                                 * Counts are zeroed locally before the server call,
                                                 * so they stay zero even if that call fails; the
                                                 * error callback still reloads the local list.
                                                 */
                                                ChatDatabase.getInstance(context?.applicationContext!! to pair.second.colaId).getChatSessionDao().update(record)
                                            }
                                        }
                                        // With no unread session the result is "", and
                                        // ChatRecordQuery still sends "{}".
                                        recordKeys
                                    }
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .flatMap(ChatRecordQuery)
                                    .subscribe ({
                                        isMarkingRead = false
                                        context?.run {
                                            // The result can arrive after the fragment is
                                            // detached, so the toast and reload only happen while
                                            // it is still added.
                                            if (this@ChatTabFragment.isAdded) {
                                                Toast.makeText(context, "全部消息已读", Toast.LENGTH_LONG).show()
                                                // Both paths reload from the database; only with a
                                                // network is the server asked again.
                                                if (LoginManager.isNetworkAvailable(context!!)) {
                                                    messageFragment.loadLocalSessions()
                                                    messageFragment.refresh()
                                                } else {
                                                    messageFragment.loadLocalSessions()
                                                }
                                            }
                                        }
                                    }, {
                                        // On failure the local counts are already zero, so the
                                        // local list is reloaded and the same toast is shown.
                                        isMarkingRead = false
                                        context?.run {
                                            if (this@ChatTabFragment.isAdded) {
                                                messageFragment.loadLocalSessions()
                                                Toast.makeText(context, "全部消息已读", Toast.LENGTH_LONG).show()
                                            }
                                        }
                                    })
                                    .addTo(disposables)
                        }
                    } else {
                        Toast.makeText(context, "无未读消息", Toast.LENGTH_LONG).show()
                    }
                }
            }
            R.id.create_group -> {
                (PingbackManager2.buildPingback(type = "20", map = hashMapOf(
                        "rpage" to "colachat",
                        "block" to "colachat_buildgroup",
                        "position" to "0",
                        "rseat" to "buildgroupbtn"
                )).run { PingbackManager2.send(this) })
                val joinIntent = Intent(context, CreateGroupOrAddMemberActivity::class.java)
                joinIntent.putExtra(CreateGroupOrAddMemberActivity.TYPE_TAG, CreateGroupOrAddMemberActivity.createType)
                joinIntent.putExtra(CreateGroupOrAddMemberActivity.CHAT_ROOM_ID_TAG, "")
                startActivity(joinIntent)
                // Slide animation for entering the new activity.
                activity?.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
            }
        }
    }

    /**
     * Every visibility change for the message page goes through here: from setUserVisibleHint and
     * from tab selection.
     */
    fun setMessageFragmentVisible(visible: Boolean) {
        messageFragment.setFragmentVisible(visible)
    }

    fun refreshMessageFragments() {
        // Goes through the fragments the child manager actually holds rather than the
        // messageFragment field; with none added, nothing is refreshed.
        val fragments = childFragmentManager.fragments
        if (fragments.isNotEmpty()) {
            fragments.forEach {
                if (it is GoldLotteryPresenter) {
                    it.refresh()
                }
            }
        }
    }

    fun passContextToMessageFragment(context: Context) {
        val pagerAdapter = viewPager?.adapter
        // Must run after onViewCreated has set the adapter; with a null adapter the cast throws.
        // getItem(0) returns the prebuilt messageFragment.
        val fragment = (pagerAdapter as FragmentPagerAdapter).getItem(0)
        if (fragment is GoldLotteryPresenter) {
            fragment.attachContext(context)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val fragments = childFragmentManager.fragments
        if (fragments.isNotEmpty()) {
            fragments.forEach {
                // Only children that are added, not hidden and not being removed get the
                // permission result.
                if (it.isAdded and !it.isHidden and !it.isRemoving) {
                    it.onRequestPermissionsResult(requestCode, permissions, grantResults)
                }
            }
        }
    }

    /**
     * getItem returns the prebuilt instances from the list instead of creating new fragments, so
     * the fields above and the pages shown are the same objects.
     */
    private class TabPagerAdapter(private val fragments: List<Fragment>, fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment = fragments[position]

        override fun getCount(): Int = fragments.size

    }

    private object ChatRecordQuery: Function<String, Single<JsonElement>> {
        override fun apply(recordKeys: String): Single<JsonElement> {
            // Wraps the key list in braces: "5:0, 9:1" becomes "{5:0, 9:1}".
            return ChatService.getInstance().clearNotReadMsg("{$recordKeys}")
        }

    }

}
