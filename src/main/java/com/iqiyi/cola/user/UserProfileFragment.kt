/*
 * Shows a user's profile as one vertical MultiTypeAdapter list: a header, level stats, a badges
 * section, a game records section and a medal timeline grouped by year. Presenter callbacks either
 * rebuild the list (onUserProfileLoaded) or patch it in place (onListLoaded, onBadgeLoaded,
 * onRelationLoaded and the per-item callbacks), then notify only the affected positions. Paging
 * works like this: scrolling near the end calls presenter.showUserLevel for the next page and
 * appends a footer LoadingItem. onListLoaded removes the footer and appends the new traces.
 * onError turns the footer into a failure row, and its retry click requests the page again.
 * mTracesResp and mUserLevel are lateinit and are first set by onUserProfileLoaded, so scroll and
 * click handlers that read them depend on that callback having run.
 */
package com.iqiyi.cola.user

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.iqiyi.net.ApiException
import com.iqiyi.net.ErrorCode
import com.iqiyi.cola.R
import com.iqiyi.cola.login.model.AppConfig
import com.iqiyi.cola.login.model.GiftConfig
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.models.User
import com.iqiyi.cola.chatsdk.source.RoomCategory
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.pingback.send
import com.iqiyi.cola.profile.UserProfile
import com.iqiyi.cola.rn.GamesRNActivtiy
import com.iqiyi.cola.supercompetition.jumpFromType
import com.iqiyi.cola.user.model.Badge
import com.iqiyi.cola.user.model.BadgeList
import com.iqiyi.cola.user.model.GameLevelList
import com.iqiyi.cola.user.model.MedalTracesResp
import com.iqiyi.cola.user.model.UserLevel
import com.iqiyi.cola.user.widget.BadgeBinder
import com.iqiyi.cola.user.widget.EmptyItemDelegate
import com.iqiyi.cola.user.widget.FlowerStatsDelegate
import com.iqiyi.cola.user.widget.GameLevelItemDelegate
import com.iqiyi.cola.user.widget.LoadMoreBinder
import com.iqiyi.cola.user.widget.RecyclerDelegate
import com.iqiyi.cola.user.widget.SectionBinder
import com.iqiyi.cola.user.widget.SectionListDelegate
import com.iqiyi.cola.user.widget.TimeLineItemDelegate
import com.iqiyi.cola.user.widget.TimeLineSectionDelegate
import com.iqiyi.cola.user.widget.UserHeaderDelegate
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util2.LoginManager
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.EventBus

class UserProfileFragment : BaseUserProfileFragment() {
    /**
     * Latest page of medal traces; its pageNo and isLast drive paging. It is replaced by
     * onUserProfileLoaded, onListLoaded and onBadgeLoaded, and reading it before any of them runs
     * throws UninitializedPropertyAccessException.
     */
    private  lateinit var mTracesResp: MedalTracesResp
    /**
     * Gift config whose giftId is 1, taken in onLoginResult. Its price and tips drive the flower
     * click. While it is null, the price falls back to 10 and the tips to an empty title.
     */
    private var giftConfig: GiftConfig? = null
    /**
     * Set when a next-page request goes out and cleared in onListLoaded and onError, so repeated
     * scroll events do not send a second request while one is pending.
     */
    private var loadingMore = false
    /**
     * Year of the first trace in the first timeline page, set by addTimelineItems. A year group
     * equal to it is added without a year header. onListLoaded compares later pages against it but
     * never updates it.
     */
    private var currentYear: String = "2019"
    /**
     * Single footer instance shared by every paging path. Its type switches between TYPE_LOADING
     * and TYPE_FAIL. The add paths check whether the last slot already holds a LoadingItem before
     * appending it.
     */
    private val loadMoreItem = LoadMoreBinder.LoadingItem()

    /**
     * Level and coin stats. goldCoinNum decides whether a flower can be sent. It is replaced by
     * onUserProfileLoaded and onRelationLoaded.
     */
    private  lateinit var  mUserLevel : UserLevel

