/*
 * Shows a weekly competition screen: a horizontal gallery of games, a rank list for the selected
 * game, the user's own rank row, and reward and rules dialogs. The fragment creates a
 * CompetitionRewardPresenter in onAttach with itself as the view. It then sends the presenter user
 * actions such as resume, retry, game selection and dialog results, and the presenter calls back
 * into the show* methods to fill the views. Both RecyclerViews must be set up before the first
 * rank request, which is delayed by 800 ms after the view is created. Subclasses supply
 * useStatusBarPadding(), whose value is passed with every presenter call, and may override
 * gotoLastWeekRank.
 */
package com.iqiyi.cola.supercompetition

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.PageStateFragment
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.pingback.send
import com.iqiyi.cola.supercompetition.binder.GameItemBinder
import com.iqiyi.cola.supercompetition.binder.RankItemBinder
import com.iqiyi.cola.supercompetition.b.CompetitionRepository
import com.iqiyi.cola.supercompetition.model.GameRank
import com.iqiyi.cola.supercompetition.model.RankInfo
import com.iqiyi.cola.supercompetition.model.WeeklyCompetitionInfo
import com.iqiyi.cola.supercompetition.model.WeeklyRewardInfo
import com.iqiyi.cola.user.UserProfileActivity
import com.iqiyi.cola.util.dpToPx
import com.iqiyi.cola.util.runDelayed
import com.iqiyi.net.ApiException
import com.iqiyi.net.ErrorCode
import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.android.synthetic.main.fragment_weekly_competition.*
import kotlinx.android.synthetic.main.fragment_weekly_competition.view.*
import kotlinx.android.synthetic.main.fragment_weekly_competition_title_bar.view.*
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import kotlin.math.absoluteValue

abstract class BaseWeeklyCompetitionFragment : PageStateFragment(), SuperCompetitionContract.View2 {

    /**
     * Assigned in onAttach; any call that reaches the presenter before attach throws because the
     * property is lateinit.
     */
    lateinit var presenter: SuperCompetitionContract.Presenter
    /**
     * Written only by showLoading and read only by isActive, so the presenter gets back whatever
     * flag it last set.
     */
    var loading: Boolean = false

    override fun getValue(): SuperCompetitionContract.Presenter = presenter

    /**
     * True once a rank list has been shown, so later game switches skip the loading indicator.
     */
    override fun isActive(): Boolean = loading

    override fun showLoading(active: Boolean) {
        loading = active
    }

