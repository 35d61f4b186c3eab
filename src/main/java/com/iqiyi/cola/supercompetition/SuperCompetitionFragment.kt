/*
 * Shows the streak competition screen as one scrolling multi-type list plus two floating views: a
 * challenge game card and a rank header. The presenter is built in onAttach, before onViewCreated
 * registers the binders and click handlers that call it. The presenter then calls showRank to
 * rebuild the rows in a fixed order, and showTreasure to show a gold reward dialog. A scroll
 * listener shows or hides the floating views depending on which list row lies beneath them. The
 * challenge click loads the game record off the main thread and checks stamina before launching
 * the game.
 */
package com.iqiyi.cola.supercompetition

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.goldlottery.GetRewardDialog
import com.iqiyi.cola.login.model.AppConfig
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.main.MainTabTitleView
import com.iqiyi.cola.main.PhysicalInsufficientDialog
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.pingback.send
import com.iqiyi.cola.supercompetition.b.CompetitionRepository
import com.iqiyi.cola.supercompetition.binder.CompactChallengeGameBinder
import com.iqiyi.cola.supercompetition.binder.EmptyRankBinder
import com.iqiyi.cola.supercompetition.binder.EmptyRankBinder.EmptyRankItem
import com.iqiyi.cola.supercompetition.binder.RankHeaderBinder
import com.iqiyi.cola.supercompetition.binder.RankHeaderBinder.RankHeaderItem
import com.iqiyi.cola.supercompetition.binder.RankIntroBinder
import com.iqiyi.cola.supercompetition.binder.RankIntroBinder.RankIntroItem
import com.iqiyi.cola.supercompetition.binder.RankItemBinder
import com.iqiyi.cola.supercompetition.binder.SelfRankBinder
import com.iqiyi.cola.supercompetition.binder.SelfRankBinder.SelfRankItem
import com.iqiyi.cola.supercompetition.binder.StreakHeaderBinder
import com.iqiyi.cola.supercompetition.model.AwardInfo
import com.iqiyi.cola.supercompetition.model.ProgressTreasureInfo
import com.iqiyi.cola.supercompetition.model.RankInfo
import com.iqiyi.cola.supercompetition.model.StreaksInfo
import com.iqiyi.cola.supercompetition.widget.ChallengeGameView
import com.iqiyi.cola.supercompetition.widget.RankHeaderItemView
import com.iqiyi.cola.user.UserProfileActivity
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util.dpToPx
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_streaks_competition.*
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class SuperCompetitionFragment : BaseCompetitionFragment<StreaksInfo, StreakContract.Presenter>(), StreakContract.View2 {

    companion object {
        fun newInstance(): SuperCompetitionFragment {
            return SuperCompetitionFragment()
        }
    }

    /**
     * Assigned only in onAttach, so using it before the fragment is attached throws because it is
     * lateinit.
     */
    override lateinit var presenter: StreakContract.Presenter

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Uses the application context cast to QYGameApp for both the repository singleton and the
        // loginSource.
        presenter = StreakPresenter(
                this,
                CompetitionRepository.getInstance(context?.applicationContext as QYGameApp),
                (context.applicationContext as QYGameApp).loginSource)
    }

    /**
     * Used by both the list's challenge row and the floating challengeGameView, so both entries
     * behave the same. The game lookup runs on the io scheduler. If findById returns null, the !!
     * throws and the onError branch shows a toast and asks the presenter to refresh.
     */
    private val onChallengeClick: (ChallengeGame) -> Unit = { challengeGame ->
        Single.just(challengeGame.gameId).map {
            GameMetaDatabase.getInstance(activity!!).gameDetailDao.findById(it)!!
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            Toast.makeText(context, R.string.game_not_found, Toast.LENGTH_LONG).show()
                            presenter.refresh()
                        },
                        onSuccess = { it ->
                            var cachedPhy = MainTabTitleView.physicalItem?.staminaPoints
                                    ?: 100
                            if (it.requiredSp > cachedPhy)
                                PhysicalInsufficientDialog.show(fragmentManager!!)
                            else {
                                // The click pingback is sent only on the launch path, just before
                                // the game activity starts.
                                PingbackManager2.instance.buildPingback(
                                        type = "20", map = mapOf("rseat" to "KeepChampion_startgame",
                                        "rpage" to "KeepChampion",
                                        "block" to "KeepChampion_block",
                                        "positon" to "0")
                                ).send()
                                val intent = Intent()
                                // The game is opened by an implicit intent, with the gameId put
                                // into the URI query.
                                intent.data = Uri.parse("cola://com.iqiyi.cola/game" +
                                        "?gameId=${challengeGame.gameId}&isOpenChatRoom=1&source=5")
                                startActivity(intent)
                            }
                        }
                )
    }

    override fun inflateContentView(inflater: LayoutInflater, parent: FrameLayout): View {
        return inflater.inflate(R.layout.fragment_streaks_competition, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleText?.setText(R.string.streak_competition)

        val streakHeaderBinder = StreakHeaderBinder()
        // Status 0 shows a toast built from treasurePosition. Status 1 logs a seat key for the
        // slot position and asks the presenter to receive the treasure. Status 2 and any other
        // value do nothing.
        streakHeaderBinder.onItemClick = (object : (Int, ProgressTreasureInfo) -> Unit {
            override fun invoke(position: Int, progress: ProgressTreasureInfo) {
                when (progress.treasureStatus) {
                    0 -> DensityUtils.showToast(this@SuperCompetitionFragment, "完成以下游戏${progress.treasurePosition}场后即可领取")
                    1 -> {
                        PingbackManager2.instance.buildPingback(
                                type = "20", map = mapOf("rseat" to getSeatKey(position),
                                "rpage" to "KeepChampion",
                                "block" to "KeepChampion_block",
                                "positon" to "0")
                        ).send()

                        presenter.receiveTreasure(progress.treasureId.toString())
                    }
                    2 -> {
                    }
                }
            }

        })
        val rankItemBinder = RankItemBinder(style = 3)
        rankItemBinder.onItemClick = (object : (RankInfo) -> Unit {
            override fun invoke(rankInfo: RankInfo) {
                // A null context means the fragment is detached, so the click is ignored.
                context?.let {
                    UserProfileActivity.launch(it, rankInfo.userInfo.colaId, true)
                }
            }
        })

        val streakIntroBinder = RankIntroBinder()
        // The clicked argument is ignored. MainActivity is reopened with the tab-selection action
        // and the friend tab index as an extra.
        streakIntroBinder.linkClickListener = { _ ->
            val intent = Intent(context, MainActivity::class.java)
            intent.action = "com.iqiyi.cola.main.MainActivity.ACTION_TAB_SELECTION"
            intent.putExtra("current_tab", MainActivity.friendTabIndex)
            startActivity(intent)
        }
        val challengeGameBinder = CompactChallengeGameBinder()
        challengeGameBinder.itemClickListener = onChallengeClick

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
        // Each item class that showRank puts in the list needs a binder registered here, or the
        // adapter has nothing to render it with.
        recyclerView.adapter = MultiTypeAdapter().apply {
            register(StreaksInfo::class.java, streakHeaderBinder)
            register(ChallengeGame::class.java, challengeGameBinder)

            register(SelfRankItem::class.java, SelfRankBinder())
            register(RankIntroItem::class.java, streakIntroBinder)
            register(RankHeaderItem::class.java, RankHeaderBinder())
            register(RankInfo::class.java, rankItemBinder)
            register(EmptyRankItem::class.java, EmptyRankBinder())
        }

        // Hide the floating views while the list shows the matching row beneath them
        recyclerView.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // This runs on every scroll event. It probes the child at x 0, right below
                        // the bottom edge of the floating challenge view. A row tagged 31 or 32
                        // there hides the view, and any other row or none shows it.
                        val challViewChildUnder = recyclerView?.findChildViewUnder(0f, challengeGameView.y + challengeGameView.height)

                        if (challViewChildUnder?.tag == 32 || challViewChildUnder?.tag == 31) {
                            challengeGameView.visibility = View.INVISIBLE
                        } else {
                            challengeGameView.visibility = View.VISIBLE
                        }
                        // The logic is the reverse of the challenge view. The floating rank header
                        // is visible only when the row below it at x 16dp carries tag 36, and it
                        // is invisible otherwise, including when no row is found.
                        val rankHeaderUnder = recyclerView?.findChildViewUnder(this@SuperCompetitionFragment.recyclerView.context.dpToPx(16f).toFloat(), rankHeaderLayout.y + rankHeaderLayout.height)

                        if (rankHeaderUnder?.tag == 36) {
                            rankHeaderLayout.visibility = View.VISIBLE
                        } else {
                            rankHeaderLayout.visibility = View.INVISIBLE
                        }
                    }
                }
        )
        // Uses the same type value 3 that showRank passes to RankHeaderItem and RankIntroItem.
        rankHeaderLayout.setType(type = 3)
        rankHeaderLayout.findViewById<View>(R.id.topPaddingView).visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Rebuilds the whole list in this order: info header, streak match game, intro, then either
     * the empty-state item or the optional self rank, the rank header and the ranks. For example,
     * 3 rankInfoList entries plus a selfRankItem give 3 + 2 + 2 = 7 rows. rankInfoList and
     * streakMatchGame must be non-null, or the !! throws.
     */
    override fun showRank(info: StreaksInfo, selfRankItem: SelfRankItem?, appConfig: AppConfig, rightCount: Int) {
        val startOfRankList = 1
        // Entry 0 is left out of the list rows; an empty rankInfoList gives no rows, e.g. 5
        // entries give 4 rows.
        val rankList = info.rankInfoList!!.drop(startOfRankList)

        val adapter = recyclerView.adapter as MultiTypeAdapter
        // Old rows are cleared before setItems swaps in the new list, and notifyDataSetChanged
        // redraws every row.
        adapter.items.clear()
        val items = Items()
        items.add(info)
        items.add(info.streakMatchGame!!)

        // A null challengeEndTime is passed on as an empty string.
        val rankIntroItem = RankIntroItem(info.challengeEndTime ?: "",
                appConfig, type = 3)
        items.add(rankIntroItem)
        if (rankList.isEmpty()) {
            val emptyRankItem = EmptyRankItem(R.drawable.emptystate_leaderboard_type_2)
            items.add(emptyRankItem)
        } else {
            selfRankItem?.let {
                items.add(it)
            }
            items.add(RankHeaderItem(3))
            items.addAll(rankList)
        }

        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        val rankTopNum = info.rankTopNum
        // A missing self item or non-numeric rank text gives -1. For example, "12" gives 12 and
        // "-" gives -1.
        val myRank = selfRankItem?.rankItem?.rank?.toIntOrNull() ?: -1
        showRankChange(rankTopNum, rightCount, myRank)

        // The floating card gets the same game and handler as the list row, so it stays in sync
        // after every refresh.
        challengeGameView.bind(info.streakMatchGame!!, onChallengeClick)
        setState(1, false)
    }


    /**
     * Shows the reward dialog with the awarded gold coin amount, through the fragment's own
     * fragmentManager.
     */
    override fun showTreasure(awardInfo: AwardInfo) {
        GetRewardDialog.createWithGold(awardInfo.goldCoinAmount).show(fragmentManager, "GoldLotteryVipDialogfragment")
    }

    /**
     * Maps a treasure slot position to the pingback seat key. Positions without an explicit case
     * follow the default pattern, for example 5 gives KeepChampion_5wins.
     */
    private fun getSeatKey(position: Int): String {
        return when (position) {
            2 -> "KeepChampion_2wins"
            3 -> "KeepChampion_3wins"
            4 -> "KeepChampion_4wins"
            6 -> "KeepChampion_6wins"
            10 -> "KeepChampion_102wins"
            else -> "KeepChampion_${position}wins"
        }
    }

}