    /**
     * After the base handling, checks whether the last visible row is within the final two rows.
     * If so, and more pages exist and none is pending, it requests the next page and shows the
     * footer.
     */
    override fun updateTitleBarAlpha(recyclerView: RecyclerView?, dx: Int, dy: Int) {
        super.updateTitleBarAlpha(recyclerView, dx, dy)
        recyclerView?.let {
            // These casts require the list to use a LinearLayoutManager and a MultiTypeAdapter;
            // anything else throws ClassCastException.
            val layoutManager = it.layoutManager as LinearLayoutManager
            val listAdapter = it.adapter as MultiTypeAdapter
            val lastCanBeSeenItem = layoutManager.findLastVisibleItemPosition()
            // For example, with 20 items a last visible position of 18 or 19 triggers loading,
            // while 17 does not.
            if (lastCanBeSeenItem>=listAdapter.itemCount-2) {
                if (!mTracesResp.isLast) {
                    if (loadingMore ) {
                        return
                    }
                    loadingMore = true
                    Log.i("NewUserProfileFragment", "onScrolled:  trigger loadMore = ${lastCanBeSeenItem == listAdapter.itemCount - 2}")
                    // Asks for the page after the one held in mTracesResp. The result comes back
                    // through onListLoaded, or through onError on failure.
                    presenter.showUserLevel(colaId, mTracesResp.pageNo + 1)
                    addLoadMoreItem()
                }
            }
        }
    }

    /**
     * Keeps the giftId 1 config for flower pricing and hides the bottom button and its mask.
     * view!! requires the fragment's view to exist when this runs.
     */
    override fun onLoginResult(isSelf: Boolean, appConfig: AppConfig) {
        super.onLoginResult(isSelf, appConfig)
        giftConfig = appConfig.giftConfigs?.firstOrNull { it.giftId == 1 }
        view!!.findViewById<Button>(R.id.bottomBtn).visibility = View.GONE
        view!!.findViewById<View>(R.id.bottomBtnMask).visibility = View.GONE
    }

    override fun onPageChanged(friendStatus: Int) {
        // Maps the friend status to the header's actionType: 0 and 2 give 2, 1 gives 3, any other
        // gives 1.
        val actionType = when(friendStatus) {
            0, 2 -> 2
            1 -> 3
            else -> 1
        }
        // Updates the existing header object in place and rebinds only its row. Nothing happens
        // when the adapter is null or the list has no header.
        adapter?.let {
            val list = it.items
            val position = list.indexOfFirst { item -> item is UserHeaderDelegate.UserHeaderInfo }
            if (position >= 0) {
                val header = list[position] as UserHeaderDelegate.UserHeaderInfo
                header.actionType = actionType
                it.notifyItemChanged(position)
            }
        }
    }

