/*
 * Shows a championship screen as one RecyclerView of mixed rows, filled by showRank when the
 * presenter delivers data, plus two floating views, a challenge game card and a rank header, whose
 * visibility follows scrolling. onAttach builds the SuperCompetitionPresenter, and onViewCreated
 * registers one binder for each row type. showRank rebuilds the item list, binds the floating card
 * and reports the rank change. A game tap, from either the list row or the floating card, goes
 * through one shared handler: it looks up the game record on an io thread, checks stamina and then
 * opens the game by deep link. Retry asks the presenter to refresh, and pending lookups are
 * disposed when the view is destroyed.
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
import com.iqiyi.cola.login.model.AppConfig
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.main.MainTabTitleView
import com.iqiyi.cola.main.PhysicalInsufficientDialog
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.supercompetition.b.CompetitionRepository
import com.iqiyi.cola.supercompetition.binder.CompactChallengeGameBinder
import com.iqiyi.cola.supercompetition.binder.EmptyRankBinder
import com.iqiyi.cola.supercompetition.binder.RankHeaderBinder
import com.iqiyi.cola.supercompetition.binder.RankIntroBinder
import com.iqiyi.cola.supercompetition.binder.RankItemBinder
import com.iqiyi.cola.supercompetition.binder.SelfRankBinder
import com.iqiyi.cola.supercompetition.binder.SuperCompetitionHeaderBinder
import com.iqiyi.cola.supercompetition.model.RankInfo
import com.iqiyi.cola.supercompetition.widget.ChallengeGameView
import com.iqiyi.cola.supercompetition.widget.RankHeaderItemView
import com.iqiyi.cola.user.UserProfileActivity
import com.iqiyi.cola.util.dpToPx
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class SuperCompetitionFragment2 : BaseCompetitionFragment<SuperCompetitionInfo, RankContract2.Presenter>(), RankContract2.View2 {

    /**
     * Assigned in onAttach, so any use before the fragment is attached throws, because the
     * property is lateinit.
     */
    override lateinit var presenter: RankContract2.Presenter

    companion object {
        fun newInstance(): SuperCompetitionFragment2 = SuperCompetitionFragment2()
    }

    /**
     * Collects the background game lookups started by gameClickHandler so that onDestroyView can
     * cancel all of them together.
     */
    private val gameLookups = CompositeDisposable()

    /**
     * Shared by the list's game binder and the floating ChallengeGameView, so both start a game
     * the same way. The database read runs on an io thread and the result comes back on the main
     * thread. Both !! calls throw inside map when there is no activity or no stored record for the
     * id. That error reaches onError, which shows a toast and refreshes the data.
     */
    private val gameClickHandler: (ChallengeGame) -> Unit = { game ->
        gameLookups.add(Single.just(game.gameId)
                .map { gameId -> GameMetaDatabase.getInstance(activity!!).gameDetailDao.findById(gameId)!! }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            Toast.makeText(context, R.string.game_not_found, Toast.LENGTH_LONG).show()
                            presenter.refresh()
                        },
                        onSuccess = {
                            val staminaPoints = MainTabTitleView.physicalItem?.staminaPoints ?: 100
                            if (it.requiredSp > staminaPoints) {
                                // When stamina is unknown it counts as 100. A game with requiredSp
                                // 120 lands here and opens the dialog, while one with requiredSp
                                // 100 starts.
                                PhysicalInsufficientDialog.show(fragmentManager!!)
                            } else {
                                // The pingback is sent only on the branch that actually launches
                                // the game, and it carries the game id as its r value.
                                PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf("rpage" to "Champion", "block" to "Champion_block", "t" to "20", "position" to "0", "rseat" to "startgame", "r" to game.gameId.toString())))
                                val intent = Intent()
                                // The intent carries only a URI, so the system picks the activity
                                // that handles this scheme. The game id comes from the tapped
                                // item, not from the looked-up record.
                                intent.data = Uri.parse("cola://com.iqiyi.cola/game?gameId=${game.gameId}&isOpenChatRoom=1&source=2")
                                startActivity(intent)
                            }
                        }))
    }

    override fun inflateContentView(inflater: LayoutInflater, parent: FrameLayout): View {
        return inflater.inflate(R.layout.fragment_super_competition, parent, false)
    }


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Requires the application context to be a QYGameApp, which supplies both the repository
        // singleton and the login source.
        presenter = SuperCompetitionPresenter(
                this@SuperCompetitionFragment2,
                CompetitionRepository.getInstance(context?.applicationContext as QYGameApp),
                (context!!.applicationContext as QYGameApp).loginSource)
    }

    /**
     * Retry only requests the data again. Results come back through showRank, or through showError
     * or showEmpty when the load fails.
     */
    override fun onRetry() {
        super.onRetry()
        presenter.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleText?.setText(R.string.super_competition)

        val rankItemBinder = RankItemBinder(1)

        rankItemBinder.run {
            onItemClick = { rankInfo ->
                context?.let { UserProfileActivity.launch(it, rankInfo.userInfo.colaId, true) }
            }
        }

        val rankIntroBinder = RankIntroBinder().apply {


            // Leaves this screen by opening MainActivity with the tab selection action and the
            // competition tab as current_tab.
            linkClickListener = {

                val intent = Intent(context, MainActivity::class.java)
                intent.action = "com.iqiyi.cola.main.MainActivity.ACTION_TAB_SELECTION"
                intent.putExtra("current_tab", MainActivity.getCompetitionTab())
                this@SuperCompetitionFragment2.startActivity(intent)
            }
        }

        val gameBinder = CompactChallengeGameBinder(1).apply {
            // Uses the same handler as the floating card that showRank binds, so list taps and
            // card taps behave alike.
            itemClickListener = gameClickHandler
        }


        view!!.findViewById<RecyclerView>(R.id.recyclerView).apply {

            setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
            adapter = MultiTypeAdapter().apply {
                register(SuperCompetitionInfo::class.java, SuperCompetitionHeaderBinder())
                register(ChallengeGame::class.java, gameBinder)
                register(SelfRankBinder.SelfRankItem::class.java, SelfRankBinder())
                register(RankIntroBinder.RankIntroItem::class.java, rankIntroBinder)
                register(RankHeaderBinder.RankHeaderItem::class.java, RankHeaderBinder())
                register(RankInfo::class.java, rankItemBinder)
                register(EmptyRankBinder.EmptyRankItem::class.java, EmptyRankBinder())


            }

            // Toggle the floating challenge game view and rank header depending on which list item lies beneath them
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Each scroll looks up the list child lying under the bottom edge of each floating
                // view. The game card hides when that child is tagged 32 or 31 and shows
                // otherwise, including over empty space. The rank header is probed 16dp in from
                // the left. It shows only when it hits a child tagged 36 and hides over anything
                // else, including empty space where findChildViewUnder returns null.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val challengeGameItemView = recyclerView?.findChildViewUnder(
                            0f,
                            view!!.findViewById<ChallengeGameView>(R.id.challengeGameView).y + view!!.findViewById<ChallengeGameView>(R.id.challengeGameView).height
                    )

                    if (challengeGameItemView?.tag == 32 || challengeGameItemView?.tag == 31) view!!.findViewById<ChallengeGameView>(R.id.challengeGameView).visibility = View.INVISIBLE else view!!.findViewById<ChallengeGameView>(R.id.challengeGameView).visibility = View.VISIBLE

                    val rankHeaderItemView = recyclerView?.findChildViewUnder(
                            context.dpToPx(16f).toFloat(),
                            view!!.findViewById<RankHeaderItemView>(R.id.rankHeaderLayout).y + view!!.findViewById<RankHeaderItemView>(R.id.rankHeaderLayout).height
                    )

                    if (rankHeaderItemView?.tag == 36) view!!.findViewById<RankHeaderItemView>(R.id.rankHeaderLayout).visibility = View.VISIBLE else view!!.findViewById<RankHeaderItemView>(R.id.rankHeaderLayout).visibility = View.INVISIBLE
                }
            })

        }
        // Configures the floating header once, giving it type 1 and removing its top padding view.
        view!!.findViewById<RankHeaderItemView>(R.id.rankHeaderLayout).setType(1)
        view!!.findViewById<RankHeaderItemView>(R.id.rankHeaderLayout).findViewById<View>(R.id.topPaddingView).visibility = View.GONE
    }

    override fun showRank(info: SuperCompetitionInfo, selfRankItem: SelfRankBinder.SelfRankItem?, appConfig: AppConfig, roundNum: Int) {

        // The presenter treats the first entry as the user's own rank, so only the remaining
        // entries become list rows. With four entries, three rows appear.
        val rankInfoList = info.rankInfoList.drop(1)
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.run {
            val adapter = adapter as MultiTypeAdapter
            adapter.run {
                items.clear()
                val items = Items().apply {
                    add(info)
                    add(info.challengeGame)//挑战强化赛
                    add(RankIntroBinder.RankIntroItem(info.challengeEndTime, appConfig, 1)) //榜单介绍
                    // With a single entry this list is empty and only the empty-state row is
                    // added, so the self rank row is skipped even when selfRankItem exists.
                    if (rankInfoList.isEmpty()){
                        add(EmptyRankBinder.EmptyRankItem(R.drawable.emptystate_leaderboard_type_1))
                    }else {
                        selfRankItem?.let { add(it) }
                        add(RankHeaderBinder.RankHeaderItem(1)) //header
                        addAll(rankInfoList)
                    }
                }
                setItems(items)
                notifyDataSetChanged()
            }
            // The rank text is parsed as an Int. A missing self item, or a non-numeric rank such
            // as "-", gives -1.
            showRankChange(info.rankTopLimit, roundNum, selfRankItem?.rankItem?.rank?.toIntOrNull() ?: -1)

        }

        // Binds the floating card with the same game and click handler as the game row in the
        // list.
        view!!.findViewById<ChallengeGameView>(R.id.challengeGameView).bind(info.challengeGame, gameClickHandler,1)

        setState(1, false)
    }

    /**
     * Clearing before super disposes lookups that are still running, so their callbacks never
     * reach a fragment manager or context that is gone. A cleared CompositeDisposable stays usable
     * for later clicks.
     */
    override fun onDestroyView() {
        gameLookups.clear()
        super.onDestroyView()
    }
}