    override fun setValue(message: String) {

    }


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Needs a non-null context whose application is QYGameApp; otherwise this throws.
        val application = context!!.applicationContext as QYGameApp
        // Passing this as the view makes the presenter's results arrive through showInfo,
        // showRank, showRankList, showReward and showError below.
        presenter = CompetitionRewardPresenter(
                CompetitionRepository.getInstance(application),
                this
        )
    }

    override fun inflateTitleBar(inflater: LayoutInflater, parent: FrameLayout): View {
        // The two-argument inflate attaches the layout to parent and returns parent, so titleBar
        // is the FrameLayout itself and the synthetic lookups search inside it.
        val titleBar = inflater.inflate(R.layout.fragment_weekly_competition_title_bar, parent)
        leftButton = titleBar.leftBtn.apply {
            setOnClickListener {
                activity?.onBackPressed()
            }
        }
        rightTextButton = titleBar.rightTextBtn
        titleText = titleBar.tv_title
        return titleBar
    }

    override fun inflateContentView(inflater: LayoutInflater, parent: FrameLayout): View {
        return inflater.inflate(R.layout.fragment_weekly_competition, parent, false)
    }

    override fun inflateErrorView(inflater: LayoutInflater, parent: FrameLayout): View {
        return super.inflateErrorView(inflater, parent).apply {
            setErrorIconRes(R.drawable.emptystate_leaderboard_zhousai)
        }
    }


    /**
     * Makes the same presenter call as onRetry, so subclasses can force a reload without going
     * through the error state.
     */
    open fun refreshRank() {
        presenter.onRankSelected(useStatusBarPadding())
    }

    override fun onRetry() {
        super.onRetry()
        presenter.onRankSelected(useStatusBarPadding())
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so the presenter is told about the tab again
        // each time the page returns.
        presenter.onTabChanged(useStatusBarPadding())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerViews()
        GlideApp.with(this)
                .load(R.drawable.anim_loading)
                .into(listLoadingIndicatorIv)
        // The first rank request waits 800 ms; setupRecyclerViews has already run, so the adapters
        // exist when results arrive.
        runDelayed(800L) {
            presenter.onRankSelected(useStatusBarPadding())
        }
    }

    abstract fun useStatusBarPadding(): Int

    private fun setupRecyclerViews() {
        mGameRv.apply {
            // The null check makes setup happen once per view, so binders are not registered twice
            // and the adapter is not replaced if this runs again.
            if (layoutManager == null) {
                layoutManager = GalleryLayoutManager(GalleryLayoutManager.HORIZONTAL)
                        .apply {
                            setItemTransformer(GalleryScaleTransformer)
                            setOnItemSelectedListener { _, item, _ ->
                                (item.getTag(R.id.bind_data) as? GameRank)?.let {
                                    presenter.onItemClicked(it, useStatusBarPadding())
                                }
                            }
                        }
                adapter = MultiTypeAdapter().apply {
                    items = Items()
                    register(GameRank::class.java, GameItemBinder().apply {
                        // A click does not call the presenter directly; it only smooth-scrolls the
                        // gallery to the clicked position.
                        clickListener = { _, position ->
                            mGameRv.layoutManager?.smoothScrollToPosition(mGameRv, null, position)
                        }
                    })
                }
            }
        }

        rankListRv.apply {
            if (layoutManager == null) {
                layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                adapter = MultiTypeAdapter().apply {
                    items = Items()
                    register(RankInfo::class.java, RankItemBinder(
                            style = 6,
                            isSelfItem = { (it.userInfo.colaId == ((context?.applicationContext as QYGameApp?)?.loginSource?.getCurrentUser()?.colaId)) },
                            showMargin = false).apply {
                        onItemClick = {
                            showUserProfile(it.userInfo.colaId)
                        }
                    })
                }
            }
        }

    }

    private object GalleryScaleTransformer : GalleryLayoutManager.ItemTransformer {
        override fun transformItem(layoutManager: GalleryLayoutManager?, item: View, fraction: Float) {
            Log.d("WeeklyCompetition", "setItemTransformer: $fraction")
            // Centering the pivot makes the item grow and shrink around its middle rather than its
            // top-left corner.
            item.pivotX = item.width.toFloat() / 2
            item.pivotY = item.height.toFloat() / 2
            // Worked values: fraction 0 gives 1.2, fraction ±0.5 gives 1.1, and fraction ±1 gives
            // 1.0, so the centred item is drawn largest.
            val scale = 1.2f - fraction.absoluteValue * 0.2f
            item.scaleX = scale
            item.scaleY = scale
        }
    }


    override fun showInfo(info: WeeklyCompetitionInfo) {
        // The codes passed to setState here are 1 for loaded info, 2 in showEmpty and -1 in
        // showError.
        setState(1)
        val gameList = info.gameRankList
        // A missing argument or missing arguments bundle both give 0, which findTargetPosition
        // treats as having no target game.
        val targetId = arguments?.getInt("com.iqiyi.cola.supercompetition.BaseWeeklyCompetitionFragment.TARGET_GAME_ID", 0) ?: 0
        val targetPosition = findTargetPosition(gameList.orEmpty(), targetId)
        mGameRv.run {
            (adapter as? MultiTypeAdapter)?.apply {
                // The adapter's list is replaced in place; a null gameRankList leaves it empty.
                items.clear()
                (items as Items).addAll(gameList.orEmpty())
            }
            (layoutManager as? GalleryLayoutManager)?.apply {
                setCallbackInFling(true)

                // The gallery is attached at the computed position so that game starts centred.
                attach(this@run, targetPosition)
            }
            adapter?.notifyDataSetChanged()
        }

        // When rewards are still unclaimed, this asks the presenter (not this fragment) to retry,
        // which can lead to showReward.
        if (info.leftRewardNum > 0) {
            presenter.onRetry()
        }
        tipsTv.setOnClickListener {
            PingbackManager2.instance.buildPingback(
                    type = "20",
                    map = mapOf(
                            "rpage" to "colaweekrank",
                            "block" to "colaweekrank_weeknow",
                            "rseat" to "detail",
                            "position" to "0",
                            "r" to "")).send()
            // A null ruleTip opens the dialog with an empty rules string.
            RulesDialogFragment.newInstance(rules = info.ruleTip ?: "")
                    .show(fragmentManager, "WeeklyCompetitionRulesDialog")
        }
    }

    // Without a target game, picks the game with the best non-zero rank; otherwise the last game matching the target id.
    private fun findTargetPosition(gameList: List<GameRank>, targetId: Int): Int {
        return if (targetId == 0) {
            var bestRank = 10000
            gameList.foldIndexed(0) { index, acc, item ->
                if (item.rank != 0 && item.rank < bestRank) {
                    bestRank = item.rank
                    index
                } else {
                    acc
                }
            }
        } else {
            var position = 0
            for (index in 0 until gameList.size) {
                if (gameList[index].gameId == targetId) {
                    position = index
                }
            }
            position
        }
    }

    override fun showEmpty() {
        setState(2)
    }

    override fun hideLoading() {
        // Shows the empty group in place of the rank list and leaves the loading indicator as it
        // was.
        emptyGroup.visibility = View.VISIBLE
        rankListGroup.visibility = View.GONE
    }

    override fun showRank(gameRank: GameRank, selfRankItem: RankInfo) {
        // Only the self-rank row changes here; gameRank supplies the game id for that row's play
        // button.
        updateSelfRank(selfRankItem, gameRank)
    }

    override fun showRankList(rankItem: List<RankInfo>, gameRank: GameRank) {
        rankListRv.run {
            (adapter as? MultiTypeAdapter)?.let { adapter -> updateRankAdapter(adapter, rankItem) }
            adapter?.notifyDataSetChanged()
        }

    }

    override fun showContent(showLoading: Boolean) {
        // With showLoading false the list is shown but the empty group is left alone, because
        // updateRankAdapter decides it from the list contents.
        listLoadingIndicatorIv.visibility = if (showLoading) View.VISIBLE else View.GONE
        rankListGroup.visibility = if (showLoading) View.GONE else View.VISIBLE
        if (showLoading) {
            emptyGroup.visibility = View.GONE
        }
    }

    private fun updateRankAdapter(adapter: MultiTypeAdapter, rankItem: List<RankInfo>) {
        // An empty result clears the old rows, so a previous game's ranking never stays visible
        // behind the empty group.
        if (rankItem.isNotEmpty()) {
            emptyGroup.visibility = View.GONE
            val items = adapter.items as Items
            items.clear()
            items.addAll(rankItem)
        } else {
            (adapter.items as Items).clear()
            emptyGroup.visibility = View.VISIBLE

        }
    }

    override fun showReward(rewardInfo: WeeklyRewardInfo) {
        PingbackManager2.instance.buildPingback(
                type = "22",
                map = mapOf(
                        "rpage" to "colaweekrankpop",
                        "ce" to "",
                        "hu" to "")).send()
        WeeklyRewardDialogFragment.newInstance(rewardInfo, useStatusBarPadding()).apply {
            // Result codes from the reward dialog: 2 opens the VIP tab, 0 may open last week's
            // ranking, and 1 retries while rewards remain; any other code does nothing.
            callback = { resultCode ->
                when (resultCode) {
                    2 -> {
                        PingbackManager2.instance.buildPingback(
                                type = "20",
                                map = mapOf(
                                        "rpage" to "colaweekrank",
                                        "block" to "colaweekrank_pop",
                                        "rseat" to "patchuse",
                                        "position" to "0",
                                        "r" to "")).send()
                        startVipTabActivity()
                    }
                    0 -> {
                        PingbackManager2.instance.buildPingback(
                                type = "20",
                                map = mapOf(
                                        "rpage" to "colaweekrank",
                                        "block" to "colaweekrank_pop",
                                        "rseat" to "checkbefore",
                                        "position" to "0",
                                        "r" to "")).send()

                        // Last week's ranking is opened only when useStatusBarPadding() is not 1;
                        // the pingback is sent either way.
                        if (useStatusBarPadding() != 1) {
                            gotoLastWeekRank()
                        }
                    }
                    1 -> {
                        if (rewardInfo.leftRewardNum > 0) {
                            presenter.onRetry()
                        }
                    }
                }
            }
        }
                .show(fragmentManager, "WeeklyRewardDialog")
    }

    private fun showUserProfile(colaId: String) {
        // Returns without launching when the fragment is detached and has no context.
        UserProfileActivity.launch(context ?: return, colaId, true)
    }

    private fun startVipTabActivity() {
        startActivity(Intent(context, MainActivity::class.java).apply {
            // MainActivity is started with this action string instead of extras.
            action = "change_to_win_vip_tab"
        })

    }

    override fun showError(throwable: Throwable) {
        Log.w("WeeklyCompetition", "onError: $throwable")
        if (throwable is ApiException) {
            // Only these two server codes show the server's own message; every other failure, API
            // or not, shows the fixed retry text. All branches end in state -1.
            if (throwable.code == ErrorCode.profileUnedited.code || throwable.code == ErrorCode.parseError.code ) {
                setErrorMessage(throwable.errMessage)
                setState(-1)
            } else {
                setErrorMessage("加载失败,点击页面重试")
                setState(-1)
            }
        } else {
            setErrorMessage("加载失败,点击页面重试")
            setState(-1)
        }
    }

    /**
     * Called only for ranks 1 to 3, so rank 3 gets the copper medal.
     */
    private fun getRankMedalRes(rank: Int) = when (rank) {
        1 -> R.drawable.match_gold
        2 -> R.drawable.match_silver
        else -> R.drawable.match_copper
    }

    private fun updateSelfRank(selfRankItem: RankInfo, rankGame: GameRank) {
        // The rank arrives as a string. For example, "2" shows the silver medal, "12" shows the
        // text "12", and "0", "-3" or non-numeric text show the out-of-rank label.
        val rank = selfRankItem.rank.toIntOrNull()
        if (rank == null) {
            selfRankView.rankIv.visibility = View.INVISIBLE
            selfRankView.rankTv.visibility = View.VISIBLE
            selfRankView.rankTv.text = getText(R.string.str_out_of_rank)
        } else {
            if (rank in 1..3) {
                selfRankView.rankIv.visibility = View.VISIBLE
                selfRankView.rankTv.visibility = View.INVISIBLE

                GlideApp.with(this)
                        .load(getRankMedalRes(rank))
                        .into(selfRankView.rankIv)
            } else if (rank >= 4 && rank <= Int.MAX_VALUE) {
                selfRankView.rankIv.visibility = View.INVISIBLE
                selfRankView.rankTv.visibility = View.VISIBLE
                selfRankView.rankTv.text = selfRankItem.rank
            } else {
                selfRankView.rankIv.visibility = View.INVISIBLE
                selfRankView.rankTv.visibility = View.VISIBLE
                selfRankView.rankTv.text = getText(R.string.str_out_of_rank)
            }
        }
        GlideApp.with(this)
                .load(selfRankItem.userInfo.userIcon)
                .transform(RoundedCornersTransformation(
                        context!!.dpToPx(21.0f),
                        0,
                        RoundedCornersTransformation.CornerType.ALL))
                .into(selfRankView.rankUserPortraitIv)

        GlideApp.with(this)
                .load(
                        if (selfRankItem.userInfo.sex == 1) {
                            R.drawable.ic_user_gender_male
                        } else {
                            R.drawable.ic_user_gender_female
                        }
                )
                .into(selfRankView.rankUserGenderIv)

        selfRankView.nickName.text = selfRankItem.userInfo.nickName
        // The DIN font is loaded from assets every time the self row updates.
        selfRankView.roundInfo.typeface = Typeface.createFromAsset(context?.assets, "fonts/DIN-Bold.otf")
        selfRankView.roundInfo.text = selfRankItem.extendInfo

        selfRankView.startGameBtn.setOnClickListener {
            PingbackManager2.instance.buildPingback(
                    type = "20",
                    map = mapOf(
                            "rpage" to "colaweekrank",
                            "block" to "colaweekrank_weeknow",
                            "rseat" to "play",
                            "position" to "0",
                            "r" to "${rankGame.gameId}")).send()
            startActivity(Intent().apply {
                // Opens the game through an implicit deep-link intent that carries the selected
                // game's id.
                data = Uri.parse("cola://com.iqiyi.cola/game?gameId=${rankGame.gameId}&source=8")
            })
        }
    }

    /**
     * No-op by default; subclasses override it to open last week's ranking, and the rank argument
     * defaults to 0.
     */
    open fun gotoLastWeekRank(rank: Int = 0) {}

    companion object {}

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