    /**
     * Registers one delegate per item class shown in the list. Their click lambdas read fragment
     * state such as colaId, mTracesResp, mUserLevel and giftConfig when they run.
     */
    override fun registerItemViews(adapter: MultiTypeAdapter) {

        adapter.register(UserHeaderDelegate.UserHeaderInfo::class.java, UserHeaderDelegate().apply {
            portraitClickListener = { view, url ->
                url?.let {
                    PhotoPreviewActivity.launch(activity, view, url)
                }
            }

            // Header action codes: 0 sends a shop pingback and jumps by type 2004, 1 sends a
            // pingback and opens chat, and 2 adds a friend and sends a pingback. Any other code
            // does nothing.
            actionClickListener = {

                when (it) {
                    0 -> {
                        PingbackManager2.instance.send(
                            PingbackManager2.instance.buildPingback(
                                "act",
                                "20",
                                mapOf(
                                    "rpage" to "colame",
                                    "block" to "colame_block",
                                    "position" to "0",
                                    "rseat" to "shop"
                                )
                            )
                        )
                       activity?.jumpFromType(2004)
                    }
                    1 -> {
                        PingbackManager2.instance.send(
                            PingbackManager2.instance.buildPingback(
                                "act",
                                "20",
                                mapOf(
                                    "rpage" to "5",
                                    "block" to "37",
                                    "position" to "1",
                                    "rseat" to "2"
                                )
                            )
                        )
                        openChat()
                    }

                    2 ->{
                        // With a null colaId the friend request is skipped, but the pingback below
                        // is still sent; a null sourceType is sent as RoomCategory.OTHER.
                        colaId?.let {
                            presenter.addFriend(it, sourceType ?: RoomCategory.OTHER)
                        }
                        PingbackManager2.instance.send(
                            PingbackManager2.instance.buildPingback(
                                "act",
                                "20",
                                mapOf(
                                    "rpage" to "5",
                                    "block" to "37",
                                    "position" to "1",
                                    "rseat" to "1")
                            )
                        )
                    }
                    else -> Unit
                }
            }
        })

        adapter.register(UserLevel::class.java, FlowerStatsDelegate())
        adapter.register(SectionBinder.SectionItem::class.java, SectionBinder().apply {
            // Section type 1 (badges) opens the Medal page for colaId, or for an empty id. Type 2
            // (game records) opens UserRankActivity. Other types, such as the timeline's 3, do
            // nothing.
            onItemClick = { section, _ ->
                when (section.type) {
                    1 -> {
                        GamesRNActivtiy.start(activity!!,"Medal",colaId?:"")
                    }

                    2 -> {
                        startActivity(Intent(context, UserRankActivity::class.java))
                    }
                }
            }
        })

        // The badge wall is a horizontal RecyclerView nested in one row, with a height of dp_121.
        // recyclerViewInit builds its adapter, and onBindViewHolder refills it with the bound
        // BadgeList.
        adapter.register(
            BadgeList::class.java,
            RecyclerDelegate(
                resources.getDimensionPixelSize(R.dimen.dp_121),
                recyclerViewInit = { it.apply {
                    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    val dividerItemDecoration = DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL)
                    val drawable = ContextCompat.getDrawable(context, R.drawable.user_profile_vertical_divider)
                    dividerItemDecoration.setDrawable(drawable!!)
                    // Index 0 puts the divider first among this recycler view's decorations.
                    addItemDecoration(dividerItemDecoration, 0)
                    val badgeAdapter = MultiTypeAdapter()
                    val binder = BadgeBinder()

                    // A badge whose status is not 0 opens the Medal page. Status 0 asks
                    // presenter.showBadge, and onBadgeLoaded handles the result.
                    binder.onBadgeClick = { _, badge ->
                        if (badge.status != 0) {
                            GamesRNActivtiy.start(activity!!,"Medal",colaId?:"")
                        } else {
                            presenter.showBadge(colaId, badge)
                        }
                    }
                    badgeAdapter.register(Badge::class.java, binder)
                    badgeAdapter.items = Items()
                    this.adapter = badgeAdapter
                } },
                onBindViewHolder = { _, recyclerView, item ->
                    val listAdapter = recyclerView.adapter
                    if ((listAdapter is MultiTypeAdapter)) {
                        val items = listAdapter.items
                        if (items is Items) {
                            items.clear()
                            // When useStatusBarPadding() is false, every badge is shown. When it
                            // is true, only badges with status 1 are shown, so statuses [1, 0, 1]
                            // display two badges.
                            if (!useStatusBarPadding()) {
                                items.addAll(item)
                            } else {
                                val acquiredBadges = item.filter { it.status == 1 }
                                items.addAll(acquiredBadges)
                            }
                        }
                    }
                    listAdapter?.notifyDataSetChanged()
                })
        )


