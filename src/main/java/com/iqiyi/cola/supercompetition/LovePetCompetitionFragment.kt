/*
 * Renders a pet competition screen as one RecyclerView whose MultiTypeAdapter item list is rebuilt
 * by renderInfo whenever the presenter calls either showRank overload or the user switches rank
 * tab. The presenter is created in onAttach. Each showRank stores the info, config and self-rank
 * state in fields, and tabSelectHandler re-renders from those fields. RankScrollListener shows or
 * hides three overlay views above the list, depending on which list child lies under each
 * overlay's bottom edge. Game clicks look up game details off the main thread, check stamina, then
 * launch the game; those lookups live in gameLookups until onDestroyView clears them.
 */
package com.iqiyi.cola.supercompetition

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.login.model.AppConfig
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.main.MainTabTitleView
import com.iqiyi.cola.main.PhysicalInsufficientDialog
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.pingback.send
import com.iqiyi.cola.supercompetition.b.CompetitionRepository
import com.iqiyi.cola.supercompetition.binder.CampsBinder
import com.iqiyi.cola.supercompetition.binder.CampsProgressBinder
import com.iqiyi.cola.supercompetition.binder.ChallengeGameBinder
import com.iqiyi.cola.supercompetition.binder.EmptyRankBinder
import com.iqiyi.cola.supercompetition.binder.LovePetHeaderBinder
import com.iqiyi.cola.supercompetition.binder.LovePetRankTabBinder
import com.iqiyi.cola.supercompetition.binder.RankHeaderBinder
import com.iqiyi.cola.supercompetition.binder.RankIntroBinder
import com.iqiyi.cola.supercompetition.binder.RankItemBinder
import com.iqiyi.cola.supercompetition.binder.SelfRankBinder
import com.iqiyi.cola.supercompetition.binder.SpacerBinder
import com.iqiyi.cola.supercompetition.model.LovePetInfo
import com.iqiyi.cola.supercompetition.model.RankInfo
import com.iqiyi.cola.supercompetition.widget.ChallengeGameView2
import com.iqiyi.cola.supercompetition.widget.LovePetRankTabLayout
import com.iqiyi.cola.supercompetition.widget.RankHeaderItemView
import com.iqiyi.cola.supercompetition.widget.RankItemView
import com.iqiyi.cola.user.UserProfileActivity
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util.dpToPx
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_love_pet_competition.*
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import jp.wasabeef.recyclerview.animators.FadeInAnimator

class LovePetCompetitionFragment : BaseCompetitionFragment<LovePetInfo, RankContract.Presenter>(), RankContract.View2 {

    override lateinit var presenter: RankContract.Presenter
    private lateinit var mAppConfig: AppConfig

    private lateinit var mLovePetInfo: LovePetInfo

    /**
     * The user's own rank row, or null when the presenter supplies none; it is kept so a tab
     * switch can re-render it.
     */
    private var rankState: SelfRankBinder.SelfRankItem? = null

    /**
     * Index of the selected camp tab, set from campId % 2 by showRank or from the tapped tab
     * index.
     */
    private var selectedTabIndex: Int = 0

    /**
     * Holds the subscriptions made by gameClickHandler so that clearing it in onDestroyView drops
     * lookups still in flight.
     */
    private val gameLookups = CompositeDisposable()

    companion object {
        fun newInstance() = LovePetCompetitionFragment()
    }

    /**
     * Returns the lateinit presenter, so it must not be called before onAttach has run.
     */
    override fun getValue(): RankContract.Presenter {
        return presenter
    }

