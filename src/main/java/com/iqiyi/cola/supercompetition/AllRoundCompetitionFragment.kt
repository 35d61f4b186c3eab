/*
 * Shows the all-round competition screen as one list: a header with treasure boxes and game
 * rounds, then either an empty-rank placeholder or the caller's own rank, a rank header and
 * ranking rows. onAttach builds the presenter from the application's repository and login source.
 * The click handlers set up in onViewCreated send treasure actions and refreshes to that
 * presenter. The View2 callbacks showRank, showTreasureOpened and showTreasureClaimed rebuild the
 * adapter items or show a gold reward dialog. Because presenter is lateinit, onAttach must run
 * before any handler fires, and a scroll listener keeps a pinned rank header in step with the
 * list.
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
import com.iqiyi.cola.supercompetition.binder.AllRoundHeaderBinder
import com.iqiyi.cola.supercompetition.binder.EmptyRankBinder
import com.iqiyi.cola.supercompetition.binder.RankHeaderBinder
import com.iqiyi.cola.supercompetition.binder.RankItemBinder
import com.iqiyi.cola.supercompetition.binder.SelfRankBinder
import com.iqiyi.cola.supercompetition.model.AllRoundInfo
import com.iqiyi.cola.supercompetition.model.AwardInfo
import com.iqiyi.cola.supercompetition.model.CycleTreasureInfo
import com.iqiyi.cola.supercompetition.model.RankInfo
import com.iqiyi.cola.supercompetition.widget.RankItemView
import com.iqiyi.cola.user.UserProfileActivity
import com.iqiyi.cola.util.DensityUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_all_round_competition.*
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

/**
 * Fills the base competition screen with AllRoundInfo content and acts as the presenter's View2.
 */
class AllRoundCompetitionFragment : BaseCompetitionFragment<AllRoundInfo, CompetitionContract.Presenter>(), CompetitionContract.View2 {
    override fun inflateContentView(inflater: LayoutInflater, parent: FrameLayout): View {
        // attachToRoot is false, so the inflated view is only returned here and is not added to
        // parent by this call.
        return inflater.inflate(R.layout.fragment_all_round_competition, parent, false)
    }

    override lateinit var presenter: CompetitionContract.Presenter

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // Needs a non-null context whose application is QYGameApp, or the cast fails; after that
        // cast the second use can read context without a safe call.
        this.presenter = CompetitionPresenter(this, CompetitionRepository.getInstance(context?.applicationContext as QYGameApp), (context.applicationContext as QYGameApp).loginSource)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleText?.setText(R.string.all_round_competition)

        val headerBinder = AllRoundHeaderBinder().apply {
            // index picks which pingback is sent, and treasureStatus picks the action: 0 shows a
            // toast with the number of games still needed (treasurePosition), 1 logs and opens the
            // box, and 2 does nothing.
            treasureBoxClickListener = {
                index, treasureInfo ->
                when (treasureInfo.treasureStatus) {
                    //未达成完成游戏的条件
                    0 -> DensityUtils.showToast(this@AllRoundCompetitionFragment, "完成以下游戏${treasureInfo.treasurePosition}场后即可领取")
                    //可以领取,走领取流程
                    1 -> {
                        //半程
                        if (index == 0) {
                            // For example, index 0 sends rseat "AllChampion_half win" and any
                            // other index sends "AllChampion_allwin"; the remaining pingback
                            // fields are the same.
                            PingbackManager2.send(PingbackManager2.instance.buildPingback(
                                    type = "20", map = mapOf(
                                    "rseat" to "AllChampion_half win",
                                    "rpage" to "AllChampion",
                                    "block" to "AllChampion_block",
                                    "positon" to "0"
                            )))
                        } else {
                            //全程
                            PingbackManager2.send(PingbackManager2.instance.buildPingback(
                                    type = "20", map = mapOf(
                                    "rseat" to "AllChampion_allwin",
                                    "rpage" to "AllChampion",
                                    "block" to "AllChampion_block",
                                    "positon" to "0"
                            )))
                        }

                        // The numeric treasureId is passed to the presenter as a string.
                        presenter.openTreasure(treasureInfo.treasureId.toString())
                    }
                    //无反应
                    2 -> {
                    }
                }
            }
            // completedStatus 0 shows the not-available toast, 1 looks up the game and tries to
            // start it, and 2 does nothing.
            roundClickListener = {
                gameInfo ->
                when (gameInfo.completedStatus) {
                    0 -> DensityUtils.showToast(this@AllRoundCompetitionFragment, getString(R.string.cycle_game_not_available))
                    1 -> {
                        // The database lookup runs on the io scheduler and its result is handled
                        // on the main thread. A missing row (findById returning null) or a
                        // detached activity throws inside map, which goes to onError: it shows a
                        // toast and asks the presenter to refresh.
                        Single.just(gameInfo.gameId)
                                .map {
                                    GameMetaDatabase.getInstance(activity!!)
                                            .gameDetailDao
                                            .findById(it)!!
                                }
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeBy(
                                        onError = {
                                            Toast.makeText(context, R.string.game_not_found, Toast.LENGTH_LONG).show()
                                            presenter.refresh()
                                        },
                                        onSuccess = { gameDetail ->
                                            // 体力不足时提示, 否则进入游戏
                                            val physicalItem = MainTabTitleView.physicalItem
                                            val staminaPoints = physicalItem?.staminaPoints ?: 100
                                            if (gameDetail.requiredSp > staminaPoints) {
                                                // Stamina falls back to 100 when no physical item is
                                                // known. The check is strictly greater-than: with no
                                                // item, requiredSp 120 shows this dialog, while 100
                                                // or 80 starts the game.
                                                PhysicalInsufficientDialog.show(fragmentManager!!)
                                            } else {
                                                PingbackManager2.send(PingbackManager2.instance.buildPingback(
                                                        type = "20", map = mapOf(
                                                        "rseat" to "AllChampion_startgame",
                                                        "rpage" to "AllChampion",
                                                        "block" to "AllChampion_block",
                                                        "positon" to "0"
                                                )))
                                                //点击跳转到游戏
                                                startActivity(Intent().apply {
                                                    data = Uri.parse("cola://com.iqiyi.cola/game?gameId=${gameInfo.gameId.toString()}&isOpenChatRoom=1&source=4")
                                                })
                                            }
                                        })
                    }
                    2 -> {

                    }
                }
            }
            // Round treasure boxes use the same statuses as the header boxes but call
            // claimTreasure instead of openTreasure.
            gameClickListener = {
                cycleTreasureInfo: CycleTreasureInfo ->
                when (cycleTreasureInfo.treasureStatus) {
                    0 -> DensityUtils.showToast(this@AllRoundCompetitionFragment, getString(R.string.cycle_treasure_box_not_available))
                    1 -> {
                        PingbackManager2.send(PingbackManager2.instance.buildPingback(
                                type = "20", map = mapOf(
                                "rseat" to "AllChampion_roundbox",
                                "rpage" to "AllChampion",
                                "block" to "AllChampion_block",
                                "positon" to "0"
                        )))
                        presenter.claimTreasure(cycleTreasureInfo.treasureId.toString())
                    }
                    //无反应
                    2 -> {
                    }

                }
            }
            // Goes back to MainActivity with the tab-selection action and MainActivity.defaultTab
            // as the tab to show.
            linkClickListener = {_ ->
                startActivity(Intent(context, MainActivity::class.java)
                        .setAction("com.iqiyi.cola.main.MainActivity.ACTION_TAB_SELECTION")
                        .putExtra("current_tab", MainActivity.defaultTab))
            }
        }
        val rankItemBinder = RankItemBinder().apply {
            onItemClick = { rankInfo ->
                context?.let {
                    UserProfileActivity.launch(it, rankInfo.userInfo.colaId, true)
                }
            }
        }