        adapter.register(MedalTracesResp.TimeLine::class.java, TimeLineItemDelegate().apply {
            // Returns a Boolean to the delegate. Type 1 is sending a flower and type 2 toggles
            // praise; any other type just returns true.
            clickCallback = { timeLine, type, adapterPosition ->
                when (type) {
                    1 -> {
                        // Flowers cannot be sent to your own profile, so this returns false after
                        // a toast.
                        if (colaId == mSelfInfo.colaId) {
                            DensityUtils.toastRes(context, R.string.can_not_send_flower_to_self)
                            false
                        } else if (mUserLevel.goldCoinNum < (giftConfig?.price ?: 10)) {
                            DensityUtils.showToast(this@UserProfileFragment,
                                getString(R.string.not_enough_gold_coin, giftConfig?.price ?: 10)
                            )
                            false
                        } else {
                            // When presenter.isLoading() is true, a confirmation dialog is shown
                            // and the click returns false at once. The counts change and the
                            // presenter is called only if the user confirms.
                            if (presenter.isLoading()) {
                                val dialog = ChatTextDialog()
                                    .setTitle(giftConfig?.tips ?: "")
                                    .setCancelText(getString(R.string.cancel))
                                    .setConfirmText(getString(R.string.str_send_flower))
                                dialog.setListener {
                                    // The row is updated and redrawn before the presenter call, so
                                    // the count rises without waiting for a reply.
                                    // mTracesResp.userInfo must be non-null here.
                                    timeLine.flowerNum += 1
                                    timeLine.isSendFlower = timeLine.isSendFlower + 1
                                    this@UserProfileFragment.adapter?.notifyItemChanged(adapterPosition)
                                    presenter.showUserItems(mTracesResp.userInfo!!.colaId.toString(),timeLine,adapterPosition)
                                }
                                dialog.show(activity?.supportFragmentManager, "GiftDialogFragment")
                                false
                            } else {
                                // Captures the flower count from before the increment. The click
                                // returns true only if the network is available and this is the
                                // first flower: an isSendFlower of 0 becomes 1 and gives true when
                                // online.
                                val hasPlant = timeLine.isSendFlower
                                timeLine.flowerNum += 1
                                timeLine.isSendFlower = timeLine.isSendFlower + 1
                                this@UserProfileFragment.adapter?.notifyItemChanged(adapterPosition)
                                presenter.showUserItems(mTracesResp.userInfo!!.colaId.toString(),timeLine,adapterPosition)
                                LoginManager.isNetworkAvailable(context!!) && hasPlant == 0
                            }
                        }
                    }
                    2 -> {
                        // With isPraise 0, praiseNum rises by 1 and isPraise becomes 1. With
                        // isPraise 1, praiseNum drops by 1 and isPraise becomes 0. Any other
                        // value, such as 2, also subtracts 1 and gives (2 + 1) % 2 = 1.
                        timeLine.praiseNum += if (timeLine.isPraise == 0) 1 else -1
                        timeLine.isPraise = (timeLine.isPraise + 1) % 2
                        this@UserProfileFragment.adapter?.notifyItemChanged(adapterPosition)
                        presenter.showUserItemsPaged(mTracesResp.userInfo!!.colaId.toString(),timeLine.isPraise == 1,timeLine,adapterPosition)
                        true
                    }
                    else -> true
                }
            }
        })

        adapter.register(TimeLineSectionDelegate.SectionItem::class.java, TimeLineSectionDelegate())

        // The game records row pairs a section header with a horizontal list of LevelRow pages.
        // GameRowsUpdater refills that list on each bind.
        adapter.register(
            SectionListDelegate.CompositeItem::class.java,
            SectionListDelegate(
                recyclerViewInit = { it.apply {
                    layoutManager =
                            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    val rowAdapter = MultiTypeAdapter()
                    rowAdapter.items= Items()
                    val binder = GameLevelItemDelegate()
                    // Tapping a game sends a pingback and opens UserRankActivity with the game's
                    // id in the GAME_ID extra.
                    binder.clickListener = { item ->
                        PingbackManager2.instance.buildPingback(
                            "act",
                            "20",
                            mapOf(
                                "rpage" to "set",
                                "block" to "Colagamelevel",
                                "position" to "0",
                                "rseat" to "Colagamelevel_${item.gameId}"
                            )
                        ).send()
                        val intent = Intent(this@UserProfileFragment.context, UserRankActivity::class.java)
                        intent.putExtra("GAME_ID", item.gameId)
                        startActivity(intent)
                    }
                    rowAdapter.register(GameLevelItemDelegate.LevelRow::class.java, binder)
                    this.adapter = rowAdapter
                    // Snaps the horizontal list so one row settles in place. Removing the item
                    // animator stops the refill's notifyDataSetChanged from animating.
                    LinearSnapHelper().attachToRecyclerView(this)
                    itemAnimator = null
                } },
                onBindViewHolder = GameRowsUpdater
            ).apply {
                // The game records header opens the rank screen without a GAME_ID extra.
                sectionClickListener = { _, _ ->
                    startActivity(Intent(context, UserRankActivity::class.java))
                }
            }
        )
        adapter.register(EmptyItemDelegate.EmptyItem::class.java, EmptyItemDelegate().apply {
            // Empty placeholder type 1 (badges) opens the Medal page. Type 2 (game records) opens
            // MainActivity with the tab-selection action and current_tab 0. Type 3 (timeline) does
            // nothing.
            itemClickListener = { _, item ->
                when (item.type) {
                    1 -> {
                        GamesRNActivtiy.start(activity!!,"Medal",colaId?:"")
                    }

                    2 -> {
                        val intent = Intent(context, MainActivity::class.java)
                        intent.action = "com.iqiyi.cola.main.MainActivity.ACTION_TAB_SELECTION"
                        intent.putExtra("current_tab", 0)
                        startActivity(intent)
                    }
                }
            }
        })