    override fun inflateContentView(inflater: LayoutInflater, parent: FrameLayout): View {
        return inflater.inflate(R.layout.fragment_love_pet_competition, parent, false)
    }


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Creating the presenter here makes it exist before onViewCreated wires click handlers to
        // it; both arguments require the application context to be a QYGameApp.
        presenter = LovePetPresenter(
            this,
            CompetitionRepository.getInstance(context?.applicationContext as QYGameApp),
            (context.applicationContext as QYGameApp).loginSource
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleText?.setText(R.string.love_pet_competition)
        val headerBinder = LovePetHeaderBinder()
        val campsBinder = CampsBinder().apply {
            // Tapping a camp sends a click pingback, then asks the presenter to select the game
            // for that camp's id.
            onCampClick = {
                PingbackManager2.send(PingbackManager2.instance.buildPingback(
                    type = "20",
                    map = mapOf(
                        "rseat" to "Campchallenge_joingame",
                        "rpage" to "Campchallenge",
                        "block" to "Campchallenge_block",
                        "positon" to "0"
                    )
                ))
                presenter.selectGame(it.campId)
            }
        }
        // Type 4 is used consistently for this screen: here, in RankHeaderItem(4), in
        // RankIntroItem(..., 4) and in rankHeaderLayout.setType(4).
        val rankItemBinder = RankItemBinder(4).apply {
            // Opens the tapped user's profile only while the fragment still has a context; when
            // detached, the tap does nothing.
            onItemClick = {
                context?.let { context ->
                    PingbackManager2.send(PingbackManager2.instance.buildPingback(
                        type = "20",
                        map = mapOf(
                            "rseat" to "Campchallenge_users",
                            "rpage" to "Campchallenge",
                            "block" to "Campchallenge_block",
                            "positon" to "0"
                        )
                    ))
                    UserProfileActivity.launch(context, it.userInfo.colaId, true)
                }
            }
        }

        val introBinder = RankIntroBinder().apply {
            // Returns to MainActivity with a tab-selection action and the tab chosen by
            // MainActivity.tabForLink().
            linkClickListener = {
                val intent = Intent(context, MainActivity::class.java)
                intent.action = "com.iqiyi.cola.main.MainActivity.ACTION_TAB_SELECTION"
                intent.putExtra("current_tab", MainActivity.tabForLink())
                startActivity(intent)
            }

        }
        val challengeBinder = ChallengeGameBinder().apply {
            itemClickListener = gameClickHandler
        }
        val tabBinder = LovePetRankTabBinder().apply {
            // A tab tapped inside the list is mirrored onto the overlay rankListTab, so both tab
            // strips agree before the list is re-rendered.
            onTabSelected = { index, tab ->
                rankListTab.selectTab(index)
                tabSelectHandler(index, tab)
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(
            recyclerView.context,
            LinearLayoutManager.VERTICAL,
            false
        )
        // CampsProgressBinder is absent here because renderInfo registers it on each render with
        // the current isInit flag.
        val adapter = MultiTypeAdapter().apply {
            register(LovePetInfo::class.java, headerBinder)
            register(CampsBinder.Camps::class.java, campsBinder)
            register(ChallengeGame::class.java, challengeBinder)
            register(LovePetRankTabBinder.Tabs::class.java, tabBinder)
            register(RankIntroBinder.RankIntroItem::class.java, introBinder)
            register(SelfRankBinder.SelfRankItem::class.java, SelfRankBinder())
            register(RankHeaderBinder.RankHeaderItem::class.java, RankHeaderBinder())
            register(RankInfo::class.java, rankItemBinder)
            register(EmptyRankBinder.EmptyRankItem::class.java, EmptyRankBinder())
            register(SpacerBinder.SpacerItem::class.java, SpacerBinder())
        }
        recyclerView.adapter = adapter
        // Only the recyclerView and fragment arguments are read by onScrolled.
        recyclerView.addOnScrollListener(RankScrollListener(
            recyclerView,
            this,
            headerBinder,
            campsBinder,
            challengeBinder,
            tabBinder,
            introBinder,
            rankItemBinder
        ))
        // Configures the overlay header that the scroll listener shows over rank rows, and hides
        // its top padding view.
        rankHeaderLayout.setType(4)
        rankHeaderLayout.findViewById<View>(R.id.topPaddingView).visibility = View.GONE
    }


    /**
     * Full render used by the presenter: stores the state for later tab switches, rebuilds the
     * list with a full refresh, reports the rank change and binds the overlay challenge view.
     */
    override fun showRank(
        info: LovePetInfo,
        rankState: SelfRankBinder.SelfRankItem?,
        appConfig: AppConfig,
        previousRank: Int
    ) {
        this.mAppConfig = appConfig
        this.mLovePetInfo = info
        this.rankState = rankState
        // Picks the tab matching the user's camp, for example campId 3 gives 1, campId 2 gives 0,
        // and a null campId gives 1 % 2 = 1.
        selectedTabIndex = (info.campId ?: 1) % 2
        renderInfo(info, appConfig, rankState, selectedTabIndex)
        val challengeGame = info.challengeGame
        val currentRankNum = info.rankTopNum
        // The self rank arrives as a string, and -1 is used when there is no rank state or the
        // text is not a number.
        val previousRankNum = rankState?.rankItem?.rank?.toIntOrNull() ?: -1
        showRankChange(currentRankNum, previousRank, previousRankNum)
        // Requires info.challengeGame to be non-null; the overlay view shares gameClickHandler
        // with the in-list binder.
        challengeGameView.bind(challengeGame!!, gameClickHandler)
        setState(1, false)
    }

    /**
     * Rebuilds every list item from info; isInit is passed inverted to CampsProgressBinder, and
     * needClear decides whether notifyDataSetChanged is called here.
     */
    private fun renderInfo(
        info: LovePetInfo,
        appConfig: AppConfig,
        rankState: SelfRankBinder.SelfRankItem?,
        selectedTab: Int,
        isInit: Boolean = false,
        needClear: Boolean = true
    ) {
        val adapter = recyclerView.adapter as MultiTypeAdapter
        adapter.items.clear()
        val challengeGame = info.challengeGame!!
        // The challenge game is enabled only once the user belongs to a camp.
        challengeGame.isEnable = info.campId != null

        val items = Items().apply {
            add(info)
            if (info.campId != null) {
                // Registered on every render so the binder receives the current isInit value; it
                // is needed only in the branch with a camp.
                adapter.register(
                    CampsProgressBinder.CampsProgress::class.java,
                    CampsProgressBinder(!isInit)
                )
                add(CampsProgressBinder.CampsProgress(info.campsInfo!!, info.myRankInfo!!, info.campId!!, info.botTips))
                add(challengeGame)
                // Each camp's rank list becomes a tab, selected when index % 2 equals selectedTab;
                // with two camps and selectedTab 1, only the second tab is selected. A null name
                // becomes an empty title.
                val tabs = info.campRankInfo!!.mapIndexed { index, campRankInfo ->
                    LovePetRankTabBinder.TabItem(
                        campRankInfo.name ?: "",
                        campRankInfo.rankInfo.orEmpty().toMutableList(),
                        index % 2 == selectedTab
                    )
                }
                add(SpacerBinder.SpacerItem(DensityUtils.dp2px(this@LovePetCompetitionFragment, 8.0f)))
                add(LovePetRankTabBinder.Tabs(tabs))
                add(
                    RankIntroBinder.RankIntroItem(
                        info.challengeEndTime ?: "",
                        appConfig,
                        4
                    )
                )
                // The overlay tab strip gets the same tabs and reports selections to
                // tabSelectHandler, so it drives the same re-render as the in-list strip.
                rankListTab.bindTabItems(LovePetRankTabBinder.Tabs(tabs), tabSelectHandler)
                // tabs and campsInfo are indexed alike, so both need at least selectedTab + 1
                // entries.
                val selectedRankInfo = tabs[selectedTab]
                val selectedCamp = info.campsInfo!![selectedTab]
                // The user's own rank row appears only while the tab for the user's own camp is
                // shown.
                if (rankState != null) {
                    if (info.campId == selectedCamp.campId) {
                        add(rankState)
                    }
                }
                // An empty rank list shows an empty-state image in place of the header row and
                // entries.
                if (selectedRankInfo.rankList.isEmpty()) {
                    add(
                        EmptyRankBinder.EmptyRankItem(
                            image = R.drawable.emptystate_leaderboard_aichong,
                            textColor = R.color.color_50
                        )
                    )
                } else {
                    add(RankHeaderBinder.RankHeaderItem(4))
                    addAll(selectedRankInfo.rankList)
                }
            } else {
                // Without a camp the list shows only the header, the camp picker and a disabled
                // challenge game.
                add(CampsBinder.Camps(info.campsInfo!!))
                add(challengeGame)
            }
        }
        // When needClear is false the caller sends its own targeted change notifications after the
        // new list is assigned.
        if (needClear) {
            adapter.notifyDataSetChanged()
        }
        adapter.items = items
    }

    /**
     * Animated render: skipped once the activity is destroyed, and it renders with isInit true and
     * without a full refresh.
     */
    override fun showRank(info: LovePetInfo, rankState: SelfRankBinder.SelfRankItem?, appConfig: AppConfig) {
        if (activity?.isDestroyed != true) {
            this.mAppConfig = appConfig
            this.mLovePetInfo = info
            this.rankState = rankState
            selectedTabIndex = (info.campId ?: 1) % 2
            renderInfo(info, appConfig, rankState, selectedTabIndex, true, false)
            // Fades in the change at position 1, the item right after the header. After 500 ms the
            // animator is removed and positions from 2 onward are refreshed; with 10 items that
            // covers positions 2 to 9, a count of 8.
            recyclerView.itemAnimator = FadeInAnimator()
            val adapter = recyclerView.adapter as MultiTypeAdapter
            adapter.notifyItemChanged(1)
            DensityUtil.postDelayed(this, 500L) {
                recyclerView.itemAnimator = null
                adapter.notifyItemRangeChanged(2, adapter.items.size - 2)
            }
            val challengeGame = info.challengeGame!!
            challengeGameView.bind(challengeGame, gameClickHandler)
            setState(1, false)
        }
    }

    /**
     * No empty state is drawn for this screen.
     */
    override fun showEmpty2() {

    }

    /**
     * Clears pending game lookups before the view goes away so their callbacks never reach a
     * destroyed view.
     */
    override fun onDestroyView() {
        gameLookups.clear()
        super.onDestroyView()
    }

    /**
     * Keeps the overlay views in step with the scrolled list by probing which child lies under
     * each overlay.
     */
    class RankScrollListener(
        private val recyclerView: RecyclerView,
        private val fragment: LovePetCompetitionFragment,
        private val headerBinder: LovePetHeaderBinder,
        private val campsBinder: CampsBinder,
        private val challengeBinder: ChallengeGameBinder,
        private val tabBinder: LovePetRankTabBinder,
        private val introBinder: RankIntroBinder,
        private val rankItemBinder: RankItemBinder
    ) : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Probes at x = 0 just under the overlay challenge view's bottom edge;
            // findChildViewUnder returns null when no child is there.
            val challengeView = recyclerView?.findChildViewUnder(
                0.0f,
                fragment.challengeGameView.y + fragment.challengeGameView.height
            )
            val rankTabLayoutView =
                recyclerView?.findChildViewUnder(
                    0.0f,
                    fragment.rankListTab.y + fragment.rankListTab.height
                )
            // The header probe uses x = 16 dp.
            val rankHeaderView =
                recyclerView?.findChildViewUnder(
                    this.recyclerView.context.dpToPx(16.0f).toFloat(),
                    fragment.rankHeaderLayout.y + fragment.rankHeaderLayout.height
                )
            // If the child under the overlay has tag 37, 38 or 39, the overlay is hidden; any
            // other child, or none, shows it.
            if (challengeView?.tag == 37
                || challengeView?.tag == 38
                || challengeView?.tag == 39
            ) {
                fragment.challengeGameView.visibility = View.INVISIBLE
            } else {
                fragment.challengeGameView.visibility = View.VISIBLE
            }
            // The tab overlay uses the same test with tags 37 to 41.
            if (rankTabLayoutView?.tag == 37
                || rankTabLayoutView?.tag == 38
                || rankTabLayoutView?.tag == 39
                || rankTabLayoutView?.tag == 40
                || rankTabLayoutView?.tag == 41
            ) {
                fragment.rankListTab.visibility = View.INVISIBLE
            } else {
                fragment.rankListTab.visibility = View.VISIBLE
            }
            // The header overlay shows only while a RankItemView row lies under its bottom edge.
            if (rankHeaderView !is RankItemView) {
                fragment.rankHeaderLayout.visibility = View.INVISIBLE
            } else {
                fragment.rankHeaderLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Reads the game details on the IO thread and handles the result on the main thread. A missing
     * record throws inside map, which routes to the error branch.
     */
    private val gameClickHandler: (ChallengeGame) -> Unit = { item ->
        gameLookups.add(Single.just(item.gameId)
            .map {
                GameMetaDatabase.getInstance(activity!!).gameDetailDao.findById(it)!!
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy({
                // A missing game shows a toast and makes the presenter refresh its data.
                Toast.makeText(context, R.string.game_not_found, Toast.LENGTH_LONG).show()
                presenter.refresh()
            }, {
                val itm = MainTabTitleView.physicalItem
                // With no stamina item known, the available stamina is taken as 100.
                val remain = itm?.staminaPoints ?: 100
                // For example, a game needing 10 points with 5 remaining opens the
                // insufficient-stamina dialog and does not start the game.
                if (it.requiredSp > remain) {
                    PhysicalInsufficientDialog.show(fragmentManager!!)
                } else {
                    PingbackManager2.send(PingbackManager2.instance.buildPingback(
                        type = "20",
                        map = mapOf(
                            "rseat" to "Campchallenge_startgame",
                            "rpage" to "Campchallenge",
                            "block" to "Campchallenge_block",
                            "positon" to "0"
                        )
                    ))
                    // Starts the game through an implicit intent on a cola URI carrying the game
                    // id.
                    startActivity(Intent().apply {
                        data =
                            Uri.parse("cola://com.iqiyi.cola/game?gameId=${item.gameId}&isOpenChatRoom=1&source=7")
                    })
                }
            }
            ))
    }

    /**
     * Switching tabs re-renders the whole list with the stored info, config and rank state. That
     * state is only present after showRank has run.
     */
    private val tabSelectHandler: (Int, TabLayout.Tab) -> Unit = { index, _ ->
        selectedTabIndex = index
        renderInfo(mLovePetInfo, mAppConfig, rankState, selectedTabIndex)
    }
}