        // Every item class that showRank adds must be registered here, because an item with no
        // registered binder cannot be shown.
        with(recyclerView) {
            layoutManager = LinearLayoutManager(context)
            adapter = MultiTypeAdapter().apply {
                register(AllRoundHeaderBinder.AllRoundHeaderItem::class.java, headerBinder)
                register(RankInfo::class.java, rankItemBinder)
                register(RankHeaderBinder.RankHeaderItem::class.java, RankHeaderBinder())
                register(EmptyRankBinder.EmptyRankItem::class.java, EmptyRankBinder())
                register(SelfRankBinder.SelfRankItem::class.java, SelfRankBinder())
            }
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Looks for the child at x 0, y equal to the pinned header's height. If a
                    // ranking row lies there, the rows have scrolled under the header, so it is
                    // shown; otherwise it is hidden with INVISIBLE, which keeps its layout space,
                    // unlike GONE.
                    recyclerView?.findChildViewUnder(0f, rankHeaderLayout.height.toFloat())
                            .let { view ->
                                if (view is RankItemView) {
                                    rankHeaderLayout.visibility = View.VISIBLE

                                } else {
                                    rankHeaderLayout.visibility = View.INVISIBLE
                                }
                            }
                }
            })
        }
        rankHeaderLayout.applyHeaderMargins()
    }


    /**
     * Rebuilds the whole list on every call, in this order: the header, then either the empty
     * placeholder or the optional self rank, the rank header and the remaining rows.
     */
    override fun showRank(info: AllRoundInfo, selfRank: SelfRankBinder.SelfRankItem?, appConfig: AppConfig, rank: Int) {
        // The first entry is left out of the rows below the header; an empty rankInfoList gives
        // no rows, and with 4 entries only entries 1..3 are listed.
        val restRanks = info.rankInfoList!!.drop(1)
        with(recyclerView) {
            with(this.adapter as MultiTypeAdapter) {
                // Clears the adapter's current list before a new Items list replaces it, then
                // notifyDataSetChanged redraws every row.
                items.clear()
                val adapterItems = Items()
                adapterItems.add(AllRoundHeaderBinder.AllRoundHeaderItem(info, appConfig))
                if (restRanks.isEmpty()) {
                    adapterItems.add(EmptyRankBinder.EmptyRankItem())
                } else {
                    if (selfRank != null) {
                        adapterItems.add(selfRank)
                    }
                    adapterItems.add(RankHeaderBinder.RankHeaderItem())
                    adapterItems.addAll(restRanks)
                }
                setItems(adapterItems)
                notifyDataSetChanged()
                // The self rank is stored as text and parsed here: "12" gives 12, while a missing
                // self rank or non-numeric text gives -1.
                showRankChange(info.rankTopLimit, rank, selfRank?.rankItem?.rank?.toIntOrNull()
                        ?: -1)
            }
        }
        setState(1, false)
    }

    override fun showTreasureOpened(awardInfo: AwardInfo) {
        // Shows a reward dialog with the awarded gold coin amount, using the same dialog and tag
        // as showTreasureClaimed.
        GetRewardDialog.createWithGold(awardInfo.goldCoinAmount).show(fragmentManager, "GoldLotteryVipDialogfragment")
    }


    override fun showTreasureClaimed(awardInfo: AwardInfo) {
        GetRewardDialog.createWithGold(awardInfo.goldCoinAmount).show(fragmentManager, "GoldLotteryVipDialogfragment")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Returns a fragment with no arguments Bundle; everything it shows comes through the
         * presenter after attach.
         */
        fun create(): AllRoundCompetitionFragment {
            return AllRoundCompetitionFragment()
        }
    }

}