        adapter.register(LoadMoreBinder.LoadingItem::class.java, LoadMoreBinder().apply {
            // The retry click requests the next page only while more pages exist, yet it always
            // sets the footer back to loading. It rebinds the last position on the assumption that
            // the footer is there.
            onRetryClick = { _ ->
                if (!mTracesResp.isLast) {
                    loadingMore = true
                    presenter.showUserLevel(colaId, mTracesResp.pageNo + 1)
                }
                loadMoreItem.type = LoadMoreBinder.LoadingItem.TYPE_LOADING
                this@UserProfileFragment.adapter?.let {
                    it.notifyItemChanged(it.itemCount-1)
                }
            }
        })

    }

    /**
     * Rebuilds the whole list from a fresh profile load, then either scrolls to the top (append)
     * or keeps the current scroll position.
     */
    override fun onUserProfileLoaded(
        user: User,
        userHeaderInfo: UserHeaderDelegate.UserHeaderInfo,
        badgeList: BadgeList,
        gameLevelList: GameLevelList,
        myUserInfo: User,
        medalTracesResp: MedalTracesResp,
        append: Boolean,
        userLevel: UserLevel
    ) {
        super.onUserProfileLoaded(user, userHeaderInfo, badgeList, gameLevelList, myUserInfo, medalTracesResp, append, userLevel)
        // When the base class reports no state change, nothing below runs, and the fields and list
        // keep their earlier contents.
        if (!stateChanged) {
            return
        }
        mTracesResp = medalTracesResp
        mUserLevel = userLevel

        view?.findViewById<TextView>(R.id.tv_title)?.run {
            text = user.nickName
        }
        EventBus.getDefault().post(
            UserProfile(
                user.colaId,
                user.nickName,
                user.userIcon ?: ""
            )
        )

        hasContent = true
        setState(STATE_CONTENT, false)
        val list = view!!.findViewById<RecyclerView>(R.id.listContent)
        val listAdapter = list.adapter as MultiTypeAdapter
        val items = listAdapter.items
        // Order in the list: header, level stats, badges section, game records section, then the
        // timeline added by addTimelineItems.
        if (items is Items) {
            items.clear()
            items.add(userHeaderInfo)
            items.add(userLevel)
            // The badge section's indicator shows when any badge has status 0, and the same flag
            // shows or hides MainActivity's mine badge.
            if (badgeList.isNotEmpty()) {
                val hasUnacquiredBadge = badgeList.any { it.status == 0 }
                if (activity is MainActivity) {
                    if (hasUnacquiredBadge) {
                        (activity as MainActivity).showMineBadge()
                    } else {
                        (activity as MainActivity).hideMineBadge()
                    }
                }
                items.add(SectionBinder.SectionItem(1, R.string.str_badge, R.string.check_all, 0, hasUnacquiredBadge))
                items.add(badgeList)
            } else if (!useStatusBarPadding()){
                items.add(SectionBinder.SectionItem(1, R.string.str_badge, R.string.check_all))
                items.add(EmptyItemDelegate.EmptyItem(1, resources.getString(R.string.str_badge_wall_empty)))
            }
            // Empty game records likewise get a section and a placeholder only when
            // useStatusBarPadding() is false.
            if (gameLevelList.isEmpty()) {
                if (!useStatusBarPadding()) {
                    items.add(SectionBinder.SectionItem(2, R.string.str_game_records, R.string.str_game_records_all, R.drawable.my_leaderboard))
                    items.add(EmptyItemDelegate.EmptyItem(2, resources.getString(R.string.str_game_level_empty_host)))
                }
            } else {
                items.add(SectionListDelegate.CompositeItem(SectionBinder.SectionItem(2, R.string.str_game_records, R.string.str_game_records_all, R.drawable.my_leaderboard), gameLevelList))
            }
            addTimelineItems(items, medalTracesResp)
            // With append, the list is refreshed and scrolled smoothly back to position 0.
            if (append) {
                listAdapter.notifyDataSetChanged()
                list.layoutManager?.smoothScrollToPosition(list,null,0)
            } else {
                // Otherwise the scroll position is kept. No visible row (-1) gives a plain
                // refresh. If the first visible row lies past the new last index, the saved state
                // is restored and the list jumps to the last item: for example, first visible 30
                // and 12 new items scroll to 11.
                var layoutManager = list.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val firstItem = layoutManager.findFirstVisibleItemPosition()
                    if (firstItem == -1) {
                        listAdapter.notifyDataSetChanged()
                    } else if (firstItem>items.size-1){
                        var saveInstanceState = list.layoutManager?.onSaveInstanceState()
                        listAdapter.notifyDataSetChanged()
                        list.layoutManager?.onRestoreInstanceState(saveInstanceState)
                        list.layoutManager?.scrollToPosition(listAdapter.itemCount-1)
                    }else{
                        var saveInstanceState = list.layoutManager?.onSaveInstanceState()
                        listAdapter.notifyDataSetChanged()
                        list.layoutManager?.onRestoreInstanceState(saveInstanceState)
                    }
                }
            }
        }
    }


    /**
     * Appends the timeline and returns the list size from before the append, which is where the
     * timeline section starts. Traces are grouped by gainYear in first-seen order. The first
     * trace's year becomes currentYear and gets no header, and every other year gets a
     * TimeLineSectionDelegate header. Years A, A, B give: section, two A traces, header B, one B
     * trace. With no traces, a section and a placeholder are added only when useStatusBarPadding()
     * is false.
     */
    private fun addTimelineItems(items: Items, traces: MedalTracesResp): Int {
        val posFlag = items.size
        val traceItems = traces.tracesItems
        if (traceItems != null && traceItems.isNotEmpty()) {
            items.add(SectionBinder.SectionItem(3, R.string.str_timeline))
            currentYear = traceItems[0].gainYear ?: ""
            traceItems.groupBy { it.gainYear }.forEach {
                if (it.key == currentYear) {
                    items.addAll(it.value)
                } else {
                    items.add(TimeLineSectionDelegate.SectionItem(it.key ?: ""))
                    items.addAll(it.value)
                }
            }
        } else if (!useStatusBarPadding()){
            items.add(SectionBinder.SectionItem(3, R.string.str_timeline))
            items.add(EmptyItemDelegate.EmptyItem(3, getString(R.string.trace_empty), false))
        }
        return posFlag
    }

    /**
     * Removes everything from the first type-3 section to the end, including a trailing footer. It
     * walks backwards so each removeAt leaves earlier indices valid. Nothing is removed if no such
     * section exists, and exceptions are printed rather than thrown.
     */
    private fun removeTimelineItems(items: Items) {
        try {
            val firstTimePos = items.indexOfFirst { it is SectionBinder.SectionItem && it.type == 3 }
            if (firstTimePos >= 0) {
                for (i in (items.size - 1) downTo firstTimePos) {
                    items.removeAt(i)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The footer is removed and loadingMore cleared before anything else. That way posFlag points
     * at the first new row, and a later scroll can request the following page.
     */
    override fun onListLoaded(medalTracesResp: MedalTracesResp) {
        removeLoadMoreItem()
        loadingMore = false
        super.onListLoaded(medalTracesResp)
        mTracesResp = medalTracesResp
        val list = view!!.findViewById<RecyclerView>(R.id.listContent)
        val listAdapter = list.adapter as MultiTypeAdapter
        // Index of the first new row once the footer is gone.
        val posFlag = listAdapter.itemCount

        val items = listAdapter.items
        if (items is Items) {
            val traceItems = medalTracesResp.tracesItems
            if (traceItems != null && traceItems.isNotEmpty()) {
                // Uses the same grouping as addTimelineItems against the stored currentYear, so
                // only years different from it get a header on later pages.
                traceItems.groupBy { it.gainYear }.forEach {
                    if (it.key == currentYear) {
                        items.addAll(it.value)
                    } else {
                        items.add(TimeLineSectionDelegate.SectionItem(it.key ?: ""))
                        items.addAll(it.value)
                    }
                }
                // Nothing is inserted or notified when the page has no traces.
                listAdapter.notifyItemRangeInserted(posFlag, items.size - posFlag)
            }
        }
    }

    /**
     * Appends the shared footer unless it is already last. items[items.size-1] requires a
     * non-empty list.
     */
    private fun addLoadMoreItem() {
        adapter?.let {
            val items = it.items
            if (items is Items && items[items.size-1] !is LoadMoreBinder.LoadingItem) {
                items.add(loadMoreItem)
                it.notifyItemInserted(items.size - 1)
            }
        }
    }

    /**
     * After removeAt, items.size equals the old last index: 21 items with the footer at 20 become
     * 20, and position 20 is reported as removed.
     */
    private fun removeLoadMoreItem() {
        adapter?.let {
            val items = it.items
            if (items is Items && items[items.size-1] is LoadMoreBinder.LoadingItem) {
                items.removeAt(items.size-1)
                it.notifyItemRemoved(items.size)
            }
        }
    }
    /**
     * Clears the pending flag and marks the footer as failed. It rebinds the footer if it is
     * already last and appends it otherwise, so the retry row appears either way.
     */
    override fun onError(exception: Throwable) {
        super.onError(exception)
        loadingMore = false

        adapter?.let {
            loadMoreItem.type = LoadMoreBinder.LoadingItem.TYPE_FAIL
            val items = it.items
            if (items is Items ) {
                if (items[items.size - 1] is LoadMoreBinder.LoadingItem) {
                    it.notifyItemChanged(items.size - 1)
                } else {
                    items.add(loadMoreItem)
                    it.notifyItemInserted(items.size - 1)
                }
            }
        }
    }

    override fun onItemLoaded(timeLine: MedalTracesResp.TimeLine, pos: Int) {
        adapter?.notifyItemChanged(pos)
    }

    /**
     * Chooses the toast by API error code: "E02003" shows the server message and other codes show
     * none. Non-API errors are only logged. The row at pos is always rebound.
     */
    override fun onItemLoadFailed(timeLine: MedalTracesResp.TimeLine, pos: Int, throwable: Throwable) {
        if (throwable is ApiException) {
            when (throwable.code) {
                ErrorCode.parseError.code -> {
                    DensityUtils.toastRes(context, R.string.no_net_send_flower)
                }
                ErrorCode.profileUnedited.code -> {
                    DensityUtils.toastRes(context, R.string.net_time_out_send_flower)
                }
                "E02003" -> {
                    DensityUtils.showToast(this, throwable.errMessage)
                }
            }
        } else {
            Log.d("NewUserProfileFragment", "onSentFlowerFailed: $")
        }
        adapter?.notifyItemChanged(pos)
    }

    override fun onItemRemoved(timeLine: MedalTracesResp.TimeLine, pos: Int) {
        adapter?.notifyItemChanged(pos)
    }

    /**
     * Both known codes show the server's message, and the row at pos is rebound in every case.
     */
    override fun onItemRemoveFailed(timeLine: MedalTracesResp.TimeLine, pos: Int, throwable: Throwable) {
        if (throwable is ApiException) {
            when (throwable.code) {
                ErrorCode.parseError.code -> {
                    DensityUtils.showToast(this, throwable.errMessage)
                }
                ErrorCode.profileUnedited.code -> {
                    DensityUtils.showToast(this, throwable.errMessage)
                }
                else -> {
                    Log.d("NewUserProfileFragment", "onStarItemFailed: $throwable")
                }
            }
        } else {
            Log.d("NewUserProfileFragment", "onSentFlowerFailed: $throwable")
        }
        adapter?.notifyItemChanged(pos)
    }

    /**
     * Copies the new values into the UserLevel object already in the list rather than swapping it,
     * then rebinds that one row. Any exception is ignored.
     */
    override fun onRelationLoaded(userLevel: UserLevel) {
        mUserLevel = userLevel
        adapter?.let {
            val items = it.items
            try {
                val pos =
                    items.indexOfFirst { item -> item is UserLevel }
                if (pos >= 0) {
                    val level = items[pos] as UserLevel
                    level.colaId = userLevel.colaId
                    level.level = userLevel.level
                    level.userExp = userLevel.userExp
                    level.userExpForUserLevel = userLevel.userExpForUserLevel
                    level.goldCoinNum = userLevel.goldCoinNum
                    level.flowerSent = userLevel.flowerSent
                    level.flowerReceive = userLevel.flowerReceive
                    level.favoriteCount = userLevel.favoriteCount
                    it.notifyItemChanged(pos)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Shows the acquired-badge dialog, marks that badge acquired and redraws the badge row. When
     * useStatusBarPadding() is false, it also updates the red-point indicator and rebuilds the
     * timeline from the new traces.
     */
    override fun onBadgeLoaded(badgeList: BadgeList, acquiredBadge: Badge, traces: MedalTracesResp) {
        super.onBadgeLoaded(badgeList, acquiredBadge, traces)
        mTracesResp = traces
        val dialog = BadgeDialogFragment.newInstance(acquiredBadge)
        dialog.show(activity?.supportFragmentManager, BadgeDialogFragment::class.java.name)
        adapter?.let {
            val items = it.items as Items
            try {
                val pos =
                    items.indexOfFirst { item -> item is BadgeList }
                if (pos >= 0) {
                    val badgeList = items[pos] as BadgeList
                    val sectionPos = items.indexOfFirst { item -> item is SectionBinder.SectionItem && item.type == 1 }
                    // Sets status 1 on the Badge object passed in. The rebound row reflects this
                    // only if that object is held in the list's BadgeList.
                    acquiredBadge.status = 1
                    it.notifyItemChanged(pos)
                    if (sectionPos >= 0) {
                        //notify the red point
                        val sectionItem = items[sectionPos] as SectionBinder.SectionItem
                        if (!useStatusBarPadding()) {
                            val hasUnacquiredBadge = badgeList.any { it.status == 0 }
                            if (activity is MainActivity) {
                                if (hasUnacquiredBadge) {
                                    (activity as MainActivity).showMineBadge()
                                } else {
                                    (activity as MainActivity).hideMineBadge()
                                }
                            }
                            // The indicator stays on while any badge in the list still has status
                            // 0.
                            sectionItem.indicatorVisible = hasUnacquiredBadge
                            val oldSize = items.size
                            removeTimelineItems(items)
                            val insPos = addTimelineItems(items, traces)
                            it.notifyItemChanged(sectionPos)
                            if (insPos >= 0) {
                                // The old tail is reported as removed and the new tail as inserted
                                // at the same start. For example, oldSize 15 and insPos 8 remove
                                // rows 8 to 14; a new size of 12 then inserts 4 rows at 8.
                                it.notifyItemRangeRemoved(insPos, oldSize - insPos)
                                if (items.size > insPos) {
                                    // Announces every added row, headers included, starting at
                                    // the timeline section's position.
                                    it.notifyItemRangeInserted(insPos, items.size - insPos)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    companion object
}
